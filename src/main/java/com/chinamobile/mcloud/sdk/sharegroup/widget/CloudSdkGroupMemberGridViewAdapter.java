/*
 * RecyclerView adapter for the member grid. Position 0 is always an invite tile, and the positions
 * after it show group members in list order, with at most five tiles in total. The tile width is
 * computed once from the screen width in the constructor and applied to each tile's image, so five
 * tiles plus their gaps fill a row. Binding masks nicknames that look like phone numbers, loads
 * the avatar through the Glide helper with a default icon, and shows a crown for admins. A click
 * on the invite tile is forwarded to the registered listener.
 */
package com.chinamobile.mcloud.sdk.sharegroup.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.McsGroupMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkGlideUtils;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.sharegroup.R;

public class CloudSdkGroupMemberGridViewAdapter extends RecyclerBaseAdapter<McsGroupMember, CloudSdkGroupMemberGridViewAdapter.GroupMemberGridViewViewHolder> {
    private Context context;
    private OnGroupMemberGridViewItemClickListener onGroupMemberGridViewClickListener;
    /**
     * Number of tiles before the first member; a member's list index is its position minus this.
     */
    private static final int HEADER_COUNT = 1;
    private static final int RECYCLER_VIEW_ITEM_MARGIN = 29;
    /**
     * Hard cap on tiles, invite tile included, so no more than four members are ever shown.
     */
    private static final int MAX_DISPLAY_ITEM_COUNT = 5;
    private static final int TYPE_INVITE_MORE_ITEM = 1000;
    private static final int TYPE_MEMBER_ITEM = 1001;
    private static final int RECYCLER_VIEW_PADDING_LEFT = 14;
    private static final int RECYCLER_VIEW_PADDING_RIGHT = 14;
    private int itemAvatarWidth;
    private static final int SPAN_ITEM_COUNT = 5;
    private int maxMemberCountForGroup;
    /**
     * isAdmin value that marks a member as leader and makes the crown visible.
     */
    private static final int LABEL_LEADER = 1;

    public CloudSdkGroupMemberGridViewAdapter(Context context) {
        this.context = context;

        // Subtracts both paddings and the four gaps between five columns (14 + 14 + 29 * 4 = 144
        // dp) from the screen width, then divides by five. For example, on a 1080 px screen where
        // dip2px turns 144 dp into 432 px, each tile is (1080 - 432) / 5 = 129 px after integer
        // division.
        itemAvatarWidth = (SystemUtil.getScreenWith(context) - SystemUtil.dip2px(context,
                RECYCLER_VIEW_PADDING_LEFT + RECYCLER_VIEW_PADDING_RIGHT + RECYCLER_VIEW_ITEM_MARGIN * (SPAN_ITEM_COUNT - 1))
        ) / SPAN_ITEM_COUNT;
    }

    private GroupMemberViewHolder createGroupMemberViewHolder(@NonNull ViewGroup parent) {
        View groupMemberView = LayoutInflater.from(context).inflate(R.layout.item_share_group_setting_member_item,
                parent, false);
        return new GroupMemberViewHolder(groupMemberView, itemAvatarWidth);
    }

    private InviteMoreViewHolder createInviteMoreViewHolder(@NonNull ViewGroup parent) {
        View inviteMoreView = LayoutInflater.from(context).inflate(R.layout.item_share_group_setting_member_invite_more,
                parent, false);
        return new InviteMoreViewHolder(inviteMoreView, itemAvatarWidth);
    }

    /**
     * Only the first position counts as the header.
     */
    private boolean isHeader(int position) {

        return position == 0;
    }


