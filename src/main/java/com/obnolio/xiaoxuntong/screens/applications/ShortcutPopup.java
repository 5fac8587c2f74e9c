/*
 * Keeps one shared popup of five labelled shortcut tiles, shown below an anchor view. show builds
 * the PopupWindow and its three-column grid for the current activity, or returns early if one
 * already exists for it; showAt then displays it, so callers must call them in that order. The
 * popupWindow field is shared by the exit zone and every tile click, and each of them dismisses it
 * when it is showing. Tile clicks check user rights, store a notice type in PreferenceUtil and
 * open a numbered screen through Engine.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPopup {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static ShortcutPopup instance;
    private PopupWindow popupWindow;
    /**
     * The activity the popup was built for; show compares it by identity with the engine's current
     * activity to decide whether to rebuild.
     */
    private Context popupContext;

    private ShortcutPopup() {

    }

    public static ShortcutPopup getInstance() {
        if (instance == null) {
            instance = new ShortcutPopup();
        }
        return instance;
    }

    public void showAt(View view) {
        // Does nothing if show has not built the popup yet, if the anchor is null, or if the popup
        // is already showing.
        if (view != null && popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * The popup is built once per activity and reused while that activity stays current. It is
     * rebuilt when the current activity changes.
     */
    public void show() {
        if (popupWindow != null && popupContext == Engine.getInstance().getActivity()) {
            return;
        }
        popupContext = Engine.getInstance().getActivity();
        popupWindow = new PopupWindow(Engine.getInstance().getActivity());
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(Engine.getInstance().getActivity(), AppResources.LayoutRes2.shortcuts_popupwindow_layout, null);
        popupWindow.setContentView(view);
        // A background drawable, combined with the outside-touchable and focusable flags below,
        // lets outside touches and the back key dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        view.findViewById(AppResources.IdRes2.exit_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();  //点击空白处时，隐藏掉pop窗口
                }
            }
        });

        // The types 1 to 5 are what the tile click switch dispatches on; icons and titles are only
        // for display.
        List<ShortcutItem> shortcutItemList = new ArrayList<>();
        shortcutItemList.add(new ShortcutItem(1, AppResources.DrawableRes2.shortcut_notify_icon, "通知"));
        shortcutItemList.add(new ShortcutItem(2, AppResources.DrawableRes2.shortcut_homework_icon, "作业"));
        shortcutItemList.add(new ShortcutItem(3, AppResources.DrawableRes2.shortcut_sign_in_icon, "打卡"));
        shortcutItemList.add(new ShortcutItem(4, AppResources.DrawableRes2.shortcut_comment_icon, "评语"));
        shortcutItemList.add(new ShortcutItem(5, AppResources.DrawableRes2.shortcut_chat_icon, "私聊"));

        RecyclerView shortcutList = view.findViewById(AppResources.IdRes2.func_list);
        // Three columns, so the five tiles lay out as a row of three and a row of two.
        shortcutList.setLayoutManager(new GridLayoutManager(Engine.getInstance().getActivity(), 3));
        ShortcutAdapter mAdapter = new ShortcutAdapter(Engine.getInstance().getActivity());
        shortcutList.setAdapter(mAdapter);
        mAdapter.setItems(shortcutItemList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the current notice, evaluation reply and evaluation message selections and resets the
     * stored pre-notice client id to 0. Tiles 1 and 2 call it before opening their screens; tile 4
     * does not.
     */
    private void clearCaches() {
        NoticeStore2.getInstance().setCurrentNotice(null);
        EvaluationReplyDao.getInstance().setCurrentReply((NoticeMessage) null);
        EvaluationMsgDao.getInstance().setCurrentNotice((NoticeMessage) null);
        PreferenceUtil.getInstance(Engine.getInstance().getActivity()).setPreNoticeClientId(0);
    }

    /**
     * One tile: type selects the click action, iconRes is the drawable Glide loads, and title is
     * the label.
     */
    private class ShortcutItem {
        private int type;
        private int iconRes;
        private String title;

        protected ShortcutItem(int type, int iconRes, String title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    public class ShortcutAdapter extends BaseRecyclerAdapter<ShortcutItem> {

        /**
         * Width per tile: the screen width less 20 dp, split three ways. For example, a 1080 px
         * screen where 20 dp is 60 px gives (1080 - 60) / 3 = 340 px.
         */
        private final int itemWidth = (AppUtils.getScreenWidth(MSApplication.getInstance()) - AppUtils.dipToPx(MSApplication.getInstance(), 20)) / 3;

        public ShortcutAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching it, so the holder owns the item view
            // and bindData can set its width.
            return new RecyclerViewHolder(LayoutInflater.from(Engine.getInstance().getActivity()).inflate(AppResources.LayoutRes2.shortcuts_popupwindow_item_layout, parent, false));
        }

        @Override
        protected void bindData(RecyclerViewHolder holder, int position, final ShortcutItem item) {
            // Overrides the layout's width so that three tiles fill a row.
            holder.itemView.getLayoutParams().width = itemWidth;
            ImageView imageView = (ImageView) holder.findView(AppResources.IdRes2.icon);
            TextView nameView = (TextView) holder.findView(AppResources.IdRes2.name);

            // The placeholder shows while Glide loads the icon resource.
            RequestOptions options = new RequestOptions();
            options.placeholder(AppResources.DrawableRes2.icon_class_report_album_default);
            Glide.with(Engine.getInstance().getActivity())
                    .load(item.iconRes)
                    .apply(options)
                    .into(imageView);

            nameView.setText(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each branch that returns early skips the dismiss at the end, so the popup
                    // stays open behind the toast; every other path closes it.
                    switch (item.type) {
                        case 1:
                            // Users for whom checkOperateLimit returns true get a toast and go no
                            // further.
                            if (UserInfoManager.getInstance().checkOperateLimit()) {
                                Engine.getInstance().getCurrentScreen().showShortToast("注册用户，不能发通知");
                                return;
                            }
                            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getXxtId())) {
                                Engine.getInstance().getCurrentScreen().showShortToast("校讯通Id为空，请确认");
                                return;
                            } else {
                                // The notice type is stored for every user with an xxt id, but
                                // only teachers are taken to screen 119; for others the tile just
                                // closes the popup.
                                PreferenceUtil.getInstance().setPreNoticeType(1);
                                if(Engine.getInstance().isTeacher()){
                                    clearCaches();
                                    Engine.getInstance().showScreenWithHistory(119);
                                }
                            }
                            break;
                        case 2:
                            PreferenceUtil.getInstance().setPreNoticeType(2);
                            if(Engine.getInstance().isTeacher()){
                                clearCaches();
                                Engine.getInstance().showScreenWithHistory(138);
                            }
                            break;
                        case 3:
                            // Tiles 3 and 5 open their screens with no role or id check.
                            Engine.getInstance().showScreenWithHistory(10007);
                            break;
                        case 4:
                            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().getXxtId())) {
                                Engine.getInstance().getCurrentScreen().showShortToast("校讯通Id为空，请确认");
                                return;
                            } else {
                                PreferenceUtil.getInstance().setPreNoticeType(4);
                                // Teachers, and non-teachers whose userType is 1, open screen 127;
                                // anyone else only has the type stored.
                                if(Engine.getInstance().isTeacher()){
                                    Engine.getInstance().showScreenWithHistory(127);
                                }else{
                                    if (UserInfoManager.getInstance().getUserInfo().userType == 1){
                                        Engine.getInstance().showScreenWithHistory(127);
                                    }
                                }
                            }
                            break;
                        case 5:
                            Engine.getInstance().showScreenWithHistory(9);
                            break;
                    }

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }
}
