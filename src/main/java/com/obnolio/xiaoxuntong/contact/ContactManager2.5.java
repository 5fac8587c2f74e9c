package com.obnolio.xiaoxuntong.contact;

import android.content.Context;

import com.obnolio.microschool.protocol.ContactParentProtocol;
import com.obnolio.microschool.protocol.ContactTeacherProtocol;
import com.obnolio.xiaoxuntong.message.MessageManager;
import com.obnolio.xiaoxuntong.message.Topic;
import com.obnolio.xiaoxuntong.util.AppLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * In-memory contacts, classes and groups of the signed-in user. Removals are mirrored into the
 * SQLCipher database through one static handle shared by all instances.
 */
public class ContactManager2 {

	Vector<Contact> allContacts = new Vector();
	
	int count;

	Vector<ContactGroup2> groups = new Vector();
	ContactGroup2 defaultGroup;

	Vector<ClassContactGroup> accountList = new Vector();

	Vector<SchoolContactGroup> classes = new Vector();
	Vector<SchoolContactGroup> archivedClasses = new Vector();

	Vector<Contact> contacts = new Vector();;
	
	Vector<Contact> blockedContacts = new Vector();;

	Vector<ListContact> memberList = new Vector();
	
	Vector<TagContact> contactClasses = new Vector();
	
	Vector<StudentContact>  parents = new Vector();
	
	Contact selectedContact;

	Vector<Contact> otherContacts = new Vector();

	/**
	 * Static, so every instance reads and writes the same database.
	 */
	private static SQLiteDatabase database;

	
	private Contact currentContact;
	private ContactGroup2 currentGroup;
	static ContactManager2 instance;

