/*
 * Hosts the forum screen as a tabbed ViewPager with four pages (news web page, class forum, school
 * forum, activity web page). When the user type is 1 and the arguments carry singlePage, it
 * instead shows one forum page with the tab strip hidden. onCreateView runs initViews, which reads
 * the arguments into forumType and wires the top bar, then initData, which builds titles and pages
 * from forumType and binds the adapter, so that order must hold. The shared PhotoBucketState
 * scroll position (1 class, 2 school, 0 otherwise) is set by tab changes and top-bar actions and
 * decides which forum handleMessage forwards to.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.adapter.TabPagerAdapter;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.forum.photobrowser.PhotoBucketState;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.widget.TopBar;
import com.obnolio.xiaoxuntong.widget.tablayout.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ClassForumFragment extends BaseScreenFragment {
	public static final String TAG = "ClassForumFragment";
	private ViewPager viewPager;
	private TabLayout tabLayout;

	private List<String> tabTitles = new ArrayList<String>();

	private TabPagerAdapter pagerAdapter;

	/**
	 * Static, so whichever instances the latest initData built are the ones the click handlers
	 * compare against and handleMessage calls.
	 */
	private static ForumTopicListScreen classForumFragment, schoolForumFragment;

	private WebViewScreen newsFragment, activityFragment;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private TopBar topBar;
	/**
	 * Null for the four-tab layout; in single-page mode it holds the targetPage argument, expected
	 * to be "class_forum" or "school_forum", and it picks the layout, title and back behaviour.
	 */
	private String forumType;

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();

		tabLayout.post(new Runnable() {//调用post方法等控件绘制完成后再进行设置

			@Override
			public void run() {
				// 20 dip on each side; setTabPadding converts these to pixels.
				setTabPadding(tabLayout, 20, 20);
			}
		});


	}

	private void initViews(View view) {
		Bundle bundle = getArguments();
		boolean isAdmin = UserInfoManager.getInstance().getUserInfo().userType == 1;
		// Both keys are removed from the arguments so they are consumed once, while forumType
		// keeps the value for this instance.
		if(isAdmin && bundle != null && bundle.containsKey("singlePage") && bundle.getBoolean("singlePage") == true){
			bundle.remove("singlePage");
			forumType = bundle.getString("targetPage");
			bundle.remove("targetPage");
		}
		topBar = (TopBar) view.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(getString(R.string.tab_title_selected));
		// The back button only appears in single-page mode, where onBack can return to the screen
		// that opened it.
		if(forumType != null){
			topBar.getLeftBtn().setVisibility(View.VISIBLE);
		}else{
			topBar.getLeftBtn().setVisibility(View.GONE);
		}
		topBar.getRightBtn().setVisibility(View.GONE);
		tabLayout = (TabLayout) view.findViewById(R.id.edu_sort_tabs);
		viewPager = (ViewPager) view.findViewById(R.id.edu_circle_viewpager);
		// Guests get no publish area; the root view's click handler sends them to screen 1
		// instead.
		topBar.getRightLayout().setVisibility(engine.isGuest() ? View.GONE : View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (engine.isGuest()) {
					engine.showScreen(1, true);
				}

			}
		});

		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLog.info("dcc", "publish btn clicked.");
				if (engine.isGuest()) {
					showShortToast(R.string.guest_tip);
					return;
				}

				// Matches the current page by identity against the static forum screens, so the
				// web pages at tabs 0 and 3 do nothing. The scroll position is set to 1 or 2, the
				// numbering handleMessage uses to route replies.
				if (pagerAdapter.getItem(viewPager.getCurrentItem()) == classForumFragment) {
					PhotoBucketState.getInstance().setFromState(159);
					classForumFragment.startPublish();
					PhotoBucketState.getInstance().setScrollPosition(1);
				}
				if (pagerAdapter.getItem(viewPager.getCurrentItem()) == schoolForumFragment) {
					PhotoBucketState.getInstance().setFromState(159);
					schoolForumFragment.startPublish();
					PhotoBucketState.getInstance().setScrollPosition(2);
				}

			}
		});

		// Long press opens the photo browser only in the four-tab layout, and sets ForumDao's sort
		// type to the tab's number (1 class, 2 school).
		if (forumType == null) {
			topBar.getRightLayout().setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (engine.isGuest()) {
						showShortToast(R.string.guest_tip);
						return true;
					}
					if (pagerAdapter.getItem(viewPager.getCurrentItem()) == classForumFragment) {
						classForumFragment.startPhotoBrowser();
						PhotoBucketState.getInstance().setScrollPosition(1);
						ForumDao.getInstance().setSortType(1);
					}
					if (pagerAdapter.getItem(viewPager.getCurrentItem()) == schoolForumFragment) {
						schoolForumFragment.startPhotoBrowser();
						PhotoBucketState.getInstance().setScrollPosition(2);
						ForumDao.getInstance().setSortType(2);
					}
					return true;
				}
			});
		}

		topBar.setDividerVisible(true);
		topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});


	}

	/**
	 * Builds tab titles and pages from forumType and binds them to the pager; needs forumType,
	 * topBar, viewPager and tabLayout set by initViews.
	 */
	private void initData() {
		AppLog.info("initData ---");
		if (forumType != null) {
			String title = null;
			if (forumType.equals("class_forum")) {
				tabTitles.add(0, getString(R.string.the_class));
				ContactManager2 contactManager = ContactManager2.getInstance2();
				SchoolContactGroup groupContact = null;
				// Defaults to the first class, then prefers the class whose id equals
				// engine.classId. With no classes, class id becomes 0 and the name becomes null.
				if (contactManager.getClasses().size() > 0) {
					groupContact = contactManager.getClasses().get(0);
					if(engine.loadClassId() > 0){
						for (SchoolContactGroup classGroupContact : contactManager.getClasses()) {
							if (engine.classId == classGroupContact.groupId) {
								groupContact = classGroupContact;
								break;
							}
						}
					}
				}
				if (groupContact != null) {
					engine.setClassId(groupContact.groupId);
					engine.setClassName(groupContact.groupName);
				} else {
					engine.setClassId(0L);
					engine.setClassName(null);
				}

				title = engine.getClassName();
				// Falls back to the generic class label when no class name is stored, as when the
				// user has no classes.
				topBar.getTitle().setText(title == null ? getString(R.string.the_class) : title);
			} else if (forumType.equals("school_forum")) {
				tabTitles.add(0, getString(R.string.tab_title_schoolyard));
				title = UserInfoManager.getInstance().getUserInfo().getSchoolName();
				topBar.getTitle().setText(title == null ? getString(R.string.tab_title_schoolyard) : title);
			}
		} else {
			// This order must match the order pages are added below; onPageSelected treats
			// position 1 as the class forum and 2 as the school forum.
			tabTitles.add(0, getString(R.string.news_title));
			tabTitles.add(1, getString(R.string.the_class));
			tabTitles.add(2, getString(R.string.tab_title_schoolyard));
			tabTitles.add(3, getString(R.string.activity_title));
		}

		// Drops pages left from an earlier onCreateView on this instance.
		if (fragments.size() > 0)
			fragments.clear();

		// The news page is reused across view recreations, while the activity page and both forum
		// screens are rebuilt each time.
		if (newsFragment == null) {
			newsFragment = new WebViewScreen();
			newsFragment.setUrl(ServerConfig.v320JxzxAppUrl);
		}

		activityFragment = new WebViewScreen();
		activityFragment.setUrl(ServerConfig.v320JxhdUrl);

		classForumFragment = new ForumTopicListScreen();
		// Class type 1 is the class forum and 2 the school forum, the same numbers used for sort
		// type and scroll position.
		classForumFragment.setClassType(1);
		classForumFragment.setShowOnInit(false);
		if (forumType != null) {
			classForumFragment.setTargetPage(forumType);
		}

		schoolForumFragment = new ForumTopicListScreen();
		schoolForumFragment.setClassType(2);
		schoolForumFragment.setShowOnInit(false);
		if (forumType != null) {
			schoolForumFragment.setTargetPage(forumType);
		}
		// In single-page mode the pager holds one page, so the chosen forum sits at index 0 rather
		// than 1 or 2.
		if (forumType != null) {
			if (forumType.equals("class_forum")) {
				fragments.add(classForumFragment);
			} else if (forumType.equals("school_forum")) {
				fragments.add(schoolForumFragment);
			}
		} else {
			fragments.add(newsFragment);
			fragments.add(classForumFragment);
			fragments.add(schoolForumFragment);
			fragments.add(activityFragment);

		}


		pagerAdapter = new TabPagerAdapter(engine.getActivity().getSupportFragmentManager(), fragments, tabTitles);

		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(0);

		// Keeps every page alive: 4 titles give a limit of 3, so no tab is destroyed on swipe; one
		// title gives 0, which ViewPager raises to its minimum of 1.
		viewPager.setOffscreenPageLimit(tabTitles.size() - 1);
		tabLayout.setupWithViewPager(viewPager);
		if (forumType != null) {
			tabLayout.setVisibility(View.GONE);
		}


		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Guests keep the earlier state, and the publish button is never shown for them.
				if (engine.isGuest())
					return;

				PhotoBucketState.getInstance().setScrollPosition(position);

				ContactManager2 contactManager = ContactManager2.getInstance2();
				if (contactManager.getClasses().size() > 0) {

					// The position doubles as the sort type for the forum tabs; news and activity
					// reset the scroll position to 0 so handleMessage forwards nothing. Nothing
					// changes when the user has no classes.
					if (position == 1 || position == 2) {

						ForumDao.getInstance().setSortType(position);
						topBar.getRightBtn().setVisibility(View.VISIBLE);
						topBar.getRightBtn().setBackgroundResource(R.drawable.icon_post_topic);
					} else {
						PhotoBucketState.getInstance().setScrollPosition(0);
						topBar.getRightBtn().setVisibility(View.GONE);
					}

				}
			}
		});

		// The listener was added after setCurrentItem(0), so it never fires for the initial page;
		// the same setup runs here with the type mapped to the four-tab numbering, e.g.
		// school_forum gives 2.
		if (forumType != null) {
			int index = 0;
			if (forumType.equals("class_forum")) {
				index = 1;
			} else if (forumType.equals("school_forum")) {
				index = 2;
			}
			PhotoBucketState.getInstance().setScrollPosition(index);

			ContactManager2 contactManager = ContactManager2.getInstance2();
			if (contactManager.getClasses().size() > 0) {

				if (index == 1 || index == 2) {

					ForumDao.getInstance().setSortType(index);
					topBar.getRightBtn().setVisibility(View.VISIBLE);
					topBar.getRightBtn().setBackgroundResource(R.drawable.icon_post_topic);
				} else {
					PhotoBucketState.getInstance().setScrollPosition(0);
					topBar.getRightBtn().setVisibility(View.GONE);
				}

			}
			// Queued on the pager so the refresh runs after this creation pass; fragments.get(0)
			// is the single forum screen.
			viewPager.post(new Runnable() {

				@Override
				public void run() {
					((ForumTopicListScreen) fragments.get(0)).onRefresh();
				}
			});
		}

		if ("class_forum".equals(forumType)) {
			engine.trackEvent("/life/classcircle", "班级圈");
		} else if ("school_forum".equals(forumType)) {
			engine.trackEvent("/life/schoolcircle", "校园圈");
		}
	}

	/**
	 * Gives every tab equal width (width 0, weight 1) with the given margins in dip on each side.
	 * If mTabStrip is missing or cannot be read, it returns without changing anything. Pixels come
	 * from the system display metrics, e.g. 20 dip at density 3.0 becomes 60 px.
	 */
	public void setTabPadding(TabLayout tabLayout, int leftDip, int rightDip){
		Class<?> tabLayoutClass = tabLayout.getClass();
		Field tabStrip = null;
		// the tab strip is private, so it is reached by reflection
		try {
			tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if(tabStrip == null)return;
		tabStrip.setAccessible(true);
		LinearLayout llTab = null;
		try {
			llTab = (LinearLayout) tabStrip.get(tabLayout);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
		int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

		if(llTab==null){
			return;
		}
		for(int i = 0; i < llTab.getChildCount(); i++){
			View child = llTab.getChildAt(i);
			// Padding is cleared so only the margins set the gap between tabs.
			child.setPadding(0,0,0,0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The window pans rather than resizing when the keyboard opens, and the keyboard starts
		// hidden.
		if(engine.getActivity()!=null)	engine.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		rootView = inflater.inflate(R.layout.favourite_selected_screen, container, false);

		// initViews must run before initData, which uses the views and forumType it sets.
		initViews(rootView);
		initData();

		isExit = false;
		engine.resetBottomScreen();

		return rootView;
	}

	@Override
	public void handleMessage(Bundle bundle) {
		// Routes a reply by the last recorded scroll position; position 0 (news or activity) drops
		// it.
		if(PhotoBucketState.getInstance().getScrollPosition() == 1){
			classForumFragment.handleMessage(bundle);
		}else if(PhotoBucketState.getInstance().getScrollPosition() == 2){
			schoolForumFragment.handleMessage(bundle);
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent data) {
	}

	@Override
	public void refresh(boolean isForced) {
	}

	@Override
	public void onBack() {
		// Single-page mode opened from screen 4 returns to 10004 with bottom bar 4. Any other case
		// from screen 13 returns to 10005 with bar 13. Everything else goes to the double-press
		// exit.
		if (forumType != null && engine.getLastScreenId() == 4) {
			engine.showScreenWithHistory(10004);
			engine.showBottomBar(4);
		} else if (engine.getLastScreenId() != 13) {
			exitBy2Click();
		} else {
			engine.showScreenWithHistory(10005);
			engine.showBottomBar(13);
		}
	}
}
