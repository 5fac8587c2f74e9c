/*
 * Shows how far a mass message has got to each of its receivers, in two groups: still sending and
 * finished. onCreateView takes the current message from MessageManager, sets up the top bar and
 * calls loadStatus, which shows a progress dialog and sends a status request. handleMessage
 * receives the reply, stores each receiver's new state through MessageManager and then calls
 * buildList, which groups the receivers and attaches MessageStateAdapter. The adapter and the
 * fragment share groupTitles and groupedReceivers, and buildGroups rebuilds both. Tapping a
 * receiver who replied opens a reusable popup that shows the reply text.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.MassMessageStatusProtocol;
import com.obnolio.microschool.protocol.MessageStatus;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.AppResources.DrawableRes2;
import com.obnolio.xiaoxuntong.AppResources.IdRes2;
import com.obnolio.xiaoxuntong.AppResources.LayoutRes;
import com.obnolio.xiaoxuntong.AppResources.StringRes2;
import com.obnolio.xiaoxuntong.AppResources.StyleRes2;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.message.ChatMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.MessageReceiver;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.List;

public class MessageStateScreen extends BaseScreenFragment {
    public static final String TAG = MessageStateScreen.class.getCanonicalName();

    /**
     * statusPopup and popupView are created together on the first call to showStatusPopupWindow
     * and reused after that, so popupView is only set once statusPopup is non-null.
     */
    private PopupWindow statusPopup = null;
    private View popupView = null;
    /**
     * Pixel sizes read in onCreateView: popupWidth is the popup's width and how far it shifts left
     * of its anchor, and popupOffset is added to its vertical offset.
     */
    private int popupWidth = 0;
    private int popupOffset = 0;

    private ExpandableListView listView;
    private MessageStateAdapter adapter;

    /**
     * The arrow image in the group header that was clicked last. The group click listener sets it
     * before the list expands or collapses that group, so the expand and collapse listeners update
     * the arrow of that header. It stays null until a header is clicked, and the listeners check
     * for that.
     */
    private ImageView arrowView = null;

    /**
     * Parallel lists indexed by group position: index 0 holds the receivers still sending and
     * index 1 the finished ones, with the matching titles. The adapter reads both directly.
     */
    List<String> groupTitles;
    List<List<MessageReceiver>> groupedReceivers;

    private ContactManager2 contactManager;
    private MessageManager messageManager;
    private ChatMessage massMessage;
    private Context context;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and its container adds it.
        View rootView = inflater.inflate(AppResources.LayoutRes.group_message_state, container, false);
        context = rootView.getContext();

        messageManager = MessageManager.getInstance();
        contactManager = ContactManager2.getInstance2();
        // The screen works on whatever message MessageManager holds as current and reads it
        // without a null check. With 12 receivers the title reads "msg_state(12人)", where
        // msg_state is the resource text.
        massMessage = messageManager.getCurrentMessage();
        TopBar topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);
        topBar.setMode(1);
        topBar.getTitle().setText(context.getText(AppResources.StringRes2.msg_state) + "(" + massMessage.mReceivers.size() + "人" + ")");
        topBar.getRightBtn().setVisibility(View.GONE);
        topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                engine.back();
            }
        });

        popupWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.msg_mass_status_pop_window_width);
        popupOffset = getResources().getDimensionPixelSize(AppResources.DimenRes.msg_mass_status_offset);

        // The list has no adapter until a successful status reply reaches handleMessage and
        // buildList runs.
        listView = (ExpandableListView) rootView.findViewById(IdRes2.message_state_list);

        loadStatus();
        return rootView;
    }

    /**
     * With no network it returns before showing progress or sending anything, so the list stays
     * empty. Otherwise the cancelable, modal progress dialog stays up until handleMessage cancels
     * it when a reply arrives.
     */
    private void loadStatus() {
        if (!checkNetConnected()) {
            return;
        }
        showInProgress(StringRes2.msg_mass_status_loading, true, true);

        requestMessageState();
    }

    /**
     * The dialog cannot be cancelled, so its confirm button, which navigates back, is the only way
     * to close it.
     */
    private void showErrorDialog(String errorInfo) {
        new AlertDialog.Builder(context).setMessage(errorInfo).setPositiveButton(getString(StringRes2.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        engine.back();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Runs after each successful status reply and replaces the adapter each time. Right after
     * setAdapter every group is collapsed, so the list's flat item count equals the group count,
     * which is 2, and the loop expands both groups.
     */
    private void buildList() {
        buildGroups();
        adapter = new MessageStateAdapter(engine.getContext());
        listView.setAdapter(adapter);
        // Removes the built-in group indicator. The header's own arrow image is switched by the
        // expand and collapse listeners instead.
        listView.setGroupIndicator(null);
        int groupCount = listView.getCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int friendly_groupPosition) {
                if (arrowView != null) {
                    arrowView.setImageResource(DrawableRes2.list_close_arrow);
                }
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int friendly_groupPosition) {
                if (arrowView != null) {
                    arrowView.setImageResource(DrawableRes2.list_open_arrow);
                }
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                AppLog.info("dcc", "onGroupClick pos=" + groupPosition);
                // Returning false lets the list go on to expand or collapse the group, which fires
                // the listeners above with this header's arrow already recorded.
                arrowView = (ImageView) view.findViewById(IdRes2.state_list_item_iv);
                return false;
            }

        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                AppLog.info("dcc", "onChildClick groupPos=" + groupPosition + ", childPos=" + childPosition);
                // Rows are not selectable, so taps are handled by the per-receiver click listeners
                // set in getChildView. Returning false leaves the default handling in place.
                return false;
            }
        });
    }

    /**
     * Splits the receivers by stored state, keeping their order. For example, states [0, 4, 5, 3,
     * 2] give pending [0, 3] and finished [4, 5], and the receiver with state 2 appears in neither
     * group. Titles show the counts, such as the sending text followed by "(2" and the person
     * text.
     */
    private void buildGroups() {
        groupTitles = new ArrayList<String>();
        groupedReceivers = new ArrayList<List<MessageReceiver>>();
        List<MessageReceiver> receiver_unsend = new ArrayList<MessageReceiver>();
        List<MessageReceiver> receiver_send = new ArrayList<MessageReceiver>();
        // types 3, 4 and 5 come from the server status: not received, received, replied
        for (MessageReceiver receiver : massMessage.mReceivers) {
            if (receiver.state == 0 || receiver.state == 1 || receiver.state == 3) {
                receiver_unsend.add(receiver);
            }
            if (receiver.state == 4 || receiver.state == 5) {
                receiver_send.add(receiver);
            }
        }
        groupedReceivers.add(receiver_unsend);
        groupedReceivers.add(receiver_send);
        groupTitles.add(context.getString(AppResources.StringRes2.sending) + "(" + receiver_unsend.size() + context.getString(AppResources.StringRes2.person) + ")");
        groupTitles.add(context.getString(AppResources.StringRes2.send_finish) + "(" + receiver_send.size() + context.getString(AppResources.StringRes2.person) + ")");
    }

    /**
     * Fills the status protocol with the command number, the original message id and the client
     * key, then packs it. If packing returns null, nothing is sent and the progress dialog shown
     * by loadStatus stays up.
     */
    private void requestMessageState() {
        AppLog.info("dcc", "requestMessageState() msgId=" + messageManager.getCurrentMessage().mOriginateMessageID);

        MassMessageStatusProtocol pro = new MassMessageStatusProtocol();
        pro.command = 8473;
        pro.messageID = messageManager.getCurrentMessage().mOriginateMessageID;
        pro.umid = messageManager.getCurrentMessage().clientUniKey;

        byte[] buffer = pro.clientPack();
        if (buffer != null) {
            engine.sendRequest(new ServiceRequest(1, 0l, buffer));
        }
    }

    /**
     * pos is the receiver's index within its group, so pos % 4 is its column in a four-wide row.
     * Columns 0 and 1 put the popup to the right of the anchor and columns 2 and 3 to its left.
     * For example, pos 6 gives column 2, so the popup shifts left by popupWidth and uses the other
     * background.
     */
    public void showStatusPopupWindow(View anchorView, String reply, int pos) {
        AppLog.info("dcc", "showStatusPopupWindow" + reply + ", pos=" + pos);
        boolean isRightShowLocation = ((pos % 4 <= 1) ? true : false);
        AppLog.info("dcc", "isRightShowLocation" + isRightShowLocation);

        // showAsDropDown places the popup below the anchor. Subtracting the anchor height lifts it
        // to the anchor's top, and popupOffset then moves it down. For example, a height of 120
        // and an offset of 20 give yoff -100.
        int yoff = -anchorView.getHeight() + popupOffset;
        if (statusPopup != null) {
            // A tap while the popup is already open is ignored and does not retarget it.
            if (statusPopup.isShowing()) {
                AppLog.info("dcc", "statusPopupWindow.isShowing()");
                return;
            }
            AppLog.info("dcc", "statusPopupWindow not Showing");
            // On reuse, the text and background are reset each time because the reply and the side
            // can differ from the last call.
            TextView tipTv = (TextView) popupView.findViewById(IdRes2.tip_tv);
            tipTv.setText(reply);

            if (isRightShowLocation) {
                popupView.setBackgroundResource(DrawableRes2.msg_dailog_press);
                statusPopup.showAsDropDown(anchorView, anchorView.getHeight(), yoff);
            } else {
                // Left-side placement moves the popup's x offset back by its full width, so it
                // ends at the anchor's left edge.
                popupView.setBackgroundResource(DrawableRes2.msg_dailog_me_press);
                statusPopup.showAsDropDown(anchorView, -popupWidth, yoff);
            }
        } else {
            // The view is inflated without a parent because the PopupWindow hosts it.
            popupView = LayoutInflater.from(engine.getContext()).inflate(LayoutRes.msg_status_pop_window, null);
            if (isRightShowLocation) {
                popupView.setBackgroundResource(DrawableRes2.msg_dailog_press);
            } else {
                popupView.setBackgroundResource(DrawableRes2.msg_dailog_me_press);
            }
            TextView tipTv = (TextView) popupView.findViewById(IdRes2.tip_tv);
            tipTv.setText(reply);

            ((Button) popupView.findViewById(IdRes2.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The cancel button only dismisses the popup. The popup and its view stay
                    // cached for the next tap.
                    statusPopup.dismiss();
                }
            });
            statusPopup = new PopupWindow(engine.getContext());
            statusPopup.setFocusable(true);
            // A non-null background lets the focusable popup be dismissed by an outside touch or
            // the back key.
            statusPopup.setBackgroundDrawable(new BitmapDrawable());
            statusPopup.setContentView(popupView);
            statusPopup.setWidth(popupWidth);
            statusPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            statusPopup.setAnimationStyle(StyleRes2.popWindowScaleInOutStyle);
            AppLog.info("dcc", "view.getRight()=" + anchorView.getRight()
                    + "view.getHeight()=" + anchorView.getHeight()
                    + "popWindowWidth=" + popupWidth);
            if (isRightShowLocation) {
                statusPopup.showAsDropDown(anchorView, anchorView.getHeight(), yoff);
            } else {
                statusPopup.showAsDropDown(anchorView, -popupWidth, yoff);
            }
        }
    }

    @Override
    public void refresh(boolean requestLatestData) {
        buildGroups();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Exposes one group per title. Each child row packs up to four receivers from
     * groupedReceivers, so child position and receiver index differ by a factor of four.
     */
    class MessageStateAdapter extends BaseExpandableListAdapter
    {
        /**
         * Caches the tip banner and the four receiver slots of a row. Index i in each array is
         * column i.
         */
        public class ChildHolder {
            public View    container;
            public View[]  itemViews;
            public ImageView[] avatarViews;
            public TextView[]  nameViews;
            public ImageView[] replyIcons;
        }

        private LayoutInflater inflater;
        private Context        context;
        /**
         * Quick reply texts from resources. They are compared with reply content to choose a reply
         * icon.
         */
        private String[] quickMessages = null;
        private int thumbSize = 100;

        public MessageStateAdapter(Context _ctx) {
            inflater = LayoutInflater.from(_ctx);
            context = _ctx;
            quickMessages = context.getResources().getStringArray(AppResources.ArrayRes.quick_message_list);
            thumbSize = _ctx.getResources().getDimensionPixelSize(AppResources.DimenRes.forum_image_thumb_dimen);
        }

        @Override
        public Object getChild(int groupPos, int childPos) {
            return groupedReceivers.get(groupPos).get(childPos);
        }

        @Override
        public long getChildId(int groupPos, int childPos) {
            // Every id is 0, which hasStableIds returning false permits.
            return 0;
        }

        @Override
        public View getChildView(final int groupPos, final int childPos, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {
            AppLog.info("bug", "getChildView groupPosition = " + groupPos + ", childPosition=" + childPos);
            ChildHolder holder = null;
            if (convertView == null) {
                holder = new ChildHolder();
                // The row layout holds a tip banner and four contact slots whose sub-views are
                // found once here and reused through the tag.
                convertView = inflater.inflate(LayoutRes.topic_detail_multi_contact_item, parent, false);
                holder.container = convertView.findViewById(AppResources.IdRes2.group_tip_ll);
                View[] itemViews = new View[] {
                        convertView.findViewById(IdRes2.contact_item1),
                        convertView.findViewById(IdRes2.contact_item2),
                        convertView.findViewById(IdRes2.contact_item3),
                        convertView.findViewById(IdRes2.contact_item4),
                };
                holder.itemViews = new View[4];
                holder.avatarViews = new ImageView[4];
                holder.nameViews = new TextView[4];
                holder.replyIcons = new ImageView[4];
                for(int i = 0; i < 4; i++) {
                    holder.itemViews[i] = itemViews[i];
                    holder.avatarViews[i] = (ImageView) itemViews[i].findViewById(IdRes2.topic_contact_avatar);
                    holder.nameViews[i] = (TextView) itemViews[i].findViewById(IdRes2.topic_contact_name);
                    holder.replyIcons[i] = (ImageView) itemViews[i].findViewById(IdRes2.replied_iv);
                }
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // The tip banner belongs only to the first row of each group.
            bindTip(groupPos, childPos, holder);
            // each child row shows up to four receivers
            for(int i = 0; i < 4; i++) {
                // Index of the receiver in this slot. For example, childPos 2 and i 1 give
                // receiver 9.
                final int pos = childPos * 4 + i;
                if(pos < groupedReceivers.get(groupPos).size()) {
                    holder.itemViews[i].setVisibility(View.VISIBLE);

                    MessageReceiver receiver = groupedReceivers.get(groupPos).get(pos);
                    if (receiver !=null) {
                        Contact contact = ContactManager2.getInstance2().findContactById(receiver.receiverUserId);
                        if (contact == null) {
                            // A receiver with no local contact leaves a blank slot in place, so
                            // the later receivers keep their columns, and its click listener is
                            // cleared.
                            holder.itemViews[i].setVisibility(View.INVISIBLE);
                            holder.itemViews[i].setOnClickListener(null);
                            continue;
                        }
                        setAvatar(contact, holder.avatarViews[i], DrawableRes2.avatar_default_mid);
                        holder.nameViews[i].setVisibility(View.VISIBLE);
                        holder.nameViews[i].setText(contact.getClassName());
                        if (receiver.state == 5) {
                            // For replied receivers, the reply is matched against the first two
                            // quick replies to choose an icon; any other text gets the third icon.
                            // The quick message array needs at least two entries.
                            if (quickMessages[0].equals(receiver.replyContent)) {
                                holder.replyIcons[i].setImageResource(DrawableRes2.reply_type_1);
                            } else if (quickMessages[1].equals(receiver.replyContent)) {
                                holder.replyIcons[i].setImageResource(DrawableRes2.reply_type_2);
                            } else {
                                holder.replyIcons[i].setImageResource(DrawableRes2.reply_type_3);
                            }
                            holder.replyIcons[i].setVisibility(View.VISIBLE);
                        } else {
                            holder.replyIcons[i].setVisibility(View.GONE);
                        }
                    }
                    // The listener reads the state and reply at tap time through groupPos and pos,
                    // so it sees the lists as they stand when the user taps.
                    holder.itemViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            short type = groupedReceivers.get(groupPos).get(pos).state;
                            String reply_str = groupedReceivers.get(groupPos).get(pos).replyContent;
                            // Only replied receivers in the finished group open the popup. The
                            // reply content is shown there.
                            if(groupPos == 1 && type == 5) {
                                showStatusPopupWindow(view, reply_str, pos);
                            }
                        }
                    });
                } else {
                    // Slots past the end of the group use INVISIBLE, not GONE, so a short last row
                    // keeps its four-column spacing.
                    holder.itemViews[i].setVisibility(View.INVISIBLE);
                    holder.itemViews[i].setOnClickListener(null);
                }
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPos) {
            // Rounds up the receiver count divided by four: 9 receivers give 2 + 1 = 3 rows, 8
            // give 2, and an empty group gives 0 rows.
            return groupedReceivers.get(groupPos).size() / 4
                    + (groupedReceivers.get(groupPos).size() % 4 != 0? 1:0);
        }

        @Override
        public Object getGroup(int groupPos) {
            return groupTitles.get(groupPos);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPos) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPos, boolean isExpanded, View convertView,
                                 ViewGroup parent)
        {
            GroupHolder2 holder = null;
            if (convertView == null) {
                holder = new GroupHolder2();
                // The header is inflated without a parent, and recycled headers reuse the cached
                // title view.
                convertView = inflater.inflate(LayoutRes.group_message_state_item, null);
                holder.titleView = (TextView) convertView.findViewById(IdRes2.state_list_item);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder2) convertView.getTag();
            }

            holder.titleView.setText(groupTitles.get(groupPos));

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return false;
        }


        /**
         * Shows the pending tip for group 0 and the sent tip for any other group. The banner is
         * visible only on child row 0. Its close button hides it on that view, but because this
         * method runs on every bind, the banner shows again when the view is next bound as a first
         * row.
         */
        private void bindTip(int groupPos, int childPos, ChildHolder holder) {
            TextView tipTv = (TextView)holder.container.findViewById(AppResources.IdRes2.group_tip_tv);
            Button closeBtn = (Button)holder.container.findViewById(AppResources.IdRes2.group_tip_close_btn);
            tipTv.setText(groupPos <= 0 ? getString(AppResources.StringRes2.group_msg_unsend_tip) : getString(AppResources.StringRes2.group_msg_send_tip));

            if(childPos <= 0) {
                holder.container.setVisibility(View.VISIBLE);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.container.setVisibility(View.GONE);
                    }
                });
            } else {
                holder.container.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showInProgress(int msgId, boolean cancelable, boolean modal) {
        showInProgress(getString(msgId), cancelable, modal);
    }

    @Override
    public void handleMessage(Bundle msg) {
        AppLog.info("dcc", "MessageStateScreen handleMessage");

        AbstractProtocol pro = (AbstractProtocol) msg.get("pack");
        cancelInProgress();

        if(pro instanceof MassMessageStatusProtocol) {
            MassMessageStatusProtocol statusProtocol = (MassMessageStatusProtocol)pro;
            AppLog.info("dcc", "pro.error_code=" + (int) statusProtocol.errorCode + ", pro.errorInfo=" + statusProtocol.errorInfo);
            if (statusProtocol.errorCode == 0) {
                MessageStatus[] msgStatuses = statusProtocol.status;
                if (msgStatuses != null && msgStatuses.length > 0) {
                    AppLog.info("dcc", "msgStatuses.length=" + msgStatuses.length);
                    for (int i = 0; i < msgStatuses.length; i++) {
                        // Maps server status to local receiver states: not received becomes 3,
                        // received with a reply becomes 5 and keeps the reply content, and
                        // received otherwise becomes 4. A null isReply counts as not replied.
                        if (!msgStatuses[i].isReceived) {
                            messageManager.updateReceiverState(massMessage.msgId, msgStatuses[i].receiver, (short) 3);
                        } else if (msgStatuses[i].isReceived) {
                            if (msgStatuses[i].isReply != null && msgStatuses[i].isReply) {
                                messageManager.updateReceiverStateAndContent(massMessage.msgId, msgStatuses[i].receiver, (short) 5, msgStatuses[i].content);
                            } else {
                                messageManager.updateReceiverState(massMessage.msgId, msgStatuses[i].receiver, (short) 4);
                            }
                        }
                    }
                }

                // Runs even when the status array is null or empty, so the list is still built
                // from the stored receiver states.
                buildList();
            } else {
                showErrorDialog(statusProtocol.errorInfo);
            }
        }
    }

    /**
     * Caches the title view of a group header so recycled headers skip the lookup.
     */
    static class GroupHolder2 {
        android.widget.TextView titleView;
    }
}
