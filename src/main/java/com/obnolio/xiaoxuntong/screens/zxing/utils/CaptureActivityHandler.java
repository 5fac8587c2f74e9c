/*
 * Runs the scan loop between the camera and a DecodeThread. The constructor starts the decode
 * thread and the preview, then asks for the first frame. Each decode_failed message asks for the
 * next frame at once. decode_succeeded passes the Result and its Bundle to
 * CaptureActivity.handleDecode, and restart_preview resumes the loop. state guards the loop, and
 * quitSynchronously sets DONE and stops the camera and the thread.
 */
package com.obnolio.xiaoxuntong.screens.zxing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.zxing.camera.CameraManager;
import com.obnolio.xiaoxuntong.screens.zxing.decode.DecodeThread;
import com.obnolio.xiaoxuntong.screens.zxing.activity.CaptureActivity;
import com.google.zxing.Result;

/**
 * zxing 扫描功能
 */
public class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;
    private final CameraManager cameraManager;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeMode);
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // request the first frame.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == AppResources.IdRes2.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == AppResources.IdRes2.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            activity.handleDecode((Result) message.obj, bundle);
        } else if (message.what == AppResources.IdRes2.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails,
            // start another.
            state = State.PREVIEW;
            // The next frame is handed to the decode thread's handler under the decode id, keeping
            // one request outstanding.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), AppResources.IdRes2.decode);
        } else if (message.what == AppResources.IdRes2.return_scan_result) {
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        // quit goes to the decode thread. join waits at most 500 ms and an interrupt is ignored,
        // so this returns even if the thread is still running.
        Message quit = Message.obtain(decodeThread.getHandler(), AppResources.IdRes2.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Just catch the interruption and attempt to exit cleanly.
        }

        // Be absolutely sure we don't send any queued up messages.
        removeMessages(AppResources.IdRes2.decode_succeeded);
        // Results already queued are dropped, so handleDecode cannot run after quitting.
        removeMessages(AppResources.IdRes2.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // In PREVIEW a frame request is already outstanding, and in DONE the loop has stopped, so
        // only SUCCESS requests a new frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), AppResources.IdRes2.decode);
        }
    }

}
