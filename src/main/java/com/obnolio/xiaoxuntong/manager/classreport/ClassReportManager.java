/*
 * Builds signed form requests for the class photo album feature: listing the user's classes,
 * listing, creating, renaming and deleting albums, and listing, adding, uploading and deleting
 * photos. Each method fills a TreeMap with the common parameters from BaseParams, the current
 * user's xxtId and its own fields. It then adds a sign over those entries and hands the map to the
 * shared HttpController. The TypeToken passed with it names the AckBase payload type the callback
 * receives. The caller supplies the endpoint URL on every call, and the manager keeps no request
 * state between calls.
 */
package com.obnolio.xiaoxuntong.manager.classreport;

import android.content.Context;
import android.text.TextUtils;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSUploadFileInfo;
import com.obnolio.xiaoxuntong.ack.AckClassReportAlbum;
import com.obnolio.xiaoxuntong.ack.AckClassReportPhoto;
import com.obnolio.xiaoxuntong.ack.AckUserClass;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.BaseParams;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Singleton whose context is a static field that every getInstance call overwrites, so the most
 * recent caller's application context is the one held.
 */
public class ClassReportManager extends BaseParams {
    private static ClassReportManager instance;

    private ClassReportManager(Context context) {
        // The raw context stored here is replaced on the same getInstance call by its application
        // context.
        ClassReportManager.context = context;
    }


    public static ClassReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClassReportManager(context);
        }
        // Runs on every call, not only the first, so each caller replaces the stored context; a
        // null argument clears it instead of keeping the earlier value.
        ClassReportManager.context = context == null ? null : context.getApplicationContext();
        return instance;
    }

    private static Context context;

    /**
     * Turns each photo into a JSON object through toJSONObject and joins them into one array
     * string, so two photos give "[{...},{...}]" and an empty list gives "[]". A null list is not
     * handled and fails in the loop.
     */
    private String toJsonArray(List<AckClassReportPhoto> photoList) {
        JSONArray array = new JSONArray();
        for (AckClassReportPhoto photo : photoList) {
            array.put(photo.toJSONObject());
        }
        return array.toString();
    }

    /**
     * Requests one page of photos in an album; detailId and pageSize are sent unchanged, and the
     * response is decoded as a list of AckClassReportPhoto.
     */
    public void fetchAlbumPhotos(String url, int albumId, int detailId, int pageSize, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        // The user is read from AccountManager at call time, so the request carries whoever is
        // logged in when it is made, not when the manager was created.
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("detailId", String.valueOf(detailId));
        params.put("pageSize", String.valueOf(pageSize));
        // The sign covers only the entries put before it, so it must stay the last put; a
        // parameter added after this line would be sent but not signed.
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<List<AckClassReportPhoto>>>() {
        }.getType(), callback);
    }

    /**
     * Lists the albums of one class, with the response decoded as a list of AckClassReportAlbum.
     */
    public void fetchAlbums(String url, int classId, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("classId", String.valueOf(classId));
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<List<AckClassReportAlbum>>>() {
        }.getType(), callback);

    }

    public void createAlbum(String url, int classId, String albumName, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("classId", String.valueOf(classId));
        params.put("albumName", (albumName));
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        // Album changes decode the payload as plain Object, since the callback only needs the
        // AckBase envelope.
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }

    /**
     * Registers photos in an album; the whole list travels as one JSON string under "urls", built
     * by toJsonArray.
     */
    public void addPhotosToAlbum(String url, int albumId, List<AckClassReportPhoto> photoList,
                                 AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("urls", toJsonArray(photoList));
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }

    /**
     * Uploads local images as one multipart request, one file part per image that has a usable
     * path.
     */
    public void uploadPhotos(String url, int albumId, List<ImageItem> data, HttpProgressCallback callback) {
        // With nothing to send, no request is made and the callback gets an immediate success with
        // a hand-built body carrying errCode "0" and a null first argument.
        if (data == null || data.size() == 0) {
            callback.onSuccess(null, "{\"errCode\":\"0\"}");
            return;
        }

        List<File> files = new ArrayList<>();
        // Null items and items whose path is null or empty are skipped rather than failing the
        // upload.
        for (ImageItem imageItem : data) {
            if (imageItem == null) {
                continue;
            }
            String path = imageItem.getPath();
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            files.add(new File(path));
        }
        List<MSUploadFileInfo> uploadFileList = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Every part uses the same form field name "files", so the server receives them as a
            // repeated field.
            uploadFileList.add(new MSUploadFileInfo(file.getAbsolutePath(), "files"));
        }

        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("multfomat", "form");
        params.put("type", "1");
        // Counts the files left after filtering, not the input size: three items with one null and
        // one empty path give count "1". If every item is filtered out, the request is still sent
        // with count "0" and no files.
        params.put("count", String.valueOf(files.size()));
        params.put("mimetype", "image/jpeg");
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doUpload(url, params, null, uploadFileList, callback);

    }

    /**
     * Lists the classes of the current user, decoded as a list of AckUserClass.
     */
    public void fetchClassList(String url, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<List<AckUserClass>>>() {
        }.getType(), callback);
    }

    public void deleteAlbum(String url, int albumId, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }

    /**
     * albumName carries the new name and is sent unchanged.
     */
    public void renameAlbum(String url, int albumId, String newName, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("albumName", newName);
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }

    /**
     * photoIds is sent as one string exactly as the caller formats it, and no splitting or
     * checking happens here.
     */
    public void deletePhotos(String url, int albumId, String photoIds, AckHttpCallback callback) {
        TreeMap<String, String> params = new TreeMap<>();
        addCommonParams(params);
        params.put("xxtId", AccountManager.getInstance().getUserInfo().getXxtId());
        params.put("albumId", String.valueOf(albumId));
        params.put("photoIds", photoIds);
        params.put("sign", SignUtil.sign(params, "SIGN_KEY_PLACEHOLDER"));
        HttpController.INSTANCE.doPost(url, params, new TypeToken<AckBase<Object>>() {
        }.getType(), callback);
    }
}
