/*
 * Backs a list of recorded voice notes, each kept as a LabelCount whose label is the audio
 * location and whose count is the length in seconds. Data arrives from and returns to template
 * content lists through setItemContents and getItemContents. In edit mode an extra trailing row
 * offers to add a recording, up to maxCount rows in all, and every row shows a delete button.
 * Playback runs through one PlaybackController, whose callbacks move the playing animation from
 * the previously clicked cell to the current one.
 */
package com.obnolio.xiaoxuntong.inspection.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ack.inspection.AckTemplateItem;
import com.obnolio.xiaoxuntong.audio.PlaybackController;
import com.obnolio.xiaoxuntong.model.tags.LabelCount;
import com.obnolio.xiaoxuntong.widget.AudioImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音项 适配器
 */
public class VoiceAttachmentAdapter extends BaseAdapter implements PlaybackController.PlaybackCallback{
    private Context context;
    /**
     * The same list object the constructor received, when one was given; getItems exposes it for
     * outside changes.
     */
    private ArrayList<LabelCount> items;
    private LayoutInflater inflater;
    private OnVoiceActionListener listener;
    private PlaybackController player;
    /** 当前播放录音的 ImageView */
    private AudioImageView currentAudioView;
    private AudioImageView previousAudioView;
    /**
     * Widths in pixels for a voice bar: minWidth plus count/60 of maxWidth.
     */
    private int maxWidth = 200;
    private int minWidth = 140;
    /**
     * Caps the row count in edit mode, add row included.
     */
    private int maxCount = 5;
    private boolean editMode;

    public List<LabelCount> getItems() {
        return items;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public VoiceAttachmentAdapter(Context context, List<LabelCount> items) {
        // A non-null list must be an ArrayList or the cast throws ClassCastException; the list is
        // kept by reference, not copied.
        this.items = items == null? new ArrayList<>() : (ArrayList<LabelCount>) items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        player = new PlaybackController(this);
    }

    public void setListener(OnVoiceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all entries, url becoming label and duration becoming count; null or empty input
     * leaves the adapter empty.
     */
    public void setItemContents(ArrayList<AckTemplateItem.WidgetItem.ItemContentList> contentLists) {
        items.clear();
        if (contentLists != null && contentLists.size() > 0) {
            for (AckTemplateItem.WidgetItem.ItemContentList listItem : contentLists) {
                LabelCount item = new LabelCount();
                item.label = listItem.url;
                item.count = listItem.duration;
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Builds new content objects from the current entries, the reverse of setItemContents.
     */
    public List<AckTemplateItem.WidgetItem.ItemContentList> getItemContents() {
        if (null == items) {
            return null;
        }
        List<AckTemplateItem.WidgetItem.ItemContentList> itemContentLists = new ArrayList<>();
        for (LabelCount item : items) {
            AckTemplateItem.WidgetItem.ItemContentList listItem = new AckTemplateItem.WidgetItem.ItemContentList();
            listItem.url = item.label;
            listItem.duration = item.count;
            itemContentLists.add(listItem);
        }
        return itemContentLists;
    }

    @Override
    public void onError(int what, String msg, int playCode) {

    }

    /**
     * Called when a clip is ready: the previously clicked cell stops animating and the newly
     * clicked one starts.
     */
    @Override
    public void onPrepared(int playCode) {
        if (previousAudioView != null) {
            previousAudioView.stopPlayingAnim();
        }
        if (currentAudioView != null) {
            currentAudioView.startPlayingAnim();
        }
    }

    @Override
    public void onCompletion(int playCode) {
        if (currentAudioView != null) {
            currentAudioView.stopPlayingAnim();
        }
    }

    @Override
    public int getCount() {
        // With maxCount 5, three items give four rows (the fourth is the add row) and five items
        // give five rows with no add row.
        return editMode? Math.min(items.size()+1, maxCount) : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the add row at position items.size().
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        VoiceItemViewHolder holder;
        if (convertView == null) {
            holder = new VoiceItemViewHolder();
            view = inflater.inflate(R.layout.item_class_inspection_voice, null);
            holder.addVoiceText = view.findViewById(R.id.tv_add_voice);
            holder.voiceUnitLayout = view.findViewById(R.id.rl_voice_item_unit);
            holder.voicePlayLayout = view.findViewById(R.id.rl_voice_play);
            holder.voiceLengthText = view.findViewById(R.id.tv_voice_length);
            holder.deleteImage = view.findViewById(R.id.iv_delete_voice);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VoiceItemViewHolder) convertView.getTag();
        }
        LabelCount item = (LabelCount) getItem(position);
        // Only entries with a location and a positive length get a bar; a 30 second note gives 200
        // * 0.5 + 140 = 240 pixels.
        if (item != null && !TextUtils.isEmpty(item.label) && item.count > 0) {
            holder.voiceUnitLayout.setVisibility(View.VISIBLE);
            holder.voiceLengthText.setText(context.getString(R.string.chat_audio_second, item.count));
            // 每秒钟增加最大宽度的 1/60
            holder.voicePlayLayout.getLayoutParams().width = (int) (maxWidth * (item.count * 1.0f / 60) + minWidth);
        }
        // The add text is hidden first so recycled views show it only on the add row.
        holder.addVoiceText.setVisibility(View.GONE);
        if (editMode) {
            // 编辑模式显示添加语音按钮和各项的删除按钮
            holder.deleteImage.setVisibility(View.VISIBLE);
            // The row past the last entry becomes the add button, with the voice bar hidden.
            if (position == items.size()) {
                holder.addVoiceText.setVisibility(View.VISIBLE);
                holder.voiceUnitLayout.setVisibility(View.GONE);
            }
        } else {
            // 不是编辑模式不显示删除按钮
            holder.deleteImage.setVisibility(View.GONE);
        }
        holder.addVoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VoiceAttachmentAdapter.this.listener != null) {
                    VoiceAttachmentAdapter.this.listener.onAddVoiceClick(position, view);
                }
            }
        });
        holder.voicePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the old animation view before taking the new one, so onPrepared can stop
                // it.
                previousAudioView = currentAudioView;
                currentAudioView = view.findViewById(R.id.aiv_voice_anim);
                String audioPath = items.get(position).label;
                player.startPlaybackFromPath(audioPath, -1);
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback stops first, then the listener is told; removing the entry and
                // refreshing the list are left to the listener.
                player.stopPlayback();
                if (VoiceAttachmentAdapter.this.listener != null) {
                    VoiceAttachmentAdapter.this.listener.onDeleteVoiceClick(position, view);
                }
            }
        });
        return view;
    }

    private class VoiceItemViewHolder {
        private TextView addVoiceText;
        private RelativeLayout voiceUnitLayout;
        private RelativeLayout voicePlayLayout;
        private TextView voiceLengthText;
        private ImageView deleteImage;
    }

    public interface OnVoiceActionListener {
        void onAddVoiceClick(int position, View view);
        void onDeleteVoiceClick(int position, View view);
    }
}
