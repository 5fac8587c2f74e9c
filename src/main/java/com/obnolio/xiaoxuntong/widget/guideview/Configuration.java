/*
 * Holds the display settings of a guide overlay: the highlight rectangle and radius, overlay size
 * and offsets, background alpha and color, and the touch and fullscreen flags, plus an anchor
 * view, a showing flag and anchor coordinates. As a Parcelable it is written out by writeToParcel
 * and rebuilt by CREATOR, which reads values back by position, so both sides must keep the same
 * order.
 */
package com.obnolio.xiaoxuntong.widget.guideview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Display configuration of the guide view
 */
class Configuration implements Parcelable {
    /**
     * Never written to the Parcel, so a rebuilt object has null here, false for showing and -1 for
     * both anchor coordinates.
     */
    View anchorView = null;

    int highlightLeft = 0;
    int highlightTop = 0;
    int highlightRight = 0;
    int highlightBottom = 0;
    int highlightRadius = 0;

    int backgroundAlpha = 0xff;
    int overlayWidth = -1;
    int overlayHeight = -1;
    int overlayOffsetX = 0;
    int overlayOffsetY = 0;
    /**
     * Holds a color resource id, not an ARGB value.
     */
    int backgroundColor = android.R.color.black;

    boolean dismissOnTouch = true;
    boolean fullscreen = false;

    boolean showing = false;
    int anchorX = -1;
    int anchorY = -1;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel exactly; adding or moving a field on only one
        // side shifts every later value.
        dest.writeInt(backgroundAlpha);
        dest.writeInt(overlayWidth);
        dest.writeInt(overlayHeight);
        dest.writeInt(backgroundColor);
        dest.writeInt(overlayOffsetX);
        dest.writeInt(highlightLeft);
        dest.writeInt(highlightTop);
        dest.writeInt(highlightRight);
        dest.writeInt(highlightBottom);
        dest.writeInt(highlightRadius);
        dest.writeInt(overlayOffsetY);
        // Each flag takes one byte, and the reader treats only 1 as true.
        dest.writeByte((byte) (dismissOnTouch ? 1 : 0));
        dest.writeByte((byte) (fullscreen ? 1 : 0));
    }

    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel in) {
            Configuration conf = new Configuration();
            conf.backgroundAlpha = in.readInt();
            conf.overlayWidth = in.readInt();
            conf.overlayHeight = in.readInt();
            conf.backgroundColor = in.readInt();
            conf.overlayOffsetX = in.readInt();
            conf.highlightLeft = in.readInt();
            conf.highlightTop = in.readInt();
            conf.highlightRight = in.readInt();
            conf.highlightBottom = in.readInt();
            conf.highlightRadius = in.readInt();
            conf.overlayOffsetY = in.readInt();
            conf.dismissOnTouch = in.readByte() == 1;
            conf.fullscreen = in.readByte() == 1;
            return conf;
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };
}
