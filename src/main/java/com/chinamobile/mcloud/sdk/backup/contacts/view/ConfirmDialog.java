/*
 * Shows a two-button confirmation dialog whose content view is inflated once in the constructor,
 * so setters can change it before the dialog is first shown. On the first show, onCreate sizes the
 * view to a fraction of the screen width, sets it as the content and calls init to wire the
 * buttons. The click handlers read callback, sureCallback and isRightConfirm at click time, so
 * these can be set at any point before a click. Each button disables itself when clicked and
 * show() re-enables both, so repeated taps within one showing reach the callbacks only once.
 */
package com.chinamobile.mcloud.sdk.backup.contacts.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;

public class ConfirmDialog extends Dialog {
    /**
     * Set only in init, so it stays null until onCreate has run; setButtonShow and the text-colour
     * setters silently do nothing while it is null.
     */
    private Button btnRigth;
    /**
     * 回调函数
     */
    private DialogCallback callback;
    private DialogSureCallback sureCallback;
    /**
     * Context
     */
    private Context mContext;
    private Button btnleft;
    /**
     * True means the right button submits and the left one cancels.
     */
    private boolean isRightConfirm = true;
    /**
     * When false, onKeyDown returns false for every key without passing it to the Dialog, so back
     * does not close the dialog.
     */
    private boolean canBack = true;
    private View view;

    public interface DialogSureCallback {
        void submit();
    }

    public interface DialogCallback extends DialogSureCallback {
        void cancel();

    }

    public ConfirmDialog(Context context) {
        super(context);
        mContext = context;
        view = View.inflate(mContext, R.layout.layout_context_dialog, null);
        this.setCanceledOnTouchOutside(false);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        view = View.inflate(mContext, R.layout.layout_context_dialog, null);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Unlike the other constructors, this one inflates the caller's layout and does not call
     * setCanceledOnTouchOutside. The layout must still contain the ids that init and the setters
     * look up.
     */
    public ConfirmDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        mContext = context;
        view = View.inflate(mContext, layoutId, null);
    }

    public View getView() {
        return view;

    }

