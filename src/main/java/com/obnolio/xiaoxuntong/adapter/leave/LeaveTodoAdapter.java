/*
 * Binds pending leave requests to recycler rows and lets eligible rows approve a request when
 * their status is tapped. A tap shows a progress dialog on the current screen and sends an agree
 * action for the leaveId to ServerConfig.operateLeaveUrl through AskLeaveManager. Both the error
 * and success callbacks cancel the dialog before any toast. After a success response, the listener
 * given to the constructor gets the tapped view. Eligibility depends on the shared static isToDo
 * flag, the logged-in user's type and the record's status.
 */
package com.obnolio.xiaoxuntong.adapter.leave;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.adapter.base.BaseRecyclerAdapter;
import com.obnolio.xiaoxuntong.adapter.base.RecyclerViewHolder;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.ArrayList;
import java.util.Date;

public class LeaveTodoAdapter extends BaseRecyclerAdapter<AckLeaveDataInfo> {
    private ArrayList<AckLeaveDataInfo> records = new ArrayList<>();
    private OnLeaveActionListener listener;
    private Context context;

    public LeaveTodoAdapter(Context context, OnLeaveActionListener listener) {
        super(context);
        this.context = context;
        // This listener is called after each success response to an approve request, whatever its
        // errCode.
        this.listener = listener;
    }

    @Override
    public RecyclerViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.ask_leave_todo_item, parent, false));
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, final AckLeaveDataInfo info) {

        // Logs the whole record at verbose level on every bind.
        AppLog.verbose("bindDataToItemView AckLeaveDataInfo=" + info.toString());

        holder.setText(AppResources.IdRes2.tv_leave_add_time, DateUtil2.formatDottedDateTime(new Date(info.addTime)));

        //请假标题
        holder.setText(AppResources.IdRes2.tv_todo_leave_title, info.leaveTitle);

        //请假人
        holder.setText(AppResources.IdRes2.tv_leave_user_name, info.leaveUserName);

        //请假类型
        holder.setText(AppResources.IdRes2.tv_leave_type, AskLeaveManager.getLeaveTypeName(info.leaveType));

        //请假时长
        holder.setText(AppResources.IdRes2.tv_leave_time, "请假时间：" + info.leaveCount + "天");

        //请假从时间
        holder.setText(AppResources.IdRes2.tv_leave_dur_time, DateUtil2.formatDottedDate(new Date(info.leaveStartTime)) + '-' + DateUtil2.formatDottedDate(new Date(info.leaveEndTime)));

        //待办状态
        holder.setText(AppResources.IdRes2.tv_todo_leave_state, AskLeaveManager.getApprovalStatusText(info.status, AckLeaveDataInfo.isToDo, true));

        // Passes true as the last argument, where the record list passes false.
        holder.setTextColor(AppResources.IdRes2.tv_todo_leave_state, AskLeaveManager.getStatusColor(context, info.status, true));

        // A click handler is attached only when the static isToDo flag is set, the current user's
        // type is 0 and the record's status is 0. Other rows have any earlier handler cleared.
        holder.setOnClickListener2(AppResources.IdRes2.tv_todo_leave_state, (View.OnClickListener) null);
        // Clickability is turned off before the checks; only eligible rows get a handler attached
        // below.
        holder.getView(AppResources.IdRes2.tv_todo_leave_state).setClickable(false);
        if (AckLeaveDataInfo.isToDo) {
            // getUserInfo() is used without a null check, so user info has to be loaded before
            // rows bind while isToDo is set.
            if (UserInfoManager.getInstance().getUserInfo().userType == 0) {
                if (info.status == 0) {
                    holder.setOnClickListener2(AppResources.IdRes2.tv_todo_leave_state, new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // The dialog opens on whichever screen is current at tap time, and
                            // both callbacks cancel it on the then-current screen.
                            Engine.getInstance().getCurrentScreen().showInProgress(AppResources.StringRes2.send_loading, false, true);
                            // Only the leaveAgree action is sent from this adapter.
                            AskLeaveManager.getInstance().operateLeave(ServerConfig.operateLeaveUrl,
                                    info.leaveId,
                                    Constants2.leaveAgree, new AckHttpCallback() {
                                        @Override
                                        public void onException(Throwable throwable) {
                                            //Cancel waiting dialog.
                                            Engine.getInstance().getCurrentScreen().cancelInProgress();

                                            // The exception's message is the toast text; the
                                            // listener is not called on this path.
                                            Engine.getInstance().getCurrentScreen().showShortToast(throwable.getMessage());
                                        }

                                        @Override
                                        public void onSuccess(AckBase ack, String msgId) {

                                            Engine.getInstance().getCurrentScreen().cancelInProgress();

                                            // The server's message is toasted only when errCode is
                                            // 0; other codes show no toast.
                                            if (ack.errCode == 0) {
                                                Engine.getInstance().getCurrentScreen().showShortToast(ack.errMsg);
                                            }

                                            // Runs for every errCode, so the owner hears back even
                                            // when the server reports a failure code.
                                            listener.onClick(view);
                                        }
                                    });
                        }
                    });
                }
            }
        }
    }


    public interface OnLeaveActionListener {
        void onClick(View view);
    }
}
