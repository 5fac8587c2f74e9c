/*
 * A RecyclerView adapter for running check-in tasks. Each card shows a friendly time, the title,
 * an optional class name, how many members have not checked in, and the days remaining with the
 * weekly cycle written in Chinese. Tapping the card goes to the task listener, and tapping the
 * sign-in button goes to the sign-in listener. Each listener is set separately and ignored while
 * it is null.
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
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherMainTaskInfo;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.Date;

public class RunningTaskAdapter2 extends BaseRecyclerAdapter<AckSignInTeacherMainTaskInfo.Data.Task> {

    private RunningTaskClickListener taskClickListener;
    private SignInClickListener signInClickListener;

    public RunningTaskAdapter2(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_teacher_main_running, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int position, final AckSignInTeacherMainTaskInfo.Data.Task task) {
        RelativeLayout card = (RelativeLayout) viewHolder.getView(AppResources.IdRes2.card);
        TextView endTime = (TextView) viewHolder.getView(AppResources.IdRes2.end_time);
        TextView taskTitle = (TextView) viewHolder.getView(AppResources.IdRes2.title);
        TextView remainAndCycle = (TextView) viewHolder.getView(AppResources.IdRes2.remain_and_cycle);
        TextView className = (TextView) viewHolder.getView(AppResources.IdRes2.class_name);
        TextView signInBtn = (TextView) viewHolder.getView(AppResources.IdRes2.sign_in_btn);
        TextView signInTip = (TextView) viewHolder.getView(AppResources.IdRes2.sign_in_tip);

        // Both listeners are read at click time, so they can be set after rows are bound.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (taskClickListener != null) {
                    taskClickListener.onTaskClick(task);
                }
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signInClickListener != null) {
                    signInClickListener.onSignInClick(task);
                }
            }
        });

        // createtime must be epoch milliseconds as a decimal string; other text throws
        // NumberFormatException.
        endTime.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(task.createtime))));
        taskTitle.setText(task.title);
        className.setVisibility(TextUtils.isEmpty(task.classname) ? View.INVISIBLE : View.VISIBLE);
        className.setText(task.classname);
        signInTip.setText(task.notcheckincount + "人未打卡");

        // Both branches set the enabled state and the background, so a recycled row never keeps
        // the previous task's button look. With nobody left to check in, the button is grey and
        // cannot be tapped.
        if (task.notcheckincount == 0) {
            signInBtn.setEnabled(false);
            signInBtn.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.gray_btn_bg_k12));
        } else {
            signInBtn.setEnabled(true);
            signInBtn.setBackground(context.getResources().getDrawable(AppResources.DrawableRes2.corners_20dp_blue));
        }

        // cycle is a 7-character flag string, one flag per weekday starting with Monday
        StringBuffer stringBuffer = new StringBuffer();
        String cycleStr = "";
        // Four whole patterns get fixed labels: "每天", "工作日", "周末" and "不打卡". Any other value lists
        // its set days, so "1010100" gives "一三五". That path needs cycle to be non-null and at
        // least seven characters long, or substring throws.
        if ("1111111".equals(task.cycle)) {
            cycleStr = "每天";
        } else if ("1111100".equals(task.cycle)) {
            cycleStr = "工作日";
        } else if ("0000011".equals(task.cycle)) {
            cycleStr = "周末";
        } else if ("0000000".equals(task.cycle)) {
            cycleStr = "不打卡";
        } else {
            stringBuffer.append("1".equals(task.cycle.substring(0, 1)) ? "一" : "");
            stringBuffer.append("1".equals(task.cycle.substring(1, 2)) ? "二" : "");
            stringBuffer.append("1".equals(task.cycle.substring(2, 3)) ? "三" : "");
            stringBuffer.append("1".equals(task.cycle.substring(3, 4)) ? "四" : "");
            stringBuffer.append("1".equals(task.cycle.substring(4, 5)) ? "五" : "");
            stringBuffer.append("1".equals(task.cycle.substring(5, 6)) ? "六" : "");
            stringBuffer.append("1".equals(task.cycle.substring(6, 7)) ? "日" : "");
            cycleStr = stringBuffer.toString();
        }
        stringBuffer.setLength(0);
        // For example, daysremain 3 and cycle "1111100" give "剩余：3天    周期：工作日".
        remainAndCycle.setText("剩余：" + task.daysremain + "天    " + "周期：" + cycleStr);
    }

    public void setTaskClickListener(RunningTaskClickListener listener) {
        taskClickListener = listener;
    }

    public void setSignInClickListener(SignInClickListener listener) {
        signInClickListener = listener;
    }

    public interface RunningTaskClickListener {

        void onTaskClick(AckSignInTeacherMainTaskInfo.Data.Task task);
    }

    public interface SignInClickListener {

        void onSignInClick(AckSignInTeacherMainTaskInfo.Data.Task task);
    }
}
