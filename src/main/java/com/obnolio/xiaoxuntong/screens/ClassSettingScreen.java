/*
 * Shows the user's classes, keeps one of them as the current class, and sends taps to invitation
 * QR pages, the member list, join approval or a class-picker popup. onCreateView gets the shared
 * contact manager and inflates the data-bound layout, then runs view, event and data setup in that
 * order. onInitData picks a class and writes its id and name into the engine, and the popup can
 * later replace that choice. The QR handlers read the chosen class from currentClass to build
 * invitation URLs; when there are no classes it stays null and those taps do nothing.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.ServerConfig;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.SchoolContactGroup;
import com.obnolio.xiaoxuntong.databinding.ClickHandler;
import com.obnolio.xiaoxuntong.databinding.SettingFragmentBinding;
import com.obnolio.xiaoxuntong.message.ResourceUrlBuilder;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.util.AppLog;

public class ClassSettingScreen extends BaseScreenFragment implements ClickHandler{

	/**
	 * Assigned in onCreateView; onInitData, the popup and the click handler all reach views
	 * through it, so none of them may run before inflation.
	 */
	SettingFragmentBinding binding;

	private ContactManager2 contacts;

	/**
	 * Class whose groupId is appended to the invitation URLs; null when the contact manager
	 * reports no classes.
	 */
	private SchoolContactGroup currentClass;

	@Override
	public void onBack() {

		engine.goBackDefault();
	}
	
	@Override
	public void refresh(boolean cascade) {
	    
    }

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must be assigned before onInitData runs, because onInitData reads the class list from
		// it.
		contacts = ContactManager2.getInstance2();
		binding = DataBindingUtil.inflate(inflater, AppResources.LayoutRes.class_setting_dtbng_screen, container, false);
		mContext = binding.getRoot().getContext();
		// Data setup runs last because onInitData writes the class name into binding views.
		this.onInitView();
		this.onInitEvent();
		this.onInitData();

		AppLog.info("dcc","onCreateView");

		return binding.getRoot();
	}


	@Override
	protected void onInitView() {
		
	}

	@Override
	protected void onInitData() {
		currentClass = null;
		// default to the first class, prefer the one whose id matches engine.classId
		if (contacts.getClasses().size() > 0) {
		    currentClass = contacts.getClasses().get(0);
		    
		    // The search runs only when loadClassId() returns a positive value. It then compares
		    // the engine's classId field with each groupId, and if none match the first class
		    // stays selected. For example, with classes 7 and 9 and classId 9, the second class is
		    // chosen.
		    if(engine.loadClassId() > 0){
				for(SchoolContactGroup group : contacts.getClasses()){
			    		if(engine.classId == group.groupId){
						currentClass = group;
			    			break;
			    		}
		    		}
		    }
	    }
		if(currentClass != null){
			// The engine is written even when the first class was only the fallback, so the
			// engine's stored class always matches the label shown here.
			engine.setClassId(currentClass.groupId);
			engine.setClassName(currentClass.groupName);

			// The tip text is made visible only once a class exists; with no classes its layout
			// visibility is left unchanged.
			this.binding.mySchoolTipText.setVisibility(View.VISIBLE);
			this.binding.mySchoolTipText.setText(currentClass.groupName);
		}
	}

	@Override
	protected void onInitEvent() {
		binding.setHandler(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void handleMessage(Bundle message) {
		
	}

	@Override
	public void onClick(View view) {
		// Clicks arrive here because onInitEvent registers this fragment as the binding's handler.
		switch (view.getId()){
			case AppResources.IdRes2.class_setting_back:
				this.engine.goBackDefault();
				break;
			case AppResources.IdRes2.school_qr_layout:
				if (engine != null && currentClass != null) {
					// The page URL is the configured school invitation base with the class id
					// appended, so base + 42 for class 42; it opens in screen 98 with a title and
					// loaded set to false.
					ResourceUrlBuilder builder = new ResourceUrlBuilder();
					builder.sid = ServerConfig.schoolInvitationUrl + currentClass.groupId;// 带classId
					builder.loaded = false;
					builder.showTitle = true;

					engine.setScreenParams(builder);
					engine.showScreenWithHistory(98);
					// Guests are not tracked, and teachers log under a different event path from
					// other users.
					if(!engine.isGuest()){
						if(engine.isTeacher()){
							engine.trackEvent("/mine/campusqrcode", "校园二维码");
						}else{
							engine.trackEvent("/mine/myclass/campusqrcode", "校园二维码");
						}
					}

				}
				break;
			case AppResources.IdRes2.class_qr_layout:
				// Same flow as the school QR case, but using the class invitation base and
				// class-specific event paths.
				if (engine != null && currentClass != null) {
					ResourceUrlBuilder builder = new ResourceUrlBuilder();
					builder.sid = ServerConfig.classInvitationUrl + currentClass.groupId;// 带classId
					builder.loaded = false;
					builder.showTitle = true;

					engine.setScreenParams(builder);
					engine.showScreenWithHistory(98);
					if(!engine.isGuest()){
						if(engine.isTeacher()){
							engine.trackEvent("/mine/classqrcode", "班级二维码");
						}else{
							engine.trackEvent("/mine/myclass/classqrcode", "班级二维码");
						}
					}

				}
				break;
			case AppResources.IdRes2.class_num_layout:
				// Unlike the QR cases, this branch neither checks currentClass nor skips tracking
				// for guests.
				this.engine.showScreenWithHistory(161);
				engine.trackEvent("/mine/myclass/member", "成员");

				break;

			case AppResources.IdRes2.txt_class_name:
				showClassPopup();

				break;
			case AppResources.IdRes2.class_join_verify_layout:
				// The approval page uses a fixed URL with no class id, and sets loaded to true
				// where the QR pages set it to false.
				if (engine != null) {
					ResourceUrlBuilder builder = new ResourceUrlBuilder();
					builder.sid = ServerConfig.teaBindClassUrl;
					builder.loaded = true;
					engine.setScreenParams(builder);
					engine.showScreenWithHistory(98);

					engine.trackEvent("/mine/myclass/memberapproval","加入班级审批");

				}
		}
	}

	/**
	 * Shows a focusable wrap-content popup below the class label, offset by -50 and -20 pixels,
	 * and then fills its list with one black TextView per class. The popup is shown before its
	 * rows are added. Tapping a row updates currentClass, the engine's class id and name, and the
	 * label, then dismisses the popup.
	 */
	private void showClassPopup() {

		final View popView = LayoutInflater.from(this.mContext).inflate(AppResources.LayoutRes.layout_pop_windows, null, false);
		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background, together with the outside-touchable flag and focusable popup,
		// lets a tap outside the popup close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAsDropDown(this.binding.mySchoolTipText, -50, -20);

		LinearLayout layoutLayout = (LinearLayout) popView.findViewById(AppResources.IdRes2.layout_class_list);
		for (int i = 0; i < contacts.getClasses().size(); i++) {
			// Visibility is set inside the loop, so the list layout becomes visible only when at
			// least one class exists.
			layoutLayout.setVisibility(View.VISIBLE);
			TextView textView1 = new TextView(this.mContext);
			textView1.setText(contacts.getClasses().get(i).groupName);
			textView1.setTextColor(Color.BLACK);
			// The anonymous listener below can only capture a final copy of the loop index.
			final int index = i;
			textView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						// The class is looked up by index in the list as it stands at click time,
						// not when the row was built.
						currentClass = contacts.getClasses().get(index);
						engine.setClassId(contacts.getClasses().get(index).groupId);
						engine.setClassName(contacts.getClasses().get(index).groupName);

						binding.mySchoolTipText.setText(contacts.getClasses().get(index).groupName);

						AppLog.info("chose class name = " + contacts.getClasses().get(index).groupName);
						popupWindow.dismiss();
				}
			});

			layoutLayout.addView(textView1);
		}
	}

	@Override
	protected void screenTrack() {
		// The "my class" event is logged after the base class's own tracking.
		super.screenTrack();

		engine.trackEvent("/mine/myclass", "我的班级");
	}

}
