package standin.signin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in service's security-code call (POST /sso/securitycode, JSON), started
 * by tests on localhost. "type" 0 sets the user's code, 1 verifies it: resultCode 102000 when it
 * holds that code, 103153 when it holds none or another one. State lives in memory.
 */
public class SignInServer {

    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();

    public SignInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sso/securitycode", exchange -> {
            int resultCode;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                JSONObject req = new JSONObject(buf.toString("UTF-8"));
                String user = req.getString("appid") + "/" + req.getString("username");
                if ("0".equals(req.getString("type"))) {
                    codes.put(user, req.getString("code"));
                    resultCode = 102000;
                } else {
                    resultCode = req.getString("code").equals(codes.get(user)) ? 102000 : 103153;
                }
            } catch (Exception e) {
                resultCode = 103153;
            }
            byte[] out = ("{\"resultCode\":" + resultCode + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** The base address to give the app as sso.server.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sso";
    }

    public void stop() {
        server.stop(0);
    }
}
