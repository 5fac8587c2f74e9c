package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Views of the reschedule apply form (reschedule_apply): the chosen class, subject, lesson time and
 * substitute teacher. The rows and the commit button send their clicks to clickHandler.
 */
public abstract class RescheduleApplyBinding extends ViewDataBinding {
    @NonNull
    public final TextView classText;
    @NonNull
    public final TextView lessonText;
    @NonNull
    public final TextView subjectText;
    @NonNull
    public final TextView teacherText;
    @NonNull
    public final TopBar titleBar;

    @Bindable
    protected ClickHandler clickHandler;

    protected RescheduleApplyBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            TextView classText, TextView lessonText, TextView subjectText, TextView teacherText, TopBar titleBar) {
        super(bindingComponent, root, localFieldCount);
        this.classText = classText;
        this.lessonText = lessonText;
        this.subjectText = subjectText;
        this.teacherText = teacherText;
        this.titleBar = titleBar;
    }

    public abstract void setClickHandler(@Nullable ClickHandler clickHandler);

    @NonNull
    public static RescheduleApplyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, AppResources.LayoutRes.reschedule_apply, root, attachToRoot);
    }
}
