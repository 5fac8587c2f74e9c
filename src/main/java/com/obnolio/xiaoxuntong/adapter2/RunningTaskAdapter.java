/*
 * Binds ongoing sign-in tasks into RecyclerView cards, adding a remaining-days and cycle line and
 * a sign-in button to what a finished card shows. bindData turns the seven-character cycle mask
 * into a readable period and switches the button between an active and a disabled look based on
 * ischeckin. Taps on the card and on the button go to two separate optional listeners, and each
 * listener receives the bound Task.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInParentMainTaskInfo;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.Date;

public class RunningTaskAdapter extends BaseRecyclerAdapter<AckSignInParentMainTaskInfo.Data.Task> {

    /**
     * Both listeners are optional and read at click time; while one is null, the matching tap is
     * ignored.
     */
    private CardClickListener cardClickListener;
    private SignInClickListener signInClickListener;

    public RunningTaskAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_parent_main_running, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, final AckSignInParentMainTaskInfo.Data.Task task) {
        RelativeLayout card = (RelativeLayout) holder.findView(AppResources.IdRes2.card);
        TextView createTimeView = (TextView) holder.findView(AppResources.IdRes2.create_time);
        TextView titleView = (TextView) holder.findView(AppResources.IdRes2.title);
        TextView remainAndCycleView = (TextView) holder.findView(AppResources.IdRes2.remain_and_cycle);
        TextView classNameView = (TextView) holder.findView(AppResources.IdRes2.class_name);
        TextView signInBtnView = (TextView) holder.findView(AppResources.IdRes2.sign_in_btn);
        TextView todaySignInTipView = (TextView) holder.findView(AppResources.IdRes2.sign_in_tip);

        // Rebound on every bind because holders are recycled, so each click carries the task
        // currently displayed.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardClickListener != null) {
                    cardClickListener.onCardClick(task);
                }
            }
        });

        signInBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signInClickListener != null) {
                    signInClickListener.onSignInClick(task);
                }
            }
        });

        createTimeView.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(task.createtime))));
        titleView.setText(task.title);

        StringBuffer periodBuffer = new StringBuffer();

        String period = "";
        // The cycle holds one flag character per weekday, Monday first; the four whole-week
        // patterns get fixed labels and the rest are spelled out day by day. equals is called on
        // the literal, so these checks tolerate a null cycle, but the else branch does not.
        if ("1111111".equals(task.cycle)) { // 每天，所有天
            period = "每天";
        } else if ("1111100".equals(task.cycle)) { // 工作日
            period = "工作日";
        } else if ("0000011".equals(task.cycle)) { // 周末
            period = "周末";
        } else if ("0000000".equals(task.cycle)) { // 不打卡
            period = "不打卡";
        } else {
            // Each position set to "1" adds its weekday character in order, e.g. "1010100" gives
            // "一三五"; a cycle shorter than seven characters throws StringIndexOutOfBoundsException
            // here.
            periodBuffer.append("1".equals(task.cycle.substring(0, 1)) ? "一" : "");
            periodBuffer.append("1".equals(task.cycle.substring(1, 2)) ? "二" : "");
            periodBuffer.append("1".equals(task.cycle.substring(2, 3)) ? "三" : "");
            periodBuffer.append("1".equals(task.cycle.substring(3, 4)) ? "四" : "");
            periodBuffer.append("1".equals(task.cycle.substring(4, 5)) ? "五" : "");
            periodBuffer.append("1".equals(task.cycle.substring(5, 6)) ? "六" : "");
            periodBuffer.append("1".equals(task.cycle.substring(6, 7)) ? "日" : "");
            period = periodBuffer.toString();
            periodBuffer.setLength(0);
        }

        // e.g. daysremain 5 with cycle "1111100" shows "剩余：5天    周期：工作日".
        remainAndCycleView.setText("剩余：" + task.daysremain + "天    周期：" + period);
        classNameView.setVisibility(TextUtils.isEmpty(task.classname) ? View.INVISIBLE : View.VISIBLE);
        classNameView.setText(task.classname);

        // ischeckin 0 gives a blue enabled button with the tip shown; any other value gives a grey
        // disabled button and hides the tip. Both branches set all four properties, so a recycled
        // row never keeps the previous task's state.
        if (task.ischeckin == 0) {
            signInBtnView.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.corners_20dp_blue));
            signInBtnView.setText(context.getResources().getString(AppResources.StringRes2.ui_sign_in_main_signing));
            signInBtnView.setEnabled(true);
            todaySignInTipView.setVisibility(View.VISIBLE);
        } else {
            signInBtnView.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12));
            signInBtnView.setText(context.getResources().getString(AppResources.StringRes2.ui_sign_in_main_signed));
            // A disabled view does not deliver clicks, so a task whose ischeckin is not 0 never
            // reaches onSignInClick.
            signInBtnView.setEnabled(false);
            todaySignInTipView.setVisibility(View.GONE);
        }
    }

    public void setCardClickListener(CardClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    public void setSignInClickListener(SignInClickListener signInClickListener) {
        this.signInClickListener = signInClickListener;
    }

    /**
     * Callback for the sign-in button; it can fire only while the button is enabled, i.e. when
     * ischeckin is 0.
     */
    public interface SignInClickListener {
        void onSignInClick(AckSignInParentMainTaskInfo.Data.Task task);
    }

    /**
     * Callback for a tap anywhere on the card.
     */
    public interface CardClickListener {
        void onCardClick(AckSignInParentMainTaskInfo.Data.Task task);
    }
}
