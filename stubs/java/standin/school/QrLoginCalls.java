package standin.school;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in school server, the QR login of the web side (tests and the start command only): the
 * web page shows a code "<base>QrLogin/qrid/<id>/fun/login" that a test issues; the app reports
 * its state to "QrLogin/updateState/state/<n>/qrid/<id>/[sid/<sid>]": 2 scanned, 3 confirmed
 * (with the app's session), 7 cancelled. A code that was not issued, or has expired, is answered
 * with state 6. In memory.
 */
public class QrLoginCalls {

    /** qrid -> its last state; 1 shown, 2 scanned, 3 confirmed, 7 cancelled */
    final Map<Integer, Integer> states = new ConcurrentHashMap<>();
    /** qrid -> when it expires */
    final Map<Integer, Long> expiry = new ConcurrentHashMap<>();
    /** qrid -> the session the web page is logged in with once confirmed */
    public final Map<Integer, String> sessions = new ConcurrentHashMap<>();

    /** A test's own call: the web page shows a code valid for the given time; returns its text. */
    public String issue(int qrid, long validMillis) {
        states.put(qrid, 1);
        expiry.put(qrid, System.currentTimeMillis() + validMillis);
        return SchoolServer.httpBase() + "QrLogin/qrid/" + qrid + "/fun/login";
    }

    Map<String, Object> answer(String name) {
        String[] parts = name.split("/");
        Map<String, Object> ack = new HashMap<>();
        int state = parts.length > 5 && parts[1].equals("updateState") ? Integer.parseInt(parts[3]) : -1;
        int qrid = state < 0 ? -1 : Integer.parseInt(parts[5]);
        Long until = expiry.get(qrid);
        if (until == null || until < System.currentTimeMillis()) {
            ack.put("status", 0);
            ack.put("state", 6);
            ack.put("msg", "code expired");
            return ack;
        }
        if (state == 3) {
            if (states.get(qrid) != 2 || parts.length < 8) {
                ack.put("status", 0);
                ack.put("state", 8);
                ack.put("msg", "code not scanned");
                return ack;
            }
            sessions.put(qrid, parts[7]);
        }
        states.put(qrid, state);
        ack.put("status", 1);
        ack.put("state", state);
        return ack;
    }
}
