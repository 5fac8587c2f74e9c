package com.huawei.mcs.cloud.trans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.huawei.mcs.base.McsContextHolder;
import com.huawei.mcs.base.config.McsConfig;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.request.McsRequest;
import com.huawei.mcs.cloud.trans.download.DownloadRequestInput;
import com.huawei.mcs.cloud.trans.download2.PcDownloadFileInput;
import com.huawei.mcs.cloud.trans.helper.GetFileFromUrlOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.request.DelUploadTaskRequest;
import com.huawei.mcs.cloud.trans.request.DownloadRequest;
import com.huawei.mcs.cloud.trans.request.PcDownloadFileRequest;
import com.huawei.mcs.cloud.trans.request.PcUploadFile;
import com.huawei.mcs.cloud.trans.request.PcUploadFileRequest;
import com.huawei.mcs.cloud.trans.upload.NewContent;
import com.huawei.mcs.cloud.trans.upload.UploadContentInfo;
import com.huawei.mcs.cloud.trans.upload.delete.DelUploadTaskInput;
import com.huawei.mcs.cloud.trans.upload2.PcUploadFileInput;
import com.huawei.mcs.cloud.trans.uploadrequest.PcUploadFileRequestInput;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.mcs.McsStandIn;

/** Requests, upload and download of the transfer layer against the MCS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransferRequestTest {
    /** One stand-in for the class: the transfer layer keeps its clients, and their address, once made. */
    private static final McsStandIn cloud = new McsStandIn();
    private static String url;
    private final List<McsEvent> events = new ArrayList<>();
    private CountDownLatch done;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = cloud.start();
        }
        McsContextHolder.init(RuntimeEnvironment.getApplication());
        McsConfig.setString("AppChannel", "10000023"); // as BackupApplication.init sets it
        McsConfig.setString("addr_rif", url);
        McsConfig.setString("addr_rif_https", url);
        McsConfig.setString("user_account", "13800000000");
        McsConfig.setString("user_token", "tok");
    }

    private <T extends McsRequest> T run(T request) throws InterruptedException {
        done = new CountDownLatch(1);
        request.init(null, (invoker, req, event, info) -> {
            synchronized (events) {
                events.add(event);
            }
            if (event != McsEvent.progress) {
                done.countDown();
            }
            return 0;
        });
        request.send();
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return request;
    }

    private PcUploadFileRequest requestUpload(File file, String digest) throws Exception {
        UploadContentInfo info = new UploadContentInfo();
        info.contentName = file.getName();
        info.contentSize = file.length();
        info.digest = digest;
        PcUploadFileRequestInput input = new PcUploadFileRequestInput();
        input.fileCount = 1;
        input.totalSize = file.length();
        input.uploadContentList = new UploadContentInfo[] {info};
        input.parentCatalogID = "root";
        PcUploadFileRequest request = new PcUploadFileRequest(null, null, TransNode.Type.upload);
        request.pcUploadRequestInput = input;
        return run(request);
    }

    private File localFile(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + 7);
        }
        return b;
    }

    @Test
    public void uploadSendsTheBytesToTheRedirectionUrl() throws Exception {
        byte[] data = bytes(200_000);
        File file = localFile("photo.bin", data);

        PcUploadFileRequest first = requestUpload(file, "d41d8cd98f00b204e9800998ecf8427e");
        NewContent content = first.pcUploadOutput.uploadResult.newContentIDList.list.get(0);
        assertEquals("1", content.isNeedUpload);
        String expected = "Basic " + Base64.encodeToString("mobile:13800000000:tok".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals(expected, cloud.authorizations.get(0));

        PcUploadFileInput input = new PcUploadFileInput();
        input.url = first.pcUploadOutput.uploadResult.redirectionUrl;
        input.uploadTaskID = first.pcUploadOutput.uploadResult.uploadTaskID;
        input.contentType = "application/octet-stream";
        input.contentSize = String.valueOf(data.length);
        input.contentLengthText = String.valueOf(data.length);
        input.range = "0-" + (data.length - 1);
        input.localFilePath = file.getPath();
        PcUploadFile upload = new PcUploadFile(null, null);
        upload.pcUploadInput = input;
        run(upload);

        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertTrue(events.contains(McsEvent.progress));
        assertArrayEquals(data, cloud.contents.get(content.contentID).bytes);
    }

    @Test
    public void uploadOfAFileTheCloudHoldsNeedsNoBytes() throws Exception {
        byte[] data = bytes(5000);
        McsStandIn.Content held = cloud.put("old.bin", data, "0123456789abcdef0123456789abcdef");

        PcUploadFileRequest first = requestUpload(localFile("same.bin", data), held.digest);

        NewContent content = first.pcUploadOutput.uploadResult.newContentIDList.list.get(0);
        assertEquals("0", content.isNeedUpload);
        assertEquals(held.id, content.contentID);
    }

    @Test
    public void cancelledUploadIsDroppedByTheCloud() throws Exception {
        PcUploadFileRequest first = requestUpload(localFile("big.bin", bytes(1000)), "");
        String task = first.pcUploadOutput.uploadResult.uploadTaskID;

        DelUploadTaskInput input = new DelUploadTaskInput();
        input.account = "13800000000";
        input.uploadTaskID = task;
        input.fileName = "big.bin";
        DelUploadTaskRequest cancel = new DelUploadTaskRequest(null, null);
        cancel.delUploadInput = input;
        run(cancel);

        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertFalse(cloud.uploadTasks.containsKey(task));
    }

    @Test
    public void downloadResumesFromTheBytesOnDisk() throws Exception {
        byte[] data = bytes(120_000);
        McsStandIn.Content held = cloud.put("movie.bin", data, "");

        DownloadRequestInput ask = new DownloadRequestInput();
        ask.contentID = held.id;
        DownloadRequest first = new DownloadRequest(null, null, false);
        first.downloadInput = ask;
        run(first);

        File local = localFile("movie.bin", Arrays.copyOf(data, 50_000));
        PcDownloadFileInput input = new PcDownloadFileInput();
        input.url = first.downloadOutput.downloadURL;
        input.localFilePath = local.getPath();
        input.range = "bytes=50000-";
        input.localFileOffset = 50_000L;
        PcDownloadFileRequest download = new PcDownloadFileRequest(null, null);
        download.pcDownloadInput = input;
        run(download);

        assertEquals(McsEvent.success, events.get(events.size() - 1));
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void nonZeroResultCodeBecomesMcsError() throws Exception {
        DownloadRequestInput ask = new DownloadRequestInput();
        ask.contentID = "missing";
        DownloadRequest request = new DownloadRequest(null, null, false);
        request.downloadInput = ask;
        run(request);

        assertEquals(McsEvent.error, events.get(0));
        assertEquals(McsError.McsError, request.result.mcsError);
        assertEquals("9010", request.result.mcsCode);
    }

    @Test
    public void httpErrorIsReportedAsHttpError() throws Exception {
        cloud.setUnavailableFor(1);
        DownloadRequestInput ask = new DownloadRequestInput();
        ask.contentID = "any";
        DownloadRequest request = new DownloadRequest(null, null, false);
        request.downloadInput = ask;
        run(request);

        assertEquals(McsError.HttpError, request.result.mcsError);
        assertEquals("503", request.result.httpCode);
    }

    private List<McsEvent> fetch(String url, File local) throws InterruptedException {
        List<McsEvent> seen = new ArrayList<>();
        CountDownLatch finished = new CountDownLatch(1);
        new GetFileFromUrlOperation(null, (invoker, op, event, info, nodes) -> {
            if (event != McsEvent.progress) {
                seen.add(event);
            }
            if (event == McsEvent.success || event == McsEvent.error) {
                finished.countDown();
            }
            return 0;
        }, url, local.getPath(), TransNode.Oper.OVER_WRITE).exec();
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        return seen;
    }

    @Test
    public void urlDownloadRetriesAsConfiguredAfterAnHttpError() throws Exception {
        byte[] data = bytes(30_000);
        McsStandIn.Content held = cloud.put("doc.bin", data, "");
        McsConfig.setString("Mcs_Http_RetryCode", "503");
        McsConfig.setString("Mcs_Http_RetryDelay", "50");
        McsConfig.setString("Mcs_Http_RetryCount", "2");
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.bin");

        cloud.setUnavailableFor(1);
        List<McsEvent> seen = fetch(url + "/download/" + held.id, local);
        assertEquals(Arrays.asList(McsEvent.retry, McsEvent.success), seen);
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));

        cloud.setUnavailableFor(3);
        seen = fetch(url + "/download/" + held.id, local);
        assertEquals(Arrays.asList(McsEvent.retry, McsEvent.retry, McsEvent.error), seen);
    }
}
