package com.synolor.gegw.aoi.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.synolor.gegw.aoi.codec2.KeyDeriver;
import com.synolor.gegw.aoi.exception.UnknownMessageException;
import com.synolor.gegw.aoi.protocol.NotiPost;
import com.synolor.gegw.aoi.protocol.StatusCode;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The AOI protocol's framing rules, which client and gateway share. */
public class AoiCodecTest {

    private static final String NOTI = "NOTI AOP/2.0\r\nTRANSMOD: 0\r\nSRC: APPID=300000000001\r\n"
            + "DstAPPID: 300000000001\r\nContent-Encoding: identity\r\nClientMSGID: m1\r\nPushType: 1\r\n"
            + "MSEQ: 0000002a\r\nContent-Length: 5\r\n\r\nhello";

    private static UnknownMessageException refusal(Runnable r) {
        try {
            r.run();
        } catch (UnknownMessageException e) {
            return e;
        }
        fail("not refused");
        return null;
    }

    @Test
    public void notifyFrameTravelsEncryptedAndArrivesWhole() {
        byte[] key = KeyDeriver.deriveKey("passkey");
        byte[] frame = AoiBinaryEncoder.encodeFrame(NOTI.getBytes(StandardCharsets.UTF_8), key, "lid");
        AoiMessageCodec codec = new AoiMessageCodec();
        codec.feed(Arrays.copyOf(frame, 6));
        assertNull(codec.readNextMessage());
        codec.feed(Arrays.copyOfRange(frame, 6, frame.length));
        NotiPost noti = (NotiPost) AoiFrameSplitter.parseFrame(codec.processMessage(codec.readNextMessage(), key));
        assertEquals(42, noti.getSeq());
        assertEquals("300000000001", noti.getDstAppId());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), noti.getContent());
    }

    @Test
    public void noIsReadInAnyCaseAsYesIs() {
        String acked = NOTI.replace("TRANSMOD: 0", "TRANSMOD: 1\r\nNeedACK: no\r\nNeedCache: No");
        assertFalse(((NotiPost) AoiFrameSplitter.parseFrame(acked.getBytes(StandardCharsets.UTF_8))).getNeedAck());
    }

    @Test
    public void badFramesAreRefusedWithTheirStatus() {
        byte[] frame = AoiBinaryEncoder.encodeFrame(NOTI.getBytes(StandardCharsets.UTF_8), KeyDeriver.deriveKey("passkey"), "lid");
        AoiMessageCodec codec = new AoiMessageCodec();
        codec.feed(frame);
        byte[] read = codec.readNextMessage();
        assertEquals(StatusCode._195, refusal(() -> codec.processMessage(read, KeyDeriver.deriveKey("other"))).getStatusCode());

        AoiMessageCodec unknown = new AoiMessageCodec();
        unknown.feed(new byte[]{2, 0, 0, 42, 2, 0, 0, 0, 1});
        assertEquals(StatusCode._405, refusal(unknown::readNextMessage).getStatusCode());

        byte[] badVersion = "REGRSP AOP/2 200 OK\r\nMSEQ: 00000001\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(StatusCode._403, refusal(() -> AoiFrameSplitter.parseFrame(badVersion)).getStatusCode());
        byte[] noSeq = "ACT AOP/2.0\r\nLID: x\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(StatusCode._401, refusal(() -> AoiFrameSplitter.parseFrame(noSeq)).getStatusCode());
        byte[] shortBody = NOTI.replace("Content-Length: 5", "Content-Length: 9").getBytes(StandardCharsets.UTF_8);
        assertEquals(StatusCode._402, refusal(() -> AoiFrameSplitter.parseFrame(shortBody)).getStatusCode());
        byte[] noStatus = "NRSP AOP/2.0\r\nMSEQ: 00000001\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(StatusCode._401, refusal(() -> AoiFrameSplitter.parseFrame(noStatus)).getStatusCode());
    }
}
