package standin.push;

import com.synolor.gegw.aoi.codec.AoiBinaryEncoder;
import com.synolor.gegw.aoi.codec.AoiFrameSplitter;
import com.synolor.gegw.aoi.codec.AoiMessageCodec;
import com.synolor.gegw.aoi.codec2.KeyDeriver;
import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.PassRequest;
import com.synolor.gegw.aoi.protocol.PostRequest;
import com.synolor.gegw.aoi.protocol.RegisterRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the AOI push gateway, started by tests on localhost. Three listeners: the directory
 * (text REG, answers with the other two ports), the passkey service (text PASS over mutual TLS with
 * the app's key and trust stores) and the binary gateway (REG, ACT, POST, NOTI-RSP, BYE). It hands
 * each LID a passkey, each registered app id a token, answers heartbeats and posts, and pushes a
 * NOTI when a test asks. It never answers 201 (SMS) or 406 (wipe).
 */
public class PushGateway {

    private final ServerSocket directory;
    private final SSLServerSocket passkeys;
    private final ServerSocket gateway;
    private final Map<String, String> passkeyOf = new ConcurrentHashMap<String, String>();
    private final Map<String, OutputStream> clientOf = new ConcurrentHashMap<String, OutputStream>();
    private final List<Socket> open = new CopyOnWriteArrayList<Socket>();
    /** What the gateway received, one line per message ("REG LID ACCEPTED", "ACT", "POST appid content", ...). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Status the next registrations get ("200 OK" by default; a test may refuse with "401 ..."). */
    public volatile String regStatus = "200 OK";
    private int seq = 1;

    public PushGateway(String keyStore, String trustStore, char[] password) throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        directory = new ServerSocket(0, 10, local);
        gateway = new ServerSocket(0, 10, local);
        KeyStore keys = KeyStore.getInstance("BKS");
        KeyStore trust = KeyStore.getInstance("BKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        try (InputStream in = new FileInputStream(trustStore)) {
            trust.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        passkeys = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 10, local);
        passkeys.setNeedClientAuth(true);
        accept(directory, false);
        accept(passkeys, false);
        accept(gateway, true);
    }

    public int directoryPort() {
        return directory.getLocalPort();
    }

    private void accept(final ServerSocket server, final boolean binary) {
        Thread t = new Thread("push-gateway-" + server.getLocalPort()) {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        open.add(s);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    if (binary) serveBinary(s);
                                    else serveText(s);
                                } catch (Exception e) {
                                    // the client went away or sent what can not be read
                                } finally {
                                    open.remove(s);
                                    try {
                                        s.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Directory and passkey phases: one text request, one text answer. */
    private void serveText(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while (!buf.toString("UTF-8").contains("\r\n\r\n")) {
            int b = in.read();
            if (b < 0) return;
            buf.write(b);
        }
        Message2 msg = AoiFrameSplitter.parseFrame(buf.toByteArray());
        String mseq = ((com.synolor.gegw.aoi.protocol.BaseMessage) msg).getSeqText();
        String answer;
        if (msg instanceof PassRequest) {
            String lid = buf.toString("UTF-8").replaceAll("(?s).*ID: LID=([^\r\n]*).*", "$1");
            String key = UUID.randomUUID().toString().replace("-", "");
            passkeyOf.put(lid, key);
            received.add("PASS " + lid);
            answer = "PASSRSP AOP/2.0 200 OK\r\nMSEQ: " + mseq + "\r\nPASS: " + key + "\r\n\r\n";
        } else {
            received.add("DNSREG");
            answer = "REGRSP AOP/2.0 200 OK\r\nMSEQ: " + mseq + "\r\nAOI: IP=127.0.0.1;PORT="
                    + passkeys.getLocalPort() + ";SSLPORT=" + gateway.getLocalPort() + "\r\n\r\n";
        }
        s.getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
        in.read();
    }

    /** The long connection: binary frames with DES bodies keyed by the LID's passkey. */
    private void serveBinary(Socket s) throws Exception {
        AoiMessageCodec codec = new AoiMessageCodec();
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String lid = null;
        byte[] data = new byte[1024];
        int n;
        while ((n = in.read(data)) > 0) {
            byte[] chunk = new byte[n];
            System.arraycopy(data, 0, chunk, 0, n);
            codec.feed(chunk);
            byte[] frame;
            while ((frame = codec.readNextMessage()) != null) {
                int type = codec.readMessageType(frame);
                if (type == 1) {
                    lid = codec.extractPayloadText(frame, 1);
                    clientOf.put(lid, out);
                }
                byte[] key = lid == null || passkeyOf.get(lid) == null ? null : KeyDeriver.deriveKey(passkeyOf.get(lid));
                Message2 msg = AoiFrameSplitter.parseFrame(codec.processMessage(frame, key));
                String mseq = ((com.synolor.gegw.aoi.protocol.BaseMessage) msg).getSeqText();
                if (msg instanceof RegisterRequest) {
                    String accepted = String.valueOf(((RegisterRequest) msg).getAccepted());
                    received.add("REG " + lid + " " + accepted);
                    StringBuilder tokens = new StringBuilder();
                    for (String appId : accepted.split(",")) {
                        appId = appId.replace("+", "").trim();
                        if (appId.length() > 0 && !appId.startsWith("-")) {
                            tokens.append(appId).append('=').append(tokenOf(lid, appId)).append(';');
                        }
                    }
                    String rsp = "REGRSP AOP/2.0 " + regStatus + "\r\nMSEQ: " + mseq + "\r\n"
                            + (tokens.length() > 0 ? "TOKEN: " + tokens + "\r\n" : "") + "HB: 590\r\n\r\n";
                    send(out, rsp, key, lid);
                } else if (msg.getMethod().name().equals("ACT")) {
                    received.add("ACT");
                    send(out, "ACTRSP AOP/2.0 200 OK\r\nMSEQ: " + mseq + "\r\n\r\n", null, lid);
                } else if (msg instanceof PostRequest) {
                    PostRequest post = (PostRequest) msg;
                    received.add("POST " + post.getDst() + " " + new String(post.getContent(), StandardCharsets.UTF_8));
                    send(out, "POSTRSP AOP/2.0 200 OK\r\nMSEQ: " + mseq + "\r\n\r\n", null, lid);
                } else {
                    received.add(new String(msg.toText().getBytes(), StandardCharsets.UTF_8).split("\r\n")[0]);
                }
            }
        }
    }

    /** An app's token: derived from what the client sent, the same on every registration. */
    public static String tokenOf(String lid, String appId) {
        return UUID.nameUUIDFromBytes((lid + "/" + appId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private synchronized void send(OutputStream out, String text, byte[] key, String lid) throws Exception {
        byte[] frame = AoiBinaryEncoder.encodeFrame(text.getBytes(StandardCharsets.UTF_8), key, String.valueOf(lid));
        out.write(frame);
        out.flush();
    }

    /** Pushes content to appId on the connection of every registered client; returns the message id. */
    public String push(String appId, String content) throws Exception {
        String msgId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        byte[] body = content.getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, OutputStream> client : clientOf.entrySet()) {
            String text = "NOTI AOP/2.0\r\nTRANSMOD: 0\r\nSRC: APPID=" + appId + "\r\nDstAPPID: " + appId
                    + "\r\nContent-Encoding: identity\r\nSrcSP: SPID=1\r\nClientMSGID: " + msgId
                    + "\r\nPushType: 1\r\nMSEQ: " + String.format("%08x", nextSeq())
                    + "\r\nContent-Length: " + body.length + "\r\n\r\n" + content;
            send(client.getValue(), text, KeyDeriver.deriveKey(passkeyOf.get(client.getKey())), client.getKey());
        }
        return msgId;
    }

    /** Ends every session with a BYE. */
    public void bye() throws Exception {
        for (Map.Entry<String, OutputStream> client : clientOf.entrySet()) {
            send(client.getValue(), "BYE AOP/2.0\r\nMSEQ: " + String.format("%08x", nextSeq()) + "\r\n\r\n", null, client.getKey());
        }
    }

    /** Drops every open connection, as a network loss would. */
    public void drop() throws IOException {
        clientOf.clear();
        for (Socket s : open) s.close();
    }

    private synchronized int nextSeq() {
        return seq++;
    }

    public void close() throws IOException {
        directory.close();
        passkeys.close();
        gateway.close();
        drop();
    }
}
