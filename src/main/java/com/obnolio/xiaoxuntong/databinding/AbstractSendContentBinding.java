/*
 * Holds typed references to the send-content screen's views: a send button, a scrolling text
 * editor, an image grid, an audio preview, a video area with its thumbnail and two icons, a top
 * bar and a tip counter. A subclass finds these views and passes them to the constructor, which
 * keeps each one in a public final field, so callers reach the views without searching the view
 * tree.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.MSAudioPreviewView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.MSScrollNoEmojiEditText;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class AbstractSendContentBinding extends ViewDataBinding {

    @NonNull
    public final Button btnSend;
    @NonNull
    public final MSScrollNoEmojiEditText etContent;
    @NonNull
    public final MSGridView gvUploadImage;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ImageView ivAddVoice;
    @NonNull
    public final ImageView ivVideo;
    @NonNull
    public final ImageView ivVideoPic;
    @NonNull
    public final MSAudioPreviewView msvAudioPreview;
    @NonNull
    public final RelativeLayout rlVideo;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final TextView tvTipCount;

    /**
     * Hands the binding component, root view and observed-field count to ViewDataBinding, then
     * stores each view argument in the field of the same name. The arguments are positional and
     * several share a type, so a subclass that swaps two ImageViews gets no compile error, only a
     * view in the wrong field.
     */
    protected AbstractSendContentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button btnSend, MSScrollNoEmojiEditText etContent, MSGridView gvUploadImage, ImageView imageView, ImageView ivAddVoice, ImageView ivVideo, ImageView ivVideoPic, MSAudioPreviewView msvAudioPreview, RelativeLayout rlVideo, TopBar topBar, TextView tvTipCount) {
        super(bindingComponent, root, localFieldCount);
        this.btnSend = btnSend;
        this.etContent = etContent;
        this.gvUploadImage = gvUploadImage;
        this.imageView = imageView;
        this.ivAddVoice = ivAddVoice;
        this.ivVideo = ivVideo;
        this.ivVideoPic = ivVideoPic;
        this.msvAudioPreview = msvAudioPreview;
        this.rlVideo = rlVideo;
        this.topBar = topBar;
        this.tvTipCount = tvTipCount;
    }
}
