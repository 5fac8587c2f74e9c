package com.obnolio.xiaoxuntong.contact;
import android.database.Cursor;

import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.util.AppUtils;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactManager2 {
	private static SQLiteDatabase database;
	
	static ContactManager2 instance;
	Vector<ContactGroup2> groups = new Vector<ContactGroup2>();
	Vector<ClassContactGroup> accountList = new Vector<ClassContactGroup>();
	Vector<SchoolContactGroup> classes = new Vector<SchoolContactGroup>();
	Vector<SchoolContactGroup> archivedClasses = new Vector<SchoolContactGroup>();
	Vector<Contact> contacts = new Vector<Contact>();
	Vector<ListContact> memberList = new Vector<ListContact>();
	Vector<TagContact> contactClasses = new Vector<TagContact>();
	Contact selectedContact;


	private void loadParentStudent(ContactParentProtocol pro, int index, boolean merge) {
		Contact contact = ContactManager2.getInstance2().findContactById(pro.studentIDs[index]);
		boolean preset = false;
		if(pro.studentPreset[index] == 0 )
			preset = false;
		else 
			preset = true;
		byte verifyState = pro.studentFriendState[index];
		if (contact == null) {
			contact = new TagContact();
			// Only newly created preset contacts join contactClasses, so a contact already known
			// is never added twice by this path.
			if(preset)
				contactClasses.add((TagContact) contact);
			if (pro.studentFriendState[index] == (byte)1
				&& pro.studentPreset[index] == 0
				&& merge) {
				// Only the state passed to applyFriendState changes here; contact.friendState
				// below still keeps the server value.
				verifyState = (byte)3; //合并时，待确认的非预制联系人直接改为状态3
			}
		}
		contact.id = pro.studentIDs[index];
		contact.contactId = pro.studentContactIDs[index];
		contact.name = pro.studentNames[index];
		contact.aliasPinyin = pro.studentAliasesPY[index];
		contact.sex = pro.studentSexs[index];
		contact.birthday = pro.studentBirthdays[index];
		contact.level = pro.studentLevels[index];
		contact.signature = pro.studentSignatures[index];
		contact.alias = pro.studentAliases[index];
		contact.phone = pro.studentPhones[index];
		contact.localName = "";
		contact.localPhones = "";
		contact.friendState = pro.studentFriendState[index];
		contact.verifyText = pro.studentVerifyText[index];
		contact.preset = preset;
		
		applyFriendState(contact, verifyState);
		
		// Rows are read per current user and contact id, so each account sees its own tags.
		long user_id = AccountManager.getInstance().getCurrentUser().getUserId();
		Cursor cursor = ContactManager2.database
				.rawQuery(
						"select * from student_info_table where userId=?  and contact_id=? ",
						new String[] { user_id + "", contact.id + "" });
		// Tags are cleared only when rows exist, so a contact without rows keeps its earlier tags;
		// a null cursor also skips every tag update.
		if (cursor == null)
			return;
		else if (cursor.getCount() > 0)
			((TagContact) contact).tags.clear();
		// Tags from all rows add up, but tagName and checked end up from the last row.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			// A contact found by id must already be a TagContact, or this cast throws
			// ClassCastException.
			TagContact tagContact = (TagContact) contact;
			tagContact.tagName = cursor.getString(cursor.getColumnIndex("student_honor"));
			String class_info = cursor.getString(cursor
					.getColumnIndex("student_class_info"));

			// Splits on "||" into separate tags, e.g. "A||B||C" adds "A", "B", then "C" after the
			// loop; a value without "||" becomes one tag.
			while (class_info.contains("||")) {
				tagContact.tags.add(class_info.substring(0,
						class_info.indexOf("||")));
				class_info = class_info.substring(class_info.indexOf("||") + 2);
			}
			tagContact.tags.add(class_info);
			tagContact.checked = cursor.getInt(cursor
					.getColumnIndex("student_info_visible")) == 0 ? false : true;
		}
		cursor.close();
	}
	
	private void loadGroup(ContactTeacherProtocol pro, int index) {
		ContactGroup2 group = getGroupById(pro.groupIDs[index]);
		if (group == null) {
			group = new ContactGroup2(pro.groupIDs[index], pro.groupNames[index], 
					(byte)1, AppUtils.toPinyin(pro.groupNames[index]));
			groups.add(group);
		}
		// The name is refreshed on every call; the other constructor values are set only when the
		// group is created.
		group.groupName = pro.groupNames[index];
		// A group may have no member list; ids without a loaded contact are skipped and contains()
		// keeps members unique.
		if (pro.groupUserIDs[index] != null) {
			for (int i = 0; i < pro.groupUserIDs[index].length; i++) {
				Contact contact = findContactById(pro.groupUserIDs[index][i]);
				if(contact == null) 
					continue;
				if (!group.members.contains(contact)) {
					group.members.add(contact);
				}
			}
		}
	}
	
	private void loadTeacherStudent(ContactTeacherProtocol pro, int index,
			boolean merge) {
		Contact contact = ContactManager2.getInstance2().findContactById(pro.studentIDs[index]);
		boolean preset = false;
		if(pro.studentPreset[index] == 0 )
			preset = false;
		else 
			preset = true;
		byte verifyState = pro.studentFriendState[index];
		if (contact == null) {
			contact = new TagContact();
			if(preset)
				contactClasses.add((TagContact) contact);
			if (pro.studentFriendState[index] == (byte)1
				&& pro.studentPreset[index] == 0
				&& merge) {
				verifyState = (byte)3; //合并时，待确认的非预制联系人直接改为状态3
			}
		}
		
		contact.id = pro.studentIDs[index];
		contact.contactId = pro.studentContactIDs[index];
		contact.name = pro.studentNames[index];
		contact.aliasPinyin = pro.studentAliasesPY[index];
		contact.sex = pro.studentSexs[index];
		contact.birthday = pro.studentBirthdays[index];
		contact.level = pro.studentLevels[index];
		contact.signature = pro.studentSignatures[index];
		contact.alias = pro.studentAliases[index];
		contact.phone = pro.studentPhones[index];
		contact.localName = "";
		contact.localPhones = "";
		contact.friendState = pro.studentFriendState[index];
		contact.verifyText = pro.studentVerifyText[index];
		contact.preset = preset;
		
		applyFriendState(contact, verifyState);
		
		long user_id = AccountManager.getInstance().getCurrentUser().getUserId();
		Cursor cursor = ContactManager2.database
				.rawQuery(
						"select * from student_info_table where userId=?  and contact_id=? ",
						new String[] { user_id + "", contact.id + "" });
		if (cursor == null)
			return;
		else if (cursor.getCount() > 0)
			((TagContact) contact).tags.clear();
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			TagContact tagContact = (TagContact) contact;
			tagContact.tagName = cursor.getString(cursor
					.getColumnIndex("student_honor"));
			String class_info = cursor.getString(cursor
					.getColumnIndex("student_class_info"));

			while (class_info.contains("||")) {
				tagContact.tags.add(class_info.substring(0,
						class_info.indexOf("||")));
				class_info = class_info.substring(class_info.indexOf("||") + 2);
			}
			tagContact.tags.add(class_info);
			tagContact.checked = cursor.getInt(cursor
					.getColumnIndex("student_info_visible")) == 0 ? false : true;
		}
		cursor.close();
	}
	
	/**
	 * Created on first call and shared afterwards; there is no locking around creation.
	 */
	public static ContactManager2 getInstance2() {
		if (instance == null) {
			instance = new ContactManager2();
		}
		return instance;
	}
	
	public ContactGroup2 getGroupById(long groupId) {
		for (ContactGroup2 group : groups) {
			if (group.groupId == groupId) {
				return group;
			}
		}
		return null;
	}
	
	/**
	 * Type 0 looks up a class, type 1 a group; any other type gives null.
	 */
	public ContactGroup2 getGroupByType(long id, short type) {
		if(type == 0)
			return  findClassById(id);
		else if(type == 1)
			return getGroupById(id);
		
		return null;
	}
	
	/**
	 * Case-insensitive; the first matching group wins.
	 */
	public ContactGroup2 getGroupByName(String name) {
		for (ContactGroup2 group : groups) {
			if (group.groupName.equalsIgnoreCase(name)) {
				return group;
			}
		}
		return null;
	}
	public Vector<ListContact> getSections() {
		return memberList;
	}
}
