/*
 * A RecyclerView adapter for finished check-in tasks. For each task it fills a card with a
 * friendly creation time, the title, an optional class name, checked-in days against planned days,
 * and the score. A tap on the card passes the task to the listener set through
 * setOnTaskClickListener, if one is set.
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

public class FinishedTaskAdapter2 extends BaseRecyclerAdapter<AckSignInTeacherMainTaskInfo.Data.Task> {

    /**
     * Stays null until setOnTaskClickListener is called; until then, card taps do nothing.
     */
    private FinishedTaskClickListener clickListener;

    public FinishedTaskAdapter2(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_teacher_main_finished, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int position, final AckSignInTeacherMainTaskInfo.Data.Task task) {
        RelativeLayout card = (RelativeLayout) viewHolder.getView(AppResources.IdRes2.card);
        TextView createTime = (TextView) viewHolder.getView(AppResources.IdRes2.create_time);
        TextView taskTitle = (TextView) viewHolder.getView(AppResources.IdRes2.title);
        TextView className = (TextView) viewHolder.getView(AppResources.IdRes2.class_name);
        TextView daysData = (TextView) viewHolder.getView(AppResources.IdRes2.days_data);
        TextView scoreData = (TextView) viewHolder.getView(AppResources.IdRes2.score_data);

        final String taskId = task.id;

        // The listener is read at click time, so a listener set after binding still receives taps.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onTaskClick(task);
                }
            }
        });

        // createtime must be a decimal string of epoch milliseconds; any other text throws
        // NumberFormatException.
        createTime.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(task.createtime))));
        taskTitle.setText(task.title);
        // INVISIBLE keeps the label's space in the layout when the task has no class name.
        className.setVisibility(TextUtils.isEmpty(task.classname) ? View.INVISIBLE : View.VISIBLE);
        className.setText(task.classname);
        // For example, checktotal 5 and plancheckincount 7 show "5/7".
        daysData.setText(task.checktotal + "/" + task.plancheckincount);
        scoreData.setText(String.valueOf(task.score));
    }

    public void setOnTaskClickListener(FinishedTaskClickListener listener) {
        clickListener = listener;
    }

    public interface FinishedTaskClickListener {

        void onTaskClick(AckSignInTeacherMainTaskInfo.Data.Task task);
    }
}