	private Context context;

	

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void applyParentProtocol(ContactParentProtocol parentProtocol) {
		// Every delete below uses the current user's id in the userId column, so rows of other
		// accounts in the same database are left alone.
		long myAdminID = AccountManager.getInstance().getCurrentUser().getUserId();
		
		// Returns without changing anything when getFriends() is empty.
		if(getFriends().size() == 0) return ;
				
		// Starts as every known contact; each contact the protocol still lists is taken out below,
		// so whatever remains at the end is deleted locally.
		Vector<Contact> deleteContacts = new Vector<Contact>();
		

		for (Contact contact : this.contacts) {
			deleteContacts.add(contact);
		}
		// 处理班图关系
		if (parentProtocol.classIDs != null) {
			for (int i = 0; i < parentProtocol.classIDs.length; i++) {
				SchoolContactGroup classGroup = findClassById(parentProtocol.classIDs[i]);
				if(classGroup !=null ){
					// classUserIDs[i] belongs to classIDs[i]; a null entry leaves that class's
					// member rows untouched.
					if(parentProtocol.classUserIDs[i]!=null){
						for (int j = 0; j < parentProtocol.classUserIDs[i].length; j++) {
							// Members the server still lists are dropped from the in-memory list,
							// so the loop below sees only members that are gone and deletes their
							// rows.
							Contact member = classGroup.findMember(parentProtocol.classUserIDs[i][j]);
							if (member != null) {
								classGroup.members.remove(member);
							}
						}
						
						if(classGroup.members.size()> 0){
							for (Contact member : classGroup.members) {
								String[] values = new String[] {
										classGroup.groupId+"", member.userId+"",myAdminID+""
								};
								database.execSQL(
										"delete from class_member_table where class_member_id=? and class_id=?  and userId=? ",
										values);
							}
						}
					}
					// After this loop, this.classes holds only the local classes that the protocol
					// did not list, and the block below deletes exactly those.
					this.classes.remove(classGroup);
					
				}
			}
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopic(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						if(topic.unReadMsg>0){
							// The global unread count is lowered before the topic is removed, so
							// it still matches the topics that remain.
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}else{
			//说明 班图关系都没了
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopic(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						if(topic.unReadMsg>0){
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}
		
	
		
			
		if (parentProtocol.teacherIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.teacherIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.teacherIDs[i]);
				if (contact != null) {
					// The protocol arrays are parallel to teacherIDs and must be at least as long,
					// or this throws. Every compared String field on the contact must be non-null,
					// or equalsIgnoreCase is called on null.
					if (contact.timestamp == parentProtocol.teacherContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.teacherNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.teacherAliasesPY[i])
							&& contact.gender == parentProtocol.teacherSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.teacherAliases[i])
									&&contact.role == parentProtocol.teacherFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.teacherVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.teacherPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.teacherBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.teacherAvatarURLs[i])
							) {
						// The caller's array is changed in place. An entry becomes -1 only when
						// every compared field equals the local contact. A listed contact is kept
						// either way.
						parentProtocol.teacherIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		if (parentProtocol.studentIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.studentIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.studentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == parentProtocol.studentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.studentNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.studentAliasesPY[i])
							&& contact.gender == parentProtocol.studentSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.studentAliases[i])
									&&contact.role == parentProtocol.studentFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.studentVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.studentPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.studentBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.studentAvatarURLs[i])
							) {
						parentProtocol.studentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		if (parentProtocol.parentIDs !=null ) {
			
			for (int i = 0; i < parentProtocol.parentIDs.length; i++) {
				Contact contact = findContactById(parentProtocol.parentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == parentProtocol.parentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(parentProtocol.parentNames[i])
							&& contact.note.equalsIgnoreCase(parentProtocol.parentAliasesPY[i])
							&& contact.gender == parentProtocol.parentSexs[i] 
									&&contact.className.equalsIgnoreCase(parentProtocol.parentAliases[i])
									&&contact.role == parentProtocol.parentFriendState[i]
									&&contact.remark.equalsIgnoreCase(parentProtocol.parentVerifyText[i])
									&&contact.position.equalsIgnoreCase(parentProtocol.parentPhones[i])
									&&contact.email.equalsIgnoreCase(parentProtocol.parentBirthdays[i])
									&&contact.account.equalsIgnoreCase(parentProtocol.parentAvatarURLs[i])
							) {
						parentProtocol.parentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		
		// Each leftover contact is removed from every in-memory list that can hold it, then its
		// rows in all three contact tables are deleted, then its topic is deleted.
		if (deleteContacts.size()>0) {
		
			for (Contact contact : deleteContacts) {
				String[] values = new String[] {
						contact.userId + "",myAdminID+""
				};
				this.contacts.remove(contact);
				
				if(contact instanceof ListContact ){
					this.memberList.remove(contact);
				}
				
				if(contact instanceof TagContact){
					this.contactClasses.remove(contact);
				}
				
				if(contact instanceof StudentContact){
					this.parents.remove(contact);
				}
	
				database.execSQL("delete from contact_table where contact_id=? and userId=? ",
						values);
				database.execSQL(
						"delete from teacher_info_table where contact_id=? and userId=? ",
						values);
				
				database.execSQL(
						"delete from parent_info_table where contact_id=? and userId=? ",
						values);
				
				Topic topic = MessageManager.getInstance().findTopic(contact.userId,
						(short) 100);
				if (topic != null) {

					if(topic.unReadMsg>0){
						MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
					}
					MessageManager.getInstance().deleteTopic(topic);
				}
			}
			
		}
		
		
		deleteContacts.clear();

	}

	

	public void applyTeacherProtocol(ContactTeacherProtocol teacherProtocol) {
		long myAdminID = AccountManager.getInstance().getCurrentUser().getUserId();
		
		// Returns without changing anything when getFriends() is empty.
		if(getFriends().size() == 0) return ;
				
		// Same pruning as applyParentProtocol, with circle groups handled as well. Contacts the
		// protocol does not list are deleted at the end.
		Vector<Contact> deleteContacts = new Vector<Contact>();
		

		for (Contact contact : this.contacts) {
			deleteContacts.add(contact);
		}
		// 处理班图关系
		if (teacherProtocol.classIDs != null) {
			for (int i = 0; i < teacherProtocol.classIDs.length; i++) {
				SchoolContactGroup classGroup = findClassById(teacherProtocol.classIDs[i]);
				if(classGroup !=null ){
					if(teacherProtocol.classUserIDs[i]!=null){
						for (int j = 0; j < teacherProtocol.classUserIDs[i].length; j++) {
							Contact member = classGroup.findMember(teacherProtocol.classUserIDs[i][j]);
							if (member != null) {
								classGroup.members.remove(member);
							}
						}
						
						if(classGroup.members.size()> 0){
							for (Contact member : classGroup.members) {
								String[] values = new String[] {
										classGroup.groupId+"", member.userId+"",myAdminID+""
								};
								database.execSQL(
										"delete from class_member_table where class_member_id=? and class_id=?  and userId=? ",
										values);
							}
						}
					}
					this.classes.remove(classGroup);
					
				}
			}
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopic(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						if(topic.unReadMsg>0){
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}else{
			//说明 班图关系都没了
			if(this.classes.size()>0){
				for (SchoolContactGroup classGroup : this.classes) {
					String[] values = new String[] {
							 classGroup.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from class_member_table where class_id=?  and userId=? ", values);
					database.execSQL(
							"delete from class_table where class_id=?  and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopic(classGroup.groupId,
							(short) 0);
					if (topic != null) {
						if(topic.unReadMsg>0){
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}
		
		
		// 处理圈图关系
		if (teacherProtocol.groupIDs != null) {
			for (int i = 0; i < teacherProtocol.groupIDs.length; i++) {
				// groupUserIDs[i] belongs to groupIDs[i]. Listed members are dropped from memory
				// so that only the departed ones are deleted from group_member_table.
				ContactGroup2 group = getGroupById(teacherProtocol.groupIDs[i]);
				if(group!=null){
					if(teacherProtocol.groupUserIDs[i]!=null){
						for (int j = 0; j < teacherProtocol.groupUserIDs[i].length; j++) {
							Contact member = group.findMember(teacherProtocol.groupUserIDs[i][j]);
							if (member != null) {
								group.members.remove(member);
							}
						}
						
						if(group.members.size() >0 ){
							for (Contact member : group.members) {
								String[] values = new String[] {
										group.groupId+"", member.userId+"",myAdminID+""
								};
								database.execSQL(
										"delete from group_member_table where group_member_id=? and group_id=? and userId=? ",
										values);
							}
						}
					}
					// After this loop, this.groups holds only the groups the protocol did not
					// list, and the block below deletes them.
					groups.remove(group);
				}
			}
			
			
			
			if(this.groups.size() > 0){
				for (ContactGroup2 group : this.groups) {
					String[] values = new String[] {
							group.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from group_member_table where group_id=? and userId=? ", values);
					database.execSQL(
							"delete from group_table where group_id=? and userId=? ", values);
					Topic topic = MessageManager.getInstance().findTopic(group.groupId,
							(short) 1);
					
					if (topic != null) {
						if(topic.unReadMsg>0){
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}else{
			// A null groupIDs array deletes every local group, its members and its topic.
			if(this.groups.size() > 0  ){
				for (ContactGroup2 group : this.groups) {
					String[] values = new String[] {
							group.groupId+"",myAdminID+""
					};
					database.execSQL(
							"delete from group_member_table where group_id=? and userId=? ", values);
					database.execSQL(
							"delete from group_table where group_id=? and userId=? ", values);
					
					Topic topic = MessageManager.getInstance().findTopic(group.groupId,
							(short) 1);
					
					if (topic != null) {
						if(topic.unReadMsg>0){
							MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
						}
						
						MessageManager.getInstance().deleteTopic(topic);
					}
				}
			}
			
		}
		
		
		if (teacherProtocol.teacherIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.teacherIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.teacherIDs[i]);
				if (contact != null) {
					if (contact.timestamp == teacherProtocol.teacherContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.teacherNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.teacherAliasesPY[i])
							&& contact.gender == teacherProtocol.teacherSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.teacherAliases[i])
									&&contact.role == teacherProtocol.teacherFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.teacherVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.teacherPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.teacherBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.teacherAvatarURLs[i])
							) {
						// The caller's array is changed in place: -1 only when all compared fields
						// match. The contact is kept regardless.
						teacherProtocol.teacherIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		if (teacherProtocol.studentIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.studentIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.studentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == teacherProtocol.studentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.studentNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.studentAliasesPY[i])
							&& contact.gender == teacherProtocol.studentSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.studentAliases[i])
									&&contact.role == teacherProtocol.studentFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.studentVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.studentPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.studentBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.studentAvatarURLs[i])
							) {
						teacherProtocol.studentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		if (teacherProtocol.parentIDs !=null ) {
			
			for (int i = 0; i < teacherProtocol.parentIDs.length; i++) {
				Contact contact = findContactById(teacherProtocol.parentIDs[i]);
				if (contact != null) {
					if (contact.timestamp == teacherProtocol.parentContactIDs[i]
							&& contact.phone.equalsIgnoreCase(teacherProtocol.parentNames[i])
							&& contact.note.equalsIgnoreCase(teacherProtocol.parentAliasesPY[i])
							&& contact.gender == teacherProtocol.parentSexs[i] 
									&&contact.className.equalsIgnoreCase(teacherProtocol.parentAliases[i])
									&&contact.role == teacherProtocol.parentFriendState[i]
									&&contact.remark.equalsIgnoreCase(teacherProtocol.parentVerifyText[i])
									&&contact.position.equalsIgnoreCase(teacherProtocol.parentPhones[i])
									&&contact.email.equalsIgnoreCase(teacherProtocol.parentBirthdays[i])
									&&contact.account.equalsIgnoreCase(teacherProtocol.parentAvatarURLs[i])
							) {
						teacherProtocol.parentIDs[i] = -1;
					}
					deleteContacts.remove(contact);
				}
			}
		}
		
		
		
		
		
		
		if (deleteContacts.size()>0) {
		
			for (Contact contact : deleteContacts) {
				String[] values = new String[] {
						contact.userId + "",myAdminID+""
				};
				this.contacts.remove(contact);
				
				if(contact instanceof ListContact ){
					this.memberList.remove(contact);
				}
				
				if(contact instanceof TagContact){
					this.contactClasses.remove(contact);
				}
				
				if(contact instanceof StudentContact){
					this.parents.remove(contact);
				}
	
				database.execSQL("delete from contact_table where contact_id=? and userId=? ",
						values);
				database.execSQL(
						"delete from teacher_info_table where contact_id=? and userId=? ",
						values);
				
				database.execSQL(
						"delete from parent_info_table where contact_id=? and userId=? ",
						values);
				
				Topic topic = MessageManager.getInstance().findTopic(contact.userId,
						(short) 100);
				if (topic != null) {

					if(topic.unReadMsg>0){
						MessageManager.getInstance().decreaseUnreadCount(topic.unReadMsg);
					}
					MessageManager.getInstance().deleteTopic(topic);
				}
			}
			
		}
		
		
		deleteContacts.clear();

		
	}

	public void setCurrentContact(Contact curContact) {
		this.selectedContact = curContact;
	}

	public void setCurrentGroup(ContactGroup2 curGroup) {
		this.currentGroup = curGroup;
	}

	/**
	 * Sorts each list in place with the same comparator. accountList, archivedClasses,
	 * otherContacts and allContacts are left in their current order.
	 */
	public void sortContacts( Comparator<Contact> comparator ){
		Collections.sort(contacts, comparator);
		
		Collections.sort(memberList, comparator);
		
		Collections.sort(contactClasses, comparator);
		
		Collections.sort(parents, comparator);
		
		Collections.sort(blockedContacts, comparator);
		
		for (ContactGroup2 group : groups) {
			Collections.sort(group.members, comparator);
		}
		
		for (SchoolContactGroup schoolContactGroup : classes) {
			Collections.sort(schoolContactGroup.members, comparator);
		}
	}
	
	/**
	 * Writes only the keys whose values are set. A SchoolContactGroup is stored under
	 * current_class_id, any other group under current_group_id, so a restore can tell the two
	 * kinds apart.
	 */
	public void saveState(HashMap<String, Object> bundle) {
		// This reads currentContact; setCurrentContact assigns selectedContact.
		if (this.currentContact != null) {
			AppLog.info("dcc", "onSaveInstance mCurContact.contactID=" + currentContact.userId);
			bundle.put("current_contact_id", currentContact.userId);
		}

		AppLog.info("dcc", "onSaveInstance mCurGroup=" + this.currentGroup);
		
		
		
		if (this.currentGroup !=null && this.currentGroup instanceof SchoolContactGroup) {
			
			AppLog.info("dcc", "onSaveInstance mCurGroup.mGroupID=" + this.currentGroup.groupId);
			bundle.put("current_class_id", this.currentGroup.groupId);
		}else if(this.currentGroup != null ){
			AppLog.info("dcc", "onSaveInstance mCurGroup.mGroupID=" + this.currentGroup.groupId);
			bundle.put("current_group_id", this.currentGroup.groupId);
		}

		
	}
	
	/**
	 * Keeps a reference to the caller's vector. Later changes made through either reference are
	 * seen by both.
	 */
	public void setSearchResults(Vector<Contact> tempResult) {
		this.allContacts =tempResult;
	}
	
	
	/**
	 * Linear scan of accountList. Returns the first group with a matching id, or null when none
	 * matches.
	 */
	public ClassContactGroup findDepartment(long tempAccountID) {

		for (ClassContactGroup classContactGroup : accountList) {
			if (classContactGroup.groupId == tempAccountID ) {
				return classContactGroup;
			}
		}

		return null;
	}
	
	/**
	 * Returns the live vector. Changes made by callers alter this manager's list.
	 */
	public Vector<TagContact> getTeachers(){
		return this.contactClasses;
	}
	
	
	
}
