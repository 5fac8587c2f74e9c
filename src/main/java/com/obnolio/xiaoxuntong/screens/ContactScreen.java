/*
 * Shows the signed-in user's contacts as one flat, scrollable list and handles the actions taken
 * from it. A builder turns the contact lists held by ContactManager2 into rows tagged by level.
 * Teachers get the sorted, family-merged list from buildFullContactList; other users get
 * buildBasicContactList. ContactAdapter draws those rows with letter headers, feeds the letter
 * sidebar and maps a touched letter back to a row. A text watcher swaps in a filtered copy while
 * the user types. Long-press menus send delete requests to the server, and handleMessage applies
 * each reply to the encrypted database and to ContactManager2 before rebuilding the list. State
 * that spans calls is kept in fields: allItems and filteredItems hold the rows, expandedChildIndex
 * picks which child of a family row the menu acts on, and awaitingGroupDelete is shared between a
 * group delete, its reply and its timeout.
 */
package com.obnolio.xiaoxuntong.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.ContactCustomDeleteProtocol;
import com.obnolio.microschool.protocol.ContactGroupDeleteProtocol;
import com.obnolio.microschool.protocol.ContactQuickGroupCreateProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.ClassContactGroup;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactBase;
import com.obnolio.xiaoxuntong.contact.ContactGroup2;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.ListContact;
import com.obnolio.xiaoxuntong.contact.ParentContact;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.contact.StudentContact;
import com.obnolio.xiaoxuntong.contact.TagContact;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.StringUtils;
import com.obnolio.xiaoxuntong.widget.BottomSlideAnimation;
import com.obnolio.xiaoxuntong.widget.MyLetterListView;
import com.obnolio.xiaoxuntong.widget.TopBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The contact list is rebuilt from ContactManager2 in onCreateView, in every onResume and after
 * each delete or group-create reply, so what it shows follows the manager's in-memory lists.
 */
@SuppressLint("HandlerLeak")
public class ContactScreen extends BaseScreenFragment implements CMD {
	public static final String TAG = ContactScreen.class.getCanonicalName();
    /**
     * The unfiltered rows. Each refresh puts a new Vector here rather than editing the old one, so
     * the adapter must be pointed at it again each time.
     */
    private Vector<ContactBase> allItems;
	private ContactManager2 contactManager;
	private ListView contactList;
	private MyLetterListView letterListView;
	private ContactAdapter adapter;
	/**
	 * Taken from the inflated view and used again in onDestroyView to reach the same WindowManager
	 * that the overlay was added to.
	 */
	Context context;
	private TopBar topBar;
	private TextView overlayText;
	/**
	 * A single Runnable instance, so removeCallbacks can cancel a hide that is still pending
	 * before a new one is posted.
	 */
	private OverlayHider overlayHideTask;
	private Handler handler;
	/**
	 * Used only for the 10-second group-delete timeout, kept apart from the overlay handler.
	 */
	private final Handler delayHandler = new Handler();
	private EditText searchEdit;
	private TextView noResultText = null;
	/**
	 * Keyed by student id. buildFullContactList clears and refills it, merging StudentContact
	 * entries that share an id into one ParentContact row.
	 */
	private Map<Long, ParentContact> familyMap = new HashMap<Long, ParentContact>();
	/**
	 * Index of the child sub-row the user last long-pressed inside an expanded family row.
	 * onCreateContextMenu and onContextItemSelected read it to choose which child a delete acts
	 * on. It keeps its last value between presses and starts at 0.
	 */
	private int expandedChildIndex = 0;
	private SQLiteDatabase database;
	/**
	 * The value 10 only applies until onCreateView replaces it with the top-bar dimension
	 * resource.
	 */
	private int leftMarginPx = 10;

	/**
	 * Index of the last clicked row. onSaveInstanceState stores it under "pos", and onCreateView
	 * uses it to restore the list selection after a rotation.
	 */
	private int position;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With adjust-pan, the keyboard opened from the search bar pans the window instead of
		// resizing the list.
		if (engine.getActivity() != null) {
			engine.getActivity().getWindow()
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}

		// contactManager is fetched again in onResume, so refresh always works on the current
		// instance.
		contactManager = ContactManager2.getInstance2();
		database = MicroSchoolDatabase.getDatabase();
		View view = inflater.inflate(AppResources.LayoutRes.contact_list, container, false);
		context = view.getContext();

		topBar = (TopBar) view.findViewById(AppResources.IdRes2.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.contacts_txt);

		//设置左边距
		leftMarginPx = context.getResources().getDimensionPixelSize(AppResources.DimenRes.topbar_left_btn_marginleft_dimen);
		((ViewGroup.MarginLayoutParams) topBar.getLeftBtn().getLayoutParams()).leftMargin = leftMarginPx;

