/*
 * Stores final references to 32 views of one layout, its root RelativeLayout among them. They
 * include title and album texts, two page-tab check boxes, a spinner and arrow, buttons and button
 * layouts, tip texts and a ProgressBar. WebPageBindingImpl looks them up by id and passes them to
 * the protected constructor. Apart from storing them the class has no logic, and the root is
 * reachable as the public field rootLayout.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class WebPageBinding extends ViewDataBinding {
  /**
   * Assigned from bindings slot 12, the view with id action_list_btn.
   */
  @NonNull
  public final ImageView actionListButton;

  @NonNull
  public final LinearLayout albumBrowserLayout;

  @NonNull
  public final TextView albumPhotoIndexText;

  @NonNull
  public final TextView albumPublishTimeText;

  /**
   * Declared as View rather than a widget type, so only View methods are available. It comes from
   * slot 30, id divider_line.
   */
  @NonNull
  public final View dividerLine;

  @NonNull
  public final TextView exitText;

  /**
   * Comes from slot 0, the inflated root itself rather than an id-mapped child. WebPageBindingImpl
   * clears its tag and attaches the binding to the root view.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * A Button, unlike refreshButton and the right buttons, which are ImageViews. It comes from slot
   * 26, id home_btn.
   */
  @NonNull
  public final Button homeButton;

  @NonNull
  public final ImageView leftButton;

  @NonNull
  public final RelativeLayout leftButtonLayout;

  /**
   * Taken from the view whose id is mNotifyCommentNum, slot 17.
   */
  @NonNull
  public final TextView notifyCommentNumText;

  @NonNull
  public final LinearLayout middlePageTabLayout;

  /**
   * The two check boxes come from slots 8 and 9, ids page_tab_cb1 and page_tab_cb2.
   */
  @NonNull
  public final CheckBox pageTabCheckBox1;

  @NonNull
  public final CheckBox pageTabCheckBox2;

  @NonNull
  public final ImageView refreshButton;

  /**
   * right_btn fills slot 29 and right_btn_2 fills slot 28. The numbered field names therefore do
   * not follow slot order.
   */
  @NonNull
  public final ImageView rightButton;

  @NonNull
  public final ImageView rightButton2;

  @NonNull
  public final RelativeLayout rightButtonLayout;

  @NonNull
  public final TextView selectedGroupNameText;

  @NonNull
  public final ImageView speakerModeImage;

  @NonNull
  public final ImageView subjectTypeChooseArrow;

  /**
   * Comes from slot 10, id subject_type_choose_sp; the arrow next to it in the table is slot 11.
   */
  @NonNull
  public final Spinner subjectTypeChooseSpinner;

  @NonNull
  public final TextView tipCancelText;

  @NonNull
  public final TextView tipMessageText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView additionalTitleText;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final ImageView unreadTopicImage;

  @NonNull
  public final Button webBackButton;

  @NonNull
  public final RelativeLayout webBackLayout;

  /**
   * A TextView despite the id web_close_btn; it comes from slot 21.
   */
  @NonNull
  public final TextView webCloseText;

  /**
   * Taken from slot 31, id web_process_bar. This is the last slot and sets the array size of 32 in
   * the impl.
   */
  @NonNull
  public final ProgressBar webProgressBar;

  /**
   * The parameter order matches the field order, not the slot order. WebPageBindingImpl must cast
   * each slot in exactly this sequence, or a view reaches the wrong field or fails its cast.
   */
  protected WebPageBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView actionListButton, LinearLayout albumBrowserLayout, TextView albumPhotoIndexText,
      TextView albumPublishTimeText, View dividerLine, TextView exitText,
      RelativeLayout rootLayout, Button homeButton, ImageView leftButton,
      RelativeLayout leftButtonLayout, TextView notifyCommentNumText,
      LinearLayout middlePageTabLayout, CheckBox pageTabCheckBox1, CheckBox pageTabCheckBox2,
      ImageView refreshButton, ImageView rightButton, ImageView rightButton2,
      RelativeLayout rightButtonLayout, TextView selectedGroupNameText, ImageView speakerModeImage,
      ImageView subjectTypeChooseArrow, Spinner subjectTypeChooseSpinner, TextView tipCancelText,
      TextView tipMessageText, TextView titleText, TextView additionalTitleText,
      LinearLayout titleLayout, ImageView unreadTopicImage, Button webBackButton,
      RelativeLayout webBackLayout, TextView webCloseText, ProgressBar webProgressBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionListButton = actionListButton;
    this.albumBrowserLayout = albumBrowserLayout;
    this.albumPhotoIndexText = albumPhotoIndexText;
    this.albumPublishTimeText = albumPublishTimeText;
    this.dividerLine = dividerLine;
    this.exitText = exitText;
    this.rootLayout = rootLayout;
    this.homeButton = homeButton;
    this.leftButton = leftButton;
    this.leftButtonLayout = leftButtonLayout;
    this.notifyCommentNumText = notifyCommentNumText;
    this.middlePageTabLayout = middlePageTabLayout;
    this.pageTabCheckBox1 = pageTabCheckBox1;
    this.pageTabCheckBox2 = pageTabCheckBox2;
    this.refreshButton = refreshButton;
    this.rightButton = rightButton;
    this.rightButton2 = rightButton2;
    this.rightButtonLayout = rightButtonLayout;
    this.selectedGroupNameText = selectedGroupNameText;
    this.speakerModeImage = speakerModeImage;
    this.subjectTypeChooseArrow = subjectTypeChooseArrow;
    this.subjectTypeChooseSpinner = subjectTypeChooseSpinner;
    this.tipCancelText = tipCancelText;
    this.tipMessageText = tipMessageText;
    this.titleText = titleText;
    this.additionalTitleText = additionalTitleText;
    this.titleLayout = titleLayout;
    this.unreadTopicImage = unreadTopicImage;
    this.webBackButton = webBackButton;
    this.webBackLayout = webBackLayout;
    this.webCloseText = webCloseText;
    this.webProgressBar = webProgressBar;
  }
}
