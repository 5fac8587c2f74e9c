package com.obnolio.xiaoxuntong.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obnolio.microschool.protocol.ClientUpgradeCheckProtocol;

import org.junit.Test;

import java.util.Arrays;

/** The frame body cipher as the codec uses it: [pad length][XXTEA(body)] and back. */
public class XxteaFrameCodecTest {

    private static final byte[] KEY = "YOUR_XXTEA_KEY".getBytes();

    @Test
    public void framesRoundTripWhateverTheirLength() {
        ClientUpgradeCheckProtocol check = new ClientUpgradeCheckProtocol();
        check.command = 4681;
        check.version = 270;
        check.vesionNum = "2.7.0";
        byte[] packet = check.clientPack();
        for (byte[] plain : new byte[][]{packet, {1}, {1, 2, 3, 4, 5, 6, 7, 8}, Arrays.copyOf(packet, 13)}) {
            byte[] frame = XxteaFrameEncoder.encrypt(plain, KEY);
            int body = frame.length - 1;
            assertEquals("padded to whole words of at least 8 bytes", 0, body % 4);
            assertEquals(body - plain.length, frame[0]);
            assertFalse(Arrays.equals(plain, Arrays.copyOfRange(frame, 1, 1 + plain.length)));
            assertArrayEquals(plain, XxteaFrameDecoder.decrypt(frame, KEY));
        }
        byte[] frame = XxteaFrameEncoder.encrypt(packet, KEY);
        assertFalse(Arrays.equals(packet, XxteaFrameDecoder.decrypt(frame, "OTHER_KEY".getBytes())));
    }
}
