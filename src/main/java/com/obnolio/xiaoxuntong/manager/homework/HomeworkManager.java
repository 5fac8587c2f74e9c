/*
 * Single shared holder for the homework screens' state (current homework, detail response,
 * submission being viewed, page handler and flags) and the sender of every homework network
 * request. Setters store an object and then open a screen through the Engine, while clear methods
 * drop it and navigate back, so screens read their data here after navigation. Requests are built
 * with protobuf builders, wrapped in a HomeworkPacket with a command code and handed to the Engine
 * with the caller's callback. The teacher or non-teacher role read at construction decides which
 * list direction fetchPage uses.
 */
package com.obnolio.xiaoxuntong.manager.homework;

import android.text.TextUtils;

import com.obnolio.microschool.protobuf.homework.DoHomeworkBean;
import com.obnolio.microschool.protobuf.homework.DoHomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.DoHomeworkReq;
import com.obnolio.microschool.protobuf.homework.HomeworkBean;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailReq;
import com.obnolio.microschool.protobuf.homework.HomeworkDetailRes;
import com.obnolio.microschool.protobuf.homework.HomeworkListReq;
import com.obnolio.microschool.protobuf.homework.PublishHomeworkReq;
import com.obnolio.microschool.protobuf.homework.RemarkHomeworkReq;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.UserInfo2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.audio.AudioPlayer;
import com.obnolio.xiaoxuntong.net.HomeworkPacket;
import com.obnolio.xiaoxuntong.net.NetCallback;
import com.obnolio.xiaoxuntong.adapter4.TreeNode;
import com.obnolio.xiaoxuntong.screens.applications.MessagesScreen;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.squareup.wire.Message;

public class HomeworkManager {
	private static final String TAG = HomeworkManager.class.getSimpleName();
	
	private static final HomeworkManager instance = new HomeworkManager();
	
	private Engine engine;
	
	private boolean loading;
	private boolean publishing;

	private boolean feedbackFlag;
	private DoHomeworkBean doHomework;
	private HomeworkBean currentHomework;
	private HomeworkDetailRes detailRes;
	private boolean forwardLoad;
	private int pageIndex;
	private TreeNode pageHandler;

	private boolean dirty = false;
	
	public int mode = 0;
	
	private HomeworkManager() {
		engine = Engine.getInstance();
		// Read once, when the shared instance is created during class initialisation; a later role
		// change does not update it.
		forwardLoad = engine.isTeacher();
	}
	
	public static HomeworkManager getInstance() {
		return instance;
	}

	/**
	 * Returns false without sending when the request or callback is null; otherwise it returns
	 * whatever engine.sendPacket reports.
	 */
	private boolean sendRequest(Message request, short type, NetCallback callback) {
		if(request == null || callback == null) {
			return false;
		}
		
		HomeworkPacket workPacket = new HomeworkPacket();
		workPacket.command = type;
		workPacket.request = request;
		return engine.sendPacket(workPacket.serialId, workPacket.pack(), callback);
	}
	
	/**
	 * refresh ignores msgId and asks from 0 with mode 1; otherwise it pages from msgId with mode
	 * 2, ten items each time. Example: fetchOlder(500, cb) sends msgId 500, type 1, count 10, mode
	 * 2.
	 */
	private boolean requestList(boolean refresh, long msgId, final int flag, NetCallback callback) {
		HomeworkListReq.Builder builder = new HomeworkListReq.Builder();
		builder.xxtid(getUserId());
		builder.type(flag);
		builder.msgId(refresh ? 0 : msgId);
		builder.count(10);
		builder.mode(refresh ? 1 : 2);
		return sendRequest(builder.build(), (short) 24871, callback);
	}
	
	public void setDoHomework(DoHomeworkBean homework) {
		doHomework = homework;
		engine.showScreenWithHistory(144);
	}
	
	/**
	 * Stops any playing audio before switching homework, so a clip from the previous item does not
	 * keep playing on the new screen.
	 */
	public void setCurrentHomework(HomeworkBean homework, boolean updated) {
		
		AudioPlayer.getInstance().stop();
		
		currentHomework = homework;
		// Passes the updated flag to the messages screen through its static field before the
		// screen is shown.
		MessagesScreen.sIsInitialized = updated;
		engine.showScreenWithHistory(142);
		
	}
	
	public void setDetailRes(HomeworkDetailRes res) {
		detailRes = res;
		engine.showScreenWithHistory(143);
	}
	
	public void setPageHandler(TreeNode pageHandler) {
		this.pageHandler = pageHandler;
	}
	
