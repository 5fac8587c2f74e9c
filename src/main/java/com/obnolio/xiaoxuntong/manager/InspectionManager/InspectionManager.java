package com.obnolio.xiaoxuntong.manager.InspectionManager;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.library.wrapper.retrofit.model.MSUploadFileInfo;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.inspection.AckClassInspectList;
import com.obnolio.xiaoxuntong.ack.inspection.AckInspectionDetail;
import com.obnolio.xiaoxuntong.ack.inspection.AckQueryPage;
import com.obnolio.xiaoxuntong.ack.inspection.AckSchoolInspectList;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.model.tags.LabelCount;
import com.obnolio.xiaoxuntong.model.tags.LabelInfo;
import com.obnolio.xiaoxuntong.util.SignUtil;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Inspection (巡检) requests to the school server: the overview, class and school inspection lists
 * and details, templates, and the upload of an inspection's photos, voices and videos.
 */
public class InspectionManager extends BaseParams {
    public static final Companion Companion = new Companion();
    private static final InspectionManager instance = new InspectionManager();

    /** The Kotlin-style holder of getInstance that some screens call through. */
    public static final class Companion {
        public InspectionManager getInstance(Context context) {
            return InspectionManager.getInstance(context);
        }
    }

    /** Progress of submitInspection: step 1 photos, 2 voices, 3 videos, each with the upload's answer (a JSON text whose "data" array holds the addresses). */
    public interface ResultCallback {
        void onResult(int step, String result);

        void onError(Throwable error);
    }

    public static InspectionManager getInstance(Context context) {
        BaseParams.context = context == null ? null : context.getApplicationContext();
        return instance;
    }

    private TreeMap<String, String> params(String... keyValues) {
        TreeMap<String, String> map = new TreeMap<>();
        addCommonParams(map);
        map.put("xxtId", UserInfoManager.getInstance().getUserInfo().getXxtId());
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        map.put("sign", SignUtil.sign(map, "SIGN_KEY_PLACEHOLDER"));
        return map;
    }

    private static final Type PLAIN = new TypeToken<AckBase<Object>>() {}.getType();

    public void getQueryPage(String url, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params(), new TypeToken<AckBase<AckQueryPage>>() {}.getType(), callback);
    }

    public void getClassInspectList(String url, int inspectType, long schoolId, long classId, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("inspectType", String.valueOf(inspectType), "schoolId", String.valueOf(schoolId),
                "classId", String.valueOf(classId)), new TypeToken<AckBase<AckClassInspectList>>() {}.getType(), callback);
    }

    public void getSchoolInspectList(String url, int status, int projectId, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("status", String.valueOf(status), "projectId", String.valueOf(projectId)),
                new TypeToken<AckBase<AckSchoolInspectList>>() {}.getType(), callback);
    }

    public void getInspectionDetail(String url, long inspectId, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("inspectId", String.valueOf(inspectId)),
                new TypeToken<AckBase<ArrayList<AckInspectionDetail>>>() {}.getType(), callback);
    }

    public void deleteInspection(String url, long inspectId, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("inspectId", String.valueOf(inspectId), "status", "0"), PLAIN, callback);
    }

    public void getTemplateList(String url, int templateType, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("templateType", String.valueOf(templateType)),
                new TypeToken<AckBase<ArrayList<AckTemplateItem>>>() {}.getType(), callback);
    }

    public void getTemplateDetail(String url, int templateType, int templateId, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("templateType", String.valueOf(templateType), "templateId", String.valueOf(templateId)),
                new TypeToken<AckBase<AckTemplateItem>>() {}.getType(), callback);
    }

    public void saveTemplate(String url, AckTemplateItem template, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("templateInfo", template.toString()), PLAIN, callback);
    }

    public void saveTemplateOfType(String url, int status, AckTemplateItem template, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, params("status", String.valueOf(status), "inspectInfo", template.toString()), PLAIN, callback);
    }

    /** Uploads the photos, then the voices, then the videos, reporting each group's addresses in turn. */
    public void submitInspection(List<ImageItem> photos, List<LabelCount> voices, List<LabelInfo> videos, ResultCallback callback) {
        List<String> photoPaths = new ArrayList<>();
        for (ImageItem item : photos) {
            photoPaths.add(item.getPath());
        }
        List<String> voicePaths = new ArrayList<>();
        for (LabelCount item : voices) {
            voicePaths.add(item.label);
        }
        List<String> videoPaths = new ArrayList<>();
        for (LabelInfo item : videos) {
            videoPaths.add(item.label); // the video file; value holds its preview picture
        }
        List<List<String>> groups = new ArrayList<>();
        groups.add(photoPaths);
        groups.add(voicePaths);
        groups.add(videoPaths);
        upload(groups, 0, callback);
    }

    private void upload(final List<List<String>> groups, final int index, final ResultCallback callback) {
        if (index >= groups.size()) {
            return;
        }
        List<String> paths = groups.get(index);
        if (paths.isEmpty()) {
            callback.onResult(index + 1, "");
            upload(groups, index + 1, callback);
            return;
        }
        List<MSUploadFileInfo> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new MSUploadFileInfo(path, "file"));
        }
        HttpController.INSTANCE.doUpload(ServerConfig.uploadFileUrl, params(), null, files, new AckHttpCallback() {
            @Override
            public void onSuccess(AckBase result, String msg) {
                callback.onResult(index + 1, msg);
                upload(groups, index + 1, callback);
            }

            @Override
            public void onException(Throwable error) {
                callback.onError(error);
            }
        });
    }
}
