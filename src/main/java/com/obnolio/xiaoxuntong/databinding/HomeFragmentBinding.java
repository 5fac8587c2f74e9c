/*
 * Holds typed references to the views bound for HomeFragmentBinding: a WebView, two
 * CarouselDiagramPage widgets, an MSGridView, a ChangeBgScrollView, a RecyclerView, and several
 * header and search views. It also holds a bindable ClickHandler. The concrete subclass fills
 * every final field once from its bindings array. It sends clicks on recycleHeaderClickArea,
 * ivIcon and searchLayout to the handler given through setClickHandler.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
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

import com.obnolio.xiaoxuntong.widget.CarouselDiagramPage;
import com.obnolio.xiaoxuntong.widget.ChangeBgScrollView;
import com.obnolio.xiaoxuntong.widget.MSGridView;

public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final WebView activitiesWebview;

  @NonNull
  public final CarouselDiagramPage bannerNetLessons;

  @NonNull
  public final LinearLayout bannerNetLessonsZone;

  @NonNull
  public final RelativeLayout changeBgLayout;

  @NonNull
  public final View emptyView;

  @NonNull
  public final MSGridView gvFuncs;

  /**
   * This is the binding's root view; the subclass passes slot 0 here.
   */
  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final CarouselDiagramPage lunboPage;

  @NonNull
  public final ChangeBgScrollView pullScrollView;

  @NonNull
  public final RelativeLayout recycleHeaderLayout;

  @NonNull
  public final View recycleHeaderMark;

  @NonNull
  public final View recycleHeaderSeparator;

  /**
   * One of three views whose clicks the subclass sends to the click handler, together with ivIcon
   * and searchLayout.
   */
  @NonNull
  public final RelativeLayout recycleHeaderClickArea;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout scanFl;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView searchIcon;

  @NonNull
  public final ImageView teacherMsgsIv;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final TextView topicUnreadMsg;

  /**
   * Every click path in the subclass reads this field at click time, so whichever handler is
   * current gets the click; null means clicks are ignored.
   */
  @Bindable
  protected ClickHandler mClickHandler;

  /**
   * The twenty view parameters are positional, and several share a type: two CarouselDiagramPage
   * and five RelativeLayout. A swap between two of these would compile but bind the wrong view.
   */
  protected HomeFragmentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      WebView activitiesWebview, CarouselDiagramPage bannerNetLessons,
      LinearLayout bannerNetLessonsZone, RelativeLayout changeBgLayout, View emptyView,
      MSGridView gvFuncs, RelativeLayout headerLayout, CarouselDiagramPage lunboPage,
      ChangeBgScrollView pullScrollView, RelativeLayout recycleHeaderLayout, View recycleHeaderMark,
      View recycleHeaderSeparator, RelativeLayout recycleHeaderClickArea, RecyclerView recyclerView,
      FrameLayout scanFl, ImageView ivIcon, TextView searchIcon, ImageView teacherMsgsIv,
      RelativeLayout searchLayout, TextView topicUnreadMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activitiesWebview = activitiesWebview;
    this.bannerNetLessons = bannerNetLessons;
    this.bannerNetLessonsZone = bannerNetLessonsZone;
    this.changeBgLayout = changeBgLayout;
    this.emptyView = emptyView;
    this.gvFuncs = gvFuncs;
    this.headerLayout = headerLayout;
    this.lunboPage = lunboPage;
    this.pullScrollView = pullScrollView;
    this.recycleHeaderLayout = recycleHeaderLayout;
    this.recycleHeaderMark = recycleHeaderMark;
    this.recycleHeaderSeparator = recycleHeaderSeparator;
    this.recycleHeaderClickArea = recycleHeaderClickArea;
    this.recyclerView = recyclerView;
    this.scanFl = scanFl;
    this.ivIcon = ivIcon;
    this.searchIcon = searchIcon;
    this.teacherMsgsIv = teacherMsgsIv;
    this.searchLayout = searchLayout;
    this.topicUnreadMsg = topicUnreadMsg;
  }

  /**
   * The implementation stores the handler and requests a rebind. The handler is looked up on each
   * click, so a replacement applies from the next click onward.
   */
  public abstract void setClickHandler(@Nullable ClickHandler clickHandler);
}
