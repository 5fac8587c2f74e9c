/*
 * Shows how many recipients a notice or homework reached and how many read it, plus a status list
 * with one entry per recipient. onCreateView binds the layout and sets up the top bar and list in
 * initView. loadReceiptInfo then shows counts passed in the arguments and asks ReceiptManager for
 * fresh receipt data, choosing the target by the notice type stored in preferences. initView must
 * run first because the request callback fills the adapter it creates. A successful response with
 * a non-empty list replaces both counts and the list, and the top bar's left button returns
 * through engine.back.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ack.AckNoticeStaticsList;
import com.obnolio.xiaoxuntong.adapter.ReceiptStateAdapter;
import com.obnolio.xiaoxuntong.databinding.MessageReceiptBinding;
import com.obnolio.xiaoxuntong.evaluation.EvaluationMsgDao;
import com.obnolio.xiaoxuntong.manager.ReceiptManager;
import com.obnolio.xiaoxuntong.manager.homework.HomeworkManager;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;

public class ReceiptStatisticsScreen extends BaseScreenFragment {

    public static final String TAG = "ReceiptStatisticsScreen";

    /**
     * Both counts stay 0 unless the arguments carry "sendedCount" and "readedCount".
     */
    private int sendedCount = 0;
    private int readedCount = 0;
    private MessageReceiptBinding binding;
    private ReceiptStateAdapter adapter;
    private NoticeMessage receiptTarget;
    private int sourceType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MessageReceiptBinding.inflate(inflater, container, false);
        initView();
        loadReceiptInfo();
        initListeners();
        return binding.getRoot();
    }

    private void initView() {
        binding.topBar.setMode(1);
        binding.topBar.getTitle().setText(getResources().getString(AppResources.StringRes2.receipect_statics_title_text));
        binding.topBar.getLeftBtn().setVisibility(View.VISIBLE);
        binding.rvMessageStatusList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter exists before loadReceiptInfo runs, so the response callback always has one
        // to fill.
        adapter = new ReceiptStateAdapter(mContext);
        binding.rvMessageStatusList.setAdapter(adapter);
    }

    private void loadReceiptInfo() {
        Bundle args = getArguments();
        // Without arguments the count views keep whatever the layout gives them until a response
        // arrives.
        if (args != null) {
            sendedCount = args.getInt("sendedCount", 0);
            readedCount = args.getInt("readedCount", 0);
            binding.tvArrivedNum.setText(String.valueOf(sendedCount));
            binding.tvReadNum.setText(String.valueOf(readedCount));
        }

        // Stays 0 when no current notice is found, and 0 is then the id passed to getReceiptInfo.
        long targetId = 0;
        sourceType = PreferenceUtil.getInstance().getPreNoticeType();
        // type 4 reads the current evaluation notice, type 2 the current homework
        if (sourceType == 4) {
            receiptTarget = EvaluationMsgDao.getInstance().getCurrentNotice();
            if (receiptTarget != null) {
                targetId = receiptTarget.getNoticeId();
            }
        } else if (sourceType == 2) {
            // getCurrentHomework must return non-null here; receiptTarget is left unset for
            // homework.
            targetId = HomeworkManager.getInstance().getCurrentHomework().homeworkID;
            AppLog.verbose(" homeworkId=" + targetId);
        } else {
            receiptTarget = NoticeStore2.getInstance().getCurrentNotice();
            if (receiptTarget != null) {
                targetId = receiptTarget.getNoticeId();
            }
        }
        // When checkNetConnected returns false, no request is made and the argument counts stay on
        // screen with an empty list.
        if (!checkNetConnected()) {
            return;
        }

        ReceiptManager.INSTANCE.getReceiptInfo(targetId, new AckHttpCallback() {
            @Override
            public void onException(Throwable error) {
                // Failures are only logged, so the screen keeps the counts from the arguments.
                AppLog.verbose("getReceiptInfo json=" + error.getMessage());
            }

            @Override
            public void onSuccess(AckBase ackBase, String json) {
                AppLog.verbose("getReceiptInfo json=" + json);
                AckNoticeStaticsList ackInfo = null;
                if (ackBase.data instanceof AckNoticeStaticsList) {
                    ackInfo = (AckNoticeStaticsList) ackBase.data;
                    // Counts change only together with a non-empty list. With arguments 10 and 3
                    // and a response of 12 and 5 but no list items, the screen still shows 10 and
                    // 3.
                    if (AppUtils.isNotNull(ackInfo) && AppUtils.isListNotEmpty(ackInfo.mStaticsInfoList)) {
                        binding.tvArrivedNum.setText("" + ackInfo.sendedCount);
                        binding.tvReadNum.setText("" + ackInfo.readedCount);
                        adapter.setItems(ackInfo.mStaticsInfoList);
                    }
                }
            }
        });

    }

    private void initListeners() {
        binding.topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                engine.back();
            }
        });

    }

    @Override
    public void handleMessage(Bundle msg) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void refresh(boolean isScreenTop) {

    }
}
