/*
 * Binds finished sign-in tasks into RecyclerView cards through the shared base adapter:
 * onCreateItemViewHolder inflates the finished-task layout and bindData fills one card per Task.
 * Each card shows the creation time, title, class name, days checked in against planned days, and
 * score. A tap on the card goes to the optional ItemClickListener.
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

public class FinishedTaskAdapter extends BaseRecyclerAdapter<AckSignInParentMainTaskInfo.Data.Task> {

    /**
     * Optional and read at click time, so it may be set before or after items are bound; while it
     * is null, taps do nothing.
     */
    private ItemClickListener itemClickListener;

    public FinishedTaskAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_parent_main_finished, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, final AckSignInParentMainTaskInfo.Data.Task task) {
        RelativeLayout card = (RelativeLayout) holder.findView(AppResources.IdRes2.card);
        TextView createTimeView = (TextView) holder.findView(AppResources.IdRes2.create_time);
        TextView titleView = (TextView) holder.findView(AppResources.IdRes2.title);
        TextView classNameView = (TextView) holder.findView(AppResources.IdRes2.class_name);
        TextView daysDataView = (TextView) holder.findView(AppResources.IdRes2.days_data);
        TextView scoreDataView = (TextView) holder.findView(AppResources.IdRes2.score_data);

        final String taskId = task.id;

        // A new listener is attached on every bind because holders are reused; capturing the final
        // task makes a tap report the task now shown, not one bound to this holder earlier.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(task);
                }
            }
        });

        // createtime is parsed as epoch milliseconds; a null or non-numeric value throws while
        // binding.
        createTimeView.setText(AppUtils.formatFriendlyTime(new Date(Long.parseLong(task.createtime))));
        titleView.setText(task.title);

        // INVISIBLE rather than GONE keeps the class-name slot's space, so cards without a class
        // keep the same layout.
        classNameView.setVisibility(TextUtils.isEmpty(task.classname) ? View.INVISIBLE : View.VISIBLE);
        classNameView.setText(task.classname);
        // Shown as checked-in over planned, e.g. 12 and 21 give "12/21".
        daysDataView.setText(task.checkincount + "/" + task.plancheckincount);
        scoreDataView.setText(String.valueOf(task.score));
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(AckSignInParentMainTaskInfo.Data.Task task);
    }
}
