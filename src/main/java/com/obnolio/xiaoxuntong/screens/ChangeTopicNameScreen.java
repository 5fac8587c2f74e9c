/*
 * Renames the current message topic. The input is prefilled with the topic's display name, and the
 * save button is enabled only while the text is non-empty. Saving sets the in-memory topic title,
 * updates the matching topic_table row for the current user, and then switches to screen 16.
 * checkCurState switches to screen 2 when the current topic can no longer be found by its id.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obnolio.xiaoxuntong.R;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class ChangeTopicNameScreen extends BaseScreenFragment {
	public static final String canonicalName = ChangeTopicNameScreen.class.getCanonicalName();

	TopBar topBar;

	EditText nameInput;

	public void updateRightButton() {
		// Only a truly empty string disables the button; whitespace such as " " still enables it.
		if (nameInput.getText().toString().equalsIgnoreCase("")) {
			topBar.getRightBtn().setEnabled(false);
		} else {
			topBar.getRightBtn().setEnabled(true);
		}
	}
	@Override
	public void checkCurState() {
		
		Topic t = MessageManager.getInstance().getCurrentTopic();
		
		// Looks the topic up again by id to see whether it still exists.
		Topic x = MessageManager.getInstance().getTopicById(t.mTopicId);
		if (x == null) {
			engine.switchScreen(2, false);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.change_name, container, false);
		topBar = (TopBar) contentView.findViewById(R.id.top_bar);
		topBar.setMode(1);
		topBar.getTitle().setText(R.string.change_topic_name);

		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				engine.goBack();
			}
		});

		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topic t = MessageManager.getInstance().getCurrentTopic();
				// The in-memory topic and the database row get the same text, so both copies
				// agree.
				t.setTopicTitle(nameInput.getText().toString());

				SQLiteDatabase db = MicroSchoolDatabase.getDatabase();

				ContentValues values = new ContentValues();
				values.put("topic_name", nameInput.getText().toString());

				long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

				// Both topic id and user id must match, so only this user's row for the topic
				// changes; when no row matches, nothing is updated.
				db.update("topic_table", values, "topic_id =?  and userId=? ",
						new String[] { t.mTopicId + "", userId + "" });

				engine.switchScreen(16, false);
			}
		});

		topBar.getRighTextView().setText(R.string.save);
		topBar.getRighTextView().setVisibility(View.VISIBLE);

		TextView tipInput = (TextView) contentView.findViewById(R.id.input_tip);
		tipInput.setText(R.string.change_topic_name_tip);

		nameInput = (EditText) contentView.findViewById(R.id.input_name);

		// Registered before the prefill, so setText below also runs it.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateRightButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Topic t = MessageManager.getInstance().getCurrentTopic();
		nameInput.setText(t.getDisplayName(nameInput.getContext()));

		// Sets the button state once more after the prefill.
		updateRightButton();

		return contentView;
	}

	@Override
	public void refresh(boolean flag) {
	}

	@Override
	public void handleMessage(Bundle msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
