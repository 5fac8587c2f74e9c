/*
 * Keeps final references to the TopBar and the MSBannerListView of one layout.
 * TopicListBindingImpl fills them through the protected constructor in this argument order.
 */
package com.obnolio.xiaoxuntong.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnolio.xiaoxuntong.widget.MSBannerListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

public abstract class TopicListBinding extends ViewDataBinding {
  @NonNull
  public final TopBar topBar;

  @NonNull
  public final MSBannerListView topicList;

  /**
   * The impl passes slot 1 as topBar and slot 2 as topicList.
   */
  protected TopicListBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TopBar topBar, MSBannerListView topicList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.topBar = topBar;
    this.topicList = topicList;
  }
}
