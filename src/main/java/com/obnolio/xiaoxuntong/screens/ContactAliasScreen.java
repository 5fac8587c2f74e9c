/*
 * Edits the alias of the contact currently selected in ContactManager2. The confirm click strips
 * every space, sends a modify request keyed by the contact's timestamp and shows a progress
 * indicator. handleMessage clears it and, on success, writes the alias and pinyin returned by the
 * server into the encrypted contact table, the forum author names and the in-memory contact, then
 * shows screen 6. The confirm button is enabled only while the field is non-empty, checked on
 * every text change.
 */
package com.obnolio.xiaoxuntong.screens;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obnolio.microschool.protocol.AbstractProtocol;
import com.obnolio.microschool.protocol.CMD;
import com.obnolio.microschool.protocol.ContactAliasModifyProtocol;
import com.obnolio.xiaoxuntong.AppResources;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.forum.ForumDao;
import com.obnolio.xiaoxuntong.screens.base.BaseScreenFragment;
import com.obnolio.xiaoxuntong.service.ServiceRequest;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;
import com.obnolio.xiaoxuntong.widget.DataToast;
import com.obnolio.xiaoxuntong.widget.TopBar;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactAliasScreen extends BaseScreenFragment implements CMD {
	public static final String CLASS_NAME = ContactAliasScreen.class.getCanonicalName();
	/**
	 * Taken once in onCreateView; saveContactAlias writes through it.
	 */
	private SQLiteDatabase database;

	TopBar topBar;
	EditText aliasInput;
	private ContactManager2 contactModel;
	private Context context;

	public void updateRightButtonState() {
		// Only the exact empty string disables the button; a field of spaces stays enabled, but
		// the click rejects it once the spaces are removed.
		if (aliasInput.getText().toString().equalsIgnoreCase("")) { //$NON-NLS-1$
			topBar.getRightBtn().setEnabled(false);
		} else {
			topBar.getRightBtn().setEnabled(true);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBack() {
		engine.goBack();
	}

	@Override
	public void handleMessage(Bundle bundle) {
		// Any message ends the progress state started by the confirm click, even when it is not an
		// alias reply.
		cancelInProgress();

		AbstractProtocol pack = (AbstractProtocol) bundle.get("pack"); //$NON-NLS-1$

		if (pack instanceof ContactAliasModifyProtocol) { // 如果是更改好友备注消息

			ContactAliasModifyProtocol aliasModifyPro = (ContactAliasModifyProtocol) pack;

			if (aliasModifyPro.errorCode == 0) {
				// Uses the alias and pinyin from the reply, not the text field, and relies on the
				// selected contact being the one the request was sent for.
				saveContactAlias(contactModel.getSelectedContact(), aliasModifyPro.alias, aliasModifyPro.aliasPY);
				saveRemark(contactModel.getSelectedContact(), aliasModifyPro.alias);
				engine.showScreen(6, false);

			} else {
				// On failure the server's error text is shown and the screen stays open for
				// another try.
				DataToast.makeText(context, aliasModifyPro.errorInfo, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void refresh(boolean force) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactModel = ContactManager2.getInstance2();

		Contact contact = contactModel.getSelectedContact();
		database = MicroSchoolDatabase.getDatabase();

		View rootView = inflater.inflate(AppResources.LayoutRes.change_contact_alias, container, false);

		context = rootView.getContext();

		topBar = (TopBar) rootView.findViewById(AppResources.IdRes2.top_bar);

		topBar.setMode(1);
		topBar.getTitle().setText(AppResources.StringRes2.text_friend_remark);

		topBar.setRightTextViewContent("确定");
		topBar.getRightLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes all spaces, not just those at the ends: "A B" is sent as "AB".
				String aliasValue = aliasInput.getText().toString().replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (!TextUtils.isEmpty(aliasValue)) { // 非空判断,空则不发送请求

					// 创建并发送好友备注更改请求
					ContactAliasModifyProtocol aliasModifyProtocol = new ContactAliasModifyProtocol();
					aliasModifyProtocol.command = 4677;
					// The request identifies the contact by its timestamp, while the local update
					// later matches on its user id.
					aliasModifyProtocol.contactId = contactModel.getSelectedContact().getTimestamp();
					aliasModifyProtocol.alias = aliasValue;

					byte[] buffer = aliasModifyProtocol.clientPack();
					if (buffer != null) {
						engine.sendRequest(new ServiceRequest(1, 0L, buffer));
					}
					// Progress is shown even when packing returned null and nothing went out.
					showInProgress(AppResources.StringRes2.wait, true, true);
				} else { // 如果是空字符串则提示注意备注不能为空

					DataToast.makeText(context, AppResources.StringRes2.alias_not_empty_tip, Toast.LENGTH_SHORT).show();
				}

			}
		});
		topBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				engine.goBack();
			}
		});

		aliasInput = (EditText) rootView.findViewById(AppResources.IdRes2.input_name);
		aliasInput.setSingleLine(true);
		// Prefills with the contact's class name field, which saveContactAlias later overwrites
		// with the alias.
		aliasInput.setText(contact.getClassName());
		aliasInput.addTextChangedListener(new TextWatcher() {
			private CharSequence lastText;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastText = s;
				updateRightButtonState();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}

		});
		// Sets the initial button state, since the watcher fires only on later edits.
		updateRightButtonState();

		return rootView;
	}

	public void saveRemark(Contact contact, String alias) {// 存储备注到员帖表

		// A null or empty alias leaves forum author names untouched.
		if (alias != null && !"".equals(alias)) { //$NON-NLS-1$
			ForumDao.getInstance().updateAuthorName(contact.getUserId(), alias);

		}
	}

	public void saveContactAlias(Contact contact, String alias, String aliasPY) {// 存储备注别名
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		ContentValues values = new ContentValues();
		// The alias and its pinyin are both passed through DefaultAESUtil.encrypt with argument 2
		// before storage.
		values.put("contact_aliass", DefaultAESUtil.INSTANCE.encrypt(alias, 2)); //$NON-NLS-1$
		values.put("contact_pinyin_name", DefaultAESUtil.INSTANCE.encrypt(aliasPY, 2)); //$NON-NLS-1$

		String whereClauses = "contact_id =?  and userId=? "; //$NON-NLS-1$
		// Matches only this contact's row for the signed-in user, so rows stored for other
		// accounts are untouched.
		String[] whereArgs = { contact.getUserId() + "", userId + "" }; //$NON-NLS-1$ //$NON-NLS-2$

		database.update("contact_table", values, whereClauses, whereArgs); //$NON-NLS-1$

		// update contact to contactsModel

		Contact contactSelect = contactModel.getSelectedContact();

		// Mirrors the update into the in-memory selected contact: the class name takes the alias
		// and the note takes the pinyin.
		contactSelect.setClassName(alias);

		contactSelect.setNote(aliasPY);

		contactModel.addEmptyContact();

	}

}
