/*
 * Holds the constants and helpers used to fill and send usage records. These are the thresholds
 * and result codes read by the upload queue and record packages, and the Business helpers that
 * read account, build, preference and network state at call time. There are also network type
 * codes, with offline as the empty string, and the dotted event keys that name each recorded page
 * load or click.
 */
package com.chinamobile.mcloud.sdk.base.record;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * SEND_MAX is the unsent-record count at which the queue uploads, so with 1 any stored record
 * qualifies. DELETE_MAX is the sent-record count at which old sent records are deleted.
 * RESULT_SUCCEED and RESULT_FAIL become the record's result text, "0" or "1", through
 * String.valueOf in the package's finish methods. REQ_CHUNNEL and DEV_TYPE are what getChannel and
 * getDevType return.
 */
public final class CloudSdkRecordConstant
{
    // 上报发送临界点
    public static final int SEND_MAX = 1;
    // 删除临界点
    public static final int DELETE_MAX = 200;
    //  上报成功
    public static final int RESULT_SUCCEED = 0;
    //  上报失败
    public static final int RESULT_FAIL = 1;
    // 发送渠道 200: 安卓
    public static final String REQ_CHUNNEL = "200";
    // 终端类型 android
    public static final String DEV_TYPE = "android";


    /**
     * Static readers for the fields common to every record. None of them cache anything, so each
     * call reflects the current user, device and network.
     */
    public static class Business
    {
        /**
         * 获取用户账号
         * @return 用户账号
         */
        public static String getOwner()
        {
            // Reads the account from the current user info on every call, so a record built after
            // a user switch carries the new account.
            return CloudSdkAccountManager.getUserInfo().getAccount();
        }

        /**
         * 获取用户ID
         * @return 用户ID
         */
        public static String getUid()
        {
            // Same lookup as getOwner, but returns the user id field instead of the account.
            return CloudSdkAccountManager.getUserInfo().getUserid();
        }

        /**
         * 获取渠道信息
         * @return 渠道信息
         */
        public static String getChannel()
        {
            // Always returns the fixed REQ_CHUNNEL value "200", unlike getReqChunnel, which reads
            // a stored preference.
            return REQ_CHUNNEL;
        }

        /**
         * 获取设备型号
         * @return 设备型号
         */
        public static String getDevModel()
        {
            // The device model string, the same value that follows the semicolon in the device
            // info string.
            return Build.MODEL;
        }

        /**
         * 获取操作系统
         * @return 操作系统
         */
        public static String getOS()
        {
            // Prefixes the release name with "android ", e.g. release 10 gives "android 10".
            return "android " + Build.VERSION.RELEASE;
        }

        /**
         * 获取设备类型
         * @return 设备类型
         */
        public static String getDevType()
        {
            // Returns the constant DEV_TYPE, "android", whatever the release.
            return DEV_TYPE;
        }

        /**
         * 检测是否登录
         * @return true:登录；false:未登录
         */
        public static boolean isLogined()
        {
            // The token is the only login signal here; the account and user id are not checked.
            String token = CloudSdkAccountManager.getUserInfo().getToken();
            
            // A null token and an empty token both count as logged out, which makes the upload
            // queue keep records stored but unsent.
            return !TextUtils.isEmpty(token);
        }

        /**
         * 获取请求信道
         * @return 请求信道
         */
        public static String getReqChunnel()
        {
            // Reads the "channel" preference, returning an empty string when it was never stored;
            // getClientVer reads the same key.
            return SharePreferencesUtil.getString("channel", "");
        }

        /**
         * 获取客户端版本信息
         * @param context 上下文
         * @return 客户端版本信息
         */
        public static String getClientVer(Context context)
        {
            // The version part stays empty only when context is null. The result is then either
            // empty or a dash followed by the channel.
            String clientVer = "";
            PackageInfo pInfo = null;

            // A null context skips the package lookup entirely instead of failing on it.
            if (null != context)
            {
                // Default version, used when the package lookup below cannot produce one.
                clientVer = "1.0";
                try
                {
                    // Looks up this app's own package with flags 0, since only versionName is
                    // read.
                    pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    // versionName is whatever the app manifest declares for this package.
                    clientVer = pInfo.versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    // A missing package entry falls back to the same "1.0" that was set before the
                    // lookup.
                    clientVer = "1.0";
                }
            }

            // The channel is appended after a dash. For example, versionName 2.3.1 with channel
            // abc gives "2.3.1-abc", and with no channel stored just "2.3.1".
            String channel = SharePreferencesUtil.getString("channel", "");
            // TextUtils.isEmpty treats null and "" alike, so either one leaves the version without
            // a suffix.
            if (TextUtils.isEmpty(channel))
                return clientVer;
            else
                return clientVer + "-" + channel;
        }

