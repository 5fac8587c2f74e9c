/*
 * Feeds a grid of family members whose first cell is always an invite entry, followed by at most
 * nine members from the base adapter's data, so adapter position p maps to data index p - 1. The
 * constructor sizes every avatar once from the screen width, and both holder types apply that
 * width when they are inflated. Binding picks a display name and masks it when it looks like a
 * phone number. It then shows either an avatar load or a fixed remove icon, depending on the
 * member's relation. Clicks go out through two listeners set by the host: one for the invite cell
 * and one for the remove entry.
 */
package com.chinamobile.mcloud.sdk.family.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudMember;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkStringUtil;
import com.chinamobile.mcloud.sdk.family.R;
import com.chinamobile.mcloud.sdk.family.activity.CloudSdkFamilySettingsActivity;

public class CloudSdkFamilyMemberSettingsAdapter extends RecyclerBaseAdapter<CloudMember, CloudSdkFamilyMemberSettingsAdapter.FamilyMemberSettingsViewHolder> {

    private static final int LABEL_LEADER = 1;
    /**
     * Distinct view types returned by getItemViewType; onCreateViewHolder maps TYPE_MEMBER_ITEM to
     * a member cell and every other value to the invite cell.
     */
    private static final int TYPE_INVITE_MORE_ITEM = 1000;
    private static final int TYPE_MEMBER_ITEM = 1001;
    /**
     * Number of cells placed before the data; binding subtracts it to reach the data index.
     */
    private static final int HEADER_COUNT = 1;
    private static final int SPAN_ITEM_COUNT = 5;
    private static final int RECYCLER_VIEW_PADDING_LEFT = 14;
    private static final int RECYCLER_VIEW_PADDING_RIGHT = 14;
    private static final int RECYCLER_VIEW_ITEM_MARGIN = 29;
    /**
     * Cap on total cells including the invite cell, so at most nine members are shown whatever the
     * data size.
     */
    private static final int MAX_DISPLAY_ITEM_COUNT = 10;
    private Context context;
    private CloudSdkFamilyMemberSettingsAdapter.OnFamilyMemberItemClickListener onFamilyMemberItemClickListener;
    private int maxMemberCountForGroup;
    /**
     * Square side in pixels for member avatars and the invite image, computed once in the
     * constructor and handed to each new holder.
     */
    private int itemAvatarWidth;
    private OnDeleteMemberClickListener mOnDeleteMemberClickListener;

    public CloudSdkFamilyMemberSettingsAdapter(Context context) {
        this.context = context;
        // Reserves the list's side padding plus four gaps between five columns: 14 + 14 + 4 * 29 =
        // 144 dp, converted to pixels.
        int marginSum = SystemUtil.dip2px(context, RECYCLER_VIEW_PADDING_LEFT + RECYCLER_VIEW_PADDING_RIGHT + 4 * RECYCLER_VIEW_ITEM_MARGIN);
        // Splits the rest across five columns with integer division; for example, a 1080 px screen
        // where 144 dp converts to 432 px gives (1080 - 432) / 5 = 129 px per avatar, and a screen
        // narrower than the reserved space gives a non-positive width.
        int dxSum = (SystemUtil.getScreenWith(context) - marginSum) / SPAN_ITEM_COUNT;
        this.itemAvatarWidth = dxSum;
    }


    /**
     * Adds the invite cell to the member count and clamps the result to MAX_DISPLAY_ITEM_COUNT: 3
     * members give 4 cells, 20 members give 10, and with no data list only the invite cell is
     * shown.
     */
    @Override
    public int getItemCount() {
        if (getData() != null) {
            return Math.min(MAX_DISPLAY_ITEM_COUNT, getData().size() + HEADER_COUNT);
        } else {
            return HEADER_COUNT;
        }
    }

