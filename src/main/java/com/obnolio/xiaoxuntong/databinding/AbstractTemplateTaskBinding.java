/*
 * Base for the template task editor's binding. It keeps public final references to the template
 * tip and list, the title and description inputs with their clear icons and character count, and
 * the audio, image and video previews. It also holds the cycle and time selectors with their info
 * texts, a save button, a top bar and a bindable click handler. A subclass locates these views,
 * passes them positionally to the constructor and implements setViewModel.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractTemplateTaskBinding extends ViewDataBinding {

    /**
     * In TemplateTaskBinding this receives clicks from the tip area, both clear icons, both
     * selectors and the save button. It is protected so that the subclass can assign it.
     */
    @Bindable
    protected ClickHandler viewModel;
    @NonNull
    public final MSAudioPreviewView audioPreview;
    @NonNull
    public final TextView cycleInfo;
    @NonNull
    public final LinearLayout llCycleSelector;
    @NonNull
    public final MSScrollNoEmojiEditText etDescInput;
    @NonNull
    public final TextView tvDescInputCount;
    @NonNull
    public final MSGridView gvImagePreview;
    @NonNull
    public final ImageView ivDescClear;
    @NonNull
    public final ImageView ivTitleClear;
    @NonNull
    public final ImageView ivVideoPic;
    @NonNull
    public final ImageView ivVideoPlay;
    @NonNull
    public final Button btnSave;
    @NonNull
    public final RelativeLayout rlTemplateTip;
    @NonNull
    public final RecyclerView rvTemplateList;
    @NonNull
    public final TextView tvTemplateTip;
    @NonNull
    public final TextView tvTimeInfo;
    @NonNull
    public final LinearLayout llTimeSelector;
    @NonNull
    public final EditText etTitleInput;
    @NonNull
    public final TopBar topBar;

    /**
     * Several arguments share a type: four TextViews, four ImageViews and two LinearLayouts. The
     * compiler therefore cannot catch a swap. A subclass must follow this exact order, or, for
     * example, ivDescClear and ivTitleClear would silently trade places, and so would their click
     * handling.
     */
    protected AbstractTemplateTaskBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, MSAudioPreviewView audioPreview, TextView cycleInfo, LinearLayout llCycleSelector, MSScrollNoEmojiEditText etDescInput, TextView tvDescInputCount, MSGridView gvImagePreview, ImageView ivDescClear, ImageView ivTitleClear, ImageView ivVideoPic, ImageView ivVideoPlay, Button btnSave, RelativeLayout rlTemplateTip, RecyclerView rvTemplateList, TextView tvTemplateTip, TextView tvTimeInfo, LinearLayout llTimeSelector, EditText etTitleInput, TopBar topBar) {
        super(bindingComponent, root, localFieldCount);
        this.audioPreview = audioPreview;
        this.cycleInfo = cycleInfo;
        this.llCycleSelector = llCycleSelector;
        this.etDescInput = etDescInput;
        this.tvDescInputCount = tvDescInputCount;
        this.gvImagePreview = gvImagePreview;
        this.ivDescClear = ivDescClear;
        this.ivTitleClear = ivTitleClear;
        this.ivVideoPic = ivVideoPic;
        this.ivVideoPlay = ivVideoPlay;
        this.btnSave = btnSave;
        this.rlTemplateTip = rlTemplateTip;
        this.rvTemplateList = rvTemplateList;
        this.tvTemplateTip = tvTemplateTip;
        this.tvTimeInfo = tvTimeInfo;
        this.llTimeSelector = llTimeSelector;
        this.etTitleInput = etTitleInput;
        this.topBar = topBar;
    }

    /**
     * Subclasses decide whether setting the handler also marks the binding dirty.
     * TemplateTaskBinding does, using flag bit 1.
     */
    public abstract void setViewModel(@Nullable ClickHandler viewModel);

}
