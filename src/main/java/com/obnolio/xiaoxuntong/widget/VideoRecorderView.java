/*
 * Custom view that previews the camera on a SurfaceView and records portrait MP4 video with sound
 * into a new media file. Surface callbacks drive the lifecycle: creating the surface sizes it and
 * opens the camera for preview. Destroying it either finishes a running recording without keeping
 * it or releases the camera. startRecord reopens the camera, prepares the recorder, checks the
 * audio input, then starts a one-second timer that reports the remaining time and stops at the
 * maximum. Results reach one listener as integer codes, so setOnRecordListener must be called
 * before the surface is created.
 */
package com.obnolio.xiaoxuntong.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.ImageUtils;
import com.obnolio.xiaoxuntong.util.MediaFileUtil;

import java.io.File;
import java.util.List;

/**
 * 录制视频
 */
public class VideoRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {

    private Context context;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;
    private Camera camera;

    /**
     * 录制视频的分辨率
     */
    private int videoWidth;
    /**
     * Recording size in pixels, read from XML with defaults 640 and 480. It is also used to choose
     * the preview size and the surface's aspect ratio.
     */
    private int videoHeight;
    /**
     * Maximum length in seconds (XML default 60) and the seconds recorded so far, counted up by
     * the timer runnable.
     */
    private int maxTime;
    private int timeCount;

    private File videoFile = null;
    /**
     * Cleared when the surface is destroyed mid-recording so finishRecord deletes the partial
     * file; set again each time a surface is created.
     */
    private boolean saveOnStop = true;
    private String previewImagePath;

    private OnRecordResultListener listener;

    /**
     * True from recorder start until finishRecord; surfaceDestroyed reads it to decide between
     * finishing and just releasing the camera.
     */
    public boolean recording = false;

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //AttributeSet attrs 包含视图元素的属性列表，包括样式定义和各种属性，在构造函数中会带入相关属性
        //obtainStyledAttributes 获取界面中通过此View元素在xml中定义的属性，布局在xml中定义，所以此参数为自定义View的属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, AppResources.Styleable.VideoRecorderView, 0, 0);

        videoWidth = attributes.getInteger(AppResources.Styleable.VideoRecorderView_video_width, 640);
        videoHeight = attributes.getInteger(AppResources.Styleable.VideoRecorderView_video_height, 480);

        maxTime = attributes.getInteger(AppResources.Styleable.VideoRecorderView_record_max_time, 60);

