/*
 * Shows at most four homework notices in a RecyclerView: the first three rows show a notice's
 * icon, author, content and time, and a fourth row, when present, shows only a "more" entry.
 * getItemCount caps the row count, getItemViewType splits rows by position, and onBindViewHolder
 * reads the shared items list at the same position for both kinds of row. Both kinds inflate one
 * layout and differ only in which of its two sections is visible.
 */
package com.obnolio.xiaoxuntong.adapter5;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.topic.OnItemClickListener;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.List;

public class ReceiveHomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected int thumbSize = 100;
    private final Context context;
    private final LayoutInflater inflater;
    private OnItemClickListener<NoticeMessage> clickListener;
    private List<NoticeMessage> items;

    private int viewTypeFirst = 1;
    private int viewTypeSecond = 2;

    public ReceiveHomeworkAdapter(Context context, List<NoticeMessage> items, OnItemClickListener<NoticeMessage> listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.thumbSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
        this.clickListener = listener;
    }

    public void setItems(List<NoticeMessage> mItems) {
        this.items = mItems;
    }

    @Override
    public int getItemCount() {
        // 4 is the cap: a null list gives 0 rows, a list of up to four gives its size, and a
        // longer list gives 4, so seven notices show as rows 0 to 3.
        int count = 4;
        if (this.items == null) {
            count = 0;
        } else if (this.items.size() <= 4) {
            count = this.items.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0 to 2 are notice rows, so the second type can only be position 3, which
        // exists only when the list has at least four items.
        if (position <= 2) {
            return viewTypeFirst;
        }
        return viewTypeSecond;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeworkViewHolder viewHolder = (HomeworkViewHolder) holder;
        // This get stays in bounds because getItemCount never exceeds items.size(). The "more" row
        // also fetches the item at position 3 and passes it to the click listener.
        final NoticeMessage message = this.items.get(position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when the row was bound.
                clickListener.onItemClick(position, message);
            }
        });
        if (getItemViewType(position) == viewTypeFirst) {
            // The receipt state is looked up in Constants2.courseOrder, and its index picks the
            // icon at the same index in Constants2.courseIds. A state not found there falls back
            // to index 0.
            int index = viewHolder.indexOfValue(message.getReceiptState());
            viewHolder.avatar.setImageResource(Constants2.courseIds[index]);
            // A read state of 0 marks the notice unread. Both branches set the icon visibility and
            // the text colour, because a recycled holder keeps whatever the previous row set.
            if (message.getReadState() == 0) {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
                viewHolder.content.setTextColor(Color.RED);
            } else {
                viewHolder.unreadIcon.setVisibility(View.GONE);
                viewHolder.content.setTextColor(context.getResources().getColor(AppResources.ColorRes2.notice_content_color));
            }
            String authorName = message.getAuthorName();
            viewHolder.content.setText(message.getContent());
            viewHolder.receiveTime.setText(DateUtil2.formatTodayTime(message.getSendDate()));
            viewHolder.title.setText(AppUtils.nullToEmpty(authorName));
            // Each branch shows one section of the shared layout and hides the other.
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
            viewHolder.moreLayout.setVisibility(View.GONE);
        } else {
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.moreLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every viewType; the type only decides visibility during
        // binding.
        View view = inflater.inflate(AppResources.LayoutRes.receive_homework_listview_item, parent, false);
        HomeworkViewHolder holder = new HomeworkViewHolder(view);
        return holder;
    }

    static class HomeworkViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView unreadIcon;
        public TextView senderName;
        public TextView content;
        public TextView receiveTime;
        public View contentLayout;
        public TextView title;
        public View itemLayout;
        public TextView moreLayout;

        public HomeworkViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(AppResources.IdRes2.avatar_iv);
            unreadIcon = (ImageView) itemView.findViewById(AppResources.IdRes2.unread_iv);
            senderName = (TextView) itemView.findViewById(AppResources.IdRes2.sender_name_tv);
            content = (TextView) itemView.findViewById(AppResources.IdRes2.content_tv);
            receiveTime = (TextView) itemView.findViewById(AppResources.IdRes2.receive_time_tv);
            title = (TextView) itemView.findViewById(AppResources.IdRes2.title_tv);
            contentLayout = itemView.findViewById(AppResources.IdRes2.ll_content);
            itemLayout = itemView.findViewById(AppResources.IdRes2.homework_item_layout);
            // The cast requires the view with id more_layout to be a TextView.
            moreLayout = (TextView) itemView.findViewById(AppResources.IdRes2.more_layout);
        }

        /**
         * Returns the position of value in Constants2.courseOrder, or 0 if it is not there.
         */
        private int indexOfValue(int value){
            // index grows after each miss, so a match on the third entry returns 2, and a value
            // listed twice returns its first position.
            int index = 0;
            int[] courseOrder = Constants2.courseOrder;
            for (int i : courseOrder) {
                if (i == value) {
                    return index;
                }
                index++;
            }
            return 0;
        }

    }
}
