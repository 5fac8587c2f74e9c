/*
 * Holds the route paths for the SDK's screens as string constants, grouped under comment banners
 * by feature: backup, transfer, common, main, family, the community share group and the share
 * group home page. Each value has the form "/group/cloudSdk/ScreenName", and its first segment is
 * the group, which need not match the banner the constant sits under. Code that navigates by path
 * can refer to these names instead of repeating the literals. Two constants with equal values
 * would name the same path, so each value has to stay distinct.
 */
package com.chinamobile.mcloud.sdk.base.arouter;

/**
 * Every field is a static final String initialized with a literal, so it is a compile-time
 * constant that Java copies into each class that uses it. After changing a value, those classes
 * must be recompiled to see the new text.
 */
public class CloudSdkRouterConstant {

    /***************************************************************************************/
//  备份相关
    public static final String ACTION_BACKUP_CLOUD			        		= "/backup/cloudSdk/NewCloudBackupActivity";
    /**备份测试页面*/
    public static final String ACTION_BACKUP_TEST						= "/backup/cloudSdk/BackupTestActivity";

    /***************************************************************************************/
//  传输相关
    public static final String ACTION_TRANS_MANAGER 		            = "/trans/cloudSdk/TransManagerActivity";

    /**
     * Shares the "/trans" group with the transfer manager route and the picture album and picture
     * upload routes below.
     */
    public static final String ACTION_TRANS_UPLOAD_MUSIC 		            = "/trans/cloudSdk/CloudSdkUploadLocMusicActivity";

    /**
     * Listed with the transfer routes, but its first segment is "/family", so it belongs to the
     * same group as the family routes further down.
     */
    public static final String ACTION_UPLOAD_PHOTO_DESCRIPTION 		            = "/family/cloudSdk/UploadPhotoDescriptionActivity";


    /**
     * 从手机图库选择照片
     */
    public static final String ACTION_CHOOSE_PICTURE_ALBUM = "/trans/cloudSdk/CloudSdkChoosePictureAlbumActivity";

    /**
     * 从相册上传照片
     */
    public static final String ACTION_TRANS_UPLOADLOC_PICTURE = "/trans/cloudSdk/CloudSdkUploadLocPictureActivity";


    /***************************************************************************************/
//  公共相关
    public static final String ACTION_COMMON_WEB						= "/common/cloudSdk/CloudSdkWebViewActivity";

    /**
     * Uses its own "/file" group, and it is the only route here in that group.
     */
    public static final String ACTION_FILE_LIST						= "/file/cloudSdk/CloudSdkFileListActivity";

    /***************************************************************************************/
//  主页相关
/**主页*/
public static final String ACTION_MAIN_MAIN 		            = "/main/cloudSdk/CloudSdkMainActivity";

/**网盘登录页面*/
    public static final String ACTION_MAIN_LOGIN 		            = "/main/cloudSdk/CloudSdkLoginActivity";
    /**更多资讯*/
    public static final String ACTION_MAIN_MORE_NEWS 		            = "/main/cloudSdk/CloudSdkMoreNewsActivity";


    /***************************************************************************************/
//  家庭相关
    /**家庭相册主页*/
    public static final String ACTION_FAMILY_MAIN 		            = "/family/cloudSdk/FamilyMainActivity";
    /**切换家庭页面*/
    public static final String ACTION_FAMILY_SWITCH_FAMILY 		            = "/family/cloudSdk/CloudSdkFamilySwitchActivity";
    /**家庭成员页面*/
    public static final String ACTION_FAMILY_MEMBERS 		            = "/family/cloudSdk/CloudSdkFamilyMembersActivity";
    /**删除家庭成员页面*/
    public static final String ACTION_FAMILY_DELETE_MEMBER 		            = "/family/cloudSdk/CloudSdkFamilyMemberDeleteActivity";
     /**创建家庭页面*/
    public static final String ACTION_FAMILY_CREATE_FAMILY 		            = "/family/cloudSdk/CloudSdkFamilyCreateActivity";
    /**创建家庭相册*/
    public static final String ACTION_FAMILY_CREATE_ALBUM 		            = "/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity";
    /**家庭设置页面*/
    public static final String ACTION_FAMILY_SETTING = "/family/cloudSdk/CloudSdkFamilySettingsActivity";

    /***************************************************************************************/
//  共享群聊相关
    /**好友邀请*/
    public static final String ACTION_COMMUNITY_INVITE 		            = "/community/cloudSdk/CloudSdkShareGroupInviteActivity";
    /**手机号验证码登录页面*/
    public static final String ACTION_COMMUNITY_SMS_LOGIN 		            = "/community/cloudSdk/CloudSdkSmsLoginActivity";
    /**文档预览页面*/
    public static final String ACTION_COMMUNITY_DOCUMENT_PREVIEW 		            = "/community/cloudSdk/CloudSdkDocumentPreviewActivity";
    /**视频播放页面*/
    public static final String ACTION_COMMUNITY_VIDEO_PLAY 		            = "/community/cloudSdk/CloudSdkVideoPlayActivity";
    /**音频播放页面*/
    public static final String ACTION_COMMUNITY_AUDIO_PLAY 		            = "/community/cloudSdk/CloudSdkAudioPlayActivity";
    /**卡片页面*/
    public static final String ACTION_COMMON_CARD 		            = "/common/cloudSdk/CardActivity";
    /**图片放大页面*/
    public static final String ACTION_COMMUNITY_ZOOM_IMAGE 		            = "/community/cloudSdk/CloudSdkZoomActivity";


    /**
     * Sits in the "/community" group with the routes above it, except ACTION_COMMON_CARD, whose
     * value begins with "/common" and so shares the web view route's group.
     */
    public static final String ACTION_COMMUNITY_PIC_DETAIL= "/community/cloudSdk/CloudSdkPicDetailUploadActivity";
    /***************************************************************************************/
//  共享群首页相关
    /**全民分享首页*/
    public static final String ACTION_SHARE_GROUP_HOME             = "/shareGroup/cloudSdk/CloudSdkShareGroupActivity";

}
