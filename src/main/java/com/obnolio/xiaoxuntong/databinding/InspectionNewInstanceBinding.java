/*
 * Exposes the views of a form layout as typed final fields, so callers reach each view without a
 * lookup by id. A concrete subclass supplies every view through the protected constructor. The
 * static inflate overloads create the screen: both end in DataBindingUtil.inflate with the
 * class_inspection_new_instance layout, and the library picks the matching subclass. Most form
 * rows come as a zone container, a label text and an input or check box, covering title,
 * description, image, video, voice, parents, school and exception rows. A top bar, a tip text, a
 * template list inside a scroll view and a send button complete the set.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.widget.ExpandedListView;
import com.obnolio.xiaoxuntong.widget.ExpandedRecyclerView;
import com.obnolio.xiaoxuntong.widget.MSGridView;
import com.obnolio.xiaoxuntong.widget.TopBar;

/**
 * Abstract, so the layout's concrete binding decides how views are found; callers obtain instances
 * through inflate or DataBindingUtil rather than a constructor.
 */
public abstract class InspectionNewInstanceBinding extends ViewDataBinding {
    /**
     * Every field is final and assigned once in the constructor, so it keeps the view instance
     * present at inflation for the binding's lifetime; later changes to the hierarchy do not
     * update it.
     */
    @NonNull
    public final Button sendButton;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final EditText descriptionInput;
    @NonNull
    public final LinearLayout descriptionZone;
    @NonNull
    public final CheckBox exceptionCheckBox;
    @NonNull
    public final TextView exceptionText;
    @NonNull
    public final LinearLayout exceptionZone;
    @NonNull
    public final CheckBox publicParentsCheckBox;
    @NonNull
    public final TextView publicParentsText;
    @NonNull
    public final LinearLayout publicParentsZone;
    @NonNull
    public final RecyclerView templateList;
    @NonNull
    public final ExpandedRecyclerView scoreDetailList;
    @NonNull
    public final CheckBox sendToSchoolCheckBox;
    @NonNull
    public final TextView sendToSchoolText;
    @NonNull
    public final LinearLayout sendToSchoolZone;
    @NonNull
    public final ScrollView templateScroll;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final EditText titleInput;
    @NonNull
    public final LinearLayout titleZone;
    @NonNull
    public final TopBar topBar;
    @NonNull
    public final TextView tipText;
    @NonNull
    public final TextView imageText;
    @NonNull
    public final MSGridView imageInput;
    @NonNull
    public final LinearLayout imageZone;
    @NonNull
    public final TextView videoText;
    @NonNull
    public final MSGridView videoInput;
    @NonNull
    public final LinearLayout videoZone;
    @NonNull
    public final TextView voiceText;
    @NonNull
    public final ExpandedListView voiceInput;
    @NonNull
    public final LinearLayout voiceZone;
    /**
     * _localFieldCount is handed to ViewDataBinding, which sizes its table of observed fields from
     * it; the shown subclass passes 0. Arguments follow field order, not the order of views in the
     * layout, so each argument must be matched to its field by name and type.
     */
    protected InspectionNewInstanceBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button sendButton, TextView descriptionText, EditText descriptionInput, LinearLayout descriptionZone
        , CheckBox exceptionCheckBox, TextView exceptionText, LinearLayout exceptionZone, CheckBox publicParentsCheckBox
        , TextView publicParentsText, LinearLayout publicParentsZone, RecyclerView templateList
        , ExpandedRecyclerView scoreDetailList, CheckBox sendToSchoolCheckBox, TextView sendToSchoolText
        , LinearLayout sendToSchoolZone, ScrollView templateScroll, TextView titleText, EditText titleInput
        , LinearLayout titleZone, TopBar topBar, TextView tipText, TextView imageText, MSGridView imageInput
        , LinearLayout imageZone, TextView videoText, MSGridView videoInput, LinearLayout videoZone
        , TextView voiceText, ExpandedListView voiceInput, LinearLayout voiceZone) {
        super(_bindingComponent, _root, _localFieldCount);
        this.sendButton = sendButton;
        this.descriptionText = descriptionText;
        this.descriptionInput = descriptionInput;
        this.descriptionZone = descriptionZone;
        this.exceptionCheckBox = exceptionCheckBox;
        this.exceptionText = exceptionText;
        this.exceptionZone = exceptionZone;
        this.publicParentsCheckBox = publicParentsCheckBox;
        this.publicParentsText = publicParentsText;
        this.publicParentsZone = publicParentsZone;
        this.templateList = templateList;
        this.scoreDetailList = scoreDetailList;
        this.sendToSchoolCheckBox = sendToSchoolCheckBox;
        this.sendToSchoolText = sendToSchoolText;
        this.sendToSchoolZone = sendToSchoolZone;
        this.templateScroll = templateScroll;
        this.titleText = titleText;
        this.titleInput = titleInput;
        this.titleZone = titleZone;
        this.topBar = topBar;
        this.tipText = tipText;
        this.imageText = imageText;
        this.imageInput = imageInput;
        this.imageZone = imageZone;
        this.videoText = videoText;
        this.videoInput = videoInput;
        this.videoZone = videoZone;
        this.voiceText = voiceText;
        this.voiceInput = voiceInput;
        this.voiceZone = voiceZone;
    }
    /**
     * Uses the process-wide default component, which stays null unless the app sets one with
     * DataBindingUtil.setDefaultComponent.
     */
    @NonNull
    public static InspectionNewInstanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * When attachToRoot is false, root is still used by LayoutInflater to build layout params for
     * the inflated root; the view is only added to root when attachToRoot is true.
     */
    @NonNull
    public static InspectionNewInstanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast holds only while the library maps this layout id to a subclass of this type;
        // any other mapping fails here with ClassCastException.
        return (InspectionNewInstanceBinding)DataBindingUtil.inflate(inflater, AppResources.LayoutRes.class_inspection_new_instance, root, attachToRoot, component);
    }
}
