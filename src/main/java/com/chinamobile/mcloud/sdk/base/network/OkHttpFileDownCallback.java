/*
 * Base download callback that streams the response body into the File set through setFile, reports
 * progress after each chunk and ends with onSuccess or onError. setFile must run before the call
 * is enqueued, as CloudSdkBaseNetWork.downFile does. The status code is not checked, so an error
 * page is written to the file like any other body.
 */
package com.chinamobile.mcloud.sdk.base.network;

import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public abstract class OkHttpFileDownCallback implements Callback {

    private File file;
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Logger.i("===文件下载===", "下载失败");
        e.printStackTrace();
        onError();
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        InputStream is = null;
        // Each read fills at most 512000 bytes of this buffer.
        byte[] buf = new byte[512000];
        int len = 0;
        FileOutputStream fos = null;
        // 将响应内容写入本地文件
        try {
            ResponseBody body = response.body();
            // A null body ends quietly: neither onSuccess nor onError is called.
            if (body!=null){
                is = body.byteStream();
                long contentLength = body.contentLength();
                fos = new FileOutputStream(file);
                int downLoadSize=0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf,0,len);
                    fos.flush();
                    downLoadSize=downLoadSize+len;
                    // The total reported to onProcess is contentLength cast to int, and it is -1
                    // when the server sends no length.
                    int progress = (int) contentLength;
                    Logger.i("===文件下载===", "下载进度" + downLoadSize + "/" + progress);
                    onProcess(downLoadSize, progress);
                }
                Logger.i("===文件下载===", "下载完成");
                onSuccess(file);
            }
        } catch (Exception e) {
            Logger.i("===文件下载===", "失败");
            e.printStackTrace();
            onError();
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    public void setFile(File file) {
        this.file = file;
    }

    public abstract void onSuccess(File file);

    public abstract void onError();

    public abstract void onProcess(int fileSize, int fileTotal);

}