    @Override
    public int getItemCount() {

        // Null data still yields the invite tile. For example, 10 members give 11, which is cut to
        // 5, so the invite tile and the first four members are drawn.
        int count;
        if (getData() != null) {
            count = getData().size() + HEADER_COUNT;
        } else {
            count = HEADER_COUNT;
        }

        return Math.min(MAX_DISPLAY_ITEM_COUNT, count);
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? TYPE_INVITE_MORE_ITEM : TYPE_MEMBER_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupMemberGridViewViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The instanceof check keeps a holder of the other kind from being cast wrongly.
        if (!isHeader(position) && holder instanceof GroupMemberViewHolder) {
            GroupMemberViewHolder groupMemberViewHolder = (GroupMemberViewHolder) holder;
            // Shifts past the invite tile, so position 1 binds list item 0.
            McsGroupMember groupMember = getItem(position - HEADER_COUNT);

            String nickName = groupMember.nickName;
            // Nicknames that CloudSdkStringUtil recognises as phone numbers are masked with "*";
            // other names are shown unchanged.
            groupMemberViewHolder.tvName.setText(CloudSdkStringUtil.isPhoneNumber(nickName) ? CloudSdkStringUtil.fuzzySensitiveText(nickName, "*") : nickName);
            // A member without headPortrait is passed as an empty URL, together with the default
            // user icon.
            CloudSdkGlideUtils.loadCropImages(context, groupMember.headPortrait != null ? groupMember.headPortrait.portraitUrl : "", groupMemberViewHolder.ivAvatar, R.mipmap.icon_share_group_mycentre_user);
            groupMemberViewHolder.ivCrown.setVisibility(LABEL_LEADER == groupMember.isAdmin ? View.VISIBLE : View.GONE);

        } else if (holder instanceof InviteMoreViewHolder) {
            final InviteMoreViewHolder inviteMoreViewHolder = (InviteMoreViewHolder) holder;
            // Enabled state and the click listener are applied again on every bind, so a recycled
            // holder always ends up enabled and forwarding to the current listener.
            inviteMoreViewHolder.llInviteMore.setEnabled(true);
            inviteMoreViewHolder.ivInviteMore.setEnabled(true);
            inviteMoreViewHolder.tvInviteMore.setEnabled(true);

            inviteMoreViewHolder.llInviteMore.setOnClickListener(view -> {
                if (onGroupMemberGridViewClickListener != null) {
                    onGroupMemberGridViewClickListener.onInviteMoreItemClick();
                }
            });
        }
    }

    @Override
    @NonNull
    public GroupMemberGridViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_MEMBER_ITEM yields the invite tile holder.
        return viewType != TYPE_MEMBER_ITEM ? createInviteMoreViewHolder(parent) : createGroupMemberViewHolder(parent);
    }

    public interface OnGroupMemberGridViewItemClickListener {
        void onInviteMoreItemClick();
    }

    public interface OnInviteMoreItemClickListener {
        void onInviteMoreItemClick();
    }

    /**
     * Common base, so the adapter's generic holder type covers both kinds of tile.
     */
    class GroupMemberGridViewViewHolder extends RecyclerView.ViewHolder {
        GroupMemberGridViewViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class GroupMemberViewHolder extends GroupMemberGridViewViewHolder {
        private ImageView ivAvatar;
        private TextView tvName;
        private ImageView ivCrown;

        /**
         * Forces the avatar into a square of the computed width before the first layout.
         */
        GroupMemberViewHolder(View itemView, int itemAvatarWidth) {
            super(itemView);
            this.ivAvatar = itemView.findViewById(R.id.iv_group_share_setting_group_member_grid_view_member_avtar);
            ViewGroup.LayoutParams layoutParams = this.ivAvatar.getLayoutParams();
            layoutParams.width = itemAvatarWidth;
            layoutParams.height = itemAvatarWidth;
            this.tvName = itemView.findViewById(R.id.tv_group_share_setting_group_member_grid_view_member_name);
            this.ivCrown = itemView.findViewById(R.id.iv_group_share_setting_group_member_grid_view_member_name_crown);
        }
    }

    class InviteMoreViewHolder extends GroupMemberGridViewViewHolder {
        private LinearLayout llInviteMore;
        private TextView tvInviteMore;
        private ImageView ivInviteMore;

        /**
         * Sizes the invite icon to the same square as the member avatars, so the tiles line up.
         */
        InviteMoreViewHolder(View itemView, int itemAvatarWidth) {
            super(itemView);
            this.llInviteMore = itemView.findViewById(R.id.ll_group_member_setting_grid_view_invite_more);
            this.tvInviteMore = itemView.findViewById(R.id.tv_group_share_setting_group_member_grid_view_invite_more);
            this.ivInviteMore = itemView.findViewById(R.id.iv_group_share_setting_group_member_grid_view_invite_more);
            ViewGroup.LayoutParams layoutParams = this.ivInviteMore.getLayoutParams();
            layoutParams.width = itemAvatarWidth;
            layoutParams.height = itemAvatarWidth;
        }
    }

    public void setOnGroupMemberGridViewItemClickListener(OnGroupMemberGridViewItemClickListener onGroupMemberGridViewClickListener) {
        this.onGroupMemberGridViewClickListener = onGroupMemberGridViewClickListener;
    }

    /**
     * Stores the group's maximum member count exactly as given.
     */
    public void setMaxMemberCountForGroup(int maxMemberCountForGroup) {
        this.maxMemberCountForGroup = maxMemberCountForGroup;
    }
}
