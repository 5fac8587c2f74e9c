/*
 * Static helpers for the transfer module. init builds the OkHttp client for OkGo and registers the
 * connectivity receiver once. The other methods clear or count queued transfers, ask the media
 * scanner to index a saved file, and announce transfer changes. Announcements go out as system
 * broadcasts that carry an UpdateNotifyEvent under the "data" extra, and most variants also post
 * the event to EventBus.
 */
package com.chinamobile.mcloud.sdk.trans;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGo;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoDownload;
import com.chinamobile.mcloud.sdk.trans.okgo.OkGoUpload;
import com.chinamobile.mcloud.sdk.trans.okgo.cache.CacheMode;
import com.chinamobile.mcloud.sdk.trans.okgo.db.DownloadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.db.UploadManager;
import com.chinamobile.mcloud.sdk.trans.okgo.interceptor.HttpLoggingInterceptor;
import com.chinamobile.mcloud.sdk.trans.okgo.interceptor.MyOkHttpRetryInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class TransferUtil {

    /**
     * Shared cached thread pool: threads are created on demand and idle ones are reused.
     */
    public static ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Assigned on the first init; the null check there stops the receiver from being registered
     * twice.
     */
    public static NetWorkConnectChangeReceiver mNetWorkChangReceiver;
    /**
     * 清楚传输缓存数据
     */
    public static void clearTransferCache(Context context){
        // Removes every upload and download task, then deletes Constant.MCS_DOWNLOAD_PATH through
        // FileUtil.deleteF.
        OkGoUpload.getInstance().removeAll();
        OkGoDownload.getInstance().removeAll();
        FileUtil.deleteF(context, Constant.MCS_DOWNLOAD_PATH);
    }

    /**
     * Adds the signed-in user's upload and download counts, looked up by user id; returns 0 when
     * no user is signed in.
     */
    public static int getTransferCount(){
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if(userInfo == null) {
            return 0;
        }
        String user = userInfo.getUserid();
        return UploadManager.getInstance().getCount(user) + DownloadManager.getInstance().getCount(user);
    }

    /**
     * context must be an Application, because the OkGo call below casts it. Interceptors run in
     * the order added: the CloudSdkBaseUrlConfig server interceptor, then the channel headers,
     * then retry, then body-level logging.
     */
    public static void init(Context context) {

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.addInterceptor(CloudSdkBaseUrlConfig.cloudServerInterceptor());

                // 为每个请求添加渠道相关的请求头
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Header values are read from preferences on every request, so a channel
                        // change applies to the next call. Missing keys send empty values, and add
                        // appends instead of replacing an existing header with the same name.
                        Headers.Builder requestBuilder = originalRequest.headers().newBuilder()
                                .add("x-huawei-channelSrc",  SharePreferencesUtil.getString("channel", ""))
                                .add("x-sdk-channelSrc",  SharePreferencesUtil.getString("sdk_channel", ""))
                                .add("x-MM-Source", "0");
                        Request request = originalRequest.newBuilder()
                                .headers(requestBuilder.build())
                                .build();
                        return chain.proceed(request);
                    }
                });
                // Retry settings for MyOkHttpRetryInterceptor: an execution count of 3 and a retry
                // interval of 10000.
                builder.addInterceptor(new MyOkHttpRetryInterceptor.Builder().
                        executionCount(3).
                        retryInterval(10000).build());

                //log相关
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");      //log打印级别，决定了log显示的详细程度
                loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);            //log颜色级别，决定了log在控制台显示的颜色
                loggingInterceptor.setColorLevel(Level.INFO);
                builder.addInterceptor(loggingInterceptor);

                //超时时间设置
                builder.readTimeout(30000L, TimeUnit.MILLISECONDS);      //全局的读取超时时间
                builder.writeTimeout(30000L, TimeUnit.MILLISECONDS);     //全局的写入超时时间
                builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);   //全局的连接超时时间

                // Read, write and connect timeouts are each 30 seconds, and the client goes to
                // OkGo with caching off. Calling init again replaces the client, while the check
                // below keeps a single receiver registration.
                OkGo.getInstance().init((Application) context)
                        .setOkHttpClient(builder.build())
                        .setCacheMode(CacheMode.NO_CACHE);
        //初始化网络监听
        if (mNetWorkChangReceiver == null) {
            mNetWorkChangReceiver = new NetWorkConnectChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered at runtime on the given context, so the receiver gets CONNECTIVITY_ACTION
            // broadcasts from this point on.
            context.registerReceiver(mNetWorkChangReceiver, intentFilter);
        }

    }
    /**
     * Indexes one saved file through MediaScannerConnection, then broadcasts a scan request for
     * its parent folder. path must have a parent directory to build the folder URI.
     */
    public static void refreshSystemPhoto(String path) {
        Context mContext = CloudSdkApplication.getInstance().getGlobalContext();
        //更新单个文件
        try {
            MediaScannerConnection.scanFile(mContext,
                    new String[] { path }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.i("*******", "Scanned " + path + ":");
                            Logger.i("*******", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            // Scan failures are only printed, so the folder broadcast below is still sent.
            e.printStackTrace();
        }
        //更新文件夹
        File file = new File(path);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file.getParentFile());
        scanIntent.setData(contentUri);
        CloudSdkApplication.getInstance().getGlobalContext().sendBroadcast(scanIntent);
    }


    /**
     * Sends the broadcast only; unlike the other senders, it does not post to EventBus.
     */
    public static void sendDownloadNotifyEvent(UpdateNotifyEvent updateNotifyEvent,String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // UpdateNotifyEvent must be Parcelable or Serializable for this putExtra overload to
        // compile; receivers read it from the "data" key.
        intent.putExtra("data", updateNotifyEvent);
        CloudSdkApplication.getInstance().getGlobalContext().sendBroadcast(intent);
    }

    /**
     * The tag becomes the broadcast action. The event is constructed with 1 and sent both as a
     * broadcast and as an EventBus post.
     */
    public static void sendDownloadNotifyEvent( String tag) {
        UpdateNotifyEvent updateNotifyEvent = new UpdateNotifyEvent(1);
        Intent intent = new Intent();
        intent.setAction(tag);
        intent.putExtra("data", updateNotifyEvent);
        CloudSdkApplication.getInstance().getGlobalContext().sendBroadcast(intent);
        EventBus.getDefault().post(updateNotifyEvent);
    }

    /**
     * Sends an event the caller has already built, both as a broadcast under action and as an
     * EventBus post.
     */
    public static void sendUpdateNotifyEvent(UpdateNotifyEvent event,String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data", event);
        CloudSdkApplication.getInstance().getGlobalContext().sendBroadcast(intent);
        EventBus.getDefault().post(event);
    }

    /**
     * Builds an event with 0, stores tag in eventTag and keeps action separate as the broadcast
     * action. The event is also posted to EventBus.
     */
    public static void sendUploadNotifyEvent(String tag,String action) {
        UpdateNotifyEvent updateNotifyEvent = new UpdateNotifyEvent(0);
        updateNotifyEvent.eventTag = tag;
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("data", updateNotifyEvent);
        CloudSdkApplication.getInstance().getGlobalContext().sendBroadcast(intent);
        EventBus.getDefault().post(updateNotifyEvent);
    }
}
