/*
 * Binds one HomeworkBean to a history list row. createView inflates the row and sets a fresh
 * ViewHolder as the view's tag. update binds only when handed a ViewHolder, such as that tag. It
 * keeps the holder in historyViewHolder, then fills the subject title, time, receivers, first
 * thumbnail, audio bubble and text from the bean. Image taps go to imageViewClickListener with the
 * row position stored on the image view. stopPlayAudio stops the bubble of the last bound holder,
 * while playAudio only logs.
 */
package com.obnolio.xiaoxuntong.model.homework.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.MSApplication;
import com.obnolio.xiaoxuntong.homework.adapter.HomeworkHistoryAdapter;
import com.obnolio.xiaoxuntong.homework.adapter.ReceiverAdapter;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.HorizontalListView;
import com.obnolio.xiaoxuntong.widget.MSAudioBubbleView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MSHomeworkHistoryListItem extends BaseAudioItem implements View.OnClickListener {
    private static final String TAG = "MSHomeworkHistoryListItem";

    /**
     * May stay null, in which case onClick does nothing.
     */
    private HomeworkHistoryAdapter.ImageClickListener imageViewClickListener;
    private HomeworkBean homework;

    /**
     * Looks up each child view once per inflated row. Each row gets its own ReceiverAdapter
     * attached to its horizontal list.
     */
    public class ViewHolder {
        final TextView subjectTitleTextView;
        final TextView unReadCntTextView;
        final TextView createTimeTextView;
        final HorizontalListView recerversListView;
        final ReceiverAdapter receiverAdapter;
        final LinearLayout audioLayout;
        final ImageView imageView;
        final MSAudioBubbleView audioBubbleView;
        final TextView contentTextView;


        public ViewHolder(View convertView, Context context) {
            subjectTitleTextView = (TextView) convertView.findViewById(AppResources.IdRes2.tv_subject_title);
            unReadCntTextView = (TextView) convertView.findViewById(AppResources.IdRes2.topic_unread_msg);
            createTimeTextView = (TextView) convertView.findViewById(AppResources.IdRes2.tv_create_time);

            recerversListView = (HorizontalListView) convertView.findViewById(AppResources.IdRes2.hlv_receivers);
            audioLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes2.ll_audio_display);
            imageView = (ImageView) convertView.findViewById(AppResources.IdRes2.iv_image);
            audioBubbleView = (MSAudioBubbleView) convertView.findViewById(AppResources.IdRes2.msbv_audio);

            contentTextView = (TextView) convertView.findViewById(AppResources.IdRes2.tv_content);


            receiverAdapter = new ReceiverAdapter(context);
            recerversListView.setAdapter(receiverAdapter);
        }
    }
    /**
     * Assigned only in update, so stopPlayAudio before any update has nothing to stop.
     */
    private ViewHolder historyViewHolder;

    private static final int MIN_AUDIO_VIEW_WIDTH = 140;//最小语音显示宽度
    private static final int MAX_AUDIO_VIEW_WIDTH = 200;//最大语音显示宽度



    public MSHomeworkHistoryListItem(HomeworkBean homework) {
        this.homework = homework;
    }

    @Override
    public View createView(ViewGroup root, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        View itemView = inflater.inflate(AppResources.LayoutRes.homework_history_list_item,
                root, false);

        // This local shadows the field; the field is filled later by update, not here.
        ViewHolder historyViewHolder = new ViewHolder(itemView, root.getContext());
        itemView.setTag(historyViewHolder);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        if (imageViewClickListener != null) {
            // The tag is the row position that update stores before wiring this listener. The cast
            // unboxes it, and onClick is only wired when there is at least one thumbnail.
            int pos = (int) v.getTag(AppResources.IdRes2.tag_id_for_glide);
            imageViewClickListener.onImageClick(pos);
        }
    }

    @Override
    public void playAudio() {
        AppLog.info("~~~~~~~~~~~~~~~~开始播放语音~~~~~~~~~~~~~~~~");
    }

    public void setHomework(HomeworkBean homework) {
        this.homework = homework;
    }

    public void setImageViewClickListener(HomeworkHistoryAdapter.ImageClickListener imageViewClickListener) {
        this.imageViewClickListener = imageViewClickListener;
    }

    @Override
    public void stopPlayAudio() {
        AppLog.info("~~~~~~~~~~~~~~~~停止播放语音~~~~~~~~~~~~~~~~");
        if (historyViewHolder != null) {
            historyViewHolder.audioBubbleView.stopPlayAudio();
        }
    }

    @Override
    public void update(int pos, Object data, int state) {
        // Each guard returns before any view is touched, so a reused row keeps whatever it showed
        // before.
        if (data == null) {
            return;
        }
        if (!(data instanceof ViewHolder)) {
            return;
        }
        if (homework == null) {
            return;
        }

        historyViewHolder = (ViewHolder) data;

        // Falls back to a fixed generic title when AppUtils2 finds no subject name for
        // homeworkType.
        String subjectTitle = AppUtils2.getSubjectNameOrNull(homework.homeworkType);
        if (subjectTitle == null) {
            subjectTitle = "其他作业";
        }
        historyViewHolder.subjectTitleTextView.setText(subjectTitle);


        {
            //设置未读数量不可见
            historyViewHolder.unReadCntTextView.setVisibility(View.GONE);
        }
        /**作业列表item日期显示*/
        {
            String showTimeString = AppUtils2.formatTime(homework.createtime);
            historyViewHolder.createTimeTextView.setText(showTimeString);
        }
        /**接收者显示*/
        {
            String receiverNames = homework.receiverName;
            if (!TextUtils.isEmpty(receiverNames)) {

                {
                    // Receiver names arrive as one string joined by "、"; for example "A、B" becomes
                    // two entries, A and B. They are copied into a new ArrayList before going to
                    // the adapter.
                    String[] nameArray = receiverNames.split("、");
                    if (nameArray != null) {
                        List<String> list = new ArrayList<>();
                        list.addAll(Arrays.asList(nameArray));
                        historyViewHolder.receiverAdapter.setReceivers(list);
                        historyViewHolder.receiverAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                // An empty list clears receivers a reused row may still show from its previous
                // binding.
                historyViewHolder.receiverAdapter.setReceivers(new ArrayList<String>());
                historyViewHolder.receiverAdapter.notifyDataSetChanged();
            }

        }

        /**图片显示*/
        {
            List<String> thumbImageList = homework.thumbImages;
            // The position tag is written even when the image is hidden, so it always matches the
            // current row.
            historyViewHolder.imageView.setTag(AppResources.IdRes2.tag_id_for_glide, pos);
            if (thumbImageList != null && thumbImageList.size() > 0) {
                historyViewHolder.imageView.setVisibility(View.VISIBLE);
                historyViewHolder.imageView.setOnClickListener(this);
                // Shows only the first thumbnail, passed through AppUtils2.stripThumbnailSuffix.
                // The load is bound to the application context, so it is not tied to an activity's
                // lifecycle.
                Glide.with(MSApplication.getInstance()).load(AppUtils2.stripThumbnailSuffix(thumbImageList.get(0))).into(historyViewHolder.imageView);
            } else {
                // The listener is cleared so a hidden image does not report taps.
                historyViewHolder.imageView.setOnClickListener(null);
                historyViewHolder.imageView.setVisibility(View.GONE);
            }
        }
        /**语音显示*/
        {
            String voicePath = homework.voice;
            // A null voiceLength is treated as 0.
            int voiceLength = homework.voiceLength != null ? homework.voiceLength : 0;

            // Visibility depends only on the path; a path with length 0 is still shown.
            if (!TextUtils.isEmpty(voicePath)) {
                AppLog.info("要显示语音了！！！！！！！！！！！！！");
                historyViewHolder.audioLayout.setVisibility(View.VISIBLE);
                historyViewHolder.audioBubbleView.setAudioFilePath(voicePath);
                historyViewHolder.audioBubbleView.setAudioLength(voiceLength);
            } else {
                AppLog.info("要隐藏语音了！！！！！！！！！！！！！");
                historyViewHolder.audioLayout.setVisibility(View.GONE);
            }


        }
        /**文本内容显示*/
        {

            AppLog.info("要显示作业内容了！！！！！！！！！！！！！" + historyViewHolder.contentTextView);
            // homework.content is dereferenced without a null check, so update requires it to be
            // set.
            historyViewHolder.contentTextView.setText(homework.content.utf8());
        }
    }

}
