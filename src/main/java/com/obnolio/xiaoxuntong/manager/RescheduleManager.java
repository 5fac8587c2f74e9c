package com.obnolio.xiaoxuntong.manager;

import com.google.gson.reflect.TypeToken;
import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.AckGradeClass;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleDetail;
import com.obnolio.xiaoxuntong.ack.reschedule.AckRescheduleInfo;
import com.obnolio.xiaoxuntong.ack.schedule.AckScheduleList;
import com.obnolio.xiaoxuntong.ack.schedule.AckWeek;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.InspectionManager.BaseParams;
import com.obnolio.xiaoxuntong.util.SignUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Schedule (课表) and reschedule (调课) requests to the school server. */
public class RescheduleManager extends BaseParams {
    public static final String weekListUrl = ServerConfig.HTTP_BASE + "scheduleWeekList";
    public static final String scheduleListUrl = ServerConfig.HTTP_BASE + "scheduleList";
    public static final String gradeClassListUrl = ServerConfig.HTTP_BASE + "scheduleGradeClassList";
    public static final String rescheduleListUrl = ServerConfig.HTTP_BASE + "rescheduleList";
    public static final String rescheduleDetailUrl = ServerConfig.HTTP_BASE + "rescheduleDetail";
    public static final String rescheduleInfoUrl = ServerConfig.HTTP_BASE + "rescheduleInfo";
    public static final String submitRescheduleUrl = ServerConfig.HTTP_BASE + "rescheduleSubmit";
    public static final String auditRescheduleUrl = ServerConfig.HTTP_BASE + "rescheduleAudit";
    public static final String cancelRescheduleUrl = ServerConfig.HTTP_BASE + "rescheduleCancel";
    public static final String deleteRescheduleUrl = ServerConfig.HTTP_BASE + "rescheduleDelete";

    /** The class whose schedule was shown last. */
    public static String classId;

    private static final RescheduleManager instance = new RescheduleManager();

    public static RescheduleManager getInstance() {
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

    private void post(String url, TreeMap<String, String> map, Type type, AckHttpCallback callback) {
        HttpController.INSTANCE.doPost(url, map, type, callback);
    }

    public void getWeekList(AckHttpCallback callback) {
        post(weekListUrl, params(), new TypeToken<AckBase<List<AckWeek>>>() {}.getType(), callback);
    }

    public void getScheduleList(String weekId, String term, AckHttpCallback callback) {
        post(scheduleListUrl, params("weekId", weekId, "term", term),
                new TypeToken<AckBase<AckScheduleList>>() {}.getType(), callback);
    }

    public void getGradeClassList(AckHttpCallback callback) {
        post(gradeClassListUrl, params(), new TypeToken<AckBase<ArrayList<AckGradeClass>>>() {}.getType(), callback);
    }

    public void getRescheduleList(int pageIndex, int pageSize, AckHttpCallback callback) {
        post(rescheduleListUrl, params("pageIndex", String.valueOf(pageIndex), "pageSize", String.valueOf(pageSize)),
                new TypeToken<AckBase<ArrayList<AckRescheduleDetail>>>() {}.getType(), callback);
    }

    public void getRescheduleDetail(String rescheduleId, AckHttpCallback callback) {
        post(rescheduleDetailUrl, params("rescheduleId", rescheduleId),
                new TypeToken<AckBase<AckRescheduleDetail>>() {}.getType(), callback);
    }

    public void getRescheduleInfo(String classId, String subjectId, String date, String scheduleId, AckHttpCallback callback) {
        post(rescheduleInfoUrl, params("classId", classId, "subjectId", subjectId, "date", date, "scheduleId", scheduleId),
                new TypeToken<AckBase<AckRescheduleInfo>>() {}.getType(), callback);
    }

    public void submitReschedule(String classId, String subjectId, String scheduleId, String teacherId, String teacherName,
                                 String rescheduleId, AckHttpCallback callback) {
        post(submitRescheduleUrl, params("classId", classId, "subjectId", subjectId, "scheduleId", scheduleId,
                "teacherId", teacherId, "teacherName", teacherName, "rescheduleId", rescheduleId),
                new TypeToken<AckBase<Object>>() {}.getType(), callback);
    }

    public void auditReschedule(String rescheduleId, String scheduleId, String status, AckHttpCallback callback) {
        post(auditRescheduleUrl, params("rescheduleId", rescheduleId, "scheduleId", scheduleId, "status", status),
                new TypeToken<AckBase<Object>>() {}.getType(), callback);
    }

    public void cancelReschedule(String rescheduleId, AckHttpCallback callback) {
        post(cancelRescheduleUrl, params("rescheduleId", rescheduleId), new TypeToken<AckBase<Object>>() {}.getType(), callback);
    }

    public void deleteReschedule(String rescheduleId, AckHttpCallback callback) {
        post(deleteRescheduleUrl, params("rescheduleId", rescheduleId), new TypeToken<AckBase<Object>>() {}.getType(), callback);
    }
}
