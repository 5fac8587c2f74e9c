/*
 * Lists the accounts tied to the current phone number and password, and switches to whichever one
 * the user picks. After a successful updateInfo.do request, the chosen account's session id, user
 * id, school, eccode and city code are stored. The engine is then asked, through a
 * NetStateListener, to act on the network connection. In onOpen, per-user data is cleared, the app
 * goes into guest mode and a new login starts with the stored credentials. connectionCheck then
 * polls once a second until guest mode ends, giving up after 30 tries. Separately, a one-thread
 * executor shows a warning if the service is still not connected 15 seconds after the switch.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.contact.XXTUserInfo;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.callback.LoginVerifyCodeCallback;
import com.obnolio.xiaoxuntong.login.LoginManager;
import com.obnolio.xiaoxuntong.login.LoginVerifyCodeInfo;
import com.obnolio.xiaoxuntong.net.NetStateListener;
import com.obnolio.xiaoxuntong.notice.NoticeContactDao;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述：切换账号界面
 */
public class SwitchAccountFragment extends BaseScreenFragment {
    public static final String CLASS_NAME = SwitchAccountFragment.class.getCanonicalName();

    /**
     * Created lazily on the first successful switch, and shut down and nulled in onClose or onDestroy.
     */
    private ScheduledExecutorService executor = null;
    private AccountAdapter accountAdapter;
    private RecyclerView accountListView;
    private View topSeparatorLine;
    private View bottomSeparatorLine;
    private Context context;
    /**
     * This Handler is created when the fragment is constructed. It is used to bring the executor's
     * warning back to its thread and to schedule each connectionCheck run.
     */
    private Handler handler = new Handler();
    /**
     * Counts the one-second checks made while waiting for login. It is reset to 0 when a new login
     * starts and again when login succeeds.
     */
    private int retryCount = 0;


    @Override
    protected void screenTrack() {
        super.screenTrack();
        engine.trackEvent("/mine/accountswitch", "切换账号");
    }

