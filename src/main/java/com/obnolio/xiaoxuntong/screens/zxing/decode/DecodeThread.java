/*
 * Builds the decode hint map on construction; once started, the thread runs a Looper whose
 * DecodeHandler does the decoding. QR_CODE and PDF_417 are always allowed. Type 256 adds the one-D
 * formats, 512 the product formats and 768 both, while any other value adds nothing. getHandler
 * blocks on a one-count latch until run has created the handler, so callers can ask for it right
 * after start().
 */
package com.obnolio.xiaoxuntong.screens.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.obnolio.xiaoxuntong.screens.zxing.activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final CountDownLatch handlerReady;
    private final Map<DecodeHintType, Object> hints;
    /**
     * Written on this thread in run and read by getHandler callers after the latch opens.
     */
    private Handler handler;

    public DecodeThread(CaptureActivity activity, int type) {
        this.activity = activity;
        handlerReady = new CountDownLatch(1);

        hints = new EnumMap<>(DecodeHintType.class);

        Collection<BarcodeFormat> formatsCollection = new ArrayList<>();
        formatsCollection.addAll(EnumSet.of(BarcodeFormat.QR_CODE));//二维码
        formatsCollection.addAll(EnumSet.of(BarcodeFormat.PDF_417));//条形码

        switch (type) {
            case 256:
                formatsCollection.addAll(BarcodeFormats.getOneDFormats());
                break;
            case 512:
                formatsCollection.addAll(BarcodeFormats.getProductFormats());
                break;
            case 768:
                formatsCollection.addAll(BarcodeFormats.getOneDFormats());
                formatsCollection.addAll(BarcodeFormats.getProductFormats());
                break;
            default:
                break;
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatsCollection);
    }

    /**
     * If the wait is interrupted, the interrupt is swallowed and the returned handler may still be
     * null.
     */
    public Handler getHandler() {
        try {
            // 等待处理线程就绪
            handlerReady.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so it binds to this thread's looper. Only then does
        // countDown release getHandler callers.
        handler = new DecodeHandler(activity, hints);
        handlerReady.countDown();
        Looper.loop();
    }

}