        /**
         * 获取网络类型
         * @param context 上下文
         * @return 网络类型
         */
        public static String getNetType(Context context)
        {
            // Delegates entirely to NetworkUtil.getRecordNetWorkType with the given context.
            return NetworkUtil.getRecordNetWorkType(context);
        }

        /**
         * 检测网络是否可用
         * @param context 上下文
         * @return true:可用； false:不可用
         */
        public static boolean checkNetwork(Context context)
        {
            // The upload queue calls this after storing a record. When it returns false, the
            // record stays in the database for a later upload.
            return NetworkUtil.isActiveNetworkAvaliable(context);
        }
    }
    
    /**
     * 网络类型
     */
    public static final class RecordNetType
    {
        // 离线
        public static final String NET_TYPE_OFFLINE="";
        // 2G
        public static final String NET_TYPE_2G="1";
        // 3G
        public static final String NET_TYPE_3G="2";
        // WIFI
        public static final String NET_TYPE_WLAN="3";
        // 4G
        public static final String NET_TYPE_4G="4";
    }

    /**
     * Event keys passed as the key of a record package; each key gets its own cached package. They
     * are dot-separated: SDK.Android, then a screen area such as full.mainpage, pcloud, fcloud,
     * backup or card, then an action such as load, click or view. ToUMengEvenID turns the dots
     * into underscores.
     */
    public static final class RecordKey
    {
    	/**
    	 * 主界面点击应用下载
    	 */
		public static final String MAIN_APP_DOWNLOAD = "SDK.Android.full.mainpage.click.appdownload";	
    	
    	/**
    	 * 首页加载
    	 */
		public static final String MAIN_HOME_PAGE = "SDK.Android.full.mainpage.load";	
    	
    	/**
    	 * 点击广告区域
    	 */
    	public static final String MAIN_AD_CLICK = "SDK.Android.full.mainpage.click.ads";

    	/**
    	 * 广告展示
    	 */
    	public static final String MAIN_AD_SHOW = "SDK.Android.full.mainpage.view.ads";
    	
        /**
         * 点击传输
         */
        public static final String MAIN_TRANSFER = "SDK.Android.full.mainpage.click.transfer";

        /**
         * 点击上传按钮
         */
        public static final String MAIN_UPLOAD_BTN = "SDK.Android.full.mainpage.click.upload";

        /**
         * 点击上传方式
         */
        public static final String MAIN_UPLOAD_WAY = "SDK.Android.full.mainpage.click.upload.ways";

        /**
         * 点击备份中心
         */
        public static final String MAIN_BACKUP = "SDK.Android.full.mainpage.click.backup.center";
        
		/**
		 * 个人云动态里文件预览
		 */
		public static final String MAIN_PERSONAL_DYNAMICS_DOCUMENT_PREVIEW = "SDK.Android.full.mainpage.click.pcloud.lattest.preview";

		/**
		 * 个人云动态里更多
		 */
		public static final String MAIN_PERSONAL_DYNAMICS_MORE = "SDK.Android.full.mainpage.click.pcloud.lattest.more";
		
        /**
         * 点击个人云
         */
        public static final String MAIN_PERSONAL_CLOUD = "SDK.Android.full.mainpage.click.pcloud";

        /**
         * 创建相册入口
         */
        public static final String FAMILY_CREATE_ALBUM = "SDK.Android.fcloud.mainpage.click.creatalbum";
        
		/**
		 * 家庭云动态里文件预览
		 */
		public static final String MAIN_FAMILY_DYNAMICS_DOCUMENT_PREVIEW = "SDK.Android.full.mainpage.click.fcloud.lattest.preview";
		
		/**
		 * 最新动态-》更多
		 */
		public static final String MAIN_FAMILY_DYNAMICS_MORE = "SDK.Android.full.mainpage.click.fcloud.lattest.more";
		
      
        /**
         * 个人云首页
         */
        public static final String PERSONAL_CLOUD_HOME_PAGE = "SDK.Android.pcloud.mainpage.load";

        /**
         * 个人点击上传
         */
        public static final String PERSONAL_CLOUD_UPLOAD_BTN = "SDK.Android.pcloud.click.upload";

        /**
         * 个人点击上传方式
         */
        public static final String PERSONAL_CLOUD_UPLOAD_WAY = "SDK.Android.pcloud.click.upload.ways";

        /**
         * 点击分享群组
         */
        public static final String MAIN_SHARE_GROUP = "SDK.Android.full.mainpage.click.share.center";

        /**
         * 分享群组首页
         */
        public static final String SHARE_GROUP_HOME_PAGE = "SDK.Android.share.center.mainpage.load";

        /**
         * 群组功能点击上传
         */
        public static final String SHARE_GROUP_UPLOAD_BTN = "SDK.Android.share.center.click.upload";

