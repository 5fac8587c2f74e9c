package com.obnolio.xiaoxuntong;

/**
 * Addresses of the school server. Every host comes from one setting: the system properties
 * xxt.server.host (default localhost), xxt.http.port (default 8080) and xxt.socket.port
 * (default 9090); each HTTP address is the server's base address plus the name of its call.
 */
public class ServerConfig {

    public static String serverHost = System.getProperty("xxt.server.host", "localhost");
    public static int serverPort = Integer.getInteger("xxt.socket.port", 9090);
    public static final String HTTP_BASE = "http://" + serverHost + ":" + Integer.getInteger("xxt.http.port", 8080) + "/xxt/";

    public static String AD_POSITION_PRIMARY = HTTP_BASE + "AD_POSITION_PRIMARY";
    public static String AD_POSITION_SECONDARY = HTTP_BASE + "AD_POSITION_SECONDARY";
    public static String BASE_URL = HTTP_BASE;
    public static String CAMERA_AUTHORIZE_URL = HTTP_BASE + "CAMERA_AUTHORIZE";
    public static String CAMERA_INFO_URL = HTTP_BASE + "CAMERA_INFO";
    public static String CLOUD_URL = HTTP_BASE + "CLOUD";
    public static String MDM_APK_URL = HTTP_BASE + "MDM_APK";
    public static String MDM_PACKAGE_NAME = "com.obnolio.mdm";
    public static String PARENT_ACCESS_TOKEN_URL = HTTP_BASE + "PARENT_ACCESS_TOKEN";
    public static String POINT_CARD_URL = HTTP_BASE + "POINT_CARD";
    public static String PRIVACY_POLICY_URL = HTTP_BASE + "PRIVACY_POLICY";
    public static String SIGN_IN_TASK_COUNT_URL = HTTP_BASE + "SIGN_IN_TASK_COUNT";
    public static String SIGN_IN_WARNING_LIST_URL = HTTP_BASE + "SIGN_IN_WARNING_LIST";
    public static String TEACHER_ACCESS_TOKEN_URL = HTTP_BASE + "TEACHER_ACCESS_TOKEN";
    public static String USER_PROTOCOL_URL = HTTP_BASE + "USER_PROTOCOL";
    public static String actJumpUrl = HTTP_BASE + "actJump";
    public static String activityNewsUrl = HTTP_BASE + "activityNews";
    public static String adBannerFiveUrl = HTTP_BASE + "adBannerFive";
    public static String adBannerTwoUrl = HTTP_BASE + "adBannerTwo";
    public static String addClassReportAlbumUrl = HTTP_BASE + "addClassReportAlbum";
    public static String addClassReportPhotosUrl = HTTP_BASE + "addClassReportPhotos";
    public static String addInspectInfoUrl = HTTP_BASE + "addInspectInfo";
    public static String airClassroomUrl = HTTP_BASE + "airClassroom";
    public static String albumUserClassUrl = HTTP_BASE + "albumUserClass";
    public static String appDownloadUrl = HTTP_BASE + "appDownload";
    public static String appInfoListUrl = HTTP_BASE + "appInfoList";
    public static String appListPageUrl = HTTP_BASE + "appListPage";
    public static String appOrderUrl = HTTP_BASE + "appOrder";
    public static String appPwdUrl = HTTP_BASE + "appPwd";
    public static String appSignKey = "APP_SIGN_KEY";
    public static String appSignKeyAlt = "APP_API_KEY";
    public static String attendanceDetailUrl = HTTP_BASE + "attendanceDetail";
    public static String attendanceHomeUrl = HTTP_BASE + "attendanceHome";
    public static String attendanceIndexUrl = HTTP_BASE + "attendanceIndex";
    public static String attendanceListUrl = HTTP_BASE + "attendanceList";
    public static String checkinUrl = HTTP_BASE + "checkin";
    public static String classInvitationUrl = HTTP_BASE + "classInvitation";
    public static String clickLikeUrl = HTTP_BASE + "clickLike";
    public static String contactListUrl = HTTP_BASE + "contactList";
    public static String deleteClassReportAlbumUrl = HTTP_BASE + "deleteClassReportAlbum";
    public static String deleteClassReportPhotosUrl = HTTP_BASE + "deleteClassReportPhotos";
    public static String educationNewsUrl = HTTP_BASE + "educationNews";
    public static String emergencyCallUrl = HTTP_BASE + "emergencyCall";
    public static String evaluationUrl = HTTP_BASE + "evaluation";
    public static String expertNewsUrl = HTTP_BASE + "expertNews";
    public static String extraInfosUrl = HTTP_BASE + "extraInfos";
    public static String feedbackUrl = HTTP_BASE + "feedback";
    public static String findUserUrl = HTTP_BASE + "findUser";
    public static String getTaskCheckinDetailUrl = HTTP_BASE + "getTaskCheckinDetail";
    public static String getTaskDetailUrl = HTTP_BASE + "getTaskDetail";
    public static String getTasksUrl = HTTP_BASE + "getTasks";
    public static String getTeacherTaskListUrl = HTTP_BASE + "getTeacherTaskList";
    public static String getTemplateUrl = HTTP_BASE + "getTemplate";
    public static String hotNewsUrl = HTTP_BASE + "hotNews";
    public static String indexCenterCarouselUrl = HTTP_BASE + "indexCenterCarousel";
    public static String inspectQueryPageUrl = HTTP_BASE + "inspectQueryPage";
    public static String liveUrl = HTTP_BASE + "live";
    public static String logoffDeclareUrl = HTTP_BASE + "logoffDeclare";
    public static String mallWxpayReturnUrl = HTTP_BASE + "mallWxpayReturn";
    public static String mealWxpayReturnUrl = HTTP_BASE + "mealWxpayReturn";
    public static String myAppListUrl = HTTP_BASE + "myAppList";
    public static String ncovIndexUrl = HTTP_BASE + "ncovIndex";
    public static String oauthUrlClient709110519 = HTTP_BASE + "oauthUrlClient709110519";
    public static String oauthUrlClient709110520 = HTTP_BASE + "oauthUrlClient709110520";
    public static String oneKeyNoticeUrl = HTTP_BASE + "oneKeyNotice";
    public static String oneTouchReminderUrl = HTTP_BASE + "oneTouchReminder";
    public static String operateLeaveUrl = HTTP_BASE + "operateLeave";
    public static String parentAttendDataUrl = HTTP_BASE + "parentAttendData";
    public static String parentSignUrl = HTTP_BASE + "parentSign";
    public static String performanceAnalysisUrl = HTTP_BASE + "performanceAnalysis";
    public static String publishTaskUrl = HTTP_BASE + "publishTask";
    public static String queryClassInspectListUrl = HTTP_BASE + "queryClassInspectList";
    public static String queryClassReportAlbumsUrl = HTTP_BASE + "queryClassReportAlbums";
    public static String queryClassReportPhotosUrl = HTTP_BASE + "queryClassReportPhotos";
    public static String queryExamineLeaveListUrl = HTTP_BASE + "queryExamineLeaveList";
    public static String queryInspectInfoUrl = HTTP_BASE + "queryInspectInfo";
    public static String queryInspectListAltUrl = HTTP_BASE + "queryInspectListAlt";
    public static String queryScoreUrl = HTTP_BASE + "queryScore";
    public static String queryTemplateInfoUrl = HTTP_BASE + "queryTemplateInfo";
    public static String queryTemplateListUrl = HTTP_BASE + "queryTemplateList";
    public static String queryUserLeaveListUrl = HTTP_BASE + "queryUserLeaveList";
    public static String queryUserListUrl = HTTP_BASE + "queryUserList";
    public static String reportUploadFilesUrl = HTTP_BASE + "reportUploadFiles";
    public static String rightsMarketUrl = HTTP_BASE + "rightsMarket";
    public static String safeRuleUrl = HTTP_BASE + "safeRule";
    public static String saveTemplateInfoUrl = HTTP_BASE + "saveTemplateInfo";
    public static String scheduleIndexUrl = HTTP_BASE + "scheduleIndex";
    public static String scheduleMyOrderUrl = HTTP_BASE + "scheduleMyOrder";
    public static String schoolInvitationUrl = HTTP_BASE + "schoolInvitation";
    public static String scoreListUrl = HTTP_BASE + "scoreList";
    public static String sidApiBase = HTTP_BASE;
    public static String smartGuardUrl = MDM_APK_URL; // the cloud page installs the MDM app from where this download puts it
    public static String songkeTestUrl = HTTP_BASE + "songkeTest";
    public static String startoverImageUrl = HTTP_BASE + "startoverImage";
    public static String studentAttendanceUrl = HTTP_BASE + "studentAttendance";
    public static String teaBindClassUrl = HTTP_BASE + "teaBindClass";
    public static String teacherAttendanceUrl = HTTP_BASE + "teacherAttendance";
    public static String teacherGetTaskUrl = HTTP_BASE + "teacherGetTask";
    public static String teacherManageUrl = HTTP_BASE + "teacherManage";
    public static String teacherPieDataUrl = HTTP_BASE + "teacherPieData";
    public static String thirdPartySearchAppUrl = HTTP_BASE + "thirdPartySearchApp";
    public static String updateClassReportAlbumNameUrl = HTTP_BASE + "updateClassReportAlbumName";
    public static String updateInspectInfoUrl = HTTP_BASE + "updateInspectInfo";
    public static String uploadFileUrl = HTTP_BASE + "uploadFile";
    public static String userClassListUrl = HTTP_BASE + "userClassList";
    public static String v320JxhdUrl = HTTP_BASE + "v320Jxhd";
    public static String v320JxzxAppUrl = HTTP_BASE + "v320JxzxApp";
    public static String warnMessageUrl = HTTP_BASE + "warnMessage";
    public static String weixinSsoUrl = HTTP_BASE + "weixinSso";
    public static String wrongQuestionBookUrl = HTTP_BASE + "wrongQuestionBook";
    public static String wxpayReturnUrl = HTTP_BASE + "wxpayReturn";

    /** The Zhaotong smart-campus pages (ztzhxy/ZTWebActivity), on the school server's host. */
    public static String ztCampusUrl = "http://" + serverHost + ":" + Integer.getInteger("xxt.zt.port", 8003) + "/";

    /** The campus app the app market offers (AppMarketItemDetailScreen), on the school server. */
    public static String sasacApkUrl = HTTP_BASE + "app/pc/app/download/school";
}
