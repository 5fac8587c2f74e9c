/*
 * Binds leave requests to rows a teacher sees: title, applicant, type, leave period and approval
 * status text. In to-do mode, for a user with roleType 0, a row whose leave has status 0 gets a
 * clickable status view. Tapping it shows a progress overlay and sends an agree request for that
 * leave. When the request succeeds, the registered OnLeaveActionListener is called so the caller
 * can refresh. Rows are recycled through a ViewHolder, and list changes are not notified from
 * here.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnolio.library.wrapper.retrofit.listener.AckHttpCallback;
import com.obnolio.library.wrapper.retrofit.model.AckBase;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.ack.askLeave.AckLeaveDataInfo;
import com.obnolio.xiaoxuntong.constants.Constants2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.manager.leave.AskLeaveManager;
import com.obnolio.xiaoxuntong.util.DateUtil2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeacherAskLeaveAdapter extends BaseAdapter {
    private List<AckLeaveDataInfo> items = new ArrayList<>();
    /**
     * Must be set before any approval can complete, because the success callback calls it with no
     * null check.
     */
    private OnLeaveActionListener listener;

    public void setListener(OnLeaveActionListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AckLeaveDataInfo> paramList) {
        items = paramList;
    }

    /**
     * Adds to the list held now, creating a new one if it is null. paramList must not be null.
     */
    public void appendItems(List<AckLeaveDataInfo> paramList) {
        if (items == null) {
            items=new ArrayList<>();
        }

        items.addAll(paramList);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(Engine.getInstance().getActivity()).inflate(
                    AppResources.LayoutRes.new_ui_messages_ask_leave_adapter_teacher_item, viewGroup, false);
            viewHolder.title = (TextView) view.findViewById(AppResources.IdRes2.tv_todo_leave_title);
            viewHolder.userName = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_user_name);
            viewHolder.type = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_type);
            viewHolder.duration = (TextView) view.findViewById(AppResources.IdRes2.tv_leave_dur_time);
            viewHolder.state = (TextView) view.findViewById(AppResources.IdRes2.tv_todo_leave_state);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final AckLeaveDataInfo info = items.get(i);
        viewHolder.title.setText(info.leaveTitle);
        viewHolder.userName.setText("请假人：" + info.leaveUserName);
        viewHolder.type.setText("类型：" + AskLeaveManager.getLeaveTypeName(info.leaveType));
        viewHolder.duration.setText("请假时间："
                + DateUtil2.formatDateWithPeriod(new Date(info.leaveStartTime)) + "-"
                + DateUtil2.formatDateWithPeriod(new Date(info.leaveEndTime)));
        viewHolder.state.setText(AskLeaveManager.getApprovalStatusText(info.status, AckLeaveDataInfo.isToDo, true));

        // The state view gets a click handler only when all three conditions hold: to-do mode,
        // userRole 0 and a leave with status 0. Other rows have any earlier handler cleared.
        viewHolder.state.setOnClickListener(null);
        // Setting a non-null click listener marks a view clickable again. Clearing the listener
        // alone would leave a recycled view clickable from an earlier row, so clickable is reset
        // explicitly.
        viewHolder.state.setClickable(false);
        if (AckLeaveDataInfo.isToDo) {
            // The role is read from UserInfoManager on every bind, which assumes getUserInfo
            // returns a user here.
            if (UserInfoManager.getInstance().getUserInfo().roleType == 0) {
                if (info.status == 0) {
                    // info is captured when the row is bound, so the handler approves the leave
                    // shown at that moment; rebinding the view replaces the handler.
                    viewHolder.state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View paramView) {
                        	// The progress overlay opens before the request, and both callbacks
                        	// close it, so it does not stay up after a failure.
                        	Engine.getInstance().getCurrentScreen().showInProgress(AppResources.StringRes2.send_loading, false, true);
                            // Sends this leave's leaveId with Constants2.leaveAgree to
                            // ServerConfig.operateLeaveUrl.
                            AskLeaveManager.getInstance().operateLeave(ServerConfig.operateLeaveUrl, info.leaveId,
                                    Constants2.leaveAgree, new AckHttpCallback() {
                                        @Override
                                        public void onException(Throwable throwable) {
                                        	Engine.getInstance().getCurrentScreen().cancelInProgress();
                                        	// Shows the exception's own message as the toast text.
                                        	Engine.getInstance().getCurrentScreen().showShortToast(throwable.getMessage());
                                        }

                                        @Override
                                        public void onSuccess(AckBase base, String s) {
                                        	Engine.getInstance().getCurrentScreen().cancelInProgress();
                                            // The server message is shown as a toast only when
                                            // errCode is 0. The listener below is called whatever
                                            // errCode is, and it receives the tapped status view.
                                            if (base.errCode == 0) {
                                            	Engine.getInstance().getCurrentScreen().showShortToast(base.errMsg);
                                            }
                                            listener.onClick(paramView);
                                        }
                                    });
                        }
                    });
                }
            }
        }

        return view;
    }

    /**
     * Called after an approval request returns successfully, with the status view that was tapped.
     */
    public interface OnLeaveActionListener {
        void onClick(View paramView);
    }

    public class ViewHolder {
        public TextView title;
        public TextView userName;
        public TextView duration;
        public TextView type;
        public TextView state;
    }
}
