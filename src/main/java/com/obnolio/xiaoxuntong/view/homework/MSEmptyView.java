/*
 * Shows a placeholder over an empty or loading area in one of four modes, and forwards taps on its
 * background and its refresh button to an EmptyViewListener. setDisplayType is the single place
 * that arranges the child views for a mode, and show, showDefault and showLoading call it before
 * making the view visible. The loading flag it sets is shared with onClick, which drops every tap
 * while a Loading display is up. The view itself and the refresh button both send clicks to the
 * same onClick, which tells them apart by the Integer tags set in initViews.
 */
package com.obnolio.xiaoxuntong.view.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.bumptech.glide.Glide;

/**
 * 该视图通常用来充当ListView/TableView/RecyclerView 的EmptyView，
 * 但由于没有和这些组件耦合，它也可以用来作为其它视图的EmptyView
 *
 */

public class MSEmptyView
        extends RelativeLayout
        implements View.OnClickListener {

    private static final String TAG = "MSEmptyView";

    // MSEmptyView设置给了普通View的Tag，用来标识点击对象
    private static final Integer CLICK_TAG_VIEW = 1;

    // MSEmptyView设置给了刷新按钮的Tag，用来标识点击对象
    private static final Integer CLICK_TAG_REFRESH = 2;

    /**
     * Kept for setTipImage(String), which hands it to Glide.
     */
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private View bottomContainer;
    private ImageView tipImage;
    private TextView tipText;
    private TextView refreshButton;
    private ProgressBar loadingProgress;

    // 空视图显示类型
    public enum DisplayType {
        // 无网络友情提示视图：提示图片、提示文字和刷新按钮
        NoNetWork,

        // 无数据友情提示视图：提示图片、提示文字和刷新按钮
        NoData,

        // 显示加载中友情提示视图，显示如下信息：
        //   * 屏幕背景色
        //   * 加载中...
        //   * ProgressBar
        Loading,

        // 显示默认空视图
        Default,
    }

    /**
     * True only while the display type is Loading; onClick reads it to suppress both callbacks.
     */
    private boolean loading;

    private DisplayType displayType;

    private EmptyViewListener listener;

    public interface EmptyViewListener {

        // MSEmptyView 空白区域被点击时会触发的回调函数
        public void onEmptyViewClick();

        // MSEmptyView 刷新按钮被点击时会触发的回调函数
        public void onRefreshClick();

    }

    public MSEmptyView(Context context) {
        super(context);
        initViews(context);
    }

    public MSEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflating with this view as the parent attaches the layout's children directly, and inflate
     * then returns this view, so rootView is this view itself.
     */
    private void initViews(Context context) {
        this.context   = context;

        inflater  = LayoutInflater.from(context);
        rootView  = inflater.inflate(AppResources.LayoutRes.ms_empty_view, this);

        bottomContainer  = rootView.findViewById(AppResources.IdRes2.ll_bottom_container);
        tipImage         = rootView.findViewById(AppResources.IdRes2.iv_tip);
        tipText          = rootView.findViewById(AppResources.IdRes2.tv_tip);
        refreshButton    = rootView.findViewById(AppResources.IdRes2.tv_refresh);
        loadingProgress  = rootView.findViewById(AppResources.IdRes2.pb_loading);

        // The tags must be in place before any click arrives, because onClick casts and compares
        // them to tell which view was tapped.
        setTag(CLICK_TAG_VIEW);
        refreshButton.setTag(CLICK_TAG_REFRESH);

        setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * 显示空白视图，视图内容与DisplayType.Default一致
     * */
    public void showDefault() {
        show(DisplayType.Default);
    }

    /**
     * 显示空白视图，需要显示什么样的内容由display指定
     *
     * @param display 指定视图要显示什么样的内容
     * */
    public void show(DisplayType display) {
        setDisplayType(display);
        setVisibility(VISIBLE);
    }

    /**
     * 显示加载中空白视图
     * */
    public void showLoading() {
        setDisplayType(DisplayType.Loading);
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏空视图
     * */
    public void hide() {
        setVisibility(GONE);

        // 为了防止影响下次显示，所以隐藏的时候将对应控件也隐藏
        loadingProgress.setVisibility(GONE);
        // Only these two are reset here; the tip image, text and background stay until the next
        // setDisplayType call rewrites them.
        refreshButton.setVisibility(GONE);
    }

    /**
     * 返回当前显示的视图信息类型
     *
     * @return 当前显示的视图信息类型
     * */
    public DisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public void onClick(View view) {
        // Both views registered in initViews carry an Integer tag, so the cast holds for clicks
        // that reach this listener through them.
        Integer tag = (Integer) view.getTag();

        // 点击了空白区域
        if (tag.equals(CLICK_TAG_VIEW)) {
            // While a Loading display is up, background taps reach no callback; the refresh branch
            // below applies the same rule.
            if (loading) {
                return;
            }

            if (listener != null) {
                listener.onEmptyViewClick();
            }

        } else if(tag.equals(CLICK_TAG_REFRESH)) { // 点击了刷新按钮
            if (loading) {
                return;
            }

            if (listener != null) {
                listener.onRefreshClick();
            }
        }
    }

    /**
     * 设置空视图显示类型，MSEmptyView会根据传进来的类型不同，显示不一样的内容
     *
     * @param type 空视图显示类型
     * */
    public void setDisplayType(DisplayType type) {
        // The type must not be null, since a switch on a null enum throws NullPointerException.
        // Default sets no tip text, so after NoData then Default the NoData message stays on
        // screen, and only the image, background, progress and button state are reset by the
        // shared tail.
        this.displayType = type;

        switch(type) {
            case Default:
                loading = false;
                break;
            case NoNetWork:
                loading = false;
                setTipString("亲，网络不给力！");
                break;
            case NoData:
                loading = false;
                setTipString("亲，没有数据！");
                break;
            case Loading:
                loading = true;
                setTipString("亲，正在加载...");
                bottomContainer.setBackgroundColor(AppUtils2.getColorValue(AppResources.ColorRes2.homework_screen_bg_color));
                tipImage.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(GONE);
                // Returning here skips the shared tail below, which would otherwise turn the
                // background white, show the image again, hide the progress bar and show the
                // refresh button.
                return;
        }

        // Shared layout for Default, NoNetWork and NoData: white background, image and refresh
        // button shown, progress bar hidden.
        bottomContainer.setBackgroundColor(Color.WHITE);
        tipImage.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
    }

    public void setEmptyViewListener(EmptyViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshButtonText(@StringRes int resId) {
        refreshButton.setText(resId);
    }

    public void setRefreshButtonText(String text) {
        refreshButton.setText(text);
    }

    public void setTipImage(@DrawableRes int resId) {
        tipImage.setImageResource(resId);
    }

    public void setTipImage(Bitmap imageBitmap) {
        tipImage.setImageBitmap(imageBitmap);
    }

    public void setTipImage(Drawable imageDrawable) {
        tipImage.setImageDrawable(imageDrawable);
    }

    public void setTipImage(String imagePath) {
        // Glide loads the image asynchronously into tipImage, using the context captured in
        // initViews.
        Glide.with(context).load(imagePath).into(tipImage);
    }

    public void setTipString(@StringRes int resId) {
        tipText.setText(resId);
    }

    public void setTipString(String text) {
        tipText.setText(text);
    }

}
