package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * Views of the reschedule detail layout (reschedule_detail). The five buttons send their clicks to
 * the presenter.
 */
public abstract class RescheduleDetailBinding extends ViewDataBinding {
    @NonNull
    public final View reportView;
    @NonNull
    public final LinearLayout applicantActionLayout;
    @NonNull
    public final LinearLayout auditActionLayout;
    @NonNull
    public final TopBar titleBar;
    @NonNull
    public final TextView fourthButton;
    @NonNull
    public final TextView fromUserText;
    @NonNull
    public final TextView subjectNameText;
    @NonNull
    public final TextView firstButton;
    @NonNull
    public final TextView classNameText;
    @NonNull
    public final TextView thirdButton;
    @NonNull
    public final TextView secondButton;
    @NonNull
    public final TextView fifthButton;
    @NonNull
    public final TextView scheduleTimeText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView toUserText;

    @Bindable
    protected ClickHandler presenter;

    protected RescheduleDetailBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , View reportView, LinearLayout applicantActionLayout, LinearLayout auditActionLayout, TopBar titleBar
            , TextView fourthButton, TextView fromUserText, TextView subjectNameText, TextView firstButton
            , TextView classNameText, TextView thirdButton, TextView secondButton, TextView fifthButton
            , TextView scheduleTimeText, TextView statusText, TextView toUserText) {
        super(bindingComponent, root, localFieldCount);
        this.reportView = reportView;
        this.applicantActionLayout = applicantActionLayout;
        this.auditActionLayout = auditActionLayout;
        this.titleBar = titleBar;
        this.fourthButton = fourthButton;
        this.fromUserText = fromUserText;
        this.subjectNameText = subjectNameText;
        this.firstButton = firstButton;
        this.classNameText = classNameText;
        this.thirdButton = thirdButton;
        this.secondButton = secondButton;
        this.fifthButton = fifthButton;
        this.scheduleTimeText = scheduleTimeText;
        this.statusText = statusText;
        this.toUserText = toUserText;
    }

    public abstract void setPresenter(@Nullable ClickHandler presenter);

    @NonNull
    public static RescheduleDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, AppResources.LayoutRes.reschedule_detail, root, attachToRoot);
    }
}
