package com.chinamobile.mcloud.sdk.backup.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A check box with a third, indeterminate state (a thread with only some of its messages picked). */
public class IndeterminateCheckBox extends CheckBox {
    private boolean indeterminate;

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null: indeterminate; otherwise checked or not. */
    public void setState(Boolean state) {
        indeterminate = state == null;
        super.setChecked(state != null && state);
    }

    @Override
    public void setChecked(boolean checked) {
        indeterminate = false;
        super.setChecked(checked);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        IndeterminateSavedState state = new IndeterminateSavedState(super.onSaveInstanceState());
        state.indeterminate = indeterminate;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        IndeterminateSavedState saved = (IndeterminateSavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        indeterminate = saved.indeterminate;
    }
}
