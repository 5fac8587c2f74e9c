/*
 * Stand-in for the camera vendor's LCOpenSDK (a device SDK that can't be had): a plain view in the
 * given frame stands for the live picture. Playing keeps the access token it was given and reports
 * the start to the listener; taps reach it as control clicks; a snapshot saves what the window
 * shows as a JPEG.
 */
package com.lorreno.opensdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LCOpenSDK_PlayWindow {
    private View surface;
    private int windowId;
    private LCOpenSDK_EventListener listener;
    private boolean playing;
    private float scale = 1f;
    /** the access token of the stream played last */
    private String token;

    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        windowId = index;
        surface = new View(context);
        surface.setBackgroundColor(Color.DKGRAY);
        parent.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setWindowListener(LCOpenSDK_EventListener windowListener) {
        listener = windowListener;
    }

    public LCOpenSDK_EventListener getWindowListener() {
        return listener;
    }

    public void openTouchListener() {
        surface.setOnClickListener(v -> {
            if (listener != null) {
                listener.onControlClick(windowId, 0, 0);
            }
        });
    }

    /** 0 when started. */
    public int playRtspReal(String token, String deviceId, String encryptKey, int channelId, int streamType) {
        playing = true;
        this.token = token;
        if (listener != null) {
            listener.onPlayBegan(windowId);
        }
        return 0;
    }

    public int stopRtspReal() {
        playing = false;
        return 0;
    }

    /** 1 when there was no sound to stop or it stopped. */
    public int stopAudio() {
        return 1;
    }

    public void doTranslate(float x, float y) {
        if (surface != null) {
            surface.setTranslationX(surface.getTranslationX() + x);
            surface.setTranslationY(surface.getTranslationY() + y);
        }
    }

    public void doScale(float factor) {
        scale *= factor;
        if (surface != null) {
            surface.setScaleX(scale);
            surface.setScaleY(scale);
        }
    }

    /** 1 when the picture of a playing window was saved to path, else 0. */
    public int snapShot(String path) {
        if (!playing || surface == null || surface.getWidth() == 0 || surface.getHeight() == 0) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }
}