		topBar.getLeftBtn().setVisibility(View.VISIBLE);
		// The listener sits on the whole left layout, not only the button, so a tap anywhere in
		// that area goes back.
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		topBar.getRightBtn().setVisibility(View.VISIBLE);
		topBar.getRightBtn().setBackgroundResource(AppResources.DrawableRes2.topbar_function_normal);
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (popupMenu != null) {
					if (!popupMenu.isShowing()) {
						int[] xy = new int[2];
						view.getLocationOnScreen(xy);
						AppLog.info("xy[0]"+xy[0]);
						AppLog.info("xy[1]"+xy[1]);
						// The y offset lines the popup up with the bottom edge of the top bar,
						// assuming the button is centred in the bar. For example, a button whose
						// top is at 60 px, 40 px tall, in a 56 px bar gives 60 + 40 + (56 − 40) /
						// 2 = 108.
						popupMenu.showAtLocation(view, Gravity.TOP|Gravity.RIGHT, 0, xy[1]+view.getHeight()+(topBar.getHeight()-view.getHeight())/2);
					} else {
						popupMenu.dismiss();
					}
				}
			}
		});

		contactList = (ListView) view.findViewById(AppResources.IdRes2.contact_group_list);

		// Uses the container's context, so this requires a non-null container.
		adapter = new ContactAdapter(container.getContext());
		adapter.setSearchMode(false);
		letterListView = (MyLetterListView) view.findViewById(AppResources.IdRes2.letter_list_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchHandler());
		// The letter overlay floats in its own window. Because it is not touchable and not
		// focusable, touches on the sidebar under it still reach the sidebar. If addView throws,
		// the error is only printed and the overlay never appears.
		overlayText = (TextView) inflater.inflate(AppResources.LayoutRes.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		try {
			windowManager.addView(overlayText, lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler = new Handler();
		overlayHideTask = new OverlayHider();

		// The same teacher-or-not choice is made again in refresh, so both places must stay in
		// step.
		allItems = engine.isTeacher()
				? buildFullContactList()
				: buildBasicContactList();
		adapter.setItems(allItems);
		contactList.setAdapter(adapter);
		//如果是横竖屏转换之后，选中之前选中的item行
		if (savedInstanceState != null) {
			int position = savedInstanceState.getInt("pos");
			if(position >= 0){
				contactList.setSelection(position);
			}
		}
		// Letters come from allItems as just set, so the sidebar matches the unfiltered list.
		Vector<String> letters = adapter.getSectionLetters();
		letterListView.setLetter(letters);
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The action depends on the row's level. screenID stays −1 for rows that only
				// expand or for levels not handled here, and then no screen is opened.
				ContactBase obj = (ContactBase) adapter.getItem(pos);
				position = pos;
				int screenID = -1;
				Contact c;
				if (obj.getLevel() == 2) {// NEW CONTACT
					screenID = 13;
				} else if (obj.getLevel() == 0) { // GROUP
					contactManager.setCurrentGroup((ContactGroup2) obj);
					screenID = 4;
				} else if (obj.getLevel() == 1) {// FRIENDS
					// A family row expands or collapses its children in place with a 500 ms slide
					// and returns without opening a screen.
					if (obj instanceof ParentContact) {
						final View expandContainer = view.findViewById(AppResources.IdRes2.expand_container_ll);
						final ImageView expandControl = (ImageView) view.findViewById(AppResources.IdRes2.contact_expand_control_iv);
						final ParentContact family = (ParentContact) obj;
						final BottomSlideAnimation expandAnimation = new BottomSlideAnimation(
								expandContainer,
								500);
						expandAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}
							@Override
							public void onAnimationRepeat(Animation animation) {

							}
							@Override
							public void onAnimationEnd(Animation animation) {
								// The editing flag is flipped only when the animation ends.
								// getView reads this flag to redraw the row expanded or collapsed
								// when the row is bound again.
								if (family.isEditing()) {
									family.setEditing(false);
									expandControl.setImageResource(AppResources.DrawableRes2.check_btn_expand_show);

								} else {
									family.setEditing(true);
									expandControl.setImageResource(AppResources.DrawableRes2.check_btn_expand_hidden);

								}

							}

						});
						expandContainer.startAnimation(expandAnimation);
						return;
					}
					c = (Contact) obj;
					contactManager.setCurContact(c);
					screenID = 6;
				} else if (obj.getLevel() == 3) {// CLASS
					c = (Contact) obj;
					contactManager.setCurContact(c);
					screenID = 6;
				}else if (obj.getLevel() == 4) {// 公众账号
					screenID = 55;
				}else if (obj.getLevel() == 5) {// 分组信息
					screenID = 92;
				}else if (obj.getLevel() == 9) {// 班级
					ClassContactGroup group = (ClassContactGroup) obj;
					screenID = 9;
					contactManager.setCurrentGroup(group);
				}
				if (screenID != -1) {
					engine.showScreenWithHistory(screenID);
				}
			}
		});
		// Turns on onCreateContextMenu for long presses on list rows.
		registerForContextMenu(contactList);
		noResultText = (TextView) view.findViewById(AppResources.IdRes2.no_search_result_tv);
		// filterContacts clears and refills this same Vector, so the adapter can keep holding it
		// between keystrokes.
		filteredItems = new Vector<ContactBase>();
		searchEdit = (EditText) view.findViewById(AppResources.IdRes2.contact_search_bar);
		// The text is cleared before the watcher is attached, so this does not run the watcher's
		// reset branch.
		searchEdit.setText("");
		clearButton = (Button) view.findViewById(AppResources.IdRes2.search_clear_btn);
		clearButton.setVisibility(View.GONE);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text puts back the full list, the sidebar and the headers. Any other text
				// shows the filtered rows, hides the sidebar and shows the no-result message when
				// nothing matches.
				if (s.length() == 0) {
					clearButton.setVisibility(View.GONE);
					letterListView.setVisibility(View.VISIBLE);
					adapter.setItems(allItems);
					adapter.setSearchMode(false);
					adapter.notifyDataSetChanged();
					noResultText.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					letterListView.setVisibility(View.GONE);
					filterContacts(s.toString());
					if (filteredItems != null && filteredItems.size() > 0) {
						noResultText.setVisibility(View.GONE);
					} else {
						noResultText.setVisibility(View.VISIBLE);
					}
					adapter.setItems(filteredItems);
					adapter.setSearchMode(true);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The final setText("") also runs the watcher's empty branch, which repeats the reset and
		// brings back the letter sidebar.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearButton.setVisibility(View.GONE);
				adapter.setItems(allItems);
				adapter.setSearchMode(false);
				adapter.notifyDataSetChanged();
				searchEdit.setText("");
			}
		});
		setupPopupMenu();
		engine.resetBottomScreen();
		return view;
	}

	/**
	 * The popup is created once and then reused. The right top-bar button shows or hides it.
	 */
	private PopupWindow popupMenu = null;
	private View popupView = null;

	/**
	 * measure(0,0) gives the content's wrap-content size, which then becomes the popup's fixed
	 * size. The background drawable is needed for PopupWindow to dismiss on outside touches and
	 * the back key.
	 */
	public void setupPopupMenu() {
		popupView = LayoutInflater.from(engine.getActivity()).inflate(
				AppResources.LayoutRes.contact_pop_menu,
				null);
		popupView.findViewById(AppResources.IdRes2.pop_menu_item_syncontact)
				.setOnClickListener(new PopupMenuClickListener());
		popupView.findViewById(AppResources.IdRes2.pop_menu_item_findphone)
				.setOnClickListener(new PopupMenuClickListener());
		if (popupMenu == null) {
			popupView.measure(0,0);
			popupMenu = new PopupWindow(popupView,
					popupView.getMeasuredWidth(),
					popupView.getMeasuredHeight(),
					true);
			popupMenu.setBackgroundDrawable(new BitmapDrawable());
		}
		popupMenu.setOutsideTouchable(true);
		popupMenu.setFocusable(true);
		// Dismissing the popup, by any route, puts the right button's normal background back.
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				topBar.getRightBtn().setBackgroundResource(
						AppResources.DrawableRes2.topbar_function_normal);
			}
		});
	}

	/**
	 * Handles both popup items and then always dismisses the popup.
	 */
	public class PopupMenuClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == AppResources.IdRes2.pop_menu_item_syncontact){
				confirmSyncContacts();
			} else if (v.getId() == AppResources.IdRes2.pop_menu_item_findphone) {
				engine.showScreenWithHistory(25);
			}
			popupMenu.dismiss();
		}
	}

	/**
	 * The cancel label is on the positive button and the confirm label is on the negative button,
	 * so the sync starts only from the negative callback.
	 */
	private void confirmSyncContacts(){
		new AlertDialog.Builder(engine.getActivity())
				.setTitle(getString(AppResources.StringRes2.tip))
				.setMessage(AppResources.StringRes2.confirm_sync_contact)
				.setPositiveButton(getString(AppResources.StringRes2.cancel),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(getString(AppResources.StringRes2.confirm),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showInProgress(AppResources.StringRes2.txt_sync_all_contact, true, true);
						engine.pauseService();
						dialog.dismiss();
					}
				})
				.show();
	}



	private Button clearButton;

	/**
	 * Jumps the list to the first row for the touched letter and flashes that letter in the
	 * overlay. The hide is rescheduled 1500 ms after the latest touch, so dragging along the
	 * sidebar keeps the overlay visible. A letter with no matching row (−1) changes nothing.
	 */
	private class LetterTouchHandler implements MyLetterListView.OnLetterChangedListener {

		@Override
		public void onLetterChanged(String s) {
			int section = adapter.findPositionByLetter(s);
			if (section != -1) {
				contactList.setSelection(section);
				overlayText.setText(s);
				overlayText.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayHideTask);
				handler.postDelayed(overlayHideTask, 1500);
			}
		}
	}

	private class OverlayHider implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}
	/**
	 * Stays null until onCreateView creates it.
	 */
	public Vector<ContactBase> filteredItems = null;

	/**
	 * For each row, builds the label that getView shows and keeps the row if the label contains
	 * the query, case-sensitively. For example, a group "Math" with 3 members gives "Math(3"
	 * followed by the person string and ")", so the query "th(3" matches it. A level the switch
	 * does not handle keeps an empty label and never matches a non-empty query.
	 */
	public void filterContacts(String s) {
		if (adapter == null) {
			return;
		}
		
		int size = allItems.size();
		if (size == 0){
			return;
		}
		filteredItems.clear();

		for (int i = 0; i < size; i++) {
			String pinyin = "";
			ContactBase obj = allItems.get(i);
			switch (obj.getLevel()) {
				case 0:
					pinyin = ((ContactGroup2) obj).groupName
							+ "("
							+ ((ContactGroup2) obj).members.size()
							+ getString(AppResources.StringRes2.person)
							+ ")";
					break;
				case 1:
					Contact c = (Contact) obj;
					if (obj instanceof ParentContact) {
						pinyin = ((ParentContact)obj).getParentLabel() + "("
								+ ((ParentContact) c).getChildren().size()
								+ getString(AppResources.StringRes2.person);
					} else {
						pinyin = c.getClassName();
					}
					break;
				case 9:
					if (obj instanceof ClassContactGroup) {
						ClassContactGroup group = (ClassContactGroup) obj;
						pinyin = group.groupName
								+ "("
								+ group.members.size()
								+ getString(AppResources.StringRes2.person)
								+ ")";
					}
					break;
				case 2:
					pinyin = getString(AppResources.StringRes2.new_contact);
					break;
				case 3:
					pinyin = ((Contact) obj).getClassName();
					break;
				case 4:
					pinyin = getString(AppResources.StringRes2.pubaccount_txt);
					break;
                case 5:
					pinyin = getString(AppResources.StringRes2.group_notification_txt);
					break;
			}
			if (pinyin.contains(s)) {
				filteredItems.add(obj);
			}
		}
	}



	/**
	 * Rows are added in this order: a single new-contact placeholder if there are new contacts,
	 * every school class group, one group-notification row if any groups exist, the custom groups,
	 * then the friends sorted by note.
	 */
	public Vector<ContactBase> buildFullContactList() {

		Vector<ContactBase> contactBaseList = new Vector<ContactBase>();

		//new contact
		if (contactManager.getNewContacts().size() > 0) {
			ContactBase ccb = new ContactBase();
			ccb.setLevel(2);
			contactBaseList.add(ccb);
		}

		//class sections
		for(ClassContactGroup classGroup:contactManager.getSchoolGroups()) {
			contactBaseList.add(classGroup);
		}

		// group notification entry
		if (contactManager.getGroups().size() > 0) {
			Contact systemContact = new Contact((byte) 5);
			systemContact.setLevel(5);
			contactBaseList.add(systemContact);
		}

		//custom groups
		if (contactManager.getClasses().size() > 0) {
			for (ContactGroup2 group : contactManager.getClasses()) {
				contactBaseList.add(group);
			}
		}

		//friends
		if (contactManager.getFriends().size() > 0) {
			// Cleared so that families are built fresh on each rebuild, with no children carried
			// over from the last one.
			familyMap.clear();
			List<ContactBase> filteredContactList = new ArrayList<ContactBase>();
			for (Contact c : contactManager.getFriends()) {
				// Friends with a negative timestamp or role 0 are left out.
				if ((c != null && c.timestamp < 0) || c.role == 0) {
					AppLog.verbose("filterContact", " contactName" + c.phone + " contactRelaID" + c.timestamp);
					continue;
				}
				// Students with a positive student id are merged into families. For three students
				// A, B and C that all have id 7: A is added on its own and family {A} is recorded.
				// On B, the family has one child, so A is swapped for the family row, giving {A,
				// B}. On C, C is only appended, giving {A, B, C}.
				if (c instanceof StudentContact) {
					StudentContact student = (StudentContact) c;
					long userId = student.getStudentId();
					if (userId > 0) {
						if (familyMap.containsKey(userId)) {
							ParentContact family = familyMap.get(userId);
							if (family.getChildren().size() == 1) {
								filteredContactList.remove(family.getChildren().get(0));
								filteredContactList.add(family);
							}
							family.getChildren().add(student);
							familyMap.put(student.getStudentId(), family);
							continue;
						} else {
							ParentContact family = new ParentContact(student);
							family.getChildren().add(student);
							familyMap.put(student.getStudentId(), family);
							filteredContactList.add(student);
							continue;
						}
					}
				}
				// Students with an id of 0 or less, and all other contacts, are added as they are.
				filteredContactList.add(c);
			}

			// Sorting runs after merging, so each family row is placed by its own note.
			Collections.sort(filteredContactList, new ContactComparator());
			contactBaseList.addAll(filteredContactList);
		}

		return contactBaseList;
	}

	/**
	 * Rows are added in this order: the new-contact placeholder, the custom groups, the sections,
	 * the teachers, then the friends not already listed as sections. There is no sorting and no
	 * family merging.
	 */
	public Vector<ContactBase> buildBasicContactList() {
		Vector<ContactBase> contactBaseList = new Vector<ContactBase>();

		//new contact
		if (contactManager.getNewContacts().size() > 0) {
			ContactBase ccb = new ContactBase();
			ccb.setLevel(2);
			contactBaseList.add(ccb);
		}

		//custom groups
		if (contactManager.getGroups().size() > 0) {
			for (ContactGroup2 group : contactManager.getGroups()) {
				contactBaseList.add(group);
			}
		}

		if (contactManager.getSections().size() > 0) {
			for (Contact c : contactManager.getSections()) {
				contactBaseList.add(c);
			}
		}
		if (contactManager.getTeachers().size() > 0) {
			for (Contact c : contactManager.getTeachers()) {
				contactBaseList.add(c);
			}
		}

		//friends
		if (contactManager.getFriends().size() > 0) {
			for (Contact c : contactManager.getFriends()) {
				// contains() uses equals, so a friend is left out only if its entry in the
				// sections list compares equal.
				if (!contactManager.getSections().contains(c))
					contactBaseList.add(c);
			}
		}

		return contactBaseList;
	}

	@Override
	public void onResume() {
		AppLog.verbose("onResume");
		super.onResume();
		contactManager = ContactManager2.getInstance2();
		refresh(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (searchEdit != null && noResultText != null) {
			searchEdit.setText("");
			noResultText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("pos", position);
	}



	@Override
	public void onBack() {
		engine.goBackDefault();
	}
	@Override
	public void refresh(boolean restart) {
		AppLog.info("dcc", "contactscreen refreshing");
		if(adapter == null) {
			return;
		}

		allItems = engine.isTeacher()
				? buildFullContactList()
				: buildBasicContactList();
		adapter.setItems(allItems);
		adapter.setSearchMode(false);
		adapter.notifyDataSetChanged();
    	letterListView.setLetter(adapter.getSectionLetters());

	}

	@Override
	protected void screenTrack() {
		super.screenTrack();
		engine.trackEvent("/life/contact", "通讯录");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (overlayText != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			try {
				windowManager.removeView(overlayText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (overlayText != null) {
			overlayText.setVisibility(View.GONE);
		}
		if (popupMenu != null && popupMenu.isShowing()) {
			popupMenu.dismiss();
		}
		AppLog.info("dcc", "onDetach");
	}

	/**
	 * Binds rows of several levels. It holds whichever Vector it was last given, allItems or
	 * filteredItems, and hides section headers while in search mode.
	 */
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Vector<ContactBase> items;
		private boolean searchMode;

		public ContactAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Scans the level-1 rows in order and returns the index of the first one whose note starts
		 * with the letter, ignoring case. "#" matches the first note that starts with a digit.
		 * Returns −1 when nothing matches.
		 */
		public int findPositionByLetter(String s) {
			int pos = -1;
			for (ContactBase cb : items) {
				if (cb.getLevel() == 1) {
					Contact c = (Contact) cb;
					// For users who are not teachers, online ListContact rows form their own
					// block, and the sidebar letter "师" jumps to the first of them.
					if (engine.isTeacher() || ! c.isOnline() ||  ! (c instanceof ListContact)) {
						if (c == null ||  c.getNote().length() < 1) {
							continue;
						}
						String fl = c.getNote().substring(0, 1);
						if("#".equalsIgnoreCase(s) && AppUtils.allStartWithDigit(new String[]{ fl })) {
							pos = items.indexOf(cb);
							break;
						} else if (c.getNote().substring(0, 1).equalsIgnoreCase(s)) {
							pos = items.indexOf(cb);
							break;
						}
					} else {
						if ("师".equals(s)) {
							pos = items.indexOf(cb);
							break;
						}
					}
				}
			}
			return pos;
		}
		/**
		 * Returns distinct first letters in the order they first appear. Notes are upper-cased in
		 * the default locale, and digits fold into "#". For example, the notes "bob", "3x", "Amy",
		 * "7y" give "B", "#", "A".
		 */
		public Vector<String> getSectionLetters() {
			
			Vector<String> letters = new Vector<String>();
			
			for (ContactBase cb : items) {
				if (cb.getLevel() == 1) {
					Contact c = (Contact) cb;
					if (engine.isTeacher() || ! c.isOnline() || ! ( c instanceof ListContact)) {

						if (c.getNote().length() < 1) {
							continue;
						}
						String l = c.getNote().substring(0, 1).toUpperCase(Locale.getDefault());

						if (!TextUtils.isEmpty(l) && AppUtils.allStartWithDigit(new String[]{ l })) {
							if (letters.contains("#")) {
								continue;
							}
							l = "#";
						} else if(letters.contains(l)) {
							continue;
						}
						letters.add(l);
					} else {
						// All online ListContact rows share the single letter "师", which
						// findPositionByLetter resolves to the first of those rows.
						if (!letters.contains("师")) {
							letters.add("师");
						}
					}
				}
			}
			return letters;
		}

		/**
		 * Stores the reference without copying it. The caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setItems(Vector<ContactBase> items) {
			this.items = items;
		}

		public void setSearchMode(boolean searchMode) {
			this.searchMode = searchMode;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final View rowView;
			if (convertView == null) {
				holder = new ViewHolder();
				rowView = inflater.inflate(AppResources.LayoutRes.contact_list_item, parent, false);
				holder.avatar = (ImageView) rowView.findViewById(AppResources.IdRes2.contact_avatar);
				holder.name = (TextView) rowView.findViewById(AppResources.IdRes2.contact_name);
				holder.signature = (TextView) rowView.findViewById(AppResources.IdRes2.contact_signature);
				holder.alpha = (TextView) rowView.findViewById(AppResources.IdRes2.alpha);
				holder.listTitle = (LinearLayout) rowView.findViewById(AppResources.IdRes2.list_title);
				holder.newIcon = (TextView) rowView.findViewById(AppResources.IdRes2.new_icon);
				holder.expandControl = (ImageView)rowView.findViewById(AppResources.IdRes2.contact_expand_control_iv);
				holder.expandContainer = (LinearLayout)rowView.findViewById(AppResources.IdRes2.expand_container_ll);
				holder.listBody = (RelativeLayout)rowView.findViewById(AppResources.IdRes2.list_body);
				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
			}

			Context ctx = rowView.getContext();
			final ContactBase cb = items.get(position);
			ContactBase lastCB = null;
			if (position > 0) {
				lastCB = items.get(position - 1);
			}

			holder.newIcon.setVisibility(View.GONE);
			holder.expandControl.setVisibility(View.INVISIBLE);
			holder.expandContainer.setVisibility(View.GONE);

			holder.listBody.setClickable(true);
			// The id passed to performItemClick is the list body's view id, not a row id. The
			// click listener only uses the position.
			final long id = holder.listBody.getId();

			// Clicks and long presses on the body are forwarded to the row, so the list's
			// item-click listener and the context menu still fire.
			holder.listBody.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View v) {
					contactList.performItemClick(rowView, position, id);
	            }
            });
			holder.listBody.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
	            public boolean onLongClick(View v) {
					rowView.performLongClick();
					return true;
	            }
            });

			if (cb.getLevel() == 2) {
				holder.avatar.setImageResource(AppResources.DrawableRes2.new_contact);
				holder.name.setText(AppResources.StringRes2.new_contact);
				holder.signature.setVisibility(View.GONE);
				holder.listTitle.setVisibility(View.GONE);
				// The badge shows the manager's current new-contact count and stays hidden when
				// the count is zero.
				int msgCount = ContactManager2.getInstance2().getNewContactCount();
				if (msgCount > 0) {
					holder.newIcon.setText(""+msgCount);
					holder.newIcon.setVisibility(View.VISIBLE);
				}
			} else if (cb.getLevel() == 9) {
				if (cb instanceof ClassContactGroup) {
					ClassContactGroup classGrou = (ClassContactGroup) cb;
					holder.avatar.setImageResource(AppResources.DrawableRes2.pub_account);
					holder.signature.setVisibility(View.GONE);
					holder.listTitle.setVisibility(View.GONE);
					holder.alpha.setText("");
					holder.signature.setVisibility(View.GONE);
					holder.name.setText(classGrou.groupName+"("+classGrou.members.size()+ ctx.getString(AppResources.StringRes2.person)+")");
				}
			} else if (cb.getLevel() == 4) {
				holder.avatar.setImageResource(AppResources.DrawableRes2.pub_account);
				holder.name.setText(AppResources.StringRes2.pubaccount_txt);
				holder.signature.setVisibility(View.GONE);
				holder.listTitle.setVisibility(View.GONE);
			} else if (cb.getLevel() == 5) {
				holder.avatar.setImageResource(AppResources.DrawableRes2.custom_group_enfold);
				holder.name.setText(AppResources.StringRes2.group_notification_txt);
				holder.signature.setVisibility(View.GONE);
				holder.listTitle.setVisibility(View.GONE);
			} else if (cb.getLevel() == 3) {
				Contact c = (Contact) cb;
				holder.name.setText(c.getClassName());
				holder.signature.setVisibility(View.GONE);
				setAvatar(c, holder.avatar, AppResources.DrawableRes2.pub_account);
				// Only the first row of a run of level-3 rows shows the accounts header.
				if (lastCB != null && lastCB.getLevel() == cb.getLevel()){
					holder.listTitle.setVisibility(View.GONE);
				} else {
					holder.listTitle.setVisibility(View.VISIBLE);
					holder.alpha.setText(AppResources.StringRes2.address_official_accounts_title);
				}
			}
			 else if (cb.getLevel() == 0) {
				ContactGroup2 group = (ContactGroup2) cb;
				holder.name.setText(group.groupName
						+ "("
						+ group.members.size()
						+ ctx.getString(AppResources.StringRes2.person) + ")");
				holder.signature.setVisibility(View.GONE);
				holder.avatar.setImageResource(AppResources.DrawableRes2.group_avatar_default_mid);
				// Only the first row of a run of group rows shows the group header.
				if (lastCB != null && lastCB.getLevel() == cb.getLevel()){
					holder.listTitle.setVisibility(View.GONE);
				} else {
					holder.listTitle.setVisibility(View.VISIBLE);
					holder.alpha.setText(AppResources.StringRes2.my_group);
				}

			} else if (cb.getLevel() == 1) {
				final Contact c = (Contact) cb;
				if (c instanceof ParentContact) {
					// For a family row, a long press on the body is consumed and opens no menu.
					// Its menu is reached through a child sub-row instead, which records
					// expandedChildIndex first.
					holder.listBody.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return true;
						}
					});
					final ParentContact cp = (ParentContact)c;
					holder.name.setText(cp.getParentLabel()+"("+cp.getChildren().size()+"人"+")");
					AppLog.info("dcc", "position=" + position+ ", c instanceof Family " + c.getNote()
                            + ", c instanceof Family " + cp.getNote());
					// Only families with more than one child get an expand control. The child
					// sub-rows are rebuilt on every bind.
					if (cp.getChildren().size() > 1) {
						holder.expandControl.setVisibility(View.VISIBLE);
						holder.expandContainer.removeAllViews();
						for (int i = 0; i < cp.getChildren().size(); i++) {
							final int cindex = i;
							final StudentContact sc = cp.getChildren().get(cindex);
							LinearLayout subItem = (LinearLayout)inflater.inflate(AppResources.LayoutRes.contact_list_sub_item, null);
							TextView childName = (TextView)subItem.findViewById(AppResources.IdRes2.contact_name);
							childName.setText(sc.getClassName());

							subItem.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									contactManager.setCurContact(sc);
									engine.showScreenWithHistory(6);
								}
							});

							// Stores this child's index before the row's long press, so the menu
							// and the delete act on this child.
							subItem.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									expandedChildIndex = cindex;
									rowView.performLongClick();
									return false;
								}
							});

							holder.expandContainer.addView(subItem);
						}


						// Expanded rows have a bottom margin of 0. Collapsed rows use a negative
						// margin equal to the children's measured height, which matches the state
						// the slide animation toggles between.
						if (cp.isEditing()) {
							holder.expandControl.setImageResource(AppResources.DrawableRes2.check_btn_expand_hidden);
							LinearLayout.LayoutParams lp =
								(LinearLayout.LayoutParams)holder.expandContainer.getLayoutParams();
							lp.bottomMargin = 0;
							holder.expandContainer.setVisibility(View.VISIBLE);
						} else {
							holder.expandControl.setImageResource(AppResources.DrawableRes2.check_btn_expand_show);
							holder.expandContainer.measure(0, 0);
							LinearLayout.LayoutParams lp =
								(LinearLayout.LayoutParams)holder.expandContainer.getLayoutParams();
							lp.bottomMargin = -holder.expandContainer.getMeasuredHeight();
							holder.expandContainer.setVisibility(View.GONE);
						}
					} else {
						holder.expandControl.setVisibility(View.INVISIBLE);
						holder.expandContainer.setVisibility(View.GONE);
					}
				} else {
					holder.name.setText(c.getClassName());
					holder.expandControl.setVisibility(View.INVISIBLE);
					holder.expandContainer.setVisibility(View.GONE);
				}
				// The school name is shown as the second line only when it is non-empty.
				if (c.getSchoolName() != null && c.getSchoolName() != "" && c.getSchoolName().length()>0) {
					holder.signature.setVisibility(View.VISIBLE);
					holder.signature.setText(c.getSchoolName());
				} else {
					holder.signature.setVisibility(View.GONE);
				}
				setAvatar(c, holder.avatar, AppResources.DrawableRes2.avatar_default_mid);
				// The first row of a run of friend rows always gets a header. Its text is "#" for
				// notes that start with a digit, or the child-teacher title for an online
				// ListContact when the user is not a teacher.
				if (lastCB == null || lastCB.getLevel() != cb.getLevel()) {
					holder.listTitle.setVisibility(View.VISIBLE);
					String friendNote = StringUtils.capitalizeFirst(c.getNote());
					if(!TextUtils.isEmpty(friendNote) && AppUtils.allStartWithDigit(new String[]{friendNote})) {
						holder.alpha.setText("#");
					} else {
						holder.alpha.setText(friendNote);
					}
					if (!engine.isTeacher() && c.isOnline() && c instanceof ListContact) {
						holder.alpha.setText(AppResources.StringRes2.child_teacher);
					}
				} else if (engine.isTeacher()
							|| ! ((Contact)lastCB).isOnline()
							|| ! c.isOnline()
							|| ! (c instanceof ListContact)
						){
					// This row directly follows the teacher block, so it starts a new letter
					// header.
					if (!engine.isTeacher() && ((Contact)lastCB).isOnline() && lastCB instanceof ListContact && ! c.isOnline()) {
						holder.listTitle.setVisibility(View.VISIBLE);
						String friendNote = StringUtils.capitalizeFirst(c.getNote());
						if(!TextUtils.isEmpty(friendNote) && AppUtils.allStartWithDigit(new String[]{ friendNote })) {
							holder.alpha.setText("#");
						} else {
							holder.alpha.setText(friendNote);
						}
					} else {
						String text = StringUtils.capitalizeFirst(c.getNote());
						String lasttext = StringUtils.capitalizeFirst(((Contact)lastCB).getNote());
						// The header is hidden when the two capitalized notes are equal, ignoring
						// case, or when both start with a digit. Otherwise it shows "#" or the
						// capitalized note.
						if (text.compareToIgnoreCase(lasttext) == 0
								|| AppUtils.allStartWithDigit(new String[]{lasttext, text})) {
							holder.listTitle.setVisibility(View.GONE);
						} else if(AppUtils.allStartWithDigit(new String[]{text})) {
							holder.listTitle.setVisibility(View.VISIBLE);
							holder.alpha.setText("#");
						} else {
							holder.listTitle.setVisibility(View.VISIBLE);
							holder.alpha.setText(text);
						}
					}
				} else {
					holder.listTitle.setVisibility(View.GONE);
				}
			}

			// Filtered results are not grouped, so every header is hidden while searching.
			if (searchMode) {
				holder.listTitle.setVisibility(View.GONE);
			}
			return rowView;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ContactBase b = (ContactBase)adapter.getItem(info.position);
		if (b.getLevel() == 2) {
			return ;
		}
		if (b.getLevel() == 1) {
			Contact c = (Contact)b;
			if( c.online ) {
                return ;
            }
			if (c instanceof ParentContact) {
				ParentContact p = (ParentContact)c;
				// For a family row, the title is the child picked by the last sub-row long press.
				menu.setHeaderTitle(p.getChildren().get(expandedChildIndex).getClassName());
				menu.add(0, 1, 0, AppResources.StringRes2.delete_contact);
			} else if (c instanceof ListContact) {
				if( c.timestamp > 0) {
					menu.setHeaderTitle(c.getClassName());
					menu.add(0, 1, 0, AppResources.StringRes2.delete_contact);
				} else {
					return;
				}
			} else if (c instanceof StudentContact
					|| c instanceof TagContact ) {
                menu.setHeaderTitle(c.getClassName());
				menu.add(0, 1, 0, AppResources.StringRes2.delete_contact);
            } else {
                return;
            }
        } else if (b.getLevel() == 0) {
		    if (b instanceof SchoolContactGroup) {
               return;
            }
			menu.setHeaderTitle(((ContactGroup2) b).groupName);
			menu.add(0, 2, 0, AppResources.StringRes2.delete_group);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final ContactBase b = (ContactBase)adapter.getItem(info.position);
		DialogInterface.OnClickListener l;
		AlertDialog.Builder b1;
		final Contact c;
		switch (item.getItemId()) {
			case 1:
				if (b.getLevel() == 1) {
					if (b instanceof ParentContact) {
						ParentContact p = (ParentContact)b;
						// For a family row, the delete acts on the child at expandedChildIndex,
						// not on the family row itself.
						c = (Contact)p.getChildren().get(expandedChildIndex);
					} else {
						c = (Contact)b;
					}
					b1 = new AlertDialog.Builder(engine.getActivity())
						.setTitle(getString(AppResources.StringRes2.tip))
						.setMessage(AppResources.StringRes2.confirm_delete_contact)
						.setPositiveButton(getString(AppResources.StringRes2.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ContactCustomDeleteProtocol p = new ContactCustomDeleteProtocol();
									p.command = 4665;
									// The contact's timestamp is sent as the server id. The
									// reply's contactId is later matched against
									// contact_server_id.
									p.contactId = c.getTimestamp();
									engine.sendMessage(new ServiceRequest(1, 0L, p.clientPack()));
									showInProgress(AppResources.StringRes2.wait, true, true);
									dialog.dismiss();
								}
							});
					l = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					b1.setNegativeButton(getString(AppResources.StringRes2.cancel), l).show();

				}
				break;
			case 2:
				final ContactGroup2 group;
				if (b.getLevel() == 0) {
					group = (ContactGroup2) b;
					b1 = new AlertDialog.Builder(engine.getActivity())
						.setTitle(getString(AppResources.StringRes2.tip))
						.setMessage(AppResources.StringRes2.confirm_delete_group)
						.setPositiveButton(getString(AppResources.StringRes2.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									deleteGroup(group);
									dialog.dismiss();
								}
							});

						l = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
					b1.setNegativeButton(getString(AppResources.StringRes2.cancel), l).show();

				}
				break;
			default:
				break;
		}
		return true;
	}
	/**
	 * Set when a group delete is sent. It is cleared either by the reply in handleMessage or by
	 * the timeout, whichever comes first.
	 */
	boolean awaitingGroupDelete = false;
	/**
	 * Returns at once, without a progress dialog, when checkNetConnected reports no connection.
	 */
	private void deleteGroup(ContactGroup2 group) {
		if(!checkNetConnected()){
			return;
		}
		ContactGroupDeleteProtocol p = new ContactGroupDeleteProtocol();
		p.command = 4673;
		p.groupId = group.groupId;
		engine.sendMessage(new ServiceRequest(1, 0L, p.clientPack()));
		awaitingGroupDelete = true;
		showInProgress(AppResources.StringRes2.wait, true, true);
		// give up waiting for the server after 10 seconds
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The toast and cancel happen only if no reply has arrived and the progress dialog
				// is still showing.
				if (awaitingGroupDelete) {
					awaitingGroupDelete = false;
					if (isProgressDialogShow()) {
						Toast.makeText(engine.getActivity(),
								getString(AppResources.StringRes2.network_disable),
								Toast.LENGTH_SHORT).show();
						cancelInProgress();
					}
				}
			}
		}, 10000);
	}

	@Override
	public void handleMessage(Bundle bundle) {
		AbstractProtocol packet = (AbstractProtocol) bundle.get("pack");
		long profileId = UserInfoManager.getInstance().getUserInfo().getUserId();
		if (packet instanceof ContactGroupDeleteProtocol) {
			awaitingGroupDelete = false;
			ContactGroupDeleteProtocol p = (ContactGroupDeleteProtocol) packet;
			// Member rows are deleted before the group row. Then the group is dropped from the
			// manager, its chat topic is removed, and the list is rebuilt.
			database.execSQL("delete from group_member_table where group_id=? and userId=? ",
					new String[]{p.groupId + "", profileId+""});
			database.execSQL("delete from group_table where group_id=? and userId=? ",
					new String[]{p.groupId + "", profileId+""});
			contactManager.getGroups().remove(contactManager.getGroupById(p.groupId));
			Topic topic = MessageManager.getInstance().getTopicByReceiver(p.groupId, (short) 1);
			MessageManager.getInstance().removeTopic(topic);
			cancelInProgress();
			refresh(true);
		}

		if (packet instanceof ContactQuickGroupCreateProtocol) {
			ContactQuickGroupCreateProtocol p = (ContactQuickGroupCreateProtocol) packet;
			// Only when errorCode is 0 is the selected group stored, under the server's new id,
			// together with its pinyin name and one member row per member. Any other code hides
			// progress and shows the server's errorInfo.
			if (packet.errorCode == 0) {
				ContactGroup2 contactGroup =  ContactManager2.getInstance2().getSelectedGroup();
				if (null != contactGroup) {
					Cursor cursor = database.rawQuery("select * from group_table where group_id = ? and userId=? ",
							new String[]{p.groupId + "", profileId+""});
					// An id already in group_table is only logged, so the same group is never
					// inserted twice.
					if (cursor.getCount() == 0) {
						String pinyin = contactGroup.groupName;
						contactGroup.groupId = p.groupId;
						database.execSQL("insert into group_table(group_id,group_name,group_pinyin_name, userId) values (?,?,?,?)",
								new Object[] { p.groupId, pinyin, AppUtils.toPinyin(pinyin), profileId });
						for(Contact contact : contactGroup.members) {
							database.execSQL("insert into group_member_table(group_id,group_member_id,userId)" +
											"values (?,?,?)",
									new Object[] { p.groupId, contact.getUserId(), profileId });
						}
						ContactManager2.getInstance2().getGroups().add(contactGroup);
						cancelInProgress();
					} else {
						AppLog.error("LXC", "the group has exit");
					}
					cursor.close();
					refresh(false);
				}

			} else {
				cancelInProgress();
				showNotifiyDialog(p.errorInfo);
			}
		}

		if (packet instanceof ContactCustomDeleteProtocol) {
			ContactCustomDeleteProtocol p = (ContactCustomDeleteProtocol) packet;
			Cursor cursor = database.rawQuery("select * from contact_table where contact_server_id = ? and userId=? ",
					new String[]{p.contactId + "", profileId+""});
			// Maps the server id to the local contact_id. It then removes the contact from each
			// in-memory group that group_member_table lists it under, and from the friends list.
			// After that it deletes its rows from four tables and removes its chat topic.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
				cursor.close();
				cursor = database.rawQuery("select * from group_member_table where group_member_id =? "
				+" and userId=? ", new String[]{contactId+"",profileId+""});
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					long groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
					if(contactManager.getGroupById(groupId) != null
							&& AppUtils.isListNotEmpty(contactManager.getGroupById(groupId).members)) {
						contactManager.getGroupById(groupId).members
								.remove(contactManager.findContactById(contactId));
					}
				}
				contactManager.getFriends().remove(contactManager.findContactById(contactId));
				database.execSQL("delete from group_member_table where group_member_id=? and userId=? ",
						new String[]{contactId + "", profileId+""});
				database.execSQL("delete from contact_table where contact_id=? and userId=? ",
						new String[]{contactId + "", profileId+""});
				database.execSQL("delete from teacher_info_table where contact_id=? and userId=? ",
						new String[]{contactId + "", profileId+""});
				database.execSQL("delete from parent_info_table where contact_id=? and userId=? ",
						new String[]{contactId + "", profileId+""});
				Topic topic = MessageManager.getInstance().getTopicByReceiver(
						contactId,
						(short) 100);
				if (topic != null) {
					// The topic's unread count is taken off the global unread total before the
					// topic is removed.
					if (topic.unReadMsg > 0 ) {
						 MessageManager.getInstance().decreaseUnread(topic.unReadMsg);
					}
					MessageManager.getInstance().removeTopic(topic);
				}
			}
			// Closes whichever cursor is current: the first query's cursor if nothing matched, or
			// the member query's cursor otherwise.
			cursor.close();
			cancelInProgress();
			refresh(true);
		}

	}

	/**
	 * Orders contacts by their upper-cased note, one UTF-16 char at a time. Where one note is a
	 * prefix of the other, the shorter comes first. For example, "ab" and "ABC" become "AB" and
	 * "ABC", and the result is −1. A null contact or null note compares as equal.
	 */
	public class ContactComparator implements Comparator {
		public int compareByName(Contact c1, Contact c2){
			if( c1 == null || c2 == null ||
					c1.getNote() == null || c2.getNote() == null)
				return 0;
			
			char[] ca1 = c1.getNote().toUpperCase().toCharArray();
			char[] ca2 = c2.getNote().toUpperCase().toCharArray();
			int minSize = Math.min(ca1.length, ca2.length);
			for(int i=0; i<minSize; i++) {
				if (ca1[i] < ca2[i])
					return -1;
				else if (ca1[i] > ca2[i])
					return 1;
				else
					continue;
			}
			if (ca1.length < ca2.length)
				return -1;
			if (ca1.length > ca2.length)
				return 1;
			return 0;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareByName((Contact) o1, (Contact) o2);
		}
		
	}

    /**
     * Holds the views found in a row, so a recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        android.widget.ImageView avatar;
        android.widget.TextView name;
        android.widget.TextView signature;
        android.widget.TextView alpha;
        android.widget.LinearLayout listTitle;
        android.widget.TextView newIcon;
        android.widget.ImageView expandControl;
        android.widget.LinearLayout expandContainer;
        android.widget.RelativeLayout listBody;
    }
}