    /**
     * Position 0 reports the invite type and every later position the member type, which
     * onCreateViewHolder uses to pick the layout.
     */
    @Override
    public int getItemViewType(int position) {
        final boolean isHeader = isHeader(position);
        return isHeader ? TYPE_INVITE_MORE_ITEM : TYPE_MEMBER_ITEM;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CloudSdkFamilyMemberSettingsAdapter.FamilyMemberSettingsViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The instanceof check guards the cast; member holders are created only for positions
        // above 0, so they never reach the invite branch.
        if (!isHeader(position) && holder instanceof FamilyMemberViewHolder) {
            final FamilyMemberViewHolder familyMemberViewHolder = (FamilyMemberViewHolder) holder;
            // Shifts past the invite cell: position 1 reads data index 0.
            final CloudMember cloudMember = getItem(position - HEADER_COUNT);
            String countName;
            // The name falls back from the cloud nickname to the account nickname, then to an
            // empty string when both are null or empty.
            if(!TextUtils.isEmpty(cloudMember.cloudNickName)){
                countName = cloudMember.cloudNickName;
            }else {
                if(!TextUtils.isEmpty(cloudMember.nickname)){
                    countName = cloudMember.nickname;
                }else {
                    countName = "";
                }
            }
            // Names that CloudSdkStringUtil treats as phone numbers are partly replaced with '*'
            // before display; other names are shown unchanged.
            String needName = CloudSdkStringUtil.isPhoneNumber(countName) ? CloudSdkStringUtil.fuzzySensitiveText(countName,"*") : countName;
            familyMemberViewHolder.tvName.setText(needName);
            // relation -3 marks the "remove member" entry
            final boolean isRemoveMember = cloudMember.relation == CloudSdkFamilySettingsActivity.ACTION_DELETE_MEMBER;
            // The remove entry is drawn in the blue action colour and members in the dark text
            // colour.
            familyMemberViewHolder.tvName.setTextColor(Color.parseColor(isRemoveMember ? "#0060E6" : "#001026"));

            if (isRemoveMember) {
                // Clearing cancels any avatar request left from an earlier bind of this recycled
                // holder, so a late image cannot replace the remove icon.
                Glide.with(familyMemberViewHolder.itemView.getContext()).clear(familyMemberViewHolder.ivAvatar);
                familyMemberViewHolder.ivAvatar.setImageResource(R.mipmap.icon_share_group_setting_removefriend);
                // The listener gets the adapter position captured at bind time, which includes the
                // invite-cell offset, so the matching data index is position - 1.
                familyMemberViewHolder.itemView.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (mOnDeleteMemberClickListener != null) {
                            mOnDeleteMemberClickListener.onItemMemberClick(position, v);
                        }
                    }
                });
            } else {
                // The avatar is center-cropped and rounded with a 25 dp corner radius; the default
                // user icon is both the placeholder and the error image.
                Glide.with(familyMemberViewHolder.itemView.getContext()).load(cloudMember.userImageURL).transform(new CenterCrop(), new RoundedCorners(SystemUtil.dip2px(holder.itemView.getContext(), 25))).placeholder(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).error(com.chinamobile.mcloud.sdk.common.R.mipmap.icon_share_group_mycentre_user).into(familyMemberViewHolder.ivAvatar);
                // Drops the remove-entry click handler that a recycled holder may still carry, so
                // ordinary members do not respond to taps.
                familyMemberViewHolder.itemView.setOnClickListener(null);
            }
            // The crown marks the member whose relation is 0 and is hidden for every other
            // relation, including the remove entry.
            familyMemberViewHolder.ivCrown.setVisibility(cloudMember.relation == 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof FamilyMemberAddViewHolder) {
            final FamilyMemberAddViewHolder familyMemberAddViewHolder = (FamilyMemberAddViewHolder) holder;
            // The listener sits on the inner layout, not the whole item view; a tap does nothing
            // when no invite listener is registered.
            familyMemberAddViewHolder.ll.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (onFamilyMemberItemClickListener != null) {
                        onFamilyMemberItemClickListener.onInviteMoreItemClick();
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public CloudSdkFamilyMemberSettingsAdapter.FamilyMemberSettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown view types fall through to the invite layout, so a holder is always returned.
        switch (viewType) {
            case TYPE_MEMBER_ITEM:
                return createGroupMemberViewHolder(parent);
            case TYPE_INVITE_MORE_ITEM:
            default:
                return createInviteMoreViewHolder(parent);
        }
    }

    public void setMaxMemberCountForGroup(int maxMemberCountForGroup) {
        this.maxMemberCountForGroup = maxMemberCountForGroup;
    }

    /**
     * Both factories inflate with the adapter's context and pass the shared avatar width to the
     * new holder.
     */
    private FamilyMemberViewHolder createGroupMemberViewHolder(@NonNull ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false);
        return new FamilyMemberViewHolder(view, this.itemAvatarWidth);
    }

    private FamilyMemberAddViewHolder createInviteMoreViewHolder(@NonNull ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_family_member_add, parent, false);
        return new FamilyMemberAddViewHolder(view, this.itemAvatarWidth);
    }

    /**
     * Common base so the adapter's generic type can hold either the member holder or the invite
     * holder.
     */
    class FamilyMemberSettingsViewHolder extends RecyclerView.ViewHolder {
        FamilyMemberSettingsViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FamilyMemberViewHolder extends FamilyMemberSettingsViewHolder {
        private ImageView ivAvatar;    //头像
        private TextView tvName;//名称
        private ImageView ivCrown;

        /**
         * Turns the avatar into a square of the shared width by changing its existing layout
         * params.
         */
        FamilyMemberViewHolder(View itemView, int itemAvatarWidth) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            ViewGroup.LayoutParams layoutParams = ivAvatar.getLayoutParams();
            layoutParams.width = itemAvatarWidth;
            layoutParams.height = itemAvatarWidth;
            tvName = itemView.findViewById(R.id.tvName);
            ivCrown = itemView.findViewById(R.id.ivCrown);
        }
    }

    class FamilyMemberAddViewHolder extends FamilyMemberSettingsViewHolder {
        private LinearLayout ll;
        private ImageView iv;

        /**
         * Same square sizing, applied to the invite icon; clicks are wired later on the ll layout
         * in onBindViewHolder.
         */
        FamilyMemberAddViewHolder(View itemView, int itemAvatarWidth) {
            super(itemView);
            ll = itemView.findViewById(R.id.ll);
            iv = itemView.findViewById(R.id.iv);
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            layoutParams.width = itemAvatarWidth;
            layoutParams.height = itemAvatarWidth;
        }
    }

    public interface OnFamilyMemberItemClickListener {
        void onInviteMoreItemClick();
    }

    public interface OnInviteMoreItemClickListener {
        void onInviteMoreItemClick();
    }

    /**
     * Receives taps on the invite cell.
     */
    public void setOnFamilyMemberItemClickListener(CloudSdkFamilyMemberSettingsAdapter.OnFamilyMemberItemClickListener onFamilyMemberItemClickListener) {
        this.onFamilyMemberItemClickListener = onFamilyMemberItemClickListener;
    }

    /**
     * Receives taps on the remove entry, with the bind-time position and the tapped view.
     */
    public void setOnDeleteMemberClickListener(OnDeleteMemberClickListener onDeleteMemberClickListener) {
        this.mOnDeleteMemberClickListener = onDeleteMemberClickListener;
    }

    public interface OnDeleteMemberClickListener {
        void onItemMemberClick(int position, View view);
    }
}
