/*
 * Draws a single filter option as an icon, a name and a check mark. Its first state is read from
 * XML attributes, and setSelect switches the text color and the check mark together when it
 * changes.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.common.R;

public class CloudSdkFileFilterView extends RelativeLayout {
    private View mContentView;
    private ImageView mImgIcon;
    private ImageView mImgSelected;
    private TextView mTvName;

    public CloudSdkFileFilterView(Context context) {
        this(context, null);
    }

    public CloudSdkFileFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloudSdkFileFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Missing attributes fall back to the default label, to unselected, and to icon_file_blue. The
     * TypedArray is recycled once the three values are read.
     */
    private void init(AttributeSet attrs) {
        // With this view as root, inflate returns the root itself, so setOnContentClickListener
        // puts the listener on the whole view.
        mContentView = inflate(getContext(), R.layout.widget_file_filter_view, this);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CloudSdkFileFilterView);
        String name = typedArray.getString(R.styleable.CloudSdkFileFilterView_cloud_sdk_name);
        boolean selected = typedArray.getBoolean(R.styleable.CloudSdkFileFilterView_cloud_sdk_selected, false);
        int iconSrcId = typedArray.getResourceId(R.styleable.CloudSdkFileFilterView_cloud_sdk_left_src, R.mipmap.icon_file_blue);
        typedArray.recycle();

        mImgIcon = (ImageView) findViewById(R.id.img_icon);
        mImgSelected = (ImageView) findViewById(R.id.img_selected);
        mTvName = (TextView) findViewById(R.id.tv_name);

        mTvName.setTextColor(Color.parseColor(selected ? "#0060E6" : "#001026"));
        mImgIcon.setImageResource(iconSrcId);
        mTvName.setText(name == null ? "全部" : name);
        mImgSelected.setVisibility(selected ? View.VISIBLE : View.GONE);

    }

    public void setOnContentClickListener(OnClickListener onClickListener) {
        mContentView.setOnClickListener(onClickListener);
    }

    /**
     * Applies the same color and check-mark rule as init, for changes made at run time.
     */
    public void setSelect(boolean select) {
        mTvName.setTextColor(Color.parseColor(select ? "#0060E6" : "#001026"));
        mImgSelected.setVisibility(select ? View.VISIBLE : View.GONE);
    }
}