        /**
         * 群组功能点击创建群组
         */
        public static final String SHARE_GROUP_CREATE = "SDK.Android.share.center.mainpage.click.creatgroup";

        /**
         * 点击微信邀请
         */
        public static final String SHARE_GROUP_INVITE = "SDK.Android.share.center.mainpage.click.wechat.invite";

        /**
         * 群组功能点击上传方式
         */
        public static final String SHARE_GROUP_UPLOAD_WAY = "SDK.Android.share.center.click.upload.ways";

        /**
         * 点击家庭云
         */
        public static final String MAIN_FAMILY = "SDK.Android.full.mainpage.click.fcloud";

        /**
         * 家庭云首页
         */
        public static final String FAMILY_CLOUD_HOME_PAGE = "SDK.Android.fcloud.mainpage.load";

        /**
         * 家庭云相册上传按钮
         */
        public static final String FAMILY_CLOUD_ALBUM_UPLOAD_BTN = "SDK.Android.fcloud.album.click.upload";

        /**
         * 家庭云相册上传方式
         */
        public static final String FAMILY_CLOUD_ALBUM_UPLOAD_WAY = "SDK.Android.fcloud.album.click.upload.ways";

        /**
         * 家庭云文件上传按钮
         */
        public static final String FAMILY_CLOUD_FILE_UPLOAD_BTN = "SDK.Android.fcloud.doc.click.upload";

        /**
         * 家庭云文件上传方式
         */
        public static final String FAMILY_CLOUD_FILE_UPLOAD_WAY = "SDK.Android.fcloud.doc.click.upload.ways";

        /**
         * 传输首页加载
         */
        public static final String TRANS_HOME_PAGE = "SDK.Android.transfer.mainpage.load";
        
        /**
         * 主界面点击我的
         */
        public static final String MAIN_MY = "SDK.Android.full.mainpage.click.my";
        
        /**
         * 备份中心---云相册
         */
        public static final String BACKUP_ALBUM_BTN = "SDK.Android.backup.mainpage.click.album";
        
        /**
         * 备份中心---云相册加载
         */
        public static final String BACKUP_ALBUM_HOME_LOAD = "SDK.Android.backup.album.mainpage.load";
        
        /**
         * 备份中心---通讯录按钮
         */
        public static final String BACKUP_CONTACT_ALBUM_BTN = "SDK.Android.backup.mainpage.click.address";
        
        /**
         * 备份中心---通讯录加载
         */
        public static final String BACKUP_CONTACT_HOME_LOAD = "SDK.Android.backup.address.mainpage.load";
        
        /**
         * 备份中心---短信按钮
         */
        public static final String BACKUP_MESSAGE_ALBUM_BTN = "SDK.Android.backup.mainpage.click.message";
        
        /**
         * 备份中心---短信加载
         */
        public static final String BACKUP_MESSAGE_HOME_LOAD = "SDK.Android.backup.message.mainpage.load";
        
        /**
         * 备份中心---微信备份恢复按钮
         */
        public static final String BACKUP_WECHAT_BTN = "SDK.Android.backup.mainpage.click.wechat";
        
        /**
         * 备份中心---微信备份恢复加载
         */
        public static final String BACKUP_WECHAT_HOME_LOAD = "SDK.Android.backup.wechat.mainpage.load";
        
        /**
         * 主界面打开VIP
         */
        public static final String MAIN_VIP = "SDK.Android.full.mainpage.click.vip";

        /**
         * 广告卡片页加载
         */
        public static final String MAIN_CARD_VIEW = "SDK.Android.card.mainpage.load";

        /**
         * 广告卡片页打开主页
         */
        public static final String CARD_OPEN_HOME = "SDK.Android.card.mainpage.click.more";

        /**
         * 广告卡片页打开个人云
         */
        public static final String CARD_OPEN_PERSONAL_CLOUD = "SDK.Android.card.mainpage.click.pcloud";

        /**
         * 广告卡片页打开备份中心
         */
        public static final String CARD_OPEN_BACKUP = "SDK.Android.card.mainpage.click.backup.center";

        /**
         * 广告卡片页打开家庭云
         */
        public static final String CARD_OPEN_FAMILY_CLOUD = "SDK.Android.card.mainpage.click.fcloud";

        /**
         * 广告卡片页打开分享群组
         */
        public static final String CARD_OPEN_SHARE_GROUP = "SDK.Android.card.mainpage.click.share.center";

        /**
         * 广告卡片页打开VIP
         */
        public static final String CARD_OPEN_VIP = "SDK.Android.card.mainpage.click.vip";
        
        /**
         * 创建家庭云入口
         */
        public static final String FAMILY_CREATE = "SDK.Android.fcloud.mainpage.click.creatfamily";
        
        /**
         * 邀请好友入口
         */
        public static final String FAMILY_INVITE = "SDK.Android.fcloud.mainpage.click.invite";
    }
}
