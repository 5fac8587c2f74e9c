/*
 * Lists a notice's recipients with a read or delivered status per row, while BaseRecyclerAdapter
 * handles the data. bindData fills in a missing username from the contact manager, and the
 * class-name view shows only on the first row.
 */
package com.obnolio.xiaoxuntong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.AckNoticeStaticsList;
import com.obnolio.xiaoxuntong.contact.ContactManager2;

/**
 * 通知单阅读发送状态Adapter
 */
public class ReceiptStateAdapter extends BaseRecyclerAdapter<AckNoticeStaticsList.NoticeStaticsInfo> {


    public ReceiptStateAdapter(Context context) {
        super(context);
    }


    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView attaches the row
        // itself and the root's layout params apply.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_message_receipt_state, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, AckNoticeStaticsList.NoticeStaticsInfo data) {

        if (TextUtils.isEmpty(data.username)) {
            // A missing name is looked up by recid and written back into the data object, so later
            // binds of the same item skip the lookup.
            data.username = ContactManager2.getInstance().getFriendName(data.recid);
        }

        holder.setText(AppResources.IdRes2.tv_parent_name, data.username);

        // Status 1 shows as read; every other value, 0 included, shows as delivered, with a
        // leading space in that text.
        String status = data.status == 1 ? "已读" : " 已送达";

        holder.setText(AppResources.IdRes2.tv_status, status);

        // The class name is hidden on every row after the first. Row 0 shows it.
        if (position > 0) {
            holder.setVisible(AppResources.IdRes2.tv_class_name, false);
        } else {
            holder.setVisible(AppResources.IdRes2.tv_class_name, true);
        }
    }
}
