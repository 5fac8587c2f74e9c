/*
 * Saved view state that carries one indeterminate flag on top of the superclass state.
 * writeToParcel stores the flag as an int after the parent's data, and the Parcel constructor,
 * reached through CREATOR, reads the parent's data first and then the flag, in the same order.
 */
package com.chinamobile.mcloud.sdk.backup.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class IndeterminateSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<IndeterminateSavedState> CREATOR = new Parcelable.Creator<IndeterminateSavedState>() {
        public IndeterminateSavedState createFromParcel(Parcel source) {
            return new IndeterminateSavedState(source);
        }

        public IndeterminateSavedState[] newArray(int size) {
            return new IndeterminateSavedState[size];
        }
    };
    boolean indeterminate;

    private IndeterminateSavedState(Parcel source) {
        super(source);
        // Any nonzero int restores true, matching the 1 or 0 that writeToParcel writes.
        this.indeterminate = (source.readInt() != 0);
    }

    IndeterminateSavedState(Parcelable superState) {
        // The flag keeps its default of false until assigned through the package-visible field.
        super(superState);
    }

    public String toString() {
        return "IndeterminateSavedState.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " indeterminate=" + this.indeterminate + "}";
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.indeterminate ? 1 : 0);
    }
}
