/*
 * Lets the user pick message receivers in one of two modes and then opens a conversation topic for
 * them. Mode 0 lists the manager's classes and groups as checkable rows and collects the picked
 * ContactGroup2 objects in selectedGroups. Mode 1 lists individual contacts, with students that
 * share a student id folded into ParentContact rows, and collects the picked Contact objects in
 * selectedContacts. Checkbox changes on class, group and plain contact rows all pass through
 * onCheckedChanged, which keeps both vectors, the isSelected flags on those objects and
 * selectedCount in step before updateConfirmButton relabels the button. The confirm button turns
 * the selection into a GroupMessage, BroadcastMessage or single Topic, makes it the message
 * manager's current topic, clears every selection flag and switches screen.
 */
package com.obnolio.xiaoxuntong.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.CMD;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ParentContact;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TeacherContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.BroadcastMessage;
import com.obnolio.xiaoxuntong.message.GroupMessage;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.topic.TopicState;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.BottomSlideAnimation;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The fragment is its own OnCheckedChangeListener, so it can be handed to ReceiverListAdapter and
 * ContactListAdapter as the listener for their row checkboxes.
 */
public class ReceiverSelectFragment extends BaseScreenFragment implements
    OnCheckedChangeListener, CMD {
  public static final String CLASS_NAME = ReceiverSelectFragment.class.getCanonicalName();
  /**
   * Groups picked in mode 0. A group is held at most once, because onCheckedChanged checks
   * contains before adding.
   */
  private Vector<ContactGroup2> selectedGroups;
  /**
   * Contacts picked in mode 1. A ParentContact adds its children here, never itself. In mode 0 the
   * confirm handler also refills this vector with group members just before it builds the topic.
   */
  private Vector<Contact> selectedContacts;
  private ContactManager2 contactManager;
  private MessageManager messageManager;
  private SQLiteDatabase database;

  private ListView receiverListView;

  /**
   * Static, so its value is shared by every instance. The back handlers copy it into
   * ShortVersionFragment's screen data and then reset it to false.
   */
  public static boolean shortVersion = false;

  /**
   * 0 means group mode and 1 means contact mode. It is set by showGroupMode, showContactMode and
   * the confirm dialog. updateConfirmButton and the confirm handler do nothing for any other
   * value.
   */
  private int mode;
  private final int TYPE_SINGLE = 1;
  private final int TYPE_PAIR = 1 << 1;
  private final int TYPE_MULTI = 1 << 2;
  
  private ContactListAdapter contactAdapter;
  private ReceiverListAdapter receiverAdapter;
  private EditText searchEditText;
  private Button confirmButton, searchClearButton;
  private CheckBox expandCheckBox;
  private RelativeLayout searchArea, unselectContactLayout;
  private ListView unselectContactList;
  private LinearLayout selectedGroupsLayout;
  private HorizontalScrollView groupsScrollView;
  /**
   * In mode 0 this is the number of picked groups, and in mode 1 the number of picked contacts. It
   * is reset to 0 on each mode switch, and the non-teacher checks in the confirm handler read it.
   */
  private int selectedCount;
  private TextView selectedTip, selectedGroupName;
  private UnselectContactAdapter unselectContactAdapter;
  private Context context;
  /**
   * Pixel bounds of the multi-class icon in the selected-contacts panel. onCreateView replaces the
   * 30 with a dimension resource.
   */
  private int classIconSize = 30;
  /**
   * Kept so that confirmSwitchMode can refuse to open a second dialog while one is already
   * showing.
   */
  private AlertDialog confirmDialog;
  private TextView noResultText = null;

  private PopupWindow popupWindow = null;
  private View popupView = null;
  private ListView groupListView;
  private GroupSelectAdapter groupSelectAdapter;
  /**
   * Rebuilt by buildGroupedList. It maps a positive student id to the ParentContact that folds
   * every StudentContact sharing that id.
   */
  private Map<Long, ParentContact> groupIdMap = new HashMap<Long, ParentContact>();

  /**
   * True while a removal animation in the selected-contacts panel is pending. The remove buttons
   * ignore taps until it clears, because removal uses the position captured when the row was
   * drawn, and a second removal in between would hit a shifted index.
   */
  private boolean animating = false;
  
  TopBar topBar;
  /**
   * Filled by filterContacts. The contact list shows it only while the search text is non-empty
   * and the mode is 1.
   */
  public Vector<ContactBase> searchResults = null;
  /**
   * Message 1 collapses the selected-contacts panel with the out animation. If nothing is selected
   * any more, it also posts message 2 after 500 ms, and message 2 only hides the toggle checkbox.
   */
  private Handler handler = new Handler(){
    
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          Animation animation;
          expandCheckBox.setChecked(false);
          expandCheckBox.setText(AppResources.StringRes2.show_selected_contact);
          unselectContactLayout.setVisibility(View.GONE);
          animation = AnimationUtils.loadAnimation(context,
              AppResources.anim.popup_anim_out);
          unselectContactLayout.startAnimation(animation);
          
          if(selectedContacts.size() <= 0){
            handler.sendEmptyMessageDelayed(2, 500);
          }
          break;
        case 2:
          expandCheckBox.setVisibility(View.GONE);
          break;
      }
    }
  };

  /**
   * Adapter for the mode 0 list. Position 0 switches to contact mode and position 1 is a label
   * row. After those come one row per class and then one row per group. With 3 classes and 2
   * groups, getCount is 7, position 4 shows class index 2 and position 5 shows group index 0.
   */
  public class ReceiverListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    CompoundButton.OnCheckedChangeListener checkedListener;

    public ReceiverListAdapter(Context context,
        OnCheckedChangeListener listener) {
      this.inflater = LayoutInflater.from(context);
      this.checkedListener = listener;
    }

    /**
     * 顺序: 按姓名;按组;班级;组
     */
    @Override
    public int getCount() {
      return contactManager.getClasses().size()
          + contactManager.getGroups().size() + 2;
    }

    /**
     * Returns null here and 0 from getItemId. Click handlers find the group from the position or
     * from the checkbox tag instead.
     */
    @Override
    public Object getItem(int location) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    /**
     * Three view types keep the two header layouts apart from the group rows, so a recycled
     * convertView always matches the layout inflated for its type.
     */
    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return 0;
      } else if (position == 1) {
        return 1;
      } else {
        return 2;
      }
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int type = getItemViewType(position);

      if (convertView == null) {
        ContactHolder holder = null;
        switch (type) {
          case 0:
            convertView = inflater.inflate(
                AppResources.LayoutRes.reciver_list_first_item, null);
            holder = new ContactHolder();
            holder.name = ((TextView) convertView
                .findViewById(AppResources.IdRes2.reciver_name));
            break;
          case 1:
            convertView = inflater.inflate(
                AppResources.LayoutRes.reciver_list_second_item, null);
            holder = new ContactHolder();
            holder.name = ((TextView) convertView
                .findViewById(AppResources.IdRes2.reciver_name));
            break;
          case 2:
            convertView = inflater.inflate(
                AppResources.LayoutRes.reciver_list_item_indent, null);
            holder = new ContactHolder();
            holder.avatar = ((ImageView) convertView
                .findViewById(AppResources.IdRes2.reciver_avatar));
            holder.name = ((TextView) convertView
                .findViewById(AppResources.IdRes2.reciver_name));
            holder.titleLayout = (LinearLayout) convertView
                .findViewById(AppResources.IdRes2.list_title);
            holder.checkBox = (CheckBox) convertView
                .findViewById(AppResources.IdRes2.is_select);
            // The checkbox background depends on the current user's userType: 1 uses the blue
            // selector drawable and any other value uses the default one. The other adapters and
            // click handlers repeat this rule.
            boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
            if (useBlueIcon) {
              holder.checkBox.setBackground(mContext.getResources().getDrawable(
                  AppResources.DrawableRes2.pictures_select_icon_blue));
            } else {
              holder.checkBox.setBackground(mContext.getResources().getDrawable(
                  AppResources.DrawableRes2.pictures_select_icon));
            }
            holder.titleLayout.setVisibility(View.GONE);
            holder.selectState = (TextView) convertView
                .findViewById(AppResources.IdRes2.select_state);
            holder.selectState.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(false);
            break;
        }

        convertView.setTag(holder);
      }
      ContactHolder holder = (ContactHolder) convertView.getTag();
      switch (type) {
        case 0:
          holder.name.setText(AppResources.StringRes2.select_by_name);
          break;
        case 1:
          holder.name.setText(AppResources.StringRes2.select_by_group);
          break;
        case 2: {
          // Positions below the class count + 2 map to classes at position − 2. The remaining
          // positions map to groups at position − class count − 2.
          if (position < contactManager.getClasses().size() + 2) {
            holder.avatar
                .setImageResource(AppResources.DrawableRes2.group_avatar_default_mid);
            ContactGroup2 cg = contactManager.getClasses().get(position - 2);
            holder.name.setText(cg.groupName + "(" + cg.members.size()
                + convertView.getContext().getString(AppResources.StringRes2.person) + ")");
            // The listener and the tag are set before the checked state is synced. That way the
            // setChecked call below reaches onCheckedChanged with this row's group, not the group
            // a recycled row showed before. The callback then adds the group to selectedGroups or
            // removes it, to match isSelected.
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            holder.checkBox.setTag(cg);
            // setChecked is called only when the state differs, so a row whose state is unchanged
            // fires no callback.
            if (cg.isSelected()) {
              if (!holder.checkBox.isChecked())
                holder.checkBox.setChecked(true);
            } else {
              if (holder.checkBox.isChecked())
                holder.checkBox.setChecked(false);
            }
          } else {
            int index = position - contactManager.getClasses().size() - 2;
            holder.avatar
                .setImageResource(AppResources.DrawableRes2.group_avatar_default_mid);
            ContactGroup2 cg2 = contactManager.getGroups().get(index);
            holder.name.setText(cg2.groupName + "(" + cg2.members.size()
                + convertView.getContext().getString(AppResources.StringRes2.person) + ")");
            holder.checkBox.setOnCheckedChangeListener(checkedListener);
            holder.checkBox.setTag(cg2);
            if (cg2.isSelected()) {
              if (!holder.checkBox.isChecked())
                holder.checkBox.setChecked(true);
            } else {
              if (holder.checkBox.isChecked())
                holder.checkBox.setChecked(false);
            }
          }
          break;
        }
      }

      return convertView;
    }
  }

  @Override
  public void handleMessage(Bundle bundle) {
  }

  /**
   * Plays the exit animation on one row of the selected-contacts panel. When the animation ends,
   * it removes selectedContacts[position] on the main thread and refreshes both lists and the
   * confirm button. Once the vector is empty, it asks the handler to collapse the panel 200 ms
   * later.
   */
  private void animateRemoveSelected(View v, final int position) {
    final Animation animation = AnimationUtils.loadAnimation(v.getContext(),
        AppResources.anim.exit_righttolieft);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    animation.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationStart(Animation a) {
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            animating = true;
          }
        });
      }

      @Override
      public void onAnimationRepeat(Animation a) {
      }

      @Override
      public void onAnimationEnd(Animation a) {
        mainHandler.post(new Runnable() {

          @Override
          public void run() {
            // Removes by index only. The unselect button cleared the contact's selected flag
            // before the animation started.
            Contact uc = selectedContacts.remove(position);
            unselectContactAdapter.notifyDataSetChanged();
            contactAdapter.notifyDataSetChanged();
            
            updateConfirmButton();
            animating = false;
            if(selectedContacts.size() <= 0){
              handler.sendEmptyMessageDelayed(1, 200);
            }
          }
        });
      }
    });
    // Also set here, because onAnimationStart posts to the main looper and a second tap could
    // arrive before that posted runnable runs.
    animating = true;
    v.startAnimation(animation);
  }

  /**
   * Wires the whole screen. It fetches the contact manager, message manager and database, finds
   * every view, attaches listeners, builds both list adapters and finally picks the starting mode.
   * switchMode has to run last, because showGroupMode and showContactMode use the list view, top
   * bar, tip text, search area and adapters found above.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, Bundle savedInstanceState) {
    contactManager = ContactManager2.getInstance2();
    messageManager = MessageManager.getInstance();
    database = MicroSchoolDatabase.getDatabase();
    context = container.getContext();
    View parentView = inflater.inflate(AppResources.LayoutRes.reciver_list,
        container, false);

    topBar = (TopBar)parentView.findViewById(AppResources.IdRes2.top_bar);
    topBar.setMode(1);
    topBar.getTitle().setText(AppResources.StringRes2.select_group_receivers_txt);

    topBar.getLeftLayout().setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clears any search text, hands shortVersion to ShortVersionFragment's screen data and
        // goes back, then resets the static flag.
        if (searchClearButton != null) {
          searchClearButton.performClick();
        }
        boolean isShortVersion = ReceiverSelectFragment.shortVersion;
        Bundle notifyData = new Bundle();
        notifyData.putBoolean("shortVersion", isShortVersion);
        engine.putScreenData(notifyData, ShortVersionFragment.TAG);
        engine.goBack();
        shortVersion = false;
      }
    });

    classIconSize = getResources().getDimensionPixelSize(
        AppResources.DimenRes.classes_icon_dimen);

    // The vectors are recreated here, so each new view hierarchy starts with nothing picked, even
    // when the fragment object is reused.
    selectedContacts = new Vector<Contact>();
    selectedGroups = new Vector<ContactGroup2>();

    searchArea = (RelativeLayout)parentView
        .findViewById(AppResources.IdRes2.contact_search_area);
    searchArea.setVisibility(View.GONE);
    searchEditText = (EditText)parentView
        .findViewById(AppResources.IdRes2.reciver_search_bar);
    searchResults = new Vector<ContactBase>();
    searchClearButton = ((Button)parentView
        .findViewById(AppResources.IdRes2.search_clear_btn));
    searchClearButton.setVisibility(View.GONE);
    confirmButton = (Button)parentView
        .findViewById(AppResources.IdRes2.recive_sel_ok);

    selectedGroupsLayout = (LinearLayout)parentView
        .findViewById(AppResources.IdRes2.recive_sel_groups_ll);
    groupsScrollView = (HorizontalScrollView)parentView
        .findViewById(AppResources.IdRes2.recive_sel_groups_hsv);
    expandCheckBox = (CheckBox)parentView
        .findViewById(AppResources.IdRes2.open_close_control_cb);
    unselectContactLayout = (RelativeLayout)parentView
        .findViewById(AppResources.IdRes2.unselect_contact_rl);
    // A tap on the panel background while the panel is expanded collapses it through handler
    // message 1.
    unselectContactLayout.setOnClickListener(new OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if(expandCheckBox != null && expandCheckBox.isChecked()){
          handler.sendEmptyMessage(1);
        }
      }
    });
    
    unselectContactList = (ListView)parentView
        .findViewById(AppResources.IdRes2.unselect_contact_list);
    // The adapter is created once per fragment instance and attached to each new list view.
    if (unselectContactAdapter == null) {
      unselectContactAdapter = new UnselectContactAdapter(context);
    }
    unselectContactList.setAdapter(unselectContactAdapter);
    selectedTip = (TextView)parentView
        .findViewById(AppResources.IdRes2.recive_sel_tip);
    // The tip is the "selected" text, then the count, then the "person" text. showGroupMode and
    // showContactMode write it again with a count of 0.
    selectedTip.setText(parentView.getContext().getText(AppResources.StringRes2.selected)
        + "" + selectedCount
        + parentView.getContext().getText(AppResources.StringRes2.person));

    confirmButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Nothing to send when both vectors are empty. updateConfirmButton also disables the
        // button in that state.
        if (selectedGroups.size() == 0 && selectedContacts.size() == 0) {
          return;
        }
        //判断当前用户是否具备发送信息非法的资质
        if(!engine.isTeacher() && selectedCount > 1){
          // For example, a non-teacher with selectedCount 2 in either mode gets this alert and
          // nothing is sent.
          new AlertDialog.Builder(context)
              .setTitle(AppResources.StringRes2.tip)
              .setMessage(AppResources.StringRes2.send_msg_illegal)
              .setNegativeButton(AppResources.StringRes2.confirm, null)
              .show();
          return;
        }
        // Non-teachers can never send in group mode, and in contact mode may pick at most one
        // receiver. selectedCount is the value last written by onCheckedChanged or
        // updateConfirmButton, or 0 after a mode switch.
        if(!engine.isTeacher() && mode == 0 && selectedCount > 0){
          new AlertDialog.Builder(context)
          .setTitle(AppResources.StringRes2.tip)
          .setMessage(AppResources.StringRes2.send_msg_illegal)
          .setNegativeButton(AppResources.StringRes2.confirm, null)
          .show();
          return;
        }
        switch (mode) {
          case 0:
            // With one group, the members are copied into selectedContacts without duplicates, and
            // an empty result stops with a toast. The topic is keyed on the group id and group
            // type: an existing topic from the message manager is reused, otherwise a new
            // GroupMessage is created, titled with the group name and stamped with the current
            // time.
            if (selectedGroups.size() == 1) {
              // 直接选组的情况
              ContactGroup2 first = selectedGroups.get(0);
              selectedContacts.clear();

              for (Contact contact : first.members) {
                if (!selectedContacts.contains(contact))
                  selectedContacts.add(contact);
              }

              if (selectedContacts.size() <= 0) {
                Toast.makeText(context, "您选择的群组中没有接收者，请选择接收者。", Toast.LENGTH_SHORT)
                    .show();
                return;
              }

              Topic topic = messageManager.getTopicByReceiver(first.groupId,
                  (short)first.groupType);

              if (topic == null) {
                topic = new GroupMessage(first.groupId, (short)first.groupType);
                topic.setTopicTitle(first.groupName);
                topic.mLatestRecTime = new Date(System.currentTimeMillis());
                topic.mCreateTime = new Date(System.currentTimeMillis());
              }

              messageManager.setCurrentTopic(topic);
            } else if (selectedGroups.size() > 1) {
              selectedContacts.clear();

              for (ContactGroup2 group : selectedGroups) {
                for (Contact contact : group.members) {
                  if (!selectedContacts.contains(contact))
                    selectedContacts.add(contact);
                }
              }

              if (selectedContacts.size() <= 0) {
                Toast.makeText(context, "您选择的群组中没有接收者，请选择接收者。", Toast.LENGTH_SHORT)
                    .show();
                return;
              }

              long[] receivers = new long[selectedContacts.size()];

              for (int i = 0; i < selectedContacts.size(); i++) {
                receivers[i] = selectedContacts.get(i).getUserId();
              }

              Topic topic = new BroadcastMessage(-1L, receivers);
              // The title joins the first two group names, and a third or later group only adds an
              // ellipsis: groups A, B and C give "A、B...". This branch runs only with at least two
              // groups, so get(1) exists.
              String title = selectedGroups.get(0).groupName + "、"
                  + selectedGroups.get(1).groupName;

              if (selectedGroups.size() > 2) {
                title += "...";
              }

              topic.setTopicTitle(title);
              topic.mLatestRecTime = new Date(System.currentTimeMillis());
              messageManager.setCurrentTopic(topic);
            }
            break;
          case 1:
          {
            // With several contacts, a BroadcastMessage is built over their user ids. Its title is
            // the first receiver's display name, looked up again through ContactManager2, followed
            // by a fixed suffix.
            if (selectedContacts.size() > 1) {
              long[] receivers = new long[selectedContacts.size()];

              for (int i = 0; i < selectedContacts.size(); i++) {
                receivers[i] = selectedContacts.get(i).getUserId();
              }

              Topic topic = new BroadcastMessage(-1L, receivers);
              topic.setTopicTitle(ContactManager2.getInstance2().findContactById(receivers[0]).getDisplayName() + "等...");
              topic.mLatestRecTime = new Date(System.currentTimeMillis());
              messageManager.setCurrentTopic(topic);
            } else if (selectedContacts.size() == 1) {
              Contact uc = selectedContacts.get(0);
              Topic topic = messageManager.getTopicByReceiver(uc.getUserId(),
                  (short) 100);

              if (topic == null) {
                topic = new Topic(uc.getUserId(), (short) 100);
                topic.setTopicTitle(uc.getDisplayName());
                topic.mLatestRecTime = new Date(System.currentTimeMillis());
              }

              messageManager.setCurrentTopic(topic);
            }
            break;
          }
        }

        // Clears the isSelected flags stored on the manager's friend, class and group objects, so
        // they come back unchecked later. The local vectors are left as they are.
        clearAllCheckedItems();
        
        Engine currEngineInstance =engine;
        // The target screen id depends only on whether TopicState reports a non-negative index.
        int screenId = TopicState.getInstance().getIndex() >= 0 ? 96 : 10;
        currEngineInstance.switchScreen(screenId);
      }
    });

    receiverListView = (ListView)parentView
        .findViewById(AppResources.IdRes2.reciver_group_list);
    // The contact-mode adapter starts with every friend, folded by buildGroupedList. The fragment
    // is the checkbox listener it uses for plain rows.
    contactAdapter = new ContactListAdapter(container.getContext(), this,
        buildGroupedList(contactManager.getFriends()));
    receiverAdapter = new ReceiverListAdapter(container.getContext(), this);

    noResultText = (TextView)parentView
        .findViewById(AppResources.IdRes2.no_search_result_tv);
    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable arg0) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {

      }

      // Non-empty text filters all friends into searchResults and toggles the no-result label in
      // either mode. Only in mode 1 does the list switch to the flat results, with the letter
      // headers hidden.
      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        String key = s.toString();
        if (s.length() != 0) {
          searchClearButton.setVisibility(View.VISIBLE);
          filterContacts(key);

          if (searchResults != null && searchResults.size() > 0) {
            noResultText.setVisibility(View.GONE);
          } else {
            noResultText.setVisibility(View.VISIBLE);
          }
          if (mode == 1) {
            contactAdapter.setItems(searchResults);
            contactAdapter.setDisplayMode(0);
            contactAdapter.setHideAlpha(true);
            contactAdapter.notifyDataSetChanged();
          }

        } else {
          // Empty text resets the class popup to its first entry. In mode 1 it also restores the
          // full folded friend list.
          if (groupSelectAdapter != null) {
            groupSelectAdapter.setSelectedIndex(0);
          }
          searchClearButton.setVisibility(View.GONE);
          if (mode == 1) {
            contactAdapter.setItems(buildGroupedList(contactManager.getFriends()));
            contactAdapter.setDisplayMode(0);
            contactAdapter.setHideAlpha(false);
            contactAdapter.notifyDataSetChanged();
          }
          noResultText.setVisibility(View.GONE);
        }
      }
    });

    // Setting the text to "" also fires the watcher's empty branch, which already restores the
    // list in mode 1. The block below does the same restore again.
    searchClearButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        searchClearButton.setVisibility(View.GONE);
        // 将searchEditText清空
        searchEditText.setText("");
        // 将搜索删除掉
        if (mode == 1) {
          contactAdapter.setItems(buildGroupedList(contactManager.getFriends()));
          contactAdapter.setDisplayMode(0);
          contactAdapter.setHideAlpha(false);
          contactAdapter.notifyDataSetChanged();
        }

      }
    });
    // Starting from empty text runs the watcher's empty branch, which also hides the clear button.
    searchEditText.setText("");

    // Teachers start in group mode and everyone else starts in contact mode. No confirmation
    // dialog can appear here, because both vectors were just created empty.
    if (engine.isTeacher()) {
      switchMode(0);
    } else {
      switchMode(1);
    }
    return parentView;
  }

  /**
   * Runs BottomSlideAnimation on the children container of a ParentContact row. When the animation
   * ends, it flips the parent's isEditing flag, which ContactListAdapter.getView reads as the
   * expanded state, and swaps the arrow icon to match.
   */
  private void toggleGroupExpand(Contact object, View view) {
    final ParentContact group = (ParentContact)object;
    final View displayMode = view
        .findViewById(AppResources.IdRes2.expand_container_ll);
    final ImageView controlView = (ImageView)view
        .findViewById(AppResources.IdRes2.contact_expand_control_iv);

    BottomSlideAnimation animation = new BottomSlideAnimation(
        displayMode, 500);
    animation.setAnimationListener(new AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (group.isEditing()) {
          group.setEditing(false);
          controlView
              .setImageResource(AppResources.DrawableRes2.check_btn_expand_show);

        } else {
          group.setEditing(true);
          controlView
              .setImageResource(AppResources.DrawableRes2.check_btn_expand_hidden);
        }

      }
    });
    displayMode.startAnimation(animation);

  }

  /**
   * Orders contacts by note, upper-cased and compared char by char, with a shorter prefix first.
   * "ab" against "ABC" compares "AB" with "ABC": the first two chars match, so the shorter note
   * sorts first (−1). A null contact or null note on either side gives 0, so the pair counts as
   * equal.
   */
  public class ContactNameComparator implements Comparator {

    public int compareNames(Contact uc1, Contact uc2) {
      if (uc1 != null && uc2 != null
          && uc1.getNote() != null && uc2.getNote() != null) {
        String contact1 = uc1.getNote().toUpperCase();
        String contact2 = uc2.getNote().toUpperCase();

        char[] contact1ch = contact1.toCharArray();
        char[] contact2ch = contact2.toCharArray();

        int count = Math.min(contact1ch.length, contact2ch.length);
        for (int i = 0; i < count; i++) {
          if (contact1ch[i] < contact2ch[i]) {
            return -1;
          } else if (contact1ch[i] > contact2ch[i]) {
            return 1;
          }
        }

        if (contact1ch.length < contact2ch.length) {
          return -1;
        } else if (contact1ch.length > contact2ch.length) {
          return 1;
        }
      }
      return 0;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
      return compareNames((Contact)obj1, (Contact)obj2);
    }
  }

  /**
   * Folds students who share a positive student id into one ParentContact, then sorts the list by
   * note. Take students A, B and C, all with id 7. A is added alone and gets a ParentContact
   * holding [A]. B finds that parent with one child, so A is swapped out of the list for the
   * parent and B joins the children. C only joins, leaving one row for [A, B, C].
   */
  public Vector<ContactBase> buildGroupedList(Vector<Contact> contactList) {
    Vector<ContactBase> items = new Vector<ContactBase>();

    long classId = -1;

    if (contactList.size() > 0) {
      // The map is cleared only when there is input, so an empty list leaves the previous mapping
      // in place and returns an empty vector.
      groupIdMap.clear();
      ArrayList<Contact> tmpList = new ArrayList<Contact>();
      for (Contact bi : contactList) {
        if (bi instanceof StudentContact) {
          StudentContact sc = (StudentContact)bi;
          classId = sc.getStudentId();

          if (classId > 0) {
            if (groupIdMap.containsKey(classId)) {
              ParentContact pc = groupIdMap.get(classId);

              // Only the second sibling triggers the swap. A lone student stays a plain row, and
              // its ParentContact never reaches the list.
              if (pc.getChildren().size() == 1) {
                tmpList.remove(pc.getChildren().get(0));
                tmpList.add(pc);
              }

              pc.getChildren().add(sc);
              groupIdMap.put(sc.getStudentId(), pc);
            } else {
              ParentContact pc = new ParentContact(sc);
              pc.getChildren().add(sc);

              groupIdMap.put(sc.getStudentId(), pc);
              tmpList.add(bi);
            }

          } else {
            // Students with an id of 0 or below, and all non-student contacts, are added
            // unchanged.
            tmpList.add(bi);
          }
        } else {
          tmpList.add(bi);
        }
      }
      Collections.sort(tmpList, new ContactNameComparator());
      items.addAll(tmpList);
    }
    
    return items;
  }

  /**
   * Enters mode 0 or mode 1. If picks from the other mode exist, it only opens the confirmation
   * dialog and returns, so mode stays unchanged until the user confirms. Any other value is
   * ignored.
   */
  public void switchMode(int newMode) {
    switch (newMode) {
      case 0:
        if (selectedContacts != null && selectedContacts.size() > 0) {
          confirmSwitchMode(newMode);
          return;
        }
        clearSelectedContacts();
        showGroupMode();
        break;
      case 1:
        if (selectedGroups != null && selectedGroups.size() > 0) {
          confirmSwitchMode(newMode);
          return;
        }
        clearSelectedGroups();
        showContactMode();
        break;
      default:
        return;
    }
    mode = newMode;
  }

  /**
   * Clears the group picks and their isSelected flags, resets the button label and removes every
   * chip from the horizontal strip.
   */
  private void clearSelectedGroups() {
    for (ContactGroup2 cg : selectedGroups) {
      cg.setSelected(false);
    }
    selectedGroups.clear();
    confirmButton.setText(AppResources.StringRes2.confirm);
    selectedGroupsLayout.removeAllViews();
  }

  /**
   * Clears only the contact picks and their flags. selectedGroups is not touched.
   */
  private void clearSelectedContacts() {
    for (Contact uc : selectedContacts) {
      uc.setSelected(false);
    }
    confirmButton.setText(AppResources.StringRes2.confirm);
    selectedContacts.clear();
  }

  /**
   * Asks before discarding picks, with a message chosen by the target mode. The dialog is not
   * cancelable, so only its buttons close it. Confirming does the same clear-and-show steps as
   * switchMode and then sets mode.
   */
  public void confirmSwitchMode(final int newMode) {
    if (confirmDialog != null && confirmDialog.isShowing()) {
      return;
    }
    String msg = "";

    switch (newMode) {
      case 0:
        msg = getString(AppResources.StringRes2.tip_drop_selected_contact);
        break;
      case 1:
        msg = getString(AppResources.StringRes2.tip_drop_selected_group);
        break;
    }
    confirmDialog = (new AlertDialog.Builder(getActivity()))
        .setMessage(msg)
        .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            confirmDialog.dismiss();
            if (newMode == 0) {
              clearSelectedContacts();
              showGroupMode();
            } else if (newMode == 1) {
              clearSelectedGroups();
              showContactMode();
            }
            mode = newMode;
          }
        })
        .setNegativeButton(AppResources.StringRes2.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            confirmDialog.dismiss();
          }
        }).setCancelable(false).show();
  }

  /**
   * Sets up group mode: hides the top bar's right button, installs the group adapter and row
   * clicks, resets the count and tip and refreshes the button.
   */
  public void showGroupMode() {
    topBar.getRightBtn().setVisibility(View.GONE);
    topBar.getTitle().setText(AppResources.StringRes2.select_group_receivers_txt);

    // Back in group mode clears the search and the group picks, passes shortVersion to
    // ShortVersionFragment, leaves the screen and resets the static flag.
    topBar.getLeftLayout()
        .setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (searchClearButton != null)
              searchClearButton.performClick();
            clearSelectedGroups();
            boolean isShortVersion = ReceiverSelectFragment.shortVersion;
            Bundle notifyData = new Bundle();
            notifyData.putBoolean("shortVersion", isShortVersion);
            engine.putScreenData(notifyData, ShortVersionFragment.TAG);
            engine.goBack();
            shortVersion = false;
          }
        });
    mode = 0;
    selectedGroupName = (TextView)topBar
        .findViewById(AppResources.IdRes2.selected_group_name_tv);
    selectedGroupName.setVisibility(View.GONE);
    clearSelectedGroups();
    groupsScrollView.setVisibility(View.VISIBLE);
    expandCheckBox.setVisibility(View.GONE);
    selectedCount = 0;
    AppLog.info("selectedNum" + selectedCount);
    selectedTip.setText(context.getText(AppResources.StringRes2.selected) + "" + selectedCount
        + context.getText(AppResources.StringRes2.person));
    searchArea.setVisibility(View.GONE);
    receiverListView.setAdapter(receiverAdapter);

    receiverListView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // viewTypeCount − 1 is 2, the number of leading rows, so it serves as the offset. With 3
        // classes, position 3 is class index 1 and position 5 is group index 0.
        int viewTypeCount = receiverAdapter.getViewTypeCount() - 1;
        if (position == 0) { // 姓名排序
          switchMode(1);
        } else if (position == 1) {

        } else {
          ContactGroup2 cg = null;
          if (position < contactManager.getClasses().size() + viewTypeCount) {
            cg = contactManager.getClasses().get(
                position - viewTypeCount);
          } else {
            int index = position
                - contactManager.getClasses().size() - viewTypeCount;
            cg = contactManager.getGroups().get(index);
          }
          CheckBox cb = (CheckBox)view
              .findViewById(AppResources.IdRes2.is_select);
          boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
          if (useBlueIcon) {
            cb.setBackground(mContext.getResources().getDrawable(
                AppResources.DrawableRes2.pictures_select_icon_blue));
          } else {
            cb.setBackground(mContext.getResources().getDrawable(
                AppResources.DrawableRes2.pictures_select_icon));
          }

          // Toggling the box fires the fragment's onCheckedChanged through the listener set in
          // getView, and that call updates selectedGroups and the button. The code here only keeps
          // the flag and the chip strip in step.
          if (cb.isChecked()) {
            cb.setChecked(false);
            cg.setSelected(false);

            // Chips are tagged with their row position as a string, so this lookup finds the chip
            // added when the row was checked.
            View myView = selectedGroupsLayout.findViewWithTag(
                position + "");
            selectedGroupsLayout.removeView(myView);
          } else {
            cb.setChecked(true);
            cg.setSelected(true);

            final View groupView = LayoutInflater.from(context)
                .inflate(AppResources.LayoutRes.reciver_checked_group_item, null);
            groupView.setTag(position + "");
            ((TextView)groupView
                .findViewById(AppResources.IdRes2.checked_group_item_tv)).setText(cg != null ? cg.groupName
                : "");

            selectedGroupsLayout.addView(groupView);

            final ContactGroup2 finalCg = cg;
            // A tap on a chip unselects its group directly. The adapter refresh then unchecks the
            // matching row, which fires onCheckedChanged once more for a group that is already
            // removed.
            groupView.setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View v) {
                finalCg.setSelected(false);
                selectedGroups.remove(finalCg);
                receiverAdapter.notifyDataSetChanged();
                selectedGroupsLayout.removeView(groupView);
                updateConfirmButton();
              }
            });
          }
        }
      }
    });

    if (selectedGroups != null) {
      selectedGroups.removeAllElements();
    }
    
    updateConfirmButton();
  }

  /**
   * Sets up contact mode: top bar title, back handler, class popup trigger, panel toggle, contact
   * adapter and row clicks. It then clears the picks and resets the count.
   */
  public void showContactMode() {
    topBar.getTitle().setText(AppResources.StringRes2.select_contact_receivers_txt);

    topBar.getLeftLayout()
        .setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            // Back in contact mode first collapses an expanded panel. Otherwise it clears a
            // non-empty search and returns to group mode, asking first when contacts are picked.
            if (expandCheckBox != null && expandCheckBox.isChecked()) {
              handler.sendEmptyMessage(1);
              return;
            }
            if (searchClearButton != null && searchEditText != null
                && !"".equals(searchEditText.getText().toString())) {
              searchClearButton.performClick();
            }
            switchMode(0);
          }
        });
    clearSelectedContacts();
    mode = 1;
    selectedGroupName = (TextView)topBar
        .findViewById(AppResources.IdRes2.selected_group_name_tv);
    selectedGroupName.setVisibility(View.VISIBLE);
    topBar.getAllContact().setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        showGroupPopup(v);
      }
    });
    groupsScrollView.setVisibility(View.GONE);
    expandCheckBox.setVisibility(View.VISIBLE);
    // Consumes ACTION_DOWN when nothing is picked and the panel is closed, so the box cannot open
    // an empty panel. A toast explains why.
    expandCheckBox.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        CheckBox box = (CheckBox)v;
        // 没有已选联系人时不允许展开
        if (event.getAction() == MotionEvent.ACTION_DOWN
            && selectedContacts.size() < 1 && !box.isChecked()) {
          Toast.makeText(context,
              getString(AppResources.StringRes2.tip_no_selected_contacts),
              Toast.LENGTH_SHORT).show();
          return true;
        }
        return false;
      }
    });
    expandCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Animation animation;
        if (isChecked) {
          unselectContactAdapter.notifyDataSetChanged();
          expandCheckBox.setText(AppResources.StringRes2.hidden_selected_contact);
          unselectContactLayout.setVisibility(View.VISIBLE);
          animation = AnimationUtils.loadAnimation(context,
              AppResources.anim.popup_anim_in);
        } else {
          expandCheckBox.setText(AppResources.StringRes2.show_selected_contact);
          unselectContactLayout.setVisibility(View.GONE);
          animation = AnimationUtils.loadAnimation(context,
              AppResources.anim.popup_anim_out);
        }
        unselectContactLayout.startAnimation(animation);
      }
    });
    // Created once. Each entry into contact mode resets the popup to its first entry, the
    // all-contacts view, and shows that entry's name in the top bar.
    if (groupSelectAdapter == null) {
      groupSelectAdapter = new GroupSelectAdapter(engine.getActivity());
    }
    groupSelectAdapter.setSelectedIndex(0);
    groupSelectAdapter.notifyDataSetChanged();
    selectedGroupName.setText(groupSelectAdapter.getSelectedName());
    selectedCount = 0;
    AppLog.info("selectedNum:" + selectedCount);
    selectedTip.setText(context.getText(AppResources.StringRes2.selected) + "" + selectedCount
        + context.getText(AppResources.StringRes2.person));

    receiverListView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Plain rows only toggle their checkbox, whose listener is the fragment's
        // onCheckedChanged. Parent rows have no checkbox listener, because getView sets it to
        // null. For them, every child is selected or unselected here by hand, the parent flag
        // follows, and the list and button are refreshed.
        CheckBox cb = (CheckBox)view
            .findViewById(AppResources.IdRes2.is_select);
        boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
        if (useBlueIcon) {
          cb.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon_blue));
        } else {
          cb.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon));
        }
        Contact contact = (Contact)cb.getTag();
        if (contact instanceof ParentContact) {
          ParentContact pc = (ParentContact)contact;
          if (cb.isChecked()) {
            cb.setChecked(false);
            for (StudentContact child : pc.getChildren()) {
              child.setSelected(false);
              if (selectedContacts.contains(child)) {
                selectedContacts.remove(child);
              }
            }
            pc.setSelected(false);
          } else {
            cb.setChecked(true);
            for (StudentContact child : pc.getChildren()) {
              child.setSelected(true);
              if (!selectedContacts.contains(child)) {
                selectedContacts.add(child);
              }
            }
            pc.setSelected(true);
          }
          contactAdapter.notifyDataSetChanged();
          updateConfirmButton();
        } else if (cb.isChecked()) {
          cb.setChecked(false);
        } else {
          cb.setChecked(true);
        }
      }
    });
    receiverListView.setAdapter(contactAdapter);
    searchArea.setVisibility(View.VISIBLE);

    if (selectedContacts != null) {
      selectedContacts.removeAllElements();
    }

    updateConfirmButton();
  }

  /**
   * Relabels and enables the confirm button from the current mode's vector. With nothing picked,
   * it shows the plain confirm text and is disabled. In mode 1 it also recomputes selectedCount
   * and hides the panel toggle when the vector is empty.
   */
  private void updateConfirmButton() {
    String confirmText = "";
    
    switch (mode) {
      case 0:
        if(selectedGroups.size() <= 0){
          confirmText = getString(AppResources.StringRes2.confirm);
          confirmButton.setEnabled(false);
        }else{
          // The label is a format string filled with the count, for example 3 picked groups gives
          // the "checked groups" text with "3".
          confirmText = getString(AppResources.StringRes2.checked_group_item_count, selectedGroups.size()+"");
          confirmButton.setEnabled(true);
        }
        break;
      case 1:
        selectedCount = selectedContacts.size();
        if (selectedContacts.size() <= 0) {
          expandCheckBox.setVisibility(View.GONE);
          confirmText = getString(AppResources.StringRes2.confirm);
          confirmButton.setEnabled(false);
        } else {
          expandCheckBox.setVisibility(View.VISIBLE);
          confirmText = getString(AppResources.StringRes2.checked_contact_item_count, selectedContacts.size()+"");
          confirmButton.setEnabled(true);
        }
        break;
      default:
        return;
    }
    
    confirmButton.setText(confirmText);
  }

  /**
   * 清除所有被选中的item包括姓名和组名中的所有人被选中的项
   */
  private void clearAllCheckedItems() {
    for(Contact bi : contactManager.getFriends()){
      bi.setSelected(false);
    }
    
    for(ContactGroup2 gi : contactManager.getGroups()){
      gi.setSelected(false);
    }
    
    for(ContactGroup2 gi : contactManager.getClasses()){
      gi.setSelected(false);
    }
  }

  /**
   * Shows the class filter popup right-aligned, just under the anchor. The y offset is the
   * anchor's screen top plus its height plus half the gap between the bar and anchor heights. An
   * anchor at 50 px, 40 px tall, in a 60 px bar gives 50 + 40 + 10 = 100.
   */
  public void showGroupPopup(View mark) {
    AppLog.info("dcc", "showClassSelectPopWindow");
    int[] location = new int[2];
    mark.getLocationOnScreen(location);
    
    // The window is built once. Later calls reshow it, or do nothing while it is already showing.
    if (this.popupWindow != null) {
      if (this.popupWindow.isShowing()) return;
      else {
        this.popupWindow.showAtLocation(mark, Gravity.TOP | Gravity.RIGHT,
            0, location[1] + mark.getHeight() + (topBar.getHeight() - mark.getHeight()) / 2);
        return;
      }
    }
    popupView = LayoutInflater.from(engine.getActivity()).inflate(
        AppResources.LayoutRes.group_select_pop_window_layout, null);
    View item = LayoutInflater.from(engine.getActivity()).inflate(
        AppResources.LayoutRes.reciver_select_group_list_item, null);
    // A sample row is measured so that the list height can be capped below.
    item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    
    if (groupListView == null) {
      groupListView = (ListView)popupView
          .findViewById(AppResources.IdRes2.groups_lv);
      groupListView.setAdapter(groupSelectAdapter);
      groupListView.setOnItemClickListener(new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          groupSelectAdapter.setSelectedIndex(position);
          groupSelectAdapter.notifyDataSetChanged();
          
          popupWindow.dismiss();

          // Index 0 shows every friend. Any other index limits the list to that class's members,
          // folded in the same way.
          if (groupSelectAdapter.getItemViewType(position) == 0) {
            // 姓名排序
            contactAdapter.setItems(buildGroupedList(contactManager
                .getFriends()));
          } else {
            ContactGroup2 cg = null;
            if (position < contactManager.getClasses().size() + 1) {
              cg = (ContactGroup2)contactManager.getClasses()
                  .get(position - 1);
            } else {
              int index = position
                  - contactManager.getClasses().size() - 1;
              cg = contactManager.getGroups().get(index);
            }
            contactAdapter.setItems(buildGroupedList(cg.members));
          }
          contactAdapter.setDisplayMode(0);
          contactAdapter.setHideAlpha(false);
          contactAdapter.notifyDataSetChanged();
          selectedGroupName.setText(groupSelectAdapter.getSelectedName());
        }
      });

      // With more than six entries, the list gets a fixed height of six rows, each the measured
      // sample height plus one divider. A 48 px row with a 1 px divider gives 294 px, and the rest
      // scrolls.
      if (groupSelectAdapter.getCount() > 6) {
        groupListView.setLayoutParams(new LinearLayout.LayoutParams(
            new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)));
        groupListView.getLayoutParams().width = getResources()
            .getDimensionPixelSize(
                AppResources.DimenRes.group_select_pop_window_width);
        groupListView.getLayoutParams().height = (item.getMeasuredHeight() + groupListView
            .getDividerHeight()) * 6;
      } else {
        groupListView.setLayoutParams(new LinearLayout.LayoutParams(
            new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)));
        groupListView.getLayoutParams().width = getResources()
            .getDimensionPixelSize(
                AppResources.DimenRes.group_select_pop_window_width);
      }
    }

    this.popupWindow = new PopupWindow(engine.getActivity());

    popupWindow.setFocusable(true);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setContentView(popupView);

    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setAnimationStyle(AppResources.StyleRes2.popWindowRightInOutStyle);
    popupWindow.showAtLocation(mark, Gravity.TOP | Gravity.RIGHT,
        0, location[1] + mark.getHeight() + (topBar.getHeight() - mark.getHeight()) / 2);
  }

  /**
   * Rebuilds the folded list from all friends, not the current class filter, and keeps the rows
   * whose text contains key. The match is a plain case-sensitive substring test. A parent row is
   * matched on its label plus "(n人)", and any other row on its display name.
   */
  public void filterContacts(String key) {
    // Both early returns happen before the clear, so in those cases searchResults keeps whatever
    // it held.
    if (contactAdapter == null)
      return;

    Vector<ContactBase> items = buildGroupedList(contactManager.getFriends());

    int count = items.size();
    if (count == 0) {
      return;
    }
    searchResults.clear();
    for (int i = 0; i < count; i++) {
      String msgName = "";
      Contact bi = (Contact)items.get(i);
      if (bi instanceof ParentContact) {
        ParentContact pc = (ParentContact)bi;
        msgName = pc.getParentLabel() + "(" + pc.getChildren().size()
            + "人)";
      } else {
        msgName = bi.getDisplayName();
      }
      if (msgName.contains(key)) {
        searchResults.add(bi);
      }
    }
  }

  /**
   * Adapter for the class filter popup. Index 0 is all contacts, followed by one entry per class.
   * selectedIndex marks the checked entry and gives the filter name shown in the top bar.
   */
  public class GroupSelectAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public GroupSelectAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    public int selectedIndex = 0;

    /**
     * Returns the all-contacts text for index 0 and the class name for a class index. Any other
     * index gives an empty string.
     */
    public String getSelectedName() {
      int type = getItemViewType(selectedIndex);
      String name = "";
      if (type == 0) {
        name = getString(AppResources.StringRes2.all_contact_name_text);
      } else {
        if (selectedIndex < contactManager.getClasses().size() + 1) {
          int index = selectedIndex - 1;
          ContactGroup2 cg = contactManager.getClasses().get(index);
          name = cg.groupName;
        }
      }
      return name;
    }

    public void setSelectedIndex(int index) {
      selectedIndex = index;
    }

    @Override
    public int getCount() {
      return contactManager.getClasses().size() + 1;
    }

    @Override
    public Object getItem(int location) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return 0;
      } else {
        return 1;
      }
    };

    @Override
    public int getViewTypeCount() {
      return 2;
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int type = getItemViewType(position);
      final GroupHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(
            AppResources.LayoutRes.reciver_select_group_list_item, null);
        holder = new GroupHolder();
        holder.name = ((TextView)convertView
            .findViewById(AppResources.IdRes2.group_name));
        holder.checkBox = ((CheckBox)convertView
            .findViewById(AppResources.IdRes2.is_select));
        boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
        if (useBlueIcon) {
          holder.checkBox.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon_blue));
        } else {
          holder.checkBox.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon));
        }

        convertView.setTag(holder);
      } else {
        holder = (GroupHolder)convertView.getTag();
      }
      if (type == 0) {
        holder.name
            .setText(AppResources.StringRes2.all_contact_name_text);
      } else {

        if (position < contactManager.getClasses().size() + 1) {
          ContactGroup2 cg = contactManager.getClasses().get(
              position - 1);
          holder.name.setText(cg.groupName);
        }
      }

      // Only the entry at selectedIndex is checked. These boxes have no listener, so this state is
      // display only.
      if (position == selectedIndex) {
        holder.checkBox.setChecked(true);
      } else {
        holder.checkBox.setChecked(false);
      }

      return convertView;
    }
  }

  /**
   * Adapter for the mode 1 list. It shows either the folded friend list or flat search results.
   * displayMode 0 shows the checkboxes and hideAlpha suppresses the letter headers.
   */
  public class ContactListAdapter extends BaseAdapter {
    protected Vector<ContactBase> items;
    private LayoutInflater inflater;
    protected OnCheckedChangeListener checkedListener;
    protected int displayMode;
    protected boolean hideAlpha = false;

    public ContactListAdapter(Context context,
        OnCheckedChangeListener listener,
        Vector<ContactBase> d) {
      this.inflater = LayoutInflater.from(context);
      this.checkedListener = listener;
      this.items = d;
      displayMode = 0;
    }

    public void setDisplayMode(int mode) {
      this.displayMode = mode;
    }

    public void setItems(Vector<ContactBase> items) {
      this.items = items;
    }

    public void setHideAlpha(boolean hide) {
      hideAlpha = hide;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int location) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final ContactHolder holder;

      if (convertView == null) {
        convertView = inflater.inflate(
            AppResources.LayoutRes.reciver_list_item, null);
        holder = new ContactHolder();
        holder.avatar = ((ImageView)convertView
            .findViewById(AppResources.IdRes2.reciver_avatar));
        holder.name = ((TextView)convertView
            .findViewById(AppResources.IdRes2.reciver_name));
        holder.titleLayout = (LinearLayout)convertView
            .findViewById(AppResources.IdRes2.list_title);
        holder.checkBox = (CheckBox)convertView
            .findViewById(AppResources.IdRes2.is_select);
        boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
        if (useBlueIcon) {
          holder.checkBox.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon_blue));
        } else {
          holder.checkBox.setBackground(mContext.getResources().getDrawable(
              AppResources.DrawableRes2.pictures_select_icon));
        }
        holder.alphaText = (TextView)convertView
            .findViewById(AppResources.IdRes2.alpha);
        holder.titleLayout.setVisibility(View.GONE);
        holder.selectState = ((TextView)convertView
            .findViewById(AppResources.IdRes2.select_state));
        holder.checkBox.setChecked(false);
        holder.expandControl = (ImageView)convertView
            .findViewById(AppResources.IdRes2.contact_expand_control_iv);
        holder.expandContainer = (LinearLayout)convertView
            .findViewById(AppResources.IdRes2.expand_container_ll);
        holder.body = (RelativeLayout)convertView
            .findViewById(AppResources.IdRes2.list_body);

        convertView.setTag(holder);
      } else {
        holder = (ContactHolder)convertView.getTag();
      }
      
      if (displayMode == 0) {
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }

      holder.selectState.setVisibility(View.GONE);
      final View rowView = convertView;
      // A body view with a click listener takes the touch, so the click is forwarded to the
      // ListView. The ListView then runs whichever item-click listener the current mode installed.
      final long id = holder.body.getId();
      holder.body.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          receiverListView.performItemClick(rowView, position, id);
        }
      });

      final Contact contact = (Contact)items.get(position);
      final CheckBox checkBox = holder.checkBox;
      boolean isParent = (contact instanceof ParentContact);
      if (isParent) {
        // Parent rows swallow long clicks by returning true.
        holder.body.setOnLongClickListener(new OnLongClickListener() {

          @Override
          public boolean onLongClick(View v) {
            return true;
          }
        });

        ParentContact pc = (ParentContact)contact;
        // Shows the parent label followed by the child count; three children give "(3人)".
        holder.name.setText((pc.getParentLabel() + "("
            + pc.getChildren().size() + "人)"));
        // Only a parent with more than one child gets sub rows. The container is emptied first, so
        // the sub rows are rebuilt on every draw.
        if (pc.getChildren().size() > 1) {
          holder.expandControl.setVisibility(View.VISIBLE);
          holder.expandContainer.removeAllViews();
          for (int i = 0; i < pc.getChildren().size(); i++) {
            final StudentContact sc = pc
                .getChildren().get(i);
            final LinearLayout ll = (LinearLayout)inflater
                .inflate(AppResources.LayoutRes.receiver_list_sub_item, null);
            TextView tv = (TextView)ll
                .findViewById(AppResources.IdRes2.contact_name);
            final CheckBox box = (CheckBox)ll
                .findViewById(AppResources.IdRes2.is_select_sub);
            boolean useBlueIcon = UserInfoManager.getInstance().getCurrentUser().userType == 1;
            if (useBlueIcon) {
              box.setBackground(mContext.getResources().getDrawable(
                  AppResources.DrawableRes2.pictures_select_icon_blue));
            } else {
              box.setBackground(mContext.getResources().getDrawable(
                  AppResources.DrawableRes2.pictures_select_icon));
            }
            tv.setText(sc.getDisplayName());
            // The box state is set before its listener is attached, so this initial sync fires no
            // callback.
            if (sc.isSelected()) {
              box.setChecked(true);
            } else {
              box.setChecked(false);
            }

            box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

              @Override
              public void onCheckedChanged(CompoundButton buttonView,
                  boolean isChecked) {
                if (isChecked) {
                  sc.setSelected(true);
                  if (!selectedContacts.contains(sc))
                    selectedContacts.add(sc);
                } else {
                  sc.setSelected(false);
                  if (selectedContacts.contains(sc))
                    selectedContacts.remove(sc);
                }

                // Recounts the selected siblings to set the parent checkbox. All selected: checked
                // and enabled. Some: unchecked and disabled. None: unchecked and enabled. With 3
                // children and 2 selected, sign is 2, so the box ends up unchecked and disabled.
                int sign = 0;
                ParentContact pc = (ParentContact)contact;
                for (StudentContact bic : pc.getChildren()) {
                  if (bic.isSelected())
                    sign++;
                }
                if (sign == pc.getChildren().size()) {
                  checkBox.setEnabled(true);
                  checkBox.setChecked(true);
                  contact.setSelected(true);
                } else {
                  if (sign >= 1) {
                    checkBox.setChecked(false);
                    checkBox.setEnabled(false);
                  } else {
                    checkBox.setChecked(false);
                    checkBox.setEnabled(true);
                  }
                  contact.setSelected(false);
                }
                updateConfirmButton();
              }
            });
            ll.setOnClickListener(new OnClickListener() {

              @Override
              public void onClick(View v) {
                if (box.isChecked()) {
                  box.setChecked(false);
                } else {
                  box.setChecked(true);
                }
              }
            });

            holder.expandContainer.addView(ll);
          }
          // isEditing doubles as the expanded flag that toggleGroupExpand flips. A collapsed
          // container gets a negative bottom margin equal to its measured height, and GONE as
          // well.
          if (pc.isEditing()) {
            holder.expandControl
                .setImageResource(AppResources.DrawableRes2.check_btn_expand_hidden);
            ((LinearLayout.LayoutParams)holder.expandContainer.getLayoutParams()).bottomMargin = 0;
            holder.expandContainer.setVisibility(View.VISIBLE);
          } else {
            holder.expandControl
                .setImageResource(AppResources.DrawableRes2.check_btn_expand_show);
            holder.expandContainer.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
            ((LinearLayout.LayoutParams)holder.expandContainer.getLayoutParams()).bottomMargin = -holder.expandContainer
                .getMeasuredHeight();
            holder.expandContainer.setVisibility(View.GONE);
          }

        } else {
          // 不可以下拉扩展
          holder.expandControl.setVisibility(View.INVISIBLE);
          holder.expandContainer.setVisibility(View.GONE);
        }
        // Parent checkboxes get no listener, so checking them from code here or from the sub rows
        // never reaches onCheckedChanged. Parent rows are handled by the row click instead.
        holder.checkBox.setOnCheckedChangeListener(null);
      } else {
        holder.name.setText(contact.getDisplayName());
        // 不可以下拉扩展
        holder.expandControl.setVisibility(View.INVISIBLE);
        holder.expandContainer.setVisibility(View.GONE);
        holder.checkBox.setOnCheckedChangeListener(checkedListener);
      }

      holder.expandControl.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          toggleGroupExpand(contact, rowView);
        }
      });

      holder.titleLayout.setVisibility(View.GONE);
      // The row click and onCheckedChanged read this tag to find the row's contact.
      holder.checkBox.setTag(contact);

      Contact last = null;
      if (position != 0) {
        last = (Contact)items.get(position - 1);
      }
      setAvatar(contact, holder.avatar,
          AppResources.DrawableRes2.avatar_default_mid);
      // Headers compare StringUtils.capitalizeFirst of this row's note with the same value for the
      // previous row. If they are equal ignoring case, the header is hidden. Otherwise the header
      // shows this row's value, unless both start with a digit, in which case it is hidden.
      if (last != null) {
        String str = StringUtils.capitalizeFirst(contact
            .getNote());
        String preStr = StringUtils.capitalizeFirst(last
            .getNote());

        if (str.compareToIgnoreCase(preStr) == 0) {
          holder.titleLayout.setVisibility(View.GONE);
        } else if (!AppUtils.allStartWithDigit(new String[] { preStr,
            str })) {

          if (AppUtils.allStartWithDigit((new String[] { preStr, str }))) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.alphaText.setText("#");
          } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.alphaText.setText(str);
          }
        } else {
          holder.titleLayout.setVisibility(View.GONE);
        }
      } else {
        // The first row shows a header, which is "#" when its value starts with a digit, unless
        // hideAlpha hides it below.
        holder.titleLayout.setVisibility(View.VISIBLE);
        String str = StringUtils.capitalizeFirst(contact
            .getNote());

        if (!AppUtils.allStartWithDigit(new String[] { str })) {
          holder.alphaText.setText(str);
        } else {
          holder.alphaText.setText("#");
        }
      }

      // Search results set hideAlpha, so the flat filtered list shows no headers.
      if (hideAlpha) {
        holder.titleLayout.setVisibility(View.GONE);
      }

      // A parent's state is recomputed from its children on every draw, and its flag is cleared
      // when not all children are picked. A partly picked parent shows an unchecked, disabled box.
      if (contact.isSelected()) {
        if (isParent) {
          ParentContact pc = (ParentContact)contact;
          int sign = 0;
          for (StudentContact bic : pc.getChildren()) {
            if (bic.isSelected())
              sign++;
          }
          if (sign != pc.getChildren().size()) {
            if (sign >= 1) {
              contact.setSelected(false);
              holder.checkBox.setChecked(false);
              holder.checkBox.setEnabled(false);
            } else {
              contact.setSelected(false);
              holder.checkBox.setChecked(false);
              holder.checkBox.setEnabled(true);
            }
          } else {
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(true);
          }
        } else {
          holder.checkBox.setEnabled(true);
          holder.checkBox.setChecked(true);
        }
      } else {
        if (!isParent) {
          holder.checkBox.setEnabled(true);
          holder.checkBox.setChecked(false);
        } else {
          ParentContact pc = (ParentContact)contact;
          int sign = 0;
          for (StudentContact bic : pc.getChildren()) {
            if (bic.isSelected())
              sign++;
          }
          if (sign == pc.getChildren().size()) {
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(true);
          } else {
            if (sign >= 1) {
              contact.setSelected(false);
              holder.checkBox.setChecked(false);
              holder.checkBox.setEnabled(false);
            } else {
              contact.setSelected(false);
              holder.checkBox.setChecked(false);
              holder.checkBox.setEnabled(true);
            }
          }
        }
      }

      // The right-hand label comes from the student's memos, or from the first child's memos for a
      // parent. Teachers and other contact types get no label.
      if (contact instanceof TeacherContact) {
        holder.selectState.setVisibility(View.GONE);
      } else {
        StudentContact sc = null;
        if (contact instanceof StudentContact) {
          sc = (StudentContact)contact;
        } else if (contact instanceof ParentContact) {
          ParentContact pc = (ParentContact)contact;
          sc = pc.getChildren().get(0);
        } else {
          holder.selectState.setVisibility(View.GONE);
          return convertView;
        }

        holder.selectState.setVisibility(View.VISIBLE);
        // The label stays hidden unless the first memo contains "-".
        if (!(sc.memos.get(0) != null && sc.memos.get(0).indexOf("-") >= 0)) {
          holder.selectState.setVisibility(View.GONE);
          return convertView;
        }

        String show = "";
        // With two or more memos that both contain "-", the label shows the second "-" segment of
        // each on two lines, cut to 5 chars plus "...". "abc-Grade1Class2" yields "Grade...".
        if (sc.memos.size() >= 2) {
          String firstClassName = "";
          String secondClassName = "";
          if (sc.memos.get(0).indexOf("-") >= 0
              && sc.memos.get(1).indexOf("-") >= 0) {
            String[] array1 = sc.memos.get(0).split("-");
            String[] array2 = sc.memos.get(1).split("-");
            if (array1 != null) {
              firstClassName = array1[1];
              if (firstClassName != null && firstClassName.length() > 5) {
                firstClassName = firstClassName.substring(0, 5) + "...";
              }
            }
            if (array2 != null) {
              secondClassName = array2[1];
              if (secondClassName != null && secondClassName.length() > 5) {
                secondClassName = secondClassName.substring(0, 5) + "...";
              }
            }
            show = firstClassName + "\n" + secondClassName;
          }
        } else {
          // With one memo, the segment before "-" is used. Over 10 chars, it is cut to 10 and
          // shown as 5 + 5 chars with "...": "ABCDEFGHIJKL" gives "ABCDE\nFGHIJ...". Between 6 and
          // 10 chars, it is split after 5 chars. At 5 chars or fewer, show stays empty.
          if (sc.memos.size() == 1) {
            String[] array = sc.memos.get(0).split("-");
            String shool = array[0];
            if (shool != null && shool.length() > 10) {
              shool = shool.substring(0, 10);
              show = shool.substring(0, 5) + "\n"
                  + shool.substring(5) + "...";
            } else if (shool != null && shool.length() > 5) {
              shool = shool.substring(0);
              show = shool.substring(0, 5) + "\n"
                  + shool.substring(5);
            }
          }
        }
        holder.selectState.setText(show);
      }

      return convertView;
    }
  }

  @Override
  public void refresh(boolean fromHistory) {

  }

  /**
   * Hardware back reuses the top bar's back handler, so it follows whichever behaviour the current
   * mode installed.
   */
  @Override
  public void onBack() {
    topBar.getLeftLayout().performClick();
  }

  /**
   * Adapter for the rows of the expanded panel, one per entry in selectedContacts. Each call
   * inflates a fresh view instead of reusing convertView, so every row's remove button captures
   * its current position.
   */
  public class UnselectContactAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public UnselectContactAdapter(Context context) {
      this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return selectedContacts.size();
    }

    @Override
    public Object getItem(int location) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final View rootView = this.inflater.inflate(
          AppResources.LayoutRes.reciver_unselect_contact_item, null);

      UnselectContactHolder holder = new UnselectContactHolder();

      holder.name = ((TextView)rootView
          .findViewById(AppResources.IdRes2.reciver_name));
      holder.avatar = ((ImageView)rootView
          .findViewById(AppResources.IdRes2.reciver_avatar));
      holder.unselectButton = ((ImageView)rootView
          .findViewById(AppResources.IdRes2.unselect_iv));
      holder.classInfo = ((TextView)rootView
          .findViewById(AppResources.IdRes2.class_info_tv));

      rootView.setTag(holder);

      final Contact contact = selectedContacts.get(position);

      holder.name.setText(contact.getDisplayName());

      setAvatar(contact, holder.avatar,
          AppResources.DrawableRes2.avatar_default_mid);

      // Only StudentContacts show class info. The text is the part after the first "-" in the
      // first memo, and a multi-class icon is added when there is more than one memo. All other
      // contacts hide the label.
      if (!(contact instanceof TeacherContact)
          && contact instanceof StudentContact) {
        StudentContact sc = (StudentContact)contact;
        holder.classInfo.setVisibility(View.VISIBLE);
        if (sc.memos.size() > 1) {
          Drawable classesIcon = getResources().getDrawable(
              AppResources.DrawableRes2.multi_classes_info_icon);
          classesIcon.setBounds(0, 0, classIconSize, classIconSize);
          holder.classInfo.setCompoundDrawables(null, null, classesIcon,
              null);
        }
        if (sc.memos.size() > 0 && sc.memos.get(0) != null
            && sc.memos.get(0).split("-").length > 1) {
          String classInfo = sc.memos.get(0).split("-")[1];
          holder.classInfo.setText(classInfo);
        } else {
          holder.classInfo.setVisibility(View.GONE);
        }
      } else {
        holder.classInfo.setVisibility(View.GONE);
      }

      holder.unselectButton
          .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              if (animating) {
                return;
              }
              // The selected flag is cleared right away. The vector entry is removed only when the
              // animation ends.
              contact.setSelected(false);
              animateRemoveSelected(rootView, position);
            }
          });
      return rootView;
    }
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
  }

  /**
   * Keeps the selection vectors in step with a checkbox, using the box's tag to decide what
   * changed. A ContactGroup2 goes to selectedGroups, a plain Contact to selectedContacts, and a
   * ParentContact adds or removes all of its children. The vectors are created here if they do not
   * exist yet.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (selectedGroups == null) {
      selectedGroups = new Vector<ContactGroup2>();
    }

    if (selectedContacts == null) {
      selectedContacts = new Vector<Contact>();
    }

    Object obj = buttonView.getTag();
    if (isChecked) {
      if (obj instanceof ContactGroup2) {
        if (!selectedGroups.contains(((ContactGroup2)obj))) {
          selectedGroups.add((ContactGroup2)obj);
        }

        // selectedCount follows whichever vector the tag belongs to.
        selectedCount = selectedGroups.size();
        ((ContactGroup2)obj).setSelected(true);
      } else if (obj instanceof Contact && !(obj instanceof ParentContact)) {
        if (!selectedContacts.contains(((Contact)obj))) {
          selectedContacts.add((Contact)obj);
        }
        selectedCount = selectedContacts.size();
        ((Contact)obj).setSelected(true);
      } else if (obj instanceof ParentContact) {
        ParentContact parentContact = (ParentContact)obj;

        for (StudentContact child : parentContact.getChildren()) {
          child.setSelected(true);
          if (!selectedContacts.contains(child)) {
            selectedContacts.add(child);
          }
        }
        
        selectedCount = selectedContacts.size();
        parentContact.setSelected(true);
        // The list is refreshed so each child's sub checkbox shows the new state.
        contactAdapter.notifyDataSetChanged();
      }
    } else {
      if (obj instanceof ContactGroup2) {
        selectedGroups.remove(((ContactGroup2)obj));
        selectedCount = selectedGroups.size();
        ((ContactGroup2)obj).setSelected(false);
      } else if (obj instanceof Contact && !(obj instanceof ParentContact)) {
        ((Contact)obj).setSelected(false);
        if (selectedContacts.contains(((Contact)obj)))
          selectedContacts.remove(((Contact)obj));
        selectedCount = selectedContacts.size();
      } else if (obj instanceof ParentContact) {
        ParentContact parentContact = (ParentContact)obj;

        for (StudentContact child : parentContact.getChildren()) {
          child.setSelected(false);

          if (selectedContacts.contains(child)) {
            selectedContacts.remove(child);
          }
        }

        selectedCount = selectedContacts.size();
        parentContact.setSelected(false);
        contactAdapter.notifyDataSetChanged();
      }
    }
    
    // In mode 1 this sets selectedCount to the contact vector's size once more.
    updateConfirmButton();
  }

  /**
   * View holder shared by the rows of both list adapters. ReceiverListAdapter fills only some of
   * these fields, depending on the row type.
   */
  static class ContactHolder {
      android.widget.ImageView avatar;
      android.widget.TextView name;
      android.widget.LinearLayout titleLayout;
      android.widget.CheckBox checkBox;
      android.widget.TextView alphaText;
      android.widget.TextView selectState;
      android.widget.ImageView expandControl;
      android.widget.LinearLayout expandContainer;
      android.widget.RelativeLayout body;
  }

  static class GroupHolder {
      android.widget.TextView name;
      android.widget.CheckBox checkBox;
  }

  static class UnselectContactHolder {
      android.widget.TextView name;
      android.widget.ImageView avatar;
      android.widget.ImageView unselectButton;
      android.widget.TextView classInfo;
  }
}
