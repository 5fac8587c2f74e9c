/*
 * Stand-in for the camera vendor's LCOpenSDK (a device SDK that can't be had): the play window's
 * callbacks, all no-ops for the app to override.
 */
package com.lorreno.opensdk.listener;

public class LCOpenSDK_EventListener {

    public enum Direction { Left, Right, Up, Down, LeftUp, LeftDown, RightUp, RightDown }

    public enum ZoomType { ZOOM_IN, ZOOM_OUT }

    public void onControlClick(int windowId, float xInView, float yInView) {
    }

    public void onWindowDBClick(int windowId, float xInView, float yInView) {
    }

    public boolean onSlipBegin(int windowId, Direction d, float xInView, float yInView) {
        return false;
    }

    public void onSlipping(int windowId, Direction d, float xInView, float yInView, float xDistance, float yDistance) {
    }

    public void onSlipEnd(int windowId, Direction d, float xInView, float yInView) {
    }

    public void onZooming(int windowId, float fDScale) {
    }

    public void onZoomEnd(int windowId, ZoomType type) {
    }

    public void onWindowLongPressBegin(int windowId, Direction d, float xInView, float yInView) {
    }

    public void onWindowLongPressEnd(int windowId) {
    }

    public void onPlayerResult(int windowId, String msg, int code) {
    }

    public void onPlayBegan(int windowId) {
    }

    public void onStreamCallback(int windowId, byte[] bytes, int frameType) {
    }
}
