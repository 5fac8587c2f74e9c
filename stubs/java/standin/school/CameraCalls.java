package standin.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in school server, the campus cameras (tests and the start command only): the cameras put
 * up in a school, listed to its users on "CAMERA_INFO" (the form's keyword is the school id) as
 * {data: {dataList: [...]}}, each with the school's open period (AM, PM); the viewing time windows a school's user posts ("postTimeSettings");
 * the camera SDK's access tokens it issues (the token call's "result"). In memory.
 */
public class CameraCalls {

    /** school id -> its cameras, as the list gives them */
    final Map<String, List<Map<String, Object>>> cameras = new ConcurrentHashMap<>();

    /** school id -> the viewing windows last posted for it (amStartTime, amEndTime, pmStartTime, pmEndTime) */
    public final Map<String, Map<String, String>> timeWindows = new ConcurrentHashMap<>();

    /** the camera SDK's access tokens issued, the newest last */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    /** A new camera SDK access token, as the token call's answer carries it: {code, msg, data: {accessToken, expireTime}}, a day long. */
    Map<String, Object> token() {
        String token = "LC" + java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        Map<String, Object> data = new HashMap<>();
        data.put("accessToken", token);
        data.put("expireTime", String.valueOf(System.currentTimeMillis() + 86400000L));
        Map<String, Object> result = new HashMap<>();
        result.put("code", "0");
        result.put("msg", "");
        result.put("data", data);
        return result;
    }

    /** A test's own call: a camera put up in the school, on the given device and channel. */
    public void install(String schoolId, String cameraId, String name, String deviceId, int channel, boolean online) {
        Map<String, Object> camera = new HashMap<>();
        camera.put("cameraId", cameraId);
        camera.put("cameraName", name);
        camera.put("videoUrl", deviceId);
        camera.put("channelId", channel);
        camera.put("onLine", online);
        cameras.computeIfAbsent(schoolId, k -> new CopyOnWriteArrayList<>()).add(camera);
    }

    Map<String, Object> list(String schoolId) {
        // each camera open in the viewing windows last posted for its school (AM, PM), none before any was posted
        Map<String, String> windows = schoolId == null ? null : timeWindows.get(schoolId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> camera : schoolId == null ? new ArrayList<Map<String, Object>>() : cameras.getOrDefault(schoolId, new ArrayList<>())) {
            Map<String, Object> entry = new HashMap<>(camera);
            entry.put("AM", windows == null ? "" : clock(windows.get("amStartTime")) + "-" + clock(windows.get("amEndTime")));
            entry.put("PM", windows == null ? "" : clock(windows.get("pmStartTime")) + "-" + clock(windows.get("pmEndTime")));
            list.add(entry);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("dataList", list);
        Map<String, Object> ack = new HashMap<>();
        ack.put("errCode", 0);
        ack.put("data", data);
        return ack;
    }

    /** a posted time (HHmmss) as the list shows it (HH:mm) */
    private static String clock(String time) {
        return time == null || time.length() < 4 ? (time == null ? "" : time) : time.substring(0, 2) + ":" + time.substring(2, 4);
    }

    Map<String, Object> setTimeWindows(Map<String, String> form) {
        timeWindows.put(String.valueOf(form.get("schoolId")), form);
        Map<String, Object> ack = new HashMap<>();
        ack.put("status", 1);
        return ack;
    }
}