    @Override
    public void handleMessage(Bundle msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void refresh(boolean init) {
    }

    @Override
    public void handleCancelInProgress() {

    }

    @Override
    public void onBack() {
        engine.goBackDefault();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context is taken from container, so this view must be created with a non-null
        // parent.
        context = container.getContext();

        View rootView = inflater.inflate(R.layout.setting_switch_account, container, false);

        //初始化标题
        TopBar topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(R.string.switch_account);
        topBar.getRightBtn().setVisibility(View.GONE);

        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        topSeparatorLine = rootView.findViewById(R.id.top_separator_line);
        bottomSeparatorLine = rootView.findViewById(R.id.bottom_separator_line);

        accountListView = (RecyclerView) rootView.findViewById(R.id.account_list_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        accountListView.setLayoutManager(layoutManager);
        accountAdapter = new AccountAdapter();
        accountListView.setAdapter(accountAdapter);

        // The progress indicator stays up until fetchAccounts calls back, and the callback closes
        // it first whatever the outcome.
        showInProgress(R.string.data_loading, true, true);

        String userName = UserInfoManager.getInstance().getUserInfo().getPhoneNumber();
        String password = UserInfoManager.getInstance().getUserInfo().getPassword();

        // Fetches the account list with the phone number and password stored for the current user.
        LoginManager.getInstance().fetchAccounts(userName, password, new LoginVerifyCodeCallback() {
            @Override
            public void onVerifyCodeResult(int errorCode, int errorNo, final LoginVerifyCodeInfo response) {
                cancelInProgress();
                // Only errorCode 1 with a non-null response counts as success. A successful reply
                // with a null or empty list still shows the failure toast, and the list stays
                // hidden.
                if (errorCode == 1 && response != null) {
                    if (response.listXXTUsers == null || response.listXXTUsers.size() == 0) {
                        Toast.makeText(context, R.string.switch_account_top_prompt_failure, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // post queues the visibility and adapter changes on the list view's UI thread,
                    // whichever thread delivers the callback.
                    accountListView.post(new Runnable() {
                        @Override
                        public void run() {
                            topSeparatorLine.setVisibility(View.VISIBLE);
                            bottomSeparatorLine.setVisibility(View.VISIBLE);
                            accountListView.setVisibility(View.VISIBLE);

                            // The adapter takes the response's own list as its data and then
                            // redraws every row.
                            accountAdapter.accounts = response.listXXTUsers;
                            accountAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.switch_account_top_prompt_failure, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    protected void goBack() {
        onBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels the pending 15-second connection warning. Setting the field to null
        // means a later switch would create a new executor.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }


    /**
     * Holds the views of one account row: the label, the check mark and the row separator.
     */
    private class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView flagImage;
        private View separator;

        public AccountViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.setting_account_item_text);
            flagImage = (ImageView) itemView.findViewById(R.id.setting_account_item_flag);
            separator = itemView.findViewById(R.id.setting_account_separator);

        }
    }


    /**
     * Declared with the raw Adapter type. onCreateViewHolder and onBindViewHolder hand off to the
     * typed helper methods, and the bind path casts the holder back to AccountViewHolder.
     */
    private class AccountAdapter extends RecyclerView.Adapter {
        private List<XXTUserInfo> accounts;

        public AccountAdapter() {
        }

        public AccountViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.setting_switch_account_item, parent, false);
            return new AccountViewHolder(itemView);
        }

        public void bindItemViewHolder(final AccountViewHolder holder, int position) {
            // The separator is hidden only on the last row. With 3 accounts, for example,
            // positions 0 and 1 show it and position 2 hides it.
            int visible = position == accounts.size() - 1 ? View.GONE : View.VISIBLE;
            holder.separator.setVisibility(visible);

            final XXTUserInfo accountInfo = accounts.get(position);

            /**拼接 孩子 name 身份 学校信息**/
            StringBuffer sb = new StringBuffer();
            sb.append(accountInfo.name);
            sb.append("  ");
            String identity = "";
            // The identity word depends on the current app mode, not on the account in this row.
            // Only the teacher case reads the row's own isadmin value, where 1 means
            // administrator.
            if (engine.isTeacher()) {
                //老师
                identity = accountInfo.isadmin == 1 ? "管理员" : "老师";
            } else {
                //家长
                identity = engine.isStudentMode() ? "学生" : "家长";
            }
            sb.append(identity);
            sb.append("  ");
            sb.append(accountInfo.schoolname);
            sb.append("  ");
            String nameStr = sb.toString();
            holder.nameText.setText(nameStr);
            sb.setLength(0);

            //判断当前账号和自已的账号是否一录，相同表示当前选中
            String curAccountId = UserInfoManager.getInstance().getUserInfo().getXxtId();
            String accountId = accountInfo.xxt_userid;
            // The check mark shows when there is only one account, or when this row's user id
            // equals the current one. A null current id never matches, so in that case only a
            // single-account list is marked.
            if ((accounts.size() == 1) || (curAccountId != null && curAccountId.equals(accountId))) {
                holder.flagImage.setVisibility(View.VISIBLE);
            } else {
                holder.flagImage.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a checked row does nothing, so the current account, or the only
                    // account, cannot be switched to again.
                    if (holder.flagImage.getVisibility() == View.VISIBLE) {
                        return;
                    }

                    updateUserInfo(accountInfo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Before the fetch succeeds, accounts is null and the list shows no rows.
            return (accounts == null) ? 0 : accounts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((AccountViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }


    }


    /**
     * Switches to the chosen account. The school, eccode and city code are stored locally only
     * after the request returns a valid response.
     */
    private void updateUserInfo(XXTUserInfo userInfo) {
        //登录中...
        showInProgress(R.string.login_ing, true, true);

        // The request goes to the sid API base plus updateInfo.do. It carries the stored ticket as
        // the session id, together with the chosen account's phone number, school name, eccode,
        // name and user id.
        String updateUrl = ServerConfig.sidApiBase + "updateInfo.do";

        String sid = PreferenceUtil.getInstance().getTicket();
        TreeMap<String, String> parms = LoginManager.getInstance().buildUpdateInfoParams(sid, userInfo.mobile, userInfo.schoolname, userInfo.eccode, userInfo.name, userInfo.xxt_userid);
        HttpController.INSTANCE.doPost(updateUrl, parms, LoginVerifyCodeInfo.class, new HttpCallback() {
            @Override
            public void onException(Throwable e) {
                // On an exception only the progress indicator is closed, and no local account data
                // has been changed at that point.
                e.printStackTrace();
                //登录完成
                cancelInProgress();
            }

            @Override
            public void onSuccess(MSBaseResponse baseResponse, String msg) {
                // An empty or null response also just closes the progress indicator, leaving the
                // previous account's stored values as they were.
                if (!MSUtil.checkObjNotNull(baseResponse)) {
                    //登录完成
                    cancelInProgress();
                    return;
                }

                if (baseResponse instanceof LoginVerifyCodeInfo) {
                    LoginVerifyCodeInfo loginVerifyCodeInfo = (LoginVerifyCodeInfo) baseResponse;

                    //获取sid
                    String sid = loginVerifyCodeInfo.sid;
                    // The new session id is saved first. The new user id is then written to the
                    // in-memory user info, the engine and the database (along with the K12 flag),
                    // and after that the chosen school, eccode and city code are saved.
                    PreferenceUtil.getInstance().setSid(sid);
                    UserInfoManager.getInstance().getUserInfo().setXxtId(loginVerifyCodeInfo.xxt_userid);
                    engine.xxtUserId = loginVerifyCodeInfo.xxt_userid;
                    UserInfoManager.getInstance().getUserInfo().updateXxtIdAndIsK12(MicroSchoolDatabase.getDatabase(context), loginVerifyCodeInfo.xxt_userid, loginVerifyCodeInfo.isK12User);
                    //更新数据库信息
                    UserInfo2 mUserInfo = UserInfoManager.getInstance().getUserInfo();
                    mUserInfo.updateSchool(MicroSchoolDatabase.getDatabase(context), userInfo.schoolId, userInfo.schoolname);
                    PreferenceUtil.getInstance().setPreEccode(userInfo.eccode);
                    PreferenceUtil.getInstance().setPreCityCode(userInfo.cityId);

                    // The executor is created on the first successful switch and reused afterwards
                    // as long as it is not null.
                    if (executor == null) {
                        executor = Executors.newScheduledThreadPool(1);
                    }
                    // After 15000 ms, if the service is still not connected, a toast is posted
                    // through handler. The getActivity check skips the toast if the fragment is no
                    // longer attached by then.
                    executor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (!engine.isServiceConnected()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), getString(R.string.connect_server_failed), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }, 15000, TimeUnit.MILLISECONDS);

                    engine.sendMessage(new NetStateListener() {
                        @Override
                        public void onOpen() {
                            //设置网络状态为待登录
                            UserInfo2 mUserInfo = UserInfoManager.getInstance().getUserInfo();
                            // The need-login flag is saved, then notices, the service flag,
                            // kick-dialog flags, messages and contacts are reset in turn, so the
                            // account that was just chosen starts with no data from the previous
                            // one.
                            mUserInfo.setNeedLogin(1);

                            mUserInfo.save(MicroSchoolDatabase.getDatabase(context), false);

                            //清空公告数据
                            NoticeContactDao.getInstance(context).getSchools().clear();
                            engine.setServiceEnabled(false);

                            LoginManager.getInstance().clearKickDialogFlags();

                            //切换为游客模式
                            engine.setIsGuest(true);

                            MSApplication.getInstance().getMessageService().clearMessages();

                            //切换用户后，清空联系人相关数据
                            ContactManager2.getInstance2().clearAll();


                            String userName = UserInfoManager.getInstance().getUserInfo().getPhoneNumber();
                            String password = UserInfoManager.getInstance().getUserInfo().getPassword();
                            // Starts a fresh login with the same stored phone number and password.
                            // The first connectionCheck then runs one second later with the
                            // counter starting at 0.
                            LoginManager.getInstance().login(new String[]{userName, password});
                            retryCount = 0;
                            handler.postDelayed(connectionCheck, 1000);
                        }

                        @Override
                        public void onClose() {
                            // Uses shutdown and sets the field to null so a later switch creates a
                            // new executor, then shows the connection failure and closes the
                            // progress indicator.
                            if (executor != null) {
                                executor.shutdown();
                                executor = null;
                            }
                            Toast.makeText(getActivity(), getString(R.string.connect_server_failed), Toast.LENGTH_SHORT).show();

                            //登录完成
                            cancelInProgress();
                        }
                    });
                } else {
                    //登录完成
                    cancelInProgress();
                }
            }
        });
    }


    /**
     * 完成登录过程
     */
    private Runnable connectionCheck = new Runnable() {
        @Override
        public void run() {
            // Gives up after 30 checks, which at one second apart means roughly 30 seconds after
            // the login was started.
            if (retryCount >= 30) {
                Toast.makeText(getActivity(), R.string.tip_server_exception, Toast.LENGTH_SHORT).show();
                //登录完成
                cancelInProgress();
                return;
            }

            // While the engine still reports guest mode, the counter goes up by one and the check
            // runs again after one second. If guest mode ends after 5 checks, for example, the
            // else branch runs on the sixth.
            if (engine.isGuest()) {
                retryCount++;
                handler.postDelayed(connectionCheck, 1000);
            } else {
                //登录完成
                cancelInProgress();

                retryCount = 0;
                // Guest mode is set to false explicitly before going back to the previous screen,
                // which is reached through onBack.
                engine.setIsGuest(false);
                goBack();
            }
        }
    };
}