        //inflate方法的返回结果是自定义View本身的根元素，并非画布视图的根元素
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.video_recorder_view, this);

        surfaceView = (SurfaceView)this.findViewById(AppResources.IdRes2.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        attributes.recycle();//必须调用 recycle
    }

    /**
     * 寻找最优的分辨率
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height) {

        // Looks for an exact width and height match and returns it at once. Otherwise it takes the
        // size whose aspect ratio is within 0.1 of the target and whose height is closest; if no
        // ratio fits, a second pass takes the closest height alone. For 640×480 (ratio 1.333)
        // among 1280×720, 800×600 and 320×240: 1280×720 fails the ratio test (1.778), 800×600 is
        // 120 off in height and 320×240 is 240 off, so 800×600 wins. On a tie the earlier entry
        // stays. Null choices give null.
        double aspectRatio = (double)width / height;

        double minMatchedRatioVariance = Double.MAX_VALUE;
        double minSizeVariance = Double.MAX_VALUE;
        android.hardware.Camera.Size optimalSize = null;

        if(choices == null) {
            return null;
        }

        for (Camera.Size size : choices) {
            if (size.width == width && size.height == height) {//完全匹配直接选用
                return size;
            }
            double curRatioVariance = Math.abs(size.width /(double)size.height-aspectRatio);
            double curSizeVaiance = Math.abs(size.height-height);
            //尽量找比率接近，小的分辨率中最高的
            if (curRatioVariance <= 0.1 && curSizeVaiance < minSizeVariance) {
                optimalSize = size;
                minSizeVariance = curSizeVaiance;
            }
        }

        if (optimalSize == null) {
            AppLog.info("itper", "optimalSize == null");
            minSizeVariance = Double.MAX_VALUE;
            for (Camera.Size size : choices) {
                double curSizeVaiance = Math.abs(size.height-height);
                if (curSizeVaiance < minSizeVariance) {
                    optimalSize = size;
                    minSizeVariance = curSizeVaiance;
                }
            }
        }

        return optimalSize;
    }

    private boolean checkAudioAvailable() {

        // Opens a throwaway recorder on the camcorder source at 44100 Hz mono. The input counts as
        // free only if that recorder starts out stopped and then actually enters the recording
        // state. An IllegalStateException counts as unavailable, and the recorder is released in
        // finally on every path.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_DEFAULT, 44100);
        boolean available;
        try
        {
            available = (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                available = false;
                record.stop();
            }
            record.stop();

        } catch (IllegalStateException e) {
            available = false;
        } finally {
            record.release();
        }
        return available;
    }

    /**
     * 设置预览分辨率等参数
     */
    private void configureCamera() {

        if (camera == null) {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();

        if (parameters.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        parameters.set("orientation", "portrait");

        List<Camera.Size> choices = parameters.getSupportedPreviewSizes();

        // The preview size may differ from the recording size set in prepareRecorder; it only has
        // to be close in ratio and height.
        Camera.Size optimalSize = VideoRecorderView.chooseOptimalSize(choices, videoWidth, videoHeight);

        parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        AppLog.info("itper", "surface w = " + videoWidth + "  h = " + videoHeight);
        AppLog.info("itper", "preview w = " + optimalSize.width + "  h = " + optimalSize.height);

        camera.setParameters(parameters);
    }

    /**
     * 释放摄像头
     */
    private void releaseCamera() {

        if (camera != null) {
            try {
                // Callbacks are cleared and the preview is stopped before release; lock takes the
                // camera back from MediaRecorder after prepareRecorder unlocked it. Any failure is
                // only logged.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            } catch (Exception e) {
                AppLog.info("itper", "release camera filed!");
            }
        }
    }

    /**
     * 释放录像机
     */
    private void releaseRecorder() {

        if (this.recorder != null) {
            // The error listener is detached before release, and the field is nulled even if
            // release throws, so the next prepare builds a new recorder.
            this.recorder.setOnErrorListener(null);
            try {
                this.recorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.recorder = null;
    }

    /**
     * set the surface's height to adjust the preview size
     */
    public void adjustSurfaceSize(int width, int height) {

        // Zero sizes are ignored, and only the height changes: it becomes the current surface
        // width scaled by height/width. surfaceCreated passes the size swapped for portrait, so
        // 640×480 on a 1080-wide surface gives a height of 1080 × 640 / 480 = 1440.
        if (width == 0 || height == 0) {
            return;
        }
        if (width == this.surfaceView.getWidth() && height == this.surfaceView.getHeight()) {
            return;
        }
        ViewGroup.LayoutParams vParams = this.surfaceView.getLayoutParams();
        vParams.height = this.surfaceView.getWidth() * height / width;
        AppLog.info("vParams.width=" + vParams.width + ", vParams.height=" + vParams.height);
        this.surfaceView.setLayoutParams(vParams);
    }

    /**
     * 开启并设置相机
     */
    public boolean openCamera() {

        // Any open camera is released first, so startRecord calling this after surfaceCreated
        // replaces the preview camera with a new one.
        if (camera != null) {
            releaseCamera();
        }

        try {
            this.camera = Camera.open();  //打开 默认返回CAMERA_FACING_BACK
            if (camera == null) {
                // Failure is reported as code 300 with no message, both when no camera is returned
                // and when any setup step throws.
                listener.onResult(300, null);
                return false;
            }
            configureCamera();//相机的各种参数
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);//SurfaceView的holder
            camera.startPreview();//启动预览状态
            camera.cancelAutoFocus();//取消自动对焦
            return true;
        } catch (Exception e) {
            AppLog.debug("itper", "Error Camera.open(): " + e.getMessage());

            listener.onResult(300, null);
            return false;
        }
    }

    public boolean prepareRecorder() {
        try {
            // Relies on openCamera having succeeded; with no camera the exception is caught and
            // false is returned. Unlocking hands the camera to MediaRecorder until releaseCamera
            // locks it again.
            camera.unlock();//解锁一直被应用服务锁定的相机，为允许MediaRecorder访问摄像做准备
            recorder = new MediaRecorder();//创建MediaRecorder
            recorder.setCamera(camera);
            recorder.setOnErrorListener(this);

            //这两项需要放在setOutputFormat之前
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            //这两项需要放在setOutputFormat之后
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                recorder.setOrientationHint(90);
            }

            // 768 × 800 = 614,400 bits per second at 30 frames per second, recorded at the
            // configured size rather than the preview size.
            recorder.setVideoEncodingBitRate(768 * 800);//设置编码比特率
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(videoWidth, videoHeight);

            videoFile = MediaFileUtil.createMediaFile(2);

            recorder.setOutputFile(videoFile.getAbsolutePath());

            recorder.setPreviewDisplay(surfaceHolder.getSurface());

            recorder.prepare();

            return true;
        } catch (Exception e) {
            AppLog.debug("itper", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        /**
         * surface 被创建
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // Width and height are swapped because the preview is rotated 90 degrees for portrait
            // display.
            adjustSurfaceSize(videoHeight, videoWidth);//调整surface的大小
            saveOnStop = true;
            openCamera();
            AppLog.info("itper", "surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width,
                                   int height) {
            AppLog.info("itper", "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            AppLog.info("itper", "surfaceDestroyed");
            if (recording) {
                // Clearing saveOnStop first makes finishRecord delete the file instead of making a
                // preview; the listener then receives code 200.
                saveOnStop = false;
                finishRecord();
                listener.onResult(200, null);
            } else {
                releaseCamera();
            }
        }
    }

    public void startRecord() {

        // A new camera comes first, then a prepared recorder, then the audio check, and every
        // failure returns before recorder.start. An audio failure frees both the recorder and the
        // camera.
        if (!openCamera()) {
            return;
        }

        if (!prepareRecorder()) {
            releaseRecorder();
            return;
        }

        //录音通道被占用时提示并放弃录制
        if (!checkAudioAvailable()) {
            new AlertDialog.Builder(getContext()).setTitle(AppResources.StringRes2.tip)
                    .setMessage(AppResources.StringRes2.recording_audio_pipe_buzy)
                    .setPositiveButton(AppResources.StringRes2.confirm, null)
                    .setCancelable(true).show();
            releaseRecorder();
            releaseCamera();
            return;
        }

        //启动录制
        recorder.start();

        recording = true;
        timeCount = 0;
        timeHandler.postDelayed(timeRunnable, 1000);
    }

    public void finishRecord() {

        // Once recording is cleared, a later surfaceDestroyed only releases the camera. The
        // recorder is stopped and both devices are released before the file is judged.
        recording = false;
        stopRecord();
        releaseRecorder();
        releaseCamera();

        // A recording shorter than one full second (before the first timer tick) or one cut off by
        // surface loss is deleted, and the short case also shows a toast. Only a kept recording
        // gets a preview image.
        if (!saveOnStop || timeCount < 1) {
            if(timeCount < 1){
                Toast.makeText(context, "视频录制时间太短", Toast.LENGTH_SHORT).show();
            }
            //离开录制界面而不应该保存的时候，或视频时间太短时，删除录到一半的视频文件
            deleteVideoFile();
        } else {
            generatePreviewImage();
        }
    }

    public void generatePreviewImage() {

        String errorMsg;

        if (videoFile != null) {
            //生成预览
            Bitmap previewBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            // A thumbnail, when one exists, is saved at quality 100 to a new media file, and its
            // path is kept for getPreviewImagePaht; the bitmap is recycled after saving.
            if (previewBitmap != null) {
                File imageFile = MediaFileUtil.createMediaFile(1);
                this.previewImagePath = imageFile.getAbsolutePath();
                AppLog.info("itper", "imageFile = " + previewImagePath);
                ImageUtils.saveBitmap(previewBitmap, previewImagePath, 100);
                previewBitmap.recycle();
            } else {
                errorMsg = "获取预览图片失败";
                AppLog.info("itper", errorMsg);
            }
        } else {
            errorMsg = "视频文件不存在";
            AppLog.info("itper", errorMsg);
        }

        // Code 100 is sent on every path, including when no thumbnail or video file exists, so the
        // code alone does not show that a preview was saved.
        listener.onResult(100, null);
    }

    /**
     * Each message carries the seconds left. The listener gets code 0 with that value formatted,
     * and when timeCount reaches maxTime the recording is finished.
     */
    public Handler timeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            listener.onResult(0, AppUtils.formatDuration((Integer)msg.obj));
            if (timeCount == maxTime) {
                finishRecord();
            }
        }
    };

    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before counting, so a tick arrives every second until stopRecord
            // removes the callback. With maxTime 60, the sixtieth tick sends 0 seconds left and
            // the handler then finishes the recording.
            timeHandler.postDelayed(this, 1000);
            timeCount++;
            Message msg = new Message();
            msg.what = 0;
            msg.obj = maxTime - timeCount;
            timeHandler.sendMessage(msg);
        }
    };

    public void stopRecord() {

        AppLog.info("itper", "stopRecord");

        if (timeHandler != null) {
            timeHandler.removeCallbacks(timeRunnable);
        }

        if (this.recorder != null) {
            this.recorder.setOnErrorListener(null);
            // The error listener and preview are detached before stop. MediaRecorder.stop throws a
            // RuntimeException when no valid data was recorded; it is caught and printed here.
            this.recorder.setPreviewDisplay(null);

            try {
                this.recorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除已经保存的文件
     */
    public void deleteVideoFile() {
        AppLog.info("itper", "deleteFile");
        // Deletes only when a file was created and still exists; the reference is kept, so
        // getVideoPaht returns null afterwards.
        if (videoFile != null && videoFile.exists()) {
            AppLog.info("itper", "deleteFile success");
            videoFile.delete();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    public String getPreviewImagePaht() {
        return previewImagePath;
    }

    public int getRecordMaxTime() {
        return maxTime;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public String getVideoPaht() {
        if (videoFile != null && videoFile.exists()) {
            return videoFile.getAbsolutePath();
        }
        return null;
    }

    public void setOnRecordListener(OnRecordResultListener listener) {
        this.listener = listener;
    }

    public void setRecordMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * One callback serves every outcome. Codes sent: 0 for a timer tick with the formatted
     * remaining time, 100 after a kept recording, 200 when the surface is lost mid-recording, and
     * 300 when the camera cannot be opened. The message is null for every code except 0.
     */
    public interface OnRecordResultListener {
        public void onResult(int result, String message);
    }
}
