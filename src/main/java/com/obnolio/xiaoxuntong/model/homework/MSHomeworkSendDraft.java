/*
 * Serializable draft of a new homework holding the chosen subject, the receivers, text, images and
 * audio. isEmpty first collects in ret whether any field holds data, then returns the negation. A
 * contact node counts as data only when AppUtils2.joinNodeNames yields a non-empty string for it.
 * Getters and setters copy nothing; they store and return references as given.
 */
package com.obnolio.xiaoxuntong.model.homework;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.util.AppUtils2;
import com.obnolio.xiaoxuntong.widget.photopicker.ImageItem;

import java.io.Serializable;
import java.util.List;

public class MSHomeworkSendDraft implements MSHomeworkDraftInterface, Serializable {
    /**
     * Any non-null subject alone makes the draft non-empty, even if every other field is unset.
     */
    private MSHomeworkSubjectPickData selectedSubject;
    private String receiverName;//接收者名字
    /**
     * Only counts toward non-emptiness when AppUtils2.joinNodeNames returns non-empty text for it.
     */
    private TreeNode selectedContactNode;//接收者节点
    private String content;
    private List<ImageItem> imageInfoList;
    private String audioFilePath;
    private float audioTimeLength;

    @Override
    public boolean isEmpty() {
        // ret is true as soon as one field holds data; the `||` chain stops there. A node is only
        // passed to joinNodeNames when it is non-null. For example, only audioTimeLength = 2 makes
        // ret true, so isEmpty returns false.
        boolean ret = (selectedSubject != null) ||//----------------------选择的科目为空-----------
                !TextUtils.isEmpty(receiverName) ||//-----------------接受者名字为空---------------
                ((selectedContactNode != null) && !TextUtils.isEmpty(AppUtils2.joinNodeNames(selectedContactNode))) ||//-----接收者节点数据为空------
                !TextUtils.isEmpty(content) ||//----------------------------文本内容为空---------------
                (imageInfoList != null && imageInfoList.size() > 0) ||//-----------------图片列表为空-------------
                !TextUtils.isEmpty(audioFilePath) ||//---------------语音文件地址为空---------------
                (audioTimeLength > 0)//---------------------语音时间长度为0---------------
                ;
        // Negated because ret means "has content", while the interface asks for "is empty".
        return !ret;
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

    public List<ImageItem> getImageInfoList() {
        return imageInfoList;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public TreeNode getSelectedContactNode() {
        return selectedContactNode;
    }

    public MSHomeworkSubjectPickData getSelectedSubject() {
        return selectedSubject;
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

    public void setImageInfoList(List<ImageItem> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setSelectedContactNode(TreeNode selectedContactNode) {
        this.selectedContactNode = selectedContactNode;
    }

    public void setSelectedSubject(MSHomeworkSubjectPickData selectedSubject) {
        this.selectedSubject = selectedSubject;
    }
}
