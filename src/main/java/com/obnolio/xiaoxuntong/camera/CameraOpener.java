/*
 * Opens a camera with the legacy Camera API: the requested index, or by default the first
 * back-facing camera, else camera 0. Returns null when the device has no camera or a requested
 * index is out of range.
 */
package com.obnolio.xiaoxuntong.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.util.Log;

@SuppressLint("NewApi")
public class CameraOpener
{
    private static final String TAG = "com.obnolio.xiaoxuntong.j.a.a.a.a.a";

    public static Camera openCamera()
    {
        return openCamera(-1);
    }

    @SuppressLint({"NewApi"})
    @TargetApi(9)
    public static Camera openCamera(int cameraId)
    {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0)
        {
            return null;
        }

        boolean explicitRequest = cameraId >= 0;
        if (!explicitRequest)
        {
            for (cameraId = 0; cameraId < numCameras; cameraId++)
            {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                {
                    break;
                }
            }
        }

        Camera camera;
        // The search loop reuses cameraId, so when no camera faces back it ends equal to
        // numCameras; for example, two front cameras leave it at 2.
        if (cameraId < numCameras)
        {
            Log.i(TAG, "Opening camera #" + cameraId);
            camera = Camera.open(cameraId);
        }
        else
        {
            if (explicitRequest)
            {
                camera = null;
            }
            else
            {
                // This is a default request with no back-facing camera, so the first camera is
                // used.
                camera = Camera.open(0);
            }
        }

        return camera;
    }

}
