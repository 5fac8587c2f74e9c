/*
 * A checkable row that inflates its own layout and shows an icon, a main title and a subtitle
 * taken from XML attributes or from setters. The constructor reads the attributes into fields, and
 * onAttachedToWindow copies the fields into the views, skipping a zero icon id or empty text so
 * the layout's defaults stay. The setters only update the fields, so their values appear at the
 * next attach to a window. The row's height is fixed at 44dp whatever the parent asks for.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;

public class WeChatBackupFileTypeMenuItem extends CheckableRelativeLayout {

    private Context context;
    private View itemMenu;
    private int iconResId;
    private ImageView iconIV;
    private CharSequence mainTitleText;
    private CharSequence subTitleText;
    private TextView mainTitleTV;
    private TextView subTitleTV;
    private int padding;

    public WeChatBackupFileTypeMenuItem(@NonNull Context context) {
        this(context, null);
    }

    public WeChatBackupFileTypeMenuItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With attachToRoot true the returned view is this row itself, so the lookups below search
        // the inflated children.
        itemMenu = LayoutInflater.from(context).inflate(R.layout.wechat_file_backup_type_menu_list_item, this, true);
        // 16dp converted to pixels, applied on the left and right only.
        padding = SystemUtil.dip2px(context, 16);
        setPadding(padding, 0, padding, 0);
        iconIV = itemMenu.findViewById(R.id.iv_icon);
        mainTitleTV = itemMenu.findViewById(R.id.tv_main_title);
        subTitleTV = itemMenu.findViewById(R.id.tv_sub_title);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // A row built in code has no attributes, so its fields stay at zero and null until the
        // setters fill them.
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WeChatBackupFileTypeMenuItem);
        if(ta == null){
            return;
        }
        iconResId = ta.getResourceId(R.styleable.WeChatBackupFileTypeMenuItem_wc_menu_icon, 0);
        mainTitleText = ta.getText(R.styleable.WeChatBackupFileTypeMenuItem_wc_menu_main_title);
        subTitleText = ta.getText(R.styleable.WeChatBackupFileTypeMenuItem_wc_menu_sub_title);
        // Recycled right after reading, which is why the values are copied into fields first.
        ta.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (iconResId != 0) {
            iconIV.setImageResource(iconResId);
        }
        if (!TextUtils.isEmpty(mainTitleText)) {
            mainTitleTV.setText(mainTitleText);
        }
        if (!TextUtils.isEmpty(subTitleText)) {
            subTitleTV.setText(subTitleText);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width from the normal pass but overwrites the height with 44dp; the children
        // were measured against the parent's height spec, not 44dp.
        this.setMeasuredDimension(getMeasuredWidth(), SystemUtil.dip2px(context,44F));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setMainTitle(String mainTitleText) {
        this.mainTitleText = mainTitleText;
    }

    public void setSubTitle(String subTitleText) {
        this.subTitleText = subTitleText;
    }
}
