package com.obnolio.xiaoxuntong.manager;

import android.util.Base64;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.ack.AckCameraListParcel;
import com.obnolio.xiaoxuntong.ack.AckLeChengToken;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The campus camera's HTTP calls to the school server: the camera list, the viewing times, the
 * camera SDK's access token, a new cover picture and the viewing time windows.
 */
public class ApiRequests {
    private static final ApiRequests instance = new ApiRequests();

    public static ApiRequests getInstance() {
        return instance;
    }

    /** The times a camera may be watched; withHistory asks for the past ones too. */
    public void fetchCameraPlayTimes(boolean withHistory, String url, String ticket, String xxtId, String schoolId,
                                     String role, String cameraId, AckHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("history", String.valueOf(withHistory));
        params.put("ticket", ticket);
        params.put("xxtId", xxtId);
        params.put("schoolId", schoolId);
        params.put("role", role);
        params.put("cameraId", cameraId);
        HttpController.INSTANCE.doPost(url, params, AckBase.class, callback);
    }

    public void fetchCameraList(String url, String ticket, String xxtId, int role, String keyword, String userId,
                                String version, AckHttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ticket", ticket);
        params.put("xxtId", xxtId);
        params.put("role", String.valueOf(role));
        params.put("keyword", keyword);
        params.put("userId", userId);
        params.put("version", version);
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<AckCameraListParcel>>() { }.getType(), callback);
    }

    public void fetchLeChengToken(String url, HttpCallback callback) {
        HttpController.INSTANCE.doPost(url, new HashMap<String, String>(), AckLeChengToken.class, callback); // the camera page reads an AckLeChengToken
    }

    /** The picture goes as Base64 in the form field "image". */
    public void uploadImage(String schoolId, String cameraId, byte[] image, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("schoolId", schoolId);
        params.put("cameraId", cameraId);
        params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        HttpController.INSTANCE.doPost(ServerConfig.HTTP_BASE + "uploadImage", params, callback);
    }

    public void postTimeSettings(long userId, String schoolId, String amStart, String amEnd, String pmStart,
                                 String pmEnd, HttpCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(userId));
        params.put("schoolId", schoolId);
        params.put("amStartTime", amStart);
        params.put("amEndTime", amEnd);
        params.put("pmStartTime", pmStart);
        params.put("pmEndTime", pmEnd);
        HttpController.INSTANCE.doPost(ServerConfig.HTTP_BASE + "postTimeSettings", params, callback);
    }
}