    public void hideText() {
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);
        // 内容区域布局
        tvText.setVisibility(View.GONE);

    }

    /**
     * Finds the buttons through the dialog's window rather than the inflated view, so it must run
     * after setContentView, as onCreate does.
     */
    public void init(View view) {
        // 左边按钮
        btnleft = (Button) findViewById(R.id.bn_left);
        // 右边按钮
        btnRigth = (Button) findViewById(R.id.bn_right);

        /**
         * 为左边按钮添加监听器
         */
        btnleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stays disabled until the next show() re-enables it.
                btnleft.setClickable(false);

                if (null != callback) {
                    // With the default isRightConfirm true, the right button submits and the left
                    // one cancels. Setting it to false swaps them.
                    if (isRightConfirm) {
                        callback.cancel();
                    } else {
                        callback.submit();
                    }
                }

                // With a sureCallback set, the left button is the submitting one; the right button
                // is hidden at the end of init.
                if (null != sureCallback) {
                    sureCallback.submit();
                }
                if (isShowing())
                    dismiss();

            }
        });

        /**
         * 为右边按钮添加监听器
         */
        btnRigth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnRigth.setClickable(false);

                if (null != callback) {
                    if (isRightConfirm) {
                        callback.submit();
                    } else {
                        callback.cancel();
                    }
                }

                if (isShowing())
                    dismiss();

            }
        });

        // Checked only once, when init runs, so setSureCallback has to be called before the first
        // show for the right button to be hidden.
        if (null != sureCallback) {
            btnRigth.setVisibility(View.GONE);
        }
    }

    /**
     * Description: [判断当前是否是竖屏] <br/>
     *
     * @return boolean
     */
    public boolean isPortrait() {
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels < dm.heightPixels;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Portrait uses 203/240 of the display width and landscape uses 123/240. Example: 1080 px
        // in portrait gives 1080 * 203 / 240 = 913 after integer division.
        rl.width = (isPortrait() ? d.getWidth() * 203 : d.getWidth() * 123) / 240;

        setContentView(view, rl);
        init(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 【返回】键屏蔽
        if (canBack) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 设置按钮的可见性（0 为右边按钮，其它为左边按钮）
     */
    public void setButtonShow(int pos, int show) {
        switch (pos) {
            case 0:
                // Before the first show the field is null, so calls made that early are dropped.
                if (null == btnRigth)
                    return;

                btnRigth.setVisibility(show);
                break;
            default:
                if (null == btnleft)
                    return;

                btnleft.setVisibility(show);
                break;
        }

    }

    /**
     * 设置回调
     */
    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * 【返回】按键的逻辑是否屏蔽
     */
    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    /**
     * 设置内容区域的字体颜色
     */
    public void setContentColor(int color) {
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);

        tvText.setTextColor(color);
    }

    /**
     * 设置内容区域显示的内容
     */
    public void setContentText(String text) {
        String realtext=text;
        // Text of 25 or more characters is cut to its first 22 plus "...", giving 25 characters;
        // for example, a 30-character name becomes 22 characters and the ellipsis.
        if(text.length()>=25){
            realtext=text.substring(0,22)+"...";
        }
        TextView  tvText=(TextView)view.findViewById(R.id.tv_dialog_text);
        // htmlEncode makes characters such as < or & in the name show as they are instead of being
        // parsed, and only the name gets the highlight colour inside the fixed sentence.
        tvText.setText(Html.fromHtml("资料<font color=#5e88ff>"+TextUtils.htmlEncode(realtext)+"</font>即将恢复到手机？"));
    }

    /**
     * Description: [分割线是否可见] <br/>
     *
     * @param flag boolean
     */
    public void setDividerVisible(boolean flag) {
        if (flag) {
            view.findViewById(R.id.vDivider1).setVisibility(View.VISIBLE);

        } else {
            view.findViewById(R.id.vDivider1).setVisibility(View.GONE);
        }
    }

    public void setLeftBtn(String text) {
        Button bnLeft = (Button) view.findViewById(R.id.bn_left);

        bnLeft.setText(text);
    }

    /**
     * 设置左边按钮显示的名字和字体大小
     */
    public void setLeftBtnAndSet(String text, float textSize) {
        Button bnLeft = (Button) view.findViewById(R.id.bn_left);

        bnLeft.setText(text);
        bnLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 设置按钮字体的颜色（作用于 bn_right 按钮）
     */
    public void setLeftBtnTextColor(int colorId) {
        if (null == btnRigth)
            return;

        // colorId is a colour resource id, not a colour value.
        btnRigth.setTextColor(mContext.getResources().getColor(colorId));
    }

    /**
     * Description: [是否没有标题模式]<br/>
     *
     * @param flag boolean
     */
    public void setNoTitleMode(boolean flag) {
        // The title row and its divider are hidden or shown together.
        int visible = flag ? View.GONE : View.VISIBLE;

        view.findViewById(R.id.rl_title).setVisibility(visible);
        view.findViewById(R.id.vDivider1).setVisibility(visible);
    }

    /**
     * 设置按钮字体的颜色（作用于 bn_left 按钮）
     */
    public void setRightBtnTextColor(int colorId) {
        if (null == btnleft)
            return;

        btnleft.setTextColor(mContext.getResources().getColor(colorId));
    }

    /**
     * Description: [设置点击左右按钮的含义]<br/>
     *
     * @param isRightConfirm boolean
     */
    public void setRightConfirm(boolean isRightConfirm) {
        this.isRightConfirm = isRightConfirm;
    }

    public void setRigthBtn(String text) {
        Button btnRight = (Button) view.findViewById(R.id.bn_right);

        btnRight.setText(text);
    }

    /**
     * 设置右边按钮显示的名字和字体大小
     */
    public void setRigthBtnAndSet(String text, float textSize) {
        Button bnRight = (Button) view.findViewById(R.id.bn_right);

        bnRight.setText(text);
        bnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 设置回调
     */
    public void setSureCallback(DialogSureCallback callback) {
        this.sureCallback = callback;
    }

    public void setText(String text) {
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);
        tvText.setText(text);
    }

    public void setText(String text, float textSize, int color) {
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);
        tvText.setText(text);
        // The single-argument setTextSize uses scaled-pixel units, while setTextAndSet and
        // setTextSize(int) set pixels.
        tvText.setTextSize(textSize);
        tvText.setTextColor(color);
    }

    public void setTextAndSet(String text, float textSize, int color) {
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);

        tvText.setText(text);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvText.setTextColor(color);
    }

    public void setTextSize(int dimensionId) {
        int textSize = mContext.getResources().getDimensionPixelSize(dimensionId);
        TextView tvText = (TextView) view.findViewById(R.id.tv_dialog_text);

        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * 设置提示的可见性
     *
     * @param visibility 可见性
     */
    public void setTips(int visibility) {
        TextView tips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        tips.setVisibility(visibility);
    }

    public void setTips(String tips) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        // A null or empty string hides the tips view instead of showing empty text.
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
            tvTips.setVisibility(View.VISIBLE);
        } else {
            tvTips.setVisibility(View.GONE);
        }
    }

    public void setTips(String str, int color, float textSize) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        tvTips.setText(str);
        // Takes a colour resource id, whereas setTipsAndSet takes the colour value itself.
        tvTips.setTextColor(mContext.getResources().getColor(color));
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTips.setVisibility(View.VISIBLE);
    }

    public void setTipsAndSet(String text, float textSize, int color) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        tvTips.setText(text);
        tvTips.setTextColor(color);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTips.setVisibility(View.VISIBLE);
    }

    /**
     * 设置提示的内容和颜色
     */
    public void setTipsInstall(String str, int color) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips);
        tvTips.setText(str);
        tvTips.setTextColor(mContext.getResources().getColor(color));
        tvTips.setVisibility(View.VISIBLE);
    }

    public void setTipsPath(String text) {
        TextView tvTips = (TextView) view.findViewById(R.id.tv_dialog_tips_path);
        tvTips.setText(text);
        tvTips.setVisibility(View.VISIBLE);
    }

    /**
     * 设置对话框标题
     */
    public void setTitle(String title) {
        // An empty or null title leaves the current title and its visibility unchanged.
        if (TextUtils.isEmpty(title))
            return;

        // A non-empty title makes the title row visible again even after setNoTitleMode(true), but
        // the divider stays hidden.
        if (view.findViewById(R.id.rl_title).getVisibility() == View.GONE) {
            view.findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_header_title);
        tvTitle.setText(title);
    }

    public void setTitleColor(int color) {
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_header_title);
        tvTitle.setTextColor(color);
    }

    @Override
    public void show() {
        // The first super.show() runs onCreate, which assigns both buttons before they are
        // re-enabled below.
        super.show();
        btnleft.setClickable(true);
        btnRigth.setClickable(true);
    }

}
