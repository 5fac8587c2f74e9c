package standin.school;

import java.io.IOException;

/**
 * Stand-in school server (tests and the start command only): the socket side and the HTTP side
 * over one in-memory SchoolStore, on free ports of localhost. start() points the app at it through
 * the setting that ServerConfig reads (xxt.server.host, xxt.socket.port, xxt.http.port), so it must
 * run before ServerConfig is first used; shared() starts one for the whole test run.
 */
public class SchoolServer {

    private static SchoolServer shared;

    public final SchoolStore store = new SchoolStore();

    public final SchoolSocketServer socket = new SchoolSocketServer(store);

    public final SchoolHttpServer http = new SchoolHttpServer(store);

    public static synchronized SchoolServer shared() {
        if (shared == null) {
            shared = new SchoolServer();
            shared.start();
        }
        return shared;
    }

    public void start() {
        http.notices = socket.notices;
        http.homework = socket.homework;
        socket.im.files = http.files;
        socket.notices.files = http.files;
        socket.forum.files = http.files;
        try {
            int httpPort = http.start();
            int socketPort = socket.start();
            System.setProperty("xxt.server.host", "localhost");
            System.setProperty("xxt.http.port", String.valueOf(httpPort));
            System.setProperty("xxt.socket.port", String.valueOf(socketPort));
        } catch (IOException e) {
            throw new IllegalStateException("school stand-in can't start", e);
        }
    }

    public void stop() {
        socket.stop();
        http.stop();
    }

    /** The address files and pages are served at: by number, which a player takes for a web address (Patterns.WEB_URL doesn't take "localhost"). */
    public static String httpBase() {
        return "http://127.0.0.1:" + System.getProperty("xxt.http.port") + "/xxt/";
    }
}