	/**
	 * Clears the publishing flag and records the chosen page, then returns to the previous screen,
	 * which can read them back.
	 */
	public void openPage(TreeNode pageHandler, int index) {
		publishing = false;
		this.pageHandler = pageHandler;
		pageIndex = index;
		engine.popBackStack();
	}
	
	public boolean isNeedRefresh() {
		return dirty;
	}

	public void setNeedRefresh(boolean needRefresh) {
		dirty = needRefresh;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public boolean fetchOlder(long msgId, NetCallback callback) {
		return requestList(false, msgId, 1, callback);
	}
	
	public boolean submitDoHomework(DoHomeworkReq homeworkReq, NetCallback callback) {
		return sendRequest(homeworkReq, (short) 24881, callback);
	}
	
	public boolean publishHomework(PublishHomeworkReq homeworkReq, NetCallback callback) {
		return sendRequest(homeworkReq, (short) 24869, callback);
	}
	
	public boolean remarkHomework(RemarkHomeworkReq homeworkReq, NetCallback callback) {
		return sendRequest(homeworkReq, (short) 24885, callback);
	}
	
	public boolean fetchLatest(NetCallback callback) {
		return requestList(true, 0, 1, callback);
	}

	public HomeworkBean getCurrentHomework() {
		return currentHomework;
	}
	
	/**
	 * Drops the submission being viewed as well as setting the loading flag, then leaves the
	 * screen.
	 */
	public void resetLoading(boolean loading) {
		doHomework = null;
		this.loading = loading;
		engine.popBackStack();
	}

	public boolean fetchNewer(long msgId, NetCallback callback) {
		return requestList(false, msgId, 2, callback);
	}
	
	public boolean fetchLatestNewer(NetCallback callback) {
		return requestList(true, 0, 2, callback);
	}

	public void setFeedbackFlag(boolean feedbackFlag) {
		this.feedbackFlag = feedbackFlag;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * Teachers page with flag 1 (fetchOlder); everyone else pages with flag 2 (fetchNewer).
	 */
	public boolean fetchPage(long msgId, NetCallback callback) {
		if(forwardLoad) {
			return fetchOlder(msgId, callback);
		}
		else {
			return fetchNewer(msgId, callback);
		}
	}


	public boolean fetchPageLatest(NetCallback callback) {
		if(forwardLoad) {
			return fetchLatest(callback);
		}
		else {
			return fetchLatestNewer(callback);
		}
	}

	public boolean isPublishing() {
		return publishing;
	}

	public boolean fetchDetail(long id, NetCallback callback) {
		HomeworkDetailReq.Builder builder = new HomeworkDetailReq.Builder();
		builder.homeworkID(id);
		builder.xxtid(getUserId());
		return sendRequest(builder.build(), (short) 24873, callback);
	}

	public TreeNode getPageHandler() {
		return pageHandler;
	}

	public boolean fetchDoHomeworkDetail(long id, NetCallback callback) {
		DoHomeworkDetailReq.Builder builder = new DoHomeworkDetailReq.Builder();
		builder.doHomeworkID(id);
		return sendRequest(builder.build(), (short) 24883, callback);
	}

	public HomeworkDetailRes getDetailRes() {
		return detailRes;
	}

	public DoHomeworkBean getDoHomework() {
		return doHomework;
	}

	public void clearPage() {
		publishing = false;
		pageHandler = null;
		pageIndex = 0;
		engine.goBackDefault();
	}

	public void notifyModeChanged() {
		if(engine.isTeacher()) {
			engine.showScreenWithHistory(140);
		}
		else {
			engine.showScreenWithHistory(141);
		}
	}

	/**
	 * Teachers go back one screen; other users return to the default screen.
	 */
	public void notifyStateChanged() {
		if(engine.isTeacher()) {
			engine.popBackStack();
		}
		else {
			engine.goBackDefault();
		}
	}

	public void clearDetail() {
		AppLog.debug("homeworkInSendFeedbackScreen", "homeworkInSendFeedbackScreen=null");
		detailRes = null;
		engine.popBackStack();
	}

	public void clearHomework() {
		currentHomework = null;
		engine.goBackDefault();
	}

	public void startPublishing() {
		publishing = true;
		engine.showScreenWithHistory(139);
	}

	/**
	 * Returns 0 when the user has no id; a non-numeric id makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public long getUserId() {
		if (!TextUtils.isEmpty(getCurrentUser().getXxtId())) {
			return Long.parseLong(getCurrentUser().getXxtId());
		} else {
			return 0;
		}
	}

	public UserInfo2 getCurrentUser() {
		return UserInfoManager.getInstance().getUserInfo();
	}
}
