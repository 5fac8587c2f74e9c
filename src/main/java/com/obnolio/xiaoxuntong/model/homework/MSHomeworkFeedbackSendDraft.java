/*
 * Serializable draft of a feedback reply holding a text, an image list, an audio file path and an
 * audio length, plus two IDs. isEmpty looks only at the four content fields and ignores both IDs.
 * A draft that carries IDs but no content therefore still counts as empty.
 */
package com.obnolio.xiaoxuntong.model.homework;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;

import java.io.Serializable;
import java.util.List;

/**
 * 发送新反馈作业的草稿类
 */
public class MSHomeworkFeedbackSendDraft implements MSHomeworkDraftInterface, Serializable {
    private Long homeworkID;
    private Long doHomeworkID;
    private String content;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up in this
     * draft and in isEmpty.
     */
    private List<ImageItem> imageInfoList;
    private String audioFilePath;
    private float audioTimeLength;

    @Override
    public boolean isEmpty() {
        // All four parts must be unset for true: text null or empty, list null or empty, path null
        // or empty, and length not above zero. The `!(x > 0)` form also treats negative and NaN
        // lengths as no audio. For example, empty text, no images and no path with length 3.5
        // gives false.
        boolean ret = TextUtils.isEmpty(content)//-------文本内容为空--------
                && (imageInfoList == null || imageInfoList.size() <= 0)//----图片列表为空----
                && TextUtils.isEmpty(audioFilePath)//---------语音文件地址为空----
                && !(audioTimeLength > 0);//----------语音时间长度为0-----

        return ret;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public float getAudioTimeLength() {
        return audioTimeLength;
    }

    public String getContent() {
        return content;
    }

    public Long getDoHomeworkID() {
        return doHomeworkID;
    }

    public Long getHomeworkID() {
        return homeworkID;
    }

    public List<ImageItem> getImageInfoList() {
        return imageInfoList;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    public void setAudioTimeLength(float audioTimeLength) {
        this.audioTimeLength = audioTimeLength;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDoHomeworkID(Long doHomeworkID) {
        this.doHomeworkID = doHomeworkID;
    }

    public void setHomeworkID(Long homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setImageInfoList(List<ImageItem> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }
}
