/*
 * Shows one notice in detail, either a received one (mode 0) or a sent one (mode 1), taken from
 * whichever of NoticeStore or NoticeStore2 holds a current notice. onCreateView binds the views
 * and wires the listeners. loadNotice then draws the cached fields at once and asks the service
 * for the full record. The reply comes back through handleMessage, and bindNotice fills in the
 * time, content, images, voice clip and read counts and writes the richer data back to the store.
 * The voice clip is downloaded on tap and played by a PlaybackController whose callbacks drive the
 * animation; onBack clears both stores' selection and stops playback.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.library.wrapper.retrofit.HttpController;
import com.obnolio.library.wrapper.retrofit.listener.HttpProgressCallback;
import com.obnolio.library.wrapper.retrofit.model.MSBaseResponse;
import com.obnolio.library.wrapper.retrofit.model.MSResponse;
import com.obnolio.library.wrapper.retrofit.util.MSUtil;
import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.notice.NoticeDetailProtocol;
import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.audio.PlaybackController;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.notice.NoticeStore;
import com.obnolio.xiaoxuntong.notice.NoticeStore2;
import com.obnolio.xiaoxuntong.notice.SelectionState;
import com.obnolio.xiaoxuntong.adapter4.NoticeMessage;
import com.obnolio.xiaoxuntong.adapter4.ThumbnailAdapter;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DateUtil2;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.AudioImageView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.Date;

public class NoticeDetailFragment extends BaseScreenFragment implements PlaybackController.PlaybackCallback
{

    private View rootView = null;
    private TopBar topBar = null;
    /**
     * Set by loadNotice; it also picks which message id requestDetail sends and which store
     * bindNotice writes back to.
     */
    private int mode = 0;//0 接收  1 发送
    private NoticeMessage notice;
    private TextView sendTimeLabelTv, receiptStateTv, senderTv;
    private TextView senderLabelTv, sendTimeTv, sendFromTv;
    private Button transmitBtn;
    private TextView contentTv;
    private int userId;
    private GridView imageGrid;
    private ThumbnailAdapter imageAdapter;
    private View imageContainer;
    private View playAudioView;
    private AudioImageView audioAnimView;
    private TextView audioLengthTv;
    private int codeList2[] = new int[]{3, 2, 4, 12, 10, 13, 16, 9, 14, 0};
    private View previewAudioView;
    private PlaybackController audioPlayer;
    /**
     * Both sizes are replaced from dimension resources in initViews, so these defaults only hold
     * before that.
     */
    private int audioMaxDimen = 200;//单位像素
    private int audioDimen = 140;//单位像素
    /**
     * Local file path returned by the download in the play-audio handler; it is replaced on each
     * successful download.
     */
    private String audioPath = "";// 录音文件路径;
    /**
     * Filled from colour resources in loadNotice before updateReceiptState and updateScheduleLabel
     * read them.
     */
    private int receiptColor = 0;
    private int scheduleWaitColor = 0;
    private TextView sendStatusTv;

    /**
     * Looks up the views and sets their fixed appearance; it must run before setListeners and
     * loadNotice, which use these fields without null checks.
     */
    private void initViews()
    {
        audioDimen = getResources().getDimensionPixelSize(R.dimen.chat_message_audio_dimen);
        audioMaxDimen = getResources().getDimensionPixelSize(R.dimen.chat_message_audio_max_dimen);
        topBar = (TopBar) rootView.findViewById(R.id.top_bar);
        topBar.setMode(1);
        topBar.getRightBtn().setVisibility(View.GONE);
        receiptStateTv = (TextView) rootView.findViewById(R.id.receipt_state);
        senderTv = (TextView) rootView.findViewById(R.id.notice_sender);
        sendTimeTv = (TextView) rootView.findViewById(R.id.notice_send_time);
        sendFromTv = (TextView) rootView.findViewById(R.id.notice_send_from);
        sendTimeLabelTv = (TextView) rootView.findViewById(R.id.notice_send_time_label);
        contentTv = (TextView) rootView.findViewById(R.id.notice_content);
        senderLabelTv = (TextView) rootView.findViewById(R.id.notice_sender_label);
        transmitBtn = (Button) rootView.findViewById(R.id.notice_transmit_btn);
        // The forward button shows only for users with send permission while no received notice is
        // current in NoticeStore.
        boolean hasTransmitRight = engine.hasSendPermission();
        transmitBtn.setVisibility(hasTransmitRight && NoticeStore.getInstance().getCurrentNotice() == null ? View.VISIBLE : View.GONE);

        topBar.getTitle().setText(R.string.notice_detail_title_text);
        // A sent notice (NoticeStore2) labels the person field as recipient and a received one
        // (NoticeStore) as sender; with neither set, the layout's label stays.
        if (NoticeStore2.getInstance().getCurrentNotice() != null)
        {
            senderLabelTv.setText(getString(R.string.recipient));
        }
        else if (NoticeStore.getInstance().getCurrentNotice() != null)
        {
            senderLabelTv.setText(getString(R.string.from));
        }

        imageGrid = (GridView) rootView.findViewById(R.id.image_gv);
        imageContainer = rootView.findViewById(R.id.image_rl);

        playAudioView = rootView.findViewById(R.id.play_audio_rl);
        audioAnimView = (AudioImageView) rootView.findViewById(R.id.audio_anim_aiv);
        audioAnimView.setDefaultDisplayDrawable(R.drawable.homework_audio_play_white_3);
        audioAnimView.setDefaultAnimationDrawable(R.drawable.homework_audio_white_play_animation);
        previewAudioView = rootView.findViewById(R.id.preview_audio_rl);
        audioLengthTv = (TextView) rootView.findViewById(R.id.audio_length_tv);
        sendStatusTv = (TextView) rootView.findViewById(R.id.tv_send_status);
    }

    /**
     * Shows the clip length in seconds and stretches the play bubble linearly: width = voiceLength
     * / 60 × audioMaxDimen + audioDimen. With 140 and 200, a 30-second clip gives 0.5 × 200 + 140
     * = 240 px and a 0-second clip gives the base 140; a length over 60 keeps growing past base
     * plus max.
     */
    private void updateAudioLength(int voiceLength)
    {
        previewAudioView.setVisibility(View.VISIBLE);
        audioLengthTv.setText(getString(R.string.chat_audio_second, voiceLength));
        playAudioView.getLayoutParams().width = (int) ((1.0f * voiceLength / 60) * audioMaxDimen + audioDimen);
    }

    /**
     * Asks the service for the full notice and returns without doing anything when there is no
     * network connection. The progress shown here is cancelled in handleMessage when a
     * NoticeDetailProtocol reply arrives.
     */
    private void requestDetail(long id)
    {
        if (!checkNetConnected(true))
        {
            return;
        }
        showInProgress(getString(R.string.text_loading), false, true);
        NoticeDetailProtocol p = new NoticeDetailProtocol();
        // Long.parseLong throws NumberFormatException if the stored id is not a plain decimal
        // number.
        p.xxtid = Long.parseLong(UserInfoManager.getInstance().getUserInfo().getXxtId());
        p.command = 24849;
        // Received notices are looked up by receive-message id and sent ones by send-message id;
        // only one of the two is set.
        if (mode == 0)
        {
            p.recvMessageID = id;
        }
        else
        {
            p.sendMessageID = id;
        }
        byte[] buf = p.clientPack();
        // A null pack means no request is sent.
        if (buf != null)
        {
            this.engine.sendRequest(new ServiceRequest(1, 0L, buf));
        }
    }

    /**
     * Merges the server reply into the cached notice and redraws the screen. The voice URL is kept
     * in the title field and its length in the send-state field, so later checks of getTitle and
     * getSendState mean "has voice" and "voice seconds".
     */
    private void bindNotice(NoticeDetailProtocol pro)
    {
        this.notice.systemType = pro.systemType;
        // Images are replaced only when the reply has at least one URL, so an empty reply keeps
        // what loadNotice showed.
        if (pro.imgUrl != null && pro.imgUrl.length > 0)
        {
            this.notice.setImagePaths(pro.imgUrl);
            this.notice.setAttachments(pro.thumbUrl);
        }
        if (pro.voiceUrl != null)
        {
            this.notice.setTitle(pro.voiceUrl);
            this.notice.setSendState(pro.voiceLength);
        }
        // Writes the enriched copy back to its store: sent notices go to NoticeStore2, and
        // received ones go to NoticeStore only while it still has a current notice.
        if (this.mode == 1)
        {
            NoticeStore2.getInstance().saveAttachments(this.notice);
        }
        else if (NoticeStore.getInstance().getCurrentNotice() != null)
        {
            NoticeStore.getInstance().refreshAttachments(this.notice);
        }
        // Formatting failures are caught so the rest of the reply still binds; sendFromTv is left
        // unset if a format call throws.
        try
        {
            // Only a scheduled notice (isSchedule 1 with a positive scheduleTime) shows the
            // absolute scheduled time; every other case shows createtime relative to today.
            if (pro.scheduleTime > 0 && pro.isSchedule == 0)
            {
                sendTimeTv.setText(DateUtil2.formatRelativeDay(pro.createtime));
            }
            else if (pro.scheduleTime > 0 && pro.isSchedule == 1)
            {
                sendTimeTv.setText(DateUtil2.format(DateUtil2.dateTimeFormat, new Date(pro.scheduleTime)));
            }
            else
            {
                sendTimeTv.setText(DateUtil2.formatRelativeDay(pro.createtime));
            }
            sendFromTv.setText(this.notice.getSourceLabel());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        contentTv.setText(AppUtils.bytesToStringSafe(pro.content));
        if (pro.noticeReceipts != null && pro.noticeReceipts.length > 0)
        {
            Date receiptTime = pro.noticeReceipts[0].receiptTime;
        }
        // A received notice that asks for no receipt hides the receipt state line.
        if (notice != null && NoticeStore.getInstance().getCurrentNotice() != null && pro.isReceipt == 0)
        {
            receiptStateTv.setVisibility(View.GONE);
        }

        // Opening a received notice updates its stored state for this userId in NoticeStore.
        if (this.mode == 0)
        {
            AppLog.info("dcc", "updateNoticeState protocol.recvMessageID=" + pro.recvMessageID);
            NoticeStore.getInstance().updateNoticeState(this.userId, this.notice.getNoticeId());
        }
        // Same image and voice rendering as in loadNotice, repeated because the reply may have
        // added images or a clip.
        if (notice != null && notice.getAttachments() != null && notice.getAttachments().length > 0)
        {
            imageContainer.setVisibility(View.VISIBLE);
            imageAdapter = new ThumbnailAdapter(imageGrid, mContext, notice.getAttachments());
            imageGrid.setAdapter(imageAdapter);
        }
        else
        {
            imageContainer.setVisibility(View.GONE);
        }
        if (notice != null && !TextUtils.isEmpty(notice.getTitle()))
        {
            updateAudioLength(notice.getSendState());
        }
        else
        {
            previewAudioView.setVisibility(View.GONE);
        }

        // Sent and read counts appear only for users with send permission, and only on notices
        // that request receipts; tapping them opens screen 176 with this notice as NoticeStore2's
        // current one.
        if (engine.hasSendPermission() && 1 == pro.isReceipt)
        {
            sendStatusTv.setVisibility(View.VISIBLE);
            sendStatusTv.setText(getString(R.string.send_statics_num, pro.sendedCount, pro.readedCount));
        }
        else
        {
            sendStatusTv.setVisibility(View.GONE);
        }


    }

    /**
     * The handlers read the notice field at click time, so they see whatever loadNotice or
     * bindNotice last set.
     */
    private void setListeners()
    {
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBack();
            }
        });
        sendStatusTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoticeStore2.getInstance().setCurrentNotice(notice);
                engine.showScreen(176);
            }
        });

        transmitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Forwarding starts a new draft from NoticeStore2's current notice: the client id
                // is reset to 0, the receiver cleared to 0, urgent set and the attachment count
                // zeroed before switching to screen 118.
                PreferenceUtil.getInstance(mContext).setPreNoticeClientId(0);
                NoticeMessage mNewMsg = NoticeStore2.getInstance().getCurrentNotice();
                mNewMsg.setReceiverId(0);
                mNewMsg.setUrgent(true);
                mNewMsg.setAttachmentCount(0);
                engine.switchScreen(118, false);
            }
        });

        playAudioView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Each tap downloads the clip again from the URL kept in the title; download
                // progress is ignored and failures are only printed.
                HttpProgressCallback mHttpProgressCallback = new HttpProgressCallback()
                {
                    @Override
                    public void progress(long p, long m, boolean d)
                    {
                    }

                    @Override
                    public void onException(Throwable t)
                    {
                        t.printStackTrace();
                    }

                    @Override
                    public void onSuccess(MSBaseResponse msBaseResponse, String filePath)
                    {

                        if (MSUtil.checkObjNotNull(msBaseResponse))
                        {
                            MSResponse mMSResponse = (MSResponse) msBaseResponse;

                            // The response data is taken as the local file path, and an empty path
                            // plays nothing; the player then reports back through onPrepared and
                            // onCompletion.
                            audioPath = (String) mMSResponse.data;
                            AppLog.verbose("PlayAudio", "audioPath=" + audioPath);

                            if (!TextUtils.isEmpty(audioPath))
                            {
                                audioPlayer.startPlaybackFromPath(audioPath, -1);
                            }
                        }
                    }
                };
                HttpController.INSTANCE.downloadFileByRange(notice.getTitle(), mHttpProgressCallback);
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The viewer gets the full image paths and the tapped index, not the thumbnails
                // shown in the grid.
                SelectionState.getInstance().setNames(notice.getImagePaths());
                SelectionState.getInstance().setCount(i);
                engine.showScreen(129);
            }
        });
    }

    /**
     * Draws what the store already holds so the screen is filled before the reply arrives, then
     * requests the rest. NoticeStore is checked before NoticeStore2, so it wins when both hold a
     * notice.
     */
    private void loadNotice()
    {
        // The colours must be loaded before updateReceiptState and updateScheduleLabel below use
        // them.
        receiptColor = mContext.getResources().getColor(R.color.notice_receipt_color);
        scheduleWaitColor = mContext.getResources().getColor(R.color.notice_schedule_wait_text_color);

        // Created once, with this fragment as the receiver of playback callbacks.
        if (audioPlayer == null)
        {
            audioPlayer = new PlaybackController(this);
        }
        if (NoticeStore.getInstance().getCurrentNotice() != null)
        {
            this.notice = NoticeStore.getInstance().getCurrentNotice();
            this.mode = 0;
            this.senderTv.setText(this.notice.getAuthorName());
        }
        else if (NoticeStore2.getInstance().getCurrentNotice() != null)
        {
            this.notice = NoticeStore2.getInstance().getCurrentNotice();
            this.mode = 1;
            updateReceiptState();
            updateScheduleLabel();
            this.senderTv.setText(this.notice.getSendTarget());
        }

        this.contentTv.setText(notice.getContent());

        if (notice != null && notice.getAttachments() != null && notice.getAttachments().length > 0)
        {
            imageContainer.setVisibility(View.VISIBLE);
            imageAdapter = new ThumbnailAdapter(imageGrid, mContext, notice.getAttachments());
            imageGrid.setAdapter(imageAdapter);
        }
        else
        {
            imageContainer.setVisibility(View.GONE);
        }
        if (notice != null && !TextUtils.isEmpty(notice.getTitle()))
        {
            updateAudioLength(notice.getSendState());
        }
        else
        {
            previewAudioView.setVisibility(View.GONE);
        }

        // The reply arrives later in handleMessage.
        requestDetail(notice.getNoticeId());
    }

    /**
     * Both selections are cleared on leaving, so the next time this screen opens it takes its mode
     * from whichever store is set then.
     */
    private void clearNoticeSelection()
    {
        NoticeStore.getInstance().setCurrentNotice(null);
        NoticeStore2.getInstance().setCurrentNotice(null);
    }

    /**
     * The order of checks matters: an attachment count of 0 shows "not sent" even when priority is
     * 1; priority 1 shows "waiting"; a count of 1 shows "sent"; any other count leaves the text
     * unchanged.
     */
    private void updateReceiptState()
    {
        if (this.notice.getAttachmentCount() == 0)
        {
            this.receiptStateTv.setText(getString(R.string.no_send));
            this.receiptStateTv.setTextColor(receiptColor);
        }
        else if (this.notice.getPriority() == 1)
        {
            this.receiptStateTv.setText(getString(R.string.wait_to_send));
            this.receiptStateTv.setTextColor(scheduleWaitColor);
        }
        else if (this.notice.getAttachmentCount() == 1)
        {
            this.receiptStateTv.setText(getString(R.string.have_send));
            this.receiptStateTv.setTextColor(receiptColor);
        }

    }

    /**
     * Priority 1 marks a scheduled notice that is not yet sent: the label switches to the at-time
     * text, and both label and time take the waiting colour. Other priorities keep the layout
     * defaults.
     */
    private void updateScheduleLabel()
    {
        if (notice.getPriority() == 1)
        {//定时服务，未发送状态
            sendTimeLabelTv.setText(getString(R.string.notice_at_time_label));
            sendTimeLabelTv.setTextColor(scheduleWaitColor);
            sendTimeTv.setTextColor(scheduleWaitColor);
        }
    }

    private void releaseAudio()
    {
        if (audioPlayer != null)
        {
            audioPlayer.stopPlayback();
        }
    }

    @Override
    public void onError(int what, String extra, int playerId)
    {

    }

    /**
     * Starts the playing animation once the player is ready; onCompletion resets it.
     */
    @Override
    public void onPrepared(int playerId)
    {
        if (audioAnimView != null)
            audioAnimView.startPlayingAnim();
    }

    @Override
    public void onCompletion(int playerId)
    {
        if (audioAnimView != null)
            audioAnimView.resetPlayingAnim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void refresh(boolean changeUserinfo)
    {
    }

    /**
     * Leaves the screen after clearing both stores' current notice and stopping any clip.
     */
    @Override
    public void onBack()
    {
        clearNoticeSelection();
        releaseAudio();
        engine.goBack();
    }

    /**
     * Only NoticeDetailProtocol replies are handled. The progress indicator is cancelled for any
     * such reply, but the screen is updated only when errorCode is 0, so a failed reply leaves the
     * cached data shown.
     */
    @Override
    public void handleMessage(Bundle bundle)
    {
        AppLog.info("dcc", "ReceiveMasterNotification handleMessage");

        AbstractProtocol pro = (AbstractProtocol) bundle.get("pack");
        if (pro instanceof NoticeDetailProtocol)
        {

            cancelInProgress();
            NoticeDetailProtocol protocol = (NoticeDetailProtocol) pro;

            AppLog.info("dcc", "NoticeDetailProtocol handleMessage pro.errorCode=" + (int) protocol.errorCode + ", pro.errorInfo=" + protocol.errorInfo);

            if (protocol.errorCode == 0)
            {
                bindNotice(protocol);
            }
        }
    }

    /**
     * userId comes from the getPreNoticeType preference and is passed to updateNoticeState in
     * bindNotice. The call order matters: mContext and the views come first, then the listeners,
     * then loadNotice, which reads colours from mContext.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        userId = PreferenceUtil.getInstance().getPreNoticeType();
        mContext = container.getContext();
        this.rootView = inflater.inflate(R.layout.notification_receive_detail, container, false);
        initViews();
        setListeners();
        loadNotice();
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
