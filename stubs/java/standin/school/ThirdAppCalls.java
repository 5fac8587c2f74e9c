package standin.school;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in school server, the third-party apps (tests and the start command only): the apps a test
 * publishes, looked up by id on "thirdPartySearchApp" for the asking user (xxtId). An app is not
 * ordered ("0", with the page that offers it) unless a test's own call ordered it for that user. In
 * memory.
 */
public class ThirdAppCalls {

    /** appId -> name and the page shown to users who have not ordered it */
    final Map<String, String[]> apps = new ConcurrentHashMap<>();
    /** appId + "/" + xxtId of each order */
    final Set<String> orders = ConcurrentHashMap.newKeySet();

    /** A test's own call: an app offered to the users. */
    public void publish(String appId, String name, String unorderedPage) {
        apps.put(appId, new String[] {name, unorderedPage});
    }

    /** A test's own call: the user has ordered (paid for) the app. */
    public void order(String appId, String xxtId) {
        orders.add(appId + "/" + xxtId);
    }

    Map<String, Object> search(Map<String, String> form) {
        String[] app = apps.get(String.valueOf(form.get("appId")));
        if (app == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("appId", form.get("appId"));
        info.put("appName", app[0]);
        info.put("unOrderPicUrl", app[1]);
        info.put("userId", form.get("xxtId"));
        info.put("ordered", orders.contains(form.get("appId") + "/" + form.get("xxtId")) ? "1" : "0");
        return info;
    }
}
