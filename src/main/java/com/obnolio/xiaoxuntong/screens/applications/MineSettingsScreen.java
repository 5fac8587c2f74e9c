/*
 * Builds the user's personal tab. It picks one of two data-bound layouts depending on whether the
 * engine reports a teacher, and every later view access casts the shared binding field to the
 * matching class. onCreateView inflates the layout, then runs view setup, click wiring and data
 * fill in that order. The data step shows the user's name, school, avatar and topic count, or a
 * login prompt for guests. The topic badge is filled at once from a local ForumDao count when
 * offline; otherwise a request is sent and the badge is updated later in handleMessage. Clicks
 * open other screens by numeric id, open web screens configured through ResourceUrlBuilder, or
 * show a bottom share popup.
 */
package com.obnolio.xiaoxuntong.screens.applications;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.HomePageTopicCountProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.MenuLayoutBinding;
import com.obnolio.xiaoxuntong.databinding.MineFragmentBinding;
import com.obnolio.xiaoxuntong.forum.ForumAuthor;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.ForumPageState;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.BottomTabScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.share.WxShareHelper;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.ImageText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements ClickHandler so the generated bindings can call onClick directly from the layout,
 * without per-view listeners set here.
 */
public class MineSettingsScreen extends BaseScreenFragment implements ClickHandler {
    /**
     * Replaced by each showSharePopup call; the popup's listeners dismiss whichever popup this
     * field holds at the moment they are clicked.
     */
    private PopupWindow sharePopup = null;
    /**
     * Holds either a MineFragmentBinding or a MenuLayoutBinding. Every cast in this class must
     * match engine.isTeacher(), because that flag chose the layout in onCreateView.
     */
    ViewDataBinding binding;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        cancelFullScreen();
        // The layout chosen here fixes the binding type for all later casts. attachToParent is
        // false because the fragment framework attaches the returned root view itself.
        binding = DataBindingUtil.inflate(inflater, engine.isTeacher() ? AppResources.LayoutRes.new_ui_mine_settings_screen_teacher : AppResources.LayoutRes.new_ui_mine_settings_screen_parent, container, false);
        // Reads the context from container, so this path needs a non-null container.
        mContext = container.getContext();
        // View setup, click wiring and data fill run in this order after binding is set, since all
        // three read the binding. isExit is cleared each time the view is rebuilt.
        onInitView();
        onInitEvent();
        onInitData();
        isExit = false;
        return binding.getRoot();
    }

    @Override
    protected void onInitData() {
        // Both branches have the same shape with different view names. Non-guests get name, school
        // and account row, and start the avatar load and topic count. Guests get the login prompt,
        // and the school views are removed from the layout.
        if (engine.isTeacher()) {
            MineFragmentBinding mineBinding = (MineFragmentBinding) binding;
            if (!engine.isGuest()) {
                mineBinding.titleTv.setText(UserInfoManager.getInstance().getUserInfo().getUserName());
                mineBinding.blankDot.setVisibility(View.VISIBLE);
                mineBinding.schoolNameLabel.setVisibility(View.VISIBLE);
                mineBinding.schoolNameLabel.setText(UserInfoManager.getInstance().getUserInfo().getSchoolName());
                mineBinding.schoolNameIcon.setVisibility(View.VISIBLE);
                mineBinding.accountLayout.setVisibility(View.VISIBLE);
                // Only non-guests reach the avatar and count loads, which read the avatar URL and
                // user id from UserInfoManager.
                loadAvatar();
                refreshTopicCount();
            } else {
                mineBinding.titleTv.setText("点击登录 注册");
                mineBinding.blankDot.setVisibility(View.GONE);
                mineBinding.schoolNameLabel.setVisibility(View.GONE);
                mineBinding.schoolNameIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the account row's space, so the surrounding
                // layout does not shift for guests.
                mineBinding.accountLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            MenuLayoutBinding menuBinding = (MenuLayoutBinding) binding;
            if (!engine.isGuest()) {
                menuBinding.zhaotongTip.setText(UserInfoManager.getInstance().getUserInfo().getUserName());
                menuBinding.divider.setVisibility(View.VISIBLE);
                menuBinding.zhaotongLayoutTitle.setVisibility(View.VISIBLE);
                menuBinding.zhaotongLayoutTitle.setText(UserInfoManager.getInstance().getUserInfo().getSchoolName());
                menuBinding.zhaotongLayoutIcon.setVisibility(View.VISIBLE);
                menuBinding.checkLayout.setVisibility(View.VISIBLE);
                loadAvatar();
                refreshTopicCount();
            } else {
                menuBinding.zhaotongTip.setText("点击登录 注册");
                menuBinding.divider.setVisibility(View.GONE);
                menuBinding.zhaotongLayoutTitle.setVisibility(View.GONE);
                menuBinding.zhaotongLayoutIcon.setVisibility(View.GONE);
                menuBinding.checkLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onInitEvent() {
        // The two binding classes expose the handler setter under different names, setClickHandler
        // and setHandler, so each needs its own cast.
        if (engine.isTeacher()) {
            MineFragmentBinding mineBinding = (MineFragmentBinding) binding;
            mineBinding.setClickHandler(this);
        } else {
            MenuLayoutBinding menuBinding = (MenuLayoutBinding) binding;
            menuBinding.setHandler(this);
        }
    }

    @Override
    protected void onInitView() {
        // Tip visibility follows BottomTabScreen.campActive; refresh applies the same rule again
        // when the tab is shown later.
        if (engine.isTeacher()) {
            ((MineFragmentBinding) binding).settingPageTip.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
        }
    }

    private void loadAvatar() {
        // splitAndPick(true, ...) takes one part of the stored avatar string; the load calls below
        // apply it once more to that result.
        String avatarUrl = AppUtils.splitAndPick(true, UserInfoManager.getInstance().getUserInfo().getAvatarUrl());
            // Rounds corners with a 10-pixel radius, shows the default avatar until the image
            // arrives, and requests the bitmap at 300x300.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                    .placeholder(AppResources.DrawableRes2.avatar_default_mid)
                    .override(300, 300);
            if (engine.isTeacher()) {
                    // Glide is bound to the activity, and only the target ImageView differs
                    // between the two layouts.
                    Glide.with(engine.getActivity())
                            .asBitmap()
                            .load(AppUtils.splitAndPick(true, avatarUrl))
                            .apply(options)
                            .into(((MineFragmentBinding) binding).shareLayoutIcon);
            } else {
                    Glide.with(engine.getActivity())
                            .asBitmap()
                            .load(AppUtils.splitAndPick(true, avatarUrl))
                            .apply(options)
                            .into(((MenuLayoutBinding)binding).epidemicLayoutIcon);
            }
    }

    /**
     * The offline path writes the badge right away. The online path only sends a request, and the
     * badge changes when the reply reaches handleMessage.
     */
    private void refreshTopicCount() {
        long authorId = UserInfoManager.getInstance().getUserInfo().getUserId();
        if (checkNetConnected()) {
            requestTopicCount();
        } else {
            // A count of 3 shows the badge with the text "3"; a count of 0 hides it.
            int count = ForumDao.getInstance().countTopicsByAuthor(authorId);
            if (engine.isTeacher()) {
                MineFragmentBinding mineBinding = (MineFragmentBinding)binding;
                // Returns without change if the inflated layout has no badge view.
                if (mineBinding.shareIcon == null) return;
                mineBinding.shareIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                mineBinding.shareIcon.setText(count + "");
            } else {
                MenuLayoutBinding menuBinding = (MenuLayoutBinding)binding;
                if (menuBinding.epidemicLayoutTv == null) return;
                menuBinding.epidemicLayoutTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                menuBinding.epidemicLayoutTv.setText(count + "");
            }

        }
    }

    private void requestTopicCount() {
        long authorId = UserInfoManager.getInstance().getUserInfo().getUserId();
        HomePageTopicCountProtocol protocol = new HomePageTopicCountProtocol();
        // The request carries only this command number and the user id. If clientPack returns
        // null, nothing is sent and the badge keeps its previous state.
        protocol.command = 4697;
        protocol.userId = authorId;
        byte[] packData = protocol.clientPack();
        if (packData != null) {
            engine.sendMessage(new ServiceRequest(1, 0L, packData));
        }
    }

    @Override
    public void onClick(View v) {
        // Share is checked before the guest test, so guests can open the share popup too.
        if (v.getId() == AppResources.IdRes2.share_layout) {
            showSharePopup();
            engine.trackEvent("/mine/share", "分享");
            return ;
        }

        // For guests, every other click goes to screen 1 instead of its target.
        if (engine.isGuest()) {
            engine.showScreen(1, true);
            return;
        }

        // The avatar tap opens a different screen for each role.
        if (v.getId() == AppResources.IdRes2.setting_user_avatar) {
            if(engine.isTeacher()){
                engine.showScreenWithHistory(14);
            } else {
                engine.showScreenWithHistory(28);
            }
            return;
        }

        if (v.getId() == AppResources.IdRes2.contact_layout) {
            engine.showScreenWithHistory(3);
            return;
        }
        if (v.getId() == AppResources.IdRes2.my_space_layout) {
            // Opening the personal space needs mounted external storage and enough free space;
            // either failure shows its own toast and stops.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_cannot_use_2), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppUtils.hasEnoughStorage()) {
                Toast.makeText(engine.getActivity(), getString(AppResources.StringRes2.tip_sdcard_nomore_space_personal), Toast.LENGTH_SHORT).show();
                return;
            }
            ForumPageState state = ForumPageState.getInstance();
            // Appends an author entry for the current user, with flag 1, to the shared
            // ForumPageState list before opening screen 71.
            state.getItems().add(new ForumAuthor(UserInfoManager.getInstance().getUserInfo().getUserId(), UserInfoManager.getInstance().getUserInfo().getUserName(), UserInfoManager.getInstance().getUserInfo().getAvatarUrl(), 1));
            engine.showScreenWithHistory(71);
            return;
        } else  if (v.getId() == AppResources.IdRes2.my_app_layout) {
            // Each web entry follows one pattern. It puts a URL into the builder's sid field, sets
            // the loaded flag, and calls setScreenParams before showScreenWithHistory(98) so the
            // parameters are in place when that screen opens.
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            // Adds the session id with whitespace removed: base URL, then "/sid/", then for
            // example "ab12".
            builder.sid = ServerConfig.myAppListUrl.concat("/sid/").concat(StringUtils.removeWhitespace(PreferenceUtil.getInstance().getSid()));
            builder.loaded = false;
            // Only this entry sets showTitle; the others leave the builder's default.
            builder.showTitle = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        } else if (v.getId() == AppResources.IdRes2.app_recommend_layout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = ServerConfig.appInfoListUrl;
            builder.loaded = false;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        } else if (v.getId() == AppResources.IdRes2.hot_active_layout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = ServerConfig.activityNewsUrl;
            builder.loaded = false;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        } else if (v.getId() == AppResources.IdRes2.invite_layout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = ServerConfig.userClassListUrl ;
            // The invite and order-history entries set loaded to true; the other web entries set
            // it to false.
            builder.loaded = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            return;
        } else if (v.getId() == AppResources.IdRes2.feedback_layout) {
            engine.showScreenWithHistory(57);
            engine.trackEvent("/mine/feedback", "帮助与反馈");
            return;
        } else if (v.getId() == AppResources.IdRes2.img_setting_bg) {
            engine.showScreenWithHistory(86); // the settings (SettingFragment); 97 is the sending-type grid
            return;
        } else if(v.getId() == AppResources.IdRes2.txt_user_name) {
            if(engine.isGuest()){
                engine.showScreenWithHistory(1);
            }
            return ;
        } else if(v.getId() == AppResources.IdRes2.my_class_layout) {
            // Opens the class screen only when the contact manager holds at least one class;
            // otherwise shows a tip.
            if (ContactManager2.getInstance2().getClasses().size() > 0) {
                engine.showScreenWithHistory(160);
            } else {
                showShortToast(AppResources.StringRes2.no_class_tip);
            }
            return ;
        } else if(v.getId() == AppResources.IdRes2.my_account_manager_layout) {
            // Dials only when the stored account-manager number has exactly 11 characters, and
            // otherwise shows an error toast. The event is tracked in both cases.
            if (PreferenceUtil.getInstance().getPreAccountManagerPhone().length() == 11) {
                AppUtils.dialPhone(engine.getActivity(), PreferenceUtil.getInstance().getPreAccountManagerPhone());
            } else {
                showShortToast(AppResources.StringRes2.account_manager_phone_error);
            }
            engine.trackEvent("/mine/accountmanager", "客户经理");
            return ;
        } else if(v.getId() == AppResources.IdRes2.my_classs_schedule_layout) {
            engine.showScreenWithHistory(177);
            return ;
        } else if(v.getId() == AppResources.IdRes2.my_order_history_layout) {
            ResourceUrlBuilder builder = new ResourceUrlBuilder();
            builder.sid = ServerConfig.scheduleMyOrderUrl;
            builder.loaded = true;
            engine.setScreenParams(builder);
            engine.showScreenWithHistory(98);
            engine.trackEvent("/mine/myorder", "我的业务");
            return ;
        } else if (v.getId() == AppResources.IdRes2.new_ui_teacher_shortcut) {
            // The shortcut popup exists only for the teacher layout. It is anchored at
            // settingPageTip, a view that only MineFragmentBinding has.
            if (engine.isTeacher()) {
                MineFragmentBinding binding_ = (MineFragmentBinding) binding;
                ShortcutPopup.getInstance().show();
                ShortcutPopup.getInstance().showAt(binding_.settingPageTip);
            }
        }
    }

    /**
     * Builds a new popup on every call, full width and anchored to the bottom of the activity's
     * decor view.
     */
    public void showSharePopup() {
        View shareView = LayoutInflater.from(engine.getActivity()).inflate(AppResources.LayoutRes.share_pop_window, null);

        ImageText sessionShareButton = (ImageText) shareView.findViewById(AppResources.IdRes2.wx_session_share_btn);
        ImageText timelineShareButton = (ImageText) shareView.findViewById(AppResources.IdRes2.wx_timeline_share_btn);
        Button cancelButton = (Button) shareView.findViewById(AppResources.IdRes2.cancel_btn);

        // Both share buttons dismiss the popup first and then share the app download URL with the
        // same title and description. The only difference is the boolean first argument: false
        // here, true for the timeline button.
        sessionShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消自己的分享窗口
                sharePopup.dismiss();
                // 发送微信分享
                WxShareHelper
                        .getInstance()
                        .shareWebpage(false, ServerConfig.appDownloadUrl, getString(AppResources.StringRes2.share_title), getString(AppResources.StringRes2.share_desc));
            }
        });

        timelineShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消自己的分享窗口
                sharePopup.dismiss();
                // 发送微信分享
                WxShareHelper
                        .getInstance()
                        .shareWebpage(true, ServerConfig.appDownloadUrl, getString(AppResources.StringRes2.share_title), getString(AppResources.StringRes2.share_desc));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });

        // A tap on the popup's root view, outside its buttons, also dismisses it.
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });


        sharePopup = new PopupWindow(engine.getActivity());
        // Focusable plus a background drawable lets outside taps and the back key close the popup.
        sharePopup.setFocusable(true);
        sharePopup.setBackgroundDrawable(new ColorDrawable());
        sharePopup.setContentView(shareView);
        sharePopup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        sharePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        sharePopup.showAtLocation(engine.getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * The in flag is not used; only the teacher tip visibility is reapplied.
     */
    @Override
    public void refresh(boolean in) {
        // As in ApplicationsScreen, binding is null until onCreateView when an answer refreshes the tab just tapped.
        if (engine.isTeacher() && binding != null)
            ((MineFragmentBinding) binding).settingPageTip.setVisibility(BottomTabScreen.campActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleMessage(Bundle data) {
        // The reply arrives as the "pack" entry of the bundle; other protocol types are ignored.
        AbstractProtocol protocol = (AbstractProtocol) data.get("pack");
        if (protocol instanceof HomePageTopicCountProtocol) {
            HomePageTopicCountProtocol cntProtocol = (HomePageTopicCountProtocol) protocol;
            int count;
            // A zero errorCode uses the server's count. Any other code falls back to the local
            // ForumDao count, the same source the offline path uses.
            if (cntProtocol.errorCode == 0) {
                count = cntProtocol.topicCount;
            } else {
                long authorId = UserInfoManager.getInstance().getUserInfo().getUserId();
                count = ForumDao.getInstance().countTopicsByAuthor(authorId);
            }
            // Applies the same badge rule as refreshTopicCount: shown with the number when the
            // count is positive, hidden at zero.
            if (engine.isTeacher()) {
                MineFragmentBinding mineBinding = (MineFragmentBinding)binding;
                if (mineBinding.shareIcon == null) return;
                mineBinding.shareIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                mineBinding.shareIcon.setText(count + "");
            } else {
                MenuLayoutBinding menuBinding = (MenuLayoutBinding)binding;
                if (menuBinding.epidemicLayoutTv == null) return;
                menuBinding.epidemicLayoutTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                menuBinding.epidemicLayoutTv.setText(count + "");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBack() {
        // Back presses go to the base class's exitBy2Click.
        exitBy2Click();
    }
}
