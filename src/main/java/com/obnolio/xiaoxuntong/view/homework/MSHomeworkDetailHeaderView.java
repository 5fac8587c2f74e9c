/*
 * Header for a homework detail screen that fills a title, time, receiver names, first image, audio
 * bubble and text from one of two bean types. bind picks fields per type: HomeworkBean supplies a
 * subject name, receivers and send-status counts, while DoHomeworkBean supplies the sender name as
 * the title and no receivers. A common section then shows or hides each part by whether its value
 * is present and clears the bottom tip, so setBottomTip must come after bind for its text to stay.
 * Tapping the send-status row switches to another screen.
 */
package com.obnolio.xiaoxuntong.view.homework;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.homework.adapter.ReceiverAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.util.PreferenceUtil;
import com.obnolio.xiaoxuntong.widget.HorizontalListView;
import com.obnolio.xiaoxuntong.widget.MSAudioBubbleView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MSHomeworkDetailHeaderView extends LinearLayout {
    private static final String TAG = "MSHomeworkDetailHeaderView";

    private TextView subjectTitle;

    private TextView createTime;

    private HorizontalListView receiversList;

    private ReceiverAdapter receiversAdapter;

    private ImageView image;

    private LinearLayout audioLayout;

    private MSAudioBubbleView audioBubble;

    private TextView contentText;

    private TextView bottomTip;

    /**
     * Public so callers can reach the send-status row and its text directly; bind only changes
     * them for a HomeworkBean.
     */
    public LinearLayout sendStatusLayout;
    public TextView sendStatusText;


    public MSHomeworkDetailHeaderView(Context context) {
        super(context);
        initViews(context);
        // initViews must run first, because the listener is attached to sendStatusLayout, which
        // initViews looks up.
        bindListeners();
    }

    public MSHomeworkDetailHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindListeners();
    }

    private void bindListeners() {
        sendStatusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference value is written before Engine switches to screen 176 with
                // history.
                PreferenceUtil.getInstance().setPreNoticeType(2);
                Engine.getInstance().showScreenWithHistory(176);
            }
        });
    }

    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.homework_detail_header_view, this);

        subjectTitle  = (TextView) rootView.findViewById(AppResources.IdRes2.tv_subject_title);
        createTime    = (TextView)rootView.findViewById(AppResources.IdRes2.tv_create_time);

        receiversList = (HorizontalListView) rootView.findViewById(AppResources.IdRes2.hlv_receivers);
        // One adapter is created per header and reused; bind replaces its receiver list rather
        // than building a new adapter.
        receiversAdapter = new ReceiverAdapter(context);
        receiversList.setAdapter(receiversAdapter);

        image        = (ImageView) rootView.findViewById(AppResources.IdRes2.iv_image);
        audioLayout  = (LinearLayout)rootView.findViewById(AppResources.IdRes2.ll_audio_display);
        audioBubble  = (MSAudioBubbleView) rootView.findViewById(AppResources.IdRes2.msbv_audio);
        contentText  = (TextView)rootView.findViewById(AppResources.IdRes2.tv_content);
        bottomTip    = (TextView)rootView.findViewById(AppResources.IdRes2.tv_bottom_tip);

        sendStatusLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes2.lyt_send_status);
        sendStatusText = (TextView) rootView.findViewById(AppResources.IdRes2.tv_send_status);
    }

    /**
     * A null or unsupported bean leaves every view as it was; an unsupported type is also logged.
     */
    public void bind(Object bean) {
        if (bean == null) {
            return;
        }

        // Locals start empty so that fields a bean type does not supply, such as receiveName for
        // DoHomeworkBean, fall into the hiding branches below.
        String homeTypeName = null;
        long   createTimeObj   = -1;
        String receiveName  = null;
        List<String> imageThumbnails = null;
        String voice = null;
        int    voiceLength  = 0;
        String contentStr = null;

        if (bean instanceof HomeworkBean) {
            HomeworkBean teacherBean =(HomeworkBean)bean;
            // A subject name that comes back null or empty is replaced with a fixed fallback
            // label.
            homeTypeName = AppUtils2.getSubjectNameOrNull(teacherBean.homeworkType);
            if (TextUtils.isEmpty(homeTypeName)) {
                homeTypeName = "其他科目";
            }
            createTimeObj   = teacherBean.createtime;
            receiveName = teacherBean.receiverName;
            imageThumbnails = teacherBean.thumbImages;
            voice = teacherBean.voice;
            // A null voice length becomes 0, so unboxing the Integer cannot throw.
            voiceLength = teacherBean.voiceLength == null ? 0 : teacherBean.voiceLength;
            contentStr = teacherBean.content.utf8();

            //设置推送状况发送
            if (Engine.getInstance().isTeacher() && teacherBean.isReceipt != null && teacherBean.isReceipt == 1) {
                // The row is shown only for a teacher viewing a bean whose isReceipt is 1; every
                // other HomeworkBean hides it.
                sendStatusLayout.setVisibility(VISIBLE);
            } else {
                sendStatusLayout.setVisibility(GONE);
            }

            // The count text is written only when isReceipt is 1 and both counts are non-null;
            // otherwise sendStatusText keeps whatever an earlier bind left in it.
            if (teacherBean.isReceipt != null && teacherBean.sendedCount != null && teacherBean.readedCount != null) {
                //设置推送情况统计
                if (teacherBean.isReceipt == 1) {
                    sendStatusText.setText(getResources().getString(AppResources.StringRes2.send_statics_num, teacherBean.sendedCount, teacherBean.readedCount));
                }
            }

        } else if (bean instanceof DoHomeworkBean){
            DoHomeworkBean studentBean = (DoHomeworkBean)bean;
            // For a student bean the title shows the sender name, and sendStatusLayout is not
            // touched, so it keeps its previous visibility.
            homeTypeName = studentBean.senderName;
            createTimeObj   = studentBean.createtime;

            imageThumbnails = studentBean.thumbImages;
            voice = studentBean.voice;
            voiceLength = studentBean.voiceLength == null ? 0 : studentBean.voiceLength;
            contentStr = studentBean.content.utf8();
        } else {
            AppLog.error("数据类型不正确!!!!!!!!!!!!!!!!!!!");
            return;
        }

        subjectTitle.setText(homeTypeName);
        createTime.setText(AppUtils2.formatTime(createTimeObj));

        if (!TextUtils.isEmpty(receiveName)) {
            receiversList.setVisibility(VISIBLE);

            // Names arrive as one string joined by the ideographic comma; for example "A、B、C"
            // gives three entries. Copying them into an ArrayList hands the adapter a resizable
            // list instead of the fixed-size Arrays.asList view.
            String[] receivers = receiveName.split("、");
            List<String> receiverList = new ArrayList<>();
            receiverList.addAll(Arrays.asList(receivers));

            receiversAdapter.setReceivers(receiverList);
            receiversAdapter.notifyDataSetChanged();
        } else {
            receiversList.setVisibility(GONE);
        }

        if (imageThumbnails != null && imageThumbnails.size() > 0) {
            image.setVisibility(VISIBLE);
            // Only the first thumbnail is shown, after it passes through
            // AppUtils2.stripThumbnailSuffix, and Glide loads it with the application instance
            // rather than this view's context.
            Glide.with(MSApplication.getInstance()).load(AppUtils2.stripThumbnailSuffix(imageThumbnails.get(0))).into(image);
        } else {
            image.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(voice)) {
            AppLog.info("要显示语音了！！！！！！！！！！！！！");
            audioLayout.setVisibility(VISIBLE);
            audioBubble.setAudioFilePath(voice);
            audioBubble.setAudioLength(voiceLength);
        } else {
            AppLog.info("要隐藏语音了！！！！！！！！！！！！！");
            audioLayout.setVisibility(GONE);
        }

        contentText.setText(contentStr);

        // Cleared on every bind, so a tip set earlier is lost until setBottomTip is called again.
        bottomTip.setText("");
    }

    public void setBottomTip(String tip) {
        // Null is ignored and keeps the current tip, while an empty string clears it.
        if (tip == null) {
            return;
        }

        bottomTip.setText(tip);
    }

    public void setImageViewClickListener(OnClickListener l) {
        if (image == null) {
            return;
        }

        image.setOnClickListener(l);
    }

}
