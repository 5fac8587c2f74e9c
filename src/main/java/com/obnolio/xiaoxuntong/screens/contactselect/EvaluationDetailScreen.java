/*
 * Shows one evaluation message in detail. On view creation the message is taken from the
 * current-message slot of the sent-message DAO for teachers (mode 1), or of the reply DAO
 * otherwise (mode 0). The header is filled from that local record, the row is marked read in the
 * local database, and a detail request goes to the server by message id. The reply arrives later
 * through handleMessage, which binds time, source and, for teachers, the receipt counts. initViews
 * must run before loadNotice because loadNotice writes into the views it looks up.
 */
package com.obnolio.xiaoxuntong.screens.contactselect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeDetailProtocol;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.AccountManager;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.evaluation.EvaluationReplyDao;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.ReceiptStatisticsScreen;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class EvaluationDetailScreen extends BaseScreenFragment {
    private View rootView;
    private TopBar topBar;
    private TextView recipientLabel; //收件人或发件人
    private TextView recipientView; //收件人或发件人
    private TextView timeView; //时间
    private TextView timeFromView; //来源
    private TextView stateView; //状态(已发）
    private TextView titleView; //标题

    private RelativeLayout sendStatusLayout; //已读状态布局，没有请求接口前写成不可见。
    private TextView sendStatusView; //已读状态

    private NoticeMessage notice;

    /**
     * Set by loadNotice from the user role. requestDetail reads it to choose which id field of the
     * request carries the message id.
     */
    private int mode = 0; //0接收人，1发送人
    /**
     * Both counts stay 0 until bindDetail gets a receipt-enabled reply. The read-status row is
     * made visible in that same step, and clicking it passes these values on.
     */
    private int sendedCount = 0; //接收人数
    private int readedCount = 0; //已读人数

    /**
     * 获取组件
     */
    private void initViews() {
        topBar = (TopBar) rootView.findViewById(IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(StringRes2.evaluation_detail);
        topBar.getRightBtn().setVisibility(View.GONE);

        recipientLabel = (TextView) rootView.findViewById(IdRes2.tv_recipient_label);
        recipientView = (TextView) rootView.findViewById(IdRes2.tv_recipient);
        timeView = (TextView) rootView.findViewById(IdRes2.tv_time);
        timeFromView = (TextView) rootView.findViewById(IdRes2.tv_time_from);
        stateView = (TextView) rootView.findViewById(IdRes2.tv_state);
        titleView = (TextView) rootView.findViewById(IdRes2.tv_title);

        sendStatusLayout = (RelativeLayout) rootView.findViewById(IdRes2.rly_send_status);
        sendStatusView = (TextView) rootView.findViewById(IdRes2.tv_send_status);

        // Sets only a first label. loadNotice runs right after and overwrites recipientLabel from
        // the loaded message.
        if (engine.isTeacher()) {
            stateView.setVisibility(View.VISIBLE);
            recipientLabel.setText(getString(StringRes2.recipient));
        } else {
            stateView.setVisibility(View.INVISIBLE);
            recipientLabel.setText(getString(StringRes2.from));
        }


    }

    /**
     * 绑定详情
     *
     * @param pro
     */
    private void bindDetail(NoticeDetailProtocol pro) {

        // Copied onto the shared notice object before getSourceLabel is called on it, so the label
        // is read after the server's type is stored.
        notice.systemType = pro.systemType;

        String timeText = DateUtil2.formatRelativeDay(pro.createtime);
        timeView.setText(timeText);
        timeFromView.setText(notice.getSourceLabel());

        // The read-status row needs both a teacher account and isReceipt == 1. For example,
        // sendedCount 30 and readedCount 12 are formatted into send_statics_num and kept for the
        // click handler. Any other case hides the row.
        if (engine.isTeacher() && pro.isReceipt == 1) {
            sendStatusLayout.setVisibility(View.VISIBLE);
            sendStatusView.setText(getString(StringRes2.send_statics_num, pro.sendedCount, pro.readedCount));
            sendedCount = pro.sendedCount;
            readedCount = pro.readedCount;
        } else {
            sendStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置监听，事件处理
     */
    private void setListeners() {
        //top bar 返回事件
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.goBack();
            }
        });

        sendStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the click does nothing. Otherwise the notice-type preference is set to
                // 1 and both counts are placed in a bundle under the keys sendedCount and
                // readedCount, registered under ReceiptStatisticsScreen.TAG before the screen
                // switch.
                if (!checkNetConnected()) {
                    return;
                }
                PreferenceUtil.getInstance().setPreNoticeType(1);
                Bundle bundle = new Bundle();
                bundle.putInt("sendedCount", sendedCount);
                bundle.putInt("readedCount", readedCount);
                engine.putScreenArgs(bundle, ReceiptStatisticsScreen.TAG
                );
                engine.showScreen(176);
            }
        });
    }

    /**
     * 请求详情
     *
     * @param messageId
     */
    private void requestDetail(long messageId) {
        // When offline, nothing is sent and the fields that bindDetail fills keep their layout
        // values. When online, a loading dialog is shown and handleMessage dismisses it once the
        // reply protocol arrives.
        if (!checkNetConnected(true)) {
            return;
        }

        showInProgress(getString(StringRes2.text_loading), false, true);

        NoticeDetailProtocol pro = new NoticeDetailProtocol();
        // getXxtId returns a string, and Long.parseLong throws NumberFormatException if it is not
        // a decimal number.
        pro.xxtid = Long.parseLong(AccountManager.getInstance().getUserInfo().getXxtId());
        pro.command = 24849;
        // Only one id field is filled: mode 0 sends the id as recvMessageID, mode 1 as
        // sendMessageID.
        if (mode == 0) {
            pro.recvMessageID = messageId;
        } else {
            pro.sendMessageID = messageId;
        }
        byte[] data = pro.clientPack();
        // If clientPack returns null, no request goes out.
        if (data != null) {
            engine.sendRequest(new ServiceRequest(1, 0L, data));
        }
    }

    // 加载通知详情内容
    private void loadNotice() {

        // The role picks both the source DAO and the mode. Teachers see messages they sent, others
        // see replies they received.
        if (engine.isTeacher()) {
            notice = EvaluationMsgDao.getInstance().getCurrentNotice();
            mode = 1;
        } else {
            notice = EvaluationReplyDao.getInstance().getCurrentReply();
            mode = 0;
        }

        // The read mark is written locally before the server answers, so it stays even if the
        // detail request fails.
        if (notice != null) { //加载通知后，立即标记为已读
            markRead(notice.getNoticeId());

            // An attachment count of 0 shows no_send and 1 shows have_send. Any other count leaves
            // stateView's text unchanged.
            if (notice.getAttachmentCount() == 0) {
                stateView.setText(getString(StringRes2.no_send));
            } else if (notice.getAttachmentCount() == 1) {
                stateView.setText(getString(StringRes2.have_send));
            }
            if (engine.isTeacher()) {

                // A null or empty send target hides the recipient name and switches the label to
                // from_platform. Otherwise the target is shown under the recipient label.
                if (!TextUtils.isEmpty(notice.getSendTarget())) {//收件人有选人时，显示收件人
                    recipientView.setText(AppUtils.nullToEmpty(notice.getSendTarget()));
                    recipientLabel.setText(getString(StringRes2.recipient));
                    recipientView.setVisibility(View.VISIBLE);
                } else {
                    recipientView.setVisibility(View.GONE);//当"全部"时， "来自"改为"来自平台消息"
                    recipientLabel.setText(getString(StringRes2.from_platform));
                }
            } else {
                recipientView.setText(AppUtils.nullToEmpty(notice.getAuthorName()));
                recipientLabel.setText(getString(StringRes2.from));
            }

            titleView.setText(notice.getContent());

            requestDetail(notice.getNoticeId()); //每次请求用消息id

        } else {
            // With no current message there is nothing to show, so the screen closes right away
            // and no request is sent.
            engine.goBack();
        }
    }

    /**
     * Sets read_state to 1 only on the row matching both this message id and the logged-in user's
     * id. Both values are passed as string bind arguments, not concatenated into the SQL.
     */
    public void markRead(long noticeId) {
        SQLiteDatabase database = MicroSchoolDatabase.getDatabase();
        long userId = AccountManager.getInstance().getUserInfo().getUserId();
        database.execSQL("update evaluation_rev_msg_table set read_state=1 where msg_id=?  and userId=? ", new String[]{(noticeId + ""), String.valueOf(userId)});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are found first, then listeners attach to them, then loadNotice
        // fills them and may call goBack.
        rootView = inflater.inflate(LayoutRes.evaluation_detail_screen, container, false);
        initViews();
        setListeners();
        loadNotice();
        return rootView;
    }

    @Override
    public void handleMessage(Bundle bundle) {
        AppLog.info("dcc", "ReceiveMasterNotification handleMessage");
        // The reply protocol comes in the bundle under "pack", and other protocol types are
        // ignored. A nonzero errorCode is only logged, so the header keeps its local values.
        AbstractProtocol obj = (AbstractProtocol) bundle.get("pack");
        if (obj instanceof NoticeDetailProtocol) {
            cancelInProgress();
            NoticeDetailProtocol pro = (NoticeDetailProtocol) obj;
            AppLog.info("dcc", "NoticeDetailProtocol handleMessage pro.errorCode=" + pro.errorCode + ", pro.errorInfo=" + pro.errorInfo);
            if (pro.errorCode == 0) {
                bindDetail(pro); //绑定详情。
            }
        }

    }

    @Override
    public void refresh(boolean hidden) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
