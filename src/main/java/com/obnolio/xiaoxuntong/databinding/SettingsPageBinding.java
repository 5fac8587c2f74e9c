/*
 * Declares the view references for a page layout mostly made of rows, each a RelativeLayout with
 * an ImageView and a TextView, plus a top bar, a container and two included layouts held as their
 * own bindings. A concrete subclass maps the inflated views, casts each one to the matching
 * constructor parameter and passes it in. The constructor stores each view in a final field and
 * ties the two included bindings to this one. The click handler lives in a @Bindable field that
 * subclasses set through setHandler.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class SettingsPageBinding extends ViewDataBinding {
  /**
   * The fields follow the constructor's parameter order and, for most rows, come as a
   * RelativeLayout, ImageView and TextView triple; a subclass must pass views in this same order.
   */
  @NonNull
  public final RelativeLayout headerRow;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final RelativeLayout nameRow;

  @NonNull
  public final ImageView nameIcon;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final RelativeLayout aliasRow;

  @NonNull
  public final ImageView aliasIcon;

  @NonNull
  public final TextView aliasText;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RelativeLayout phoneRow;

  @NonNull
  public final ImageView phoneIcon;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final RelativeLayout emailRow;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final RelativeLayout addressRow;

  @NonNull
  public final ImageView addressIcon;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final RelativeLayout birthdayRow;

  @NonNull
  public final ImageView birthdayIcon;

  @NonNull
  public final TextView birthdayText;

  @NonNull
  public final RelativeLayout noteRow;

  @NonNull
  public final ImageView noteIcon;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView remarkText;

  @NonNull
  public final TextView tagText;

  /**
   * genderSelector and groupSelector are bindings of included layouts rather than plain views, so
   * they carry their own views and are registered with setContainedBinding in the constructor.
   */
  @NonNull
  public final ClassItemsBinding genderSelector;

  @NonNull
  public final ParentItemsBinding groupSelector;

  @NonNull
  public final RelativeLayout groupRow;

  @NonNull
  public final ImageView groupIcon;

  @NonNull
  public final TextView groupText;

  @NonNull
  public final RelativeLayout tagRow;

  @NonNull
  public final ImageView tagIcon;

  @NonNull
  public final TextView tagsText;

  @NonNull
  public final RelativeLayout moreRow;

  @NonNull
  public final ImageView moreIcon;

  @NonNull
  public final TextView moreText;

  @NonNull
  public final RelativeLayout deleteRow;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final RelativeLayout blockRow;

  @NonNull
  public final ImageView blockIcon;

  @NonNull
  public final TextView blockText;

  @NonNull
  public final RelativeLayout reportRow;

  @NonNull
  public final ImageView reportIcon;

  /**
   * From shareIconTop through subtitleText the fields are single icons and labels outside any row
   * triple.
   */
  @NonNull
  public final ImageView shareIconTop;

  @NonNull
  public final ImageView callIcon;

  @NonNull
  public final ImageView messageIcon;

  @NonNull
  public final ImageView videoIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  /**
   * The four footer rows are RelativeLayouts with no icon or text field of their own in this
   * class.
   */
  @NonNull
  public final RelativeLayout footerRowOne;

  @NonNull
  public final RelativeLayout footerRowTwo;

  @NonNull
  public final RelativeLayout footerRowThree;

  @NonNull
  public final RelativeLayout footerRowFour;

  /**
   * topBar is the last constructor parameter and is stored like the other views, with no setup of
   * its own in this class.
   */
  @NonNull
  public final TopBar topBar;

  @Bindable
  protected ClickHandler handler;

  /**
   * The parameter list is the only link to the subclass's array slots, so adding, removing or
   * reordering a view means changing its casts and this list together, or a cast will not match.
   */
  protected SettingsPageBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout headerRow, ImageView headerIcon, TextView headerText,
      RelativeLayout nameRow, ImageView nameIcon, TextView nameText, RelativeLayout aliasRow,
      ImageView aliasIcon, TextView aliasText, LinearLayout container, RelativeLayout phoneRow,
      ImageView phoneIcon, TextView phoneText, RelativeLayout emailRow, ImageView emailIcon,
      TextView emailText, RelativeLayout addressRow, ImageView addressIcon, TextView addressText,
      RelativeLayout birthdayRow, ImageView birthdayIcon, TextView birthdayText,
      RelativeLayout noteRow, ImageView noteIcon, TextView noteText, TextView remarkText,
      TextView tagText, ClassItemsBinding genderSelector, ParentItemsBinding groupSelector,
      RelativeLayout groupRow, ImageView groupIcon, TextView groupText, RelativeLayout tagRow,
      ImageView tagIcon, TextView tagsText, RelativeLayout moreRow, ImageView moreIcon,
      TextView moreText, RelativeLayout deleteRow, ImageView deleteIcon, TextView deleteText,
      RelativeLayout blockRow, ImageView blockIcon, TextView blockText, RelativeLayout reportRow,
      ImageView reportIcon, ImageView shareIconTop, ImageView callIcon, ImageView messageIcon,
      ImageView videoIcon, TextView titleText, TextView subtitleText, RelativeLayout footerRowOne,
      RelativeLayout footerRowTwo, RelativeLayout footerRowThree, RelativeLayout footerRowFour,
      TopBar topBar) {
    // The superclass is built first; _localFieldCount is the number of observable fields the
    // subclass will track.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerRow = headerRow;
    this.headerIcon = headerIcon;
    this.headerText = headerText;
    this.nameRow = nameRow;
    this.nameIcon = nameIcon;
    this.nameText = nameText;
    this.aliasRow = aliasRow;
    this.aliasIcon = aliasIcon;
    this.aliasText = aliasText;
    this.container = container;
    this.phoneRow = phoneRow;
    this.phoneIcon = phoneIcon;
    this.phoneText = phoneText;
    this.emailRow = emailRow;
    this.emailIcon = emailIcon;
    this.emailText = emailText;
    this.addressRow = addressRow;
    this.addressIcon = addressIcon;
    this.addressText = addressText;
    this.birthdayRow = birthdayRow;
    this.birthdayIcon = birthdayIcon;
    this.birthdayText = birthdayText;
    this.noteRow = noteRow;
    this.noteIcon = noteIcon;
    this.noteText = noteText;
    this.remarkText = remarkText;
    this.tagText = tagText;
    this.genderSelector = genderSelector;
    // Called right after the field is assigned so that the stored binding is what gets passed; it
    // links the included binding to this one as its containing binding.
    setContainedBinding(this.genderSelector);
    this.groupSelector = groupSelector;
    setContainedBinding(this.groupSelector);
    this.groupRow = groupRow;
    this.groupIcon = groupIcon;
    this.groupText = groupText;
    this.tagRow = tagRow;
    this.tagIcon = tagIcon;
    this.tagsText = tagsText;
    this.moreRow = moreRow;
    this.moreIcon = moreIcon;
    this.moreText = moreText;
    this.deleteRow = deleteRow;
    this.deleteIcon = deleteIcon;
    this.deleteText = deleteText;
    this.blockRow = blockRow;
    this.blockIcon = blockIcon;
    this.blockText = blockText;
    this.reportRow = reportRow;
    this.reportIcon = reportIcon;
    this.shareIconTop = shareIconTop;
    this.callIcon = callIcon;
    this.messageIcon = messageIcon;
    this.videoIcon = videoIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerRowOne = footerRowOne;
    this.footerRowTwo = footerRowTwo;
    this.footerRowThree = footerRowThree;
    this.footerRowFour = footerRowFour;
    this.topBar = topBar;
  }

  /**
   * Abstract, so each concrete subclass decides how a new handler reaches its views; the
   * annotation allows null.
   */
  public abstract void setHandler(@Nullable ClickHandler handler);
}
