/*
 * Declares the view references and the click handler slot for a page layout, and leaves the wiring
 * to a concrete subclass such as MinePageBinding. The subclass maps the inflated layout into an
 * array, casts each slot to the type of the matching parameter here, and passes them in. This
 * constructor stores each one once in a final field and forwards the local field count to
 * ViewDataBinding.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.CircleImageView;

public abstract class MinePageBaseBinding extends ViewDataBinding {
  /**
   * Each RelativeLayout row field is a click target in MinePageBinding. manageRow gets a listener
   * holding the handler captured at bind time, while the other rows get listeners that read
   * handler when clicked.
   */
  @NonNull
  public final RelativeLayout infoRow;

  /**
   * The ImageView and TextView fields whose names end in Bg, Text, Tip or Icon get no listener or
   * value from MinePageBinding's executeBindings; they are only exposed as public references.
   */
  @NonNull
  public final ImageView classScheduleBg;

  @NonNull
  public final ImageView feedBg;

  @NonNull
  public final ImageView accountManagerBg;

  @NonNull
  public final ImageView myClassBg;

  @NonNull
  public final ImageView myCreditsBg;

  @NonNull
  public final ImageView myFavoriteBg;

  @NonNull
  public final ImageView orderHistoryBg;

  @NonNull
  public final ImageView settingBg;

  /**
   * MinePageBinding takes container from slot 0 of its mapped array and clears its tag, but
   * attaches nothing to it.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout classRow;

  @NonNull
  public final RelativeLayout orderRow;

  @NonNull
  public final RelativeLayout favoriteRow;

  @NonNull
  public final RelativeLayout creditsRow;

  @NonNull
  public final RelativeLayout manageRow;

  @NonNull
  public final RelativeLayout feedRow;

  @NonNull
  public final TextView classScheduleTip;

  @NonNull
  public final ImageView settingMoreClassSchedule;

  @NonNull
  public final ImageView settingMoreIcon;

  @NonNull
  public final ImageView settingMoreIcon4;

  @NonNull
  public final RelativeLayout profileRow;

  @NonNull
  public final TextView mySettingTip;

  /**
   * avatar and footerText are the only fields outside the RelativeLayout rows that MinePageBinding
   * gives click listeners.
   */
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final ImageView shareBg;

  @NonNull
  public final RelativeLayout shareRow;

  @NonNull
  public final TextView accountPhone;

  @NonNull
  public final TextView accountPhoneDetail;

  @NonNull
  public final ImageView accountPhoneIcon;

  @NonNull
  public final TextView classScheduleText;

  @NonNull
  public final TextView feedText;

  @NonNull
  public final TextView myClassText;

  @NonNull
  public final TextView myCreditsText;

  @NonNull
  public final TextView myFavoriteText;

  @NonNull
  public final TextView orderHistoryText;

  @NonNull
  public final TextView settingText;

  @NonNull
  public final TextView shareText;

  @NonNull
  public final TextView schoolNameText;

  @NonNull
  public final TextView footerText;

  /**
   * MinePageBinding reads this both when a click arrives and during executeBindings. A null value
   * makes the row clicks do nothing and clears manageRow's listener at the next bind in which bit
   * 0x1 or 0x2 is set.
   */
  @Bindable
  protected ClickHandler handler;

  /**
   * The parameter order is the contract with the subclass, because each argument is cast from a
   * fixed slot of the mapped array. Adding or reordering a view therefore means changing the slot
   * casts in MinePageBinding and this list together.
   */
  protected MinePageBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout infoRow, ImageView classScheduleBg, ImageView feedBg, ImageView accountManagerBg,
      ImageView myClassBg, ImageView myCreditsBg, ImageView myFavoriteBg, ImageView orderHistoryBg,
      ImageView settingBg, LinearLayout container, RelativeLayout classRow, RelativeLayout orderRow,
      RelativeLayout favoriteRow, RelativeLayout creditsRow, RelativeLayout manageRow,
      RelativeLayout feedRow, TextView classScheduleTip, ImageView settingMoreClassSchedule,
      ImageView settingMoreIcon, ImageView settingMoreIcon4, RelativeLayout profileRow,
      TextView mySettingTip, CircleImageView avatar, ImageView shareBg, RelativeLayout shareRow,
      TextView accountPhone, TextView accountPhoneDetail, ImageView accountPhoneIcon,
      TextView classScheduleText, TextView feedText, TextView myClassText, TextView myCreditsText,
      TextView myFavoriteText, TextView orderHistoryText, TextView settingText, TextView shareText,
      TextView schoolNameText, TextView footerText) {
    // The superclass is set up first; _localFieldCount is the number of observable fields it
    // tracks, which MinePageBinding passes as 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.infoRow = infoRow;
    this.classScheduleBg = classScheduleBg;
    this.feedBg = feedBg;
    this.accountManagerBg = accountManagerBg;
    this.myClassBg = myClassBg;
    this.myCreditsBg = myCreditsBg;
    this.myFavoriteBg = myFavoriteBg;
    this.orderHistoryBg = orderHistoryBg;
    this.settingBg = settingBg;
    this.container = container;
    this.classRow = classRow;
    this.orderRow = orderRow;
    this.favoriteRow = favoriteRow;
    this.creditsRow = creditsRow;
    this.manageRow = manageRow;
    this.feedRow = feedRow;
    this.classScheduleTip = classScheduleTip;
    this.settingMoreClassSchedule = settingMoreClassSchedule;
    this.settingMoreIcon = settingMoreIcon;
    this.settingMoreIcon4 = settingMoreIcon4;
    this.profileRow = profileRow;
    this.mySettingTip = mySettingTip;
    this.avatar = avatar;
    this.shareBg = shareBg;
    this.shareRow = shareRow;
    this.accountPhone = accountPhone;
    this.accountPhoneDetail = accountPhoneDetail;
    this.accountPhoneIcon = accountPhoneIcon;
    this.classScheduleText = classScheduleText;
    this.feedText = feedText;
    this.myClassText = myClassText;
    this.myCreditsText = myCreditsText;
    this.myFavoriteText = myFavoriteText;
    this.orderHistoryText = orderHistoryText;
    this.settingText = settingText;
    this.shareText = shareText;
    this.schoolNameText = schoolNameText;
    this.footerText = footerText;
  }

}
