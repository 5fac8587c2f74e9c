package com.obnolio.xiaoxuntong.screens.zxing.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.screens.zxing.activity.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports the result to the
 * capture screen's handler.
 */
public class DecodeHandler extends Handler {
    private final CaptureActivity captureActivity;
    private final MultiFormatReader reader;
    private boolean running = true;

    public DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.captureActivity = activity;
    }


    private static void putThumbnail(PlanarYUVLuminanceSource source, Bundle bundle) {
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        bundle.putByteArray("barcode_bitmap",
                out.toByteArray());
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }

        if (message.what == AppResources.IdRes.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == AppResources.IdRes.quit) {
            running = false;
            Looper.myLooper().quit();
        }

    }

    /**
     * Decode the data within the viewfinder rectangle. For efficiency, reuse
     * the same reader objects from one decode to the next.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        Camera.Size s = captureActivity.getCameraManager().getPreviewSize();
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                rotatedData[x * s.height + s.height - y - 1] = data[x + y * s.width];
            }
        }
        int tmp = s.width; // Here we are swapping width and height of the rotated frame
        s.width = s.height;
        s.height = tmp;


        Result rawResult = null;
        // Go ahead and assume it's YUV rather than die.
        PlanarYUVLuminanceSource source = buildLuminanceSource(rotatedData, s.width, s.height);
        if (source != null) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = reader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // continue
            } finally {
                reader.reset();
            }
        }

        Handler handler = captureActivity.getHandler();
        Message message;

        if (rawResult != null) {
            if (handler != null) {
                // 解析成功，回调
                message = Message.obtain(handler, AppResources.IdRes.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                putThumbnail(source, bundle);
                message.setData(bundle);
            } else {
                return;
            }
        } else {
            if (handler != null) {
                // 解析失败，回调
                message = Message.obtain(handler, AppResources.IdRes.decode_failed);
            } else {
                return;
            }
        }
        message.sendToTarget();

    }


    /**
     * Builds a YUV luminance source covering the framing rectangle of a
     * preview frame.
     *
     * @param data   A preview frame.
     * @param width  The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance, or null without a framing rectangle.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = captureActivity.getFramingRect();
        if (rect == null) {
            return null;
        }
        // Go ahead and assume it's YUV rather than die.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

}
