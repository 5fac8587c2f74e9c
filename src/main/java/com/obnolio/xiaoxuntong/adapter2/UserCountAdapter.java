/*
 * A RecyclerView adapter for a task's member list. Each row shows the member's avatar as a circle,
 * the name, and a note on how many check-ins were missed. A tap on the row passes the user to the
 * listener set through setClickListener, if there is one.
 */
package com.obnolio.xiaoxuntong.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.signin.AckSignInTeacherTaskCountInfo;
import com.obnolio.xiaoxuntong.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class UserCountAdapter extends BaseRecyclerAdapter<AckSignInTeacherTaskCountInfo.Data.User> {

    private UserClickListener clickListener;
    /**
     * Pixel size from a dimension resource, used so every avatar is decoded square at this size.
     */
    private final int avatarSize;

    public UserCountAdapter(Context context) {
        super(context);
        avatarSize = context.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_sign_in_teacher_task_count, parent, false);
        return new RecyclerViewHolder(root);
    }

    @Override
    protected void bindData(RecyclerViewHolder viewHolder, int position, final AckSignInTeacherTaskCountInfo.Data.User user) {
        CircleImageView avatarImg = (CircleImageView) viewHolder.getView(AppResources.IdRes2.user_info_avatar);
        TextView nameTv = (TextView) viewHolder.getView(AppResources.IdRes2.name_tv);
        TextView notSignCountTip = (TextView) viewHolder.getView(AppResources.IdRes2.not_sign_count_tip);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onUserClick(user);
                }
            }
        });

        // Crops the avatar to a circle at the fixed size and shows the default avatar icon while
        // it loads.
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .override(avatarSize, avatarSize)
                .placeholder(AppResources.DrawableRes2.icon_sign_in_avatar);

        Glide.with(context)
                .asBitmap()
                .load(user.icon)
                .apply(options)
                .into(avatarImg);

        nameTv.setText(user.name);
        // notcheckincount is a string. The note "N次未打卡" appears only when it parses to more than
        // zero, so "3" gives "3次未打卡". Null or "0" clears the text, which also resets recycled
        // rows. Non-numeric text throws NumberFormatException.
        notSignCountTip.setText(user.notcheckincount != null && Integer.parseInt(user.notcheckincount) > 0 ? (user.notcheckincount + "次未打卡") : "");
    }

    public void setClickListener(UserClickListener listener) {
        clickListener = listener;
    }

    public interface UserClickListener {

        void onUserClick(AckSignInTeacherTaskCountInfo.Data.User user);
    }
}
