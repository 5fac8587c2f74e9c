/*
 * Contact of type 4 at level 3 with a sort index and a flag; the no-argument constructor sets the
 * flag to true, and the full constructor takes it as given.
 */
package com.obnolio.xiaoxuntong.contact;

public class TeacherContact extends Contact{
	
	int sortIndex;
	boolean flagged;
	
	/**
	 * Arguments go into fields as written: displayName into position, phone into both phone and
	 * className, and note into schoolName.
	 */
	public TeacherContact(long userId, String account, String displayName, String phone, int sortIndex, String note, boolean flagged) {
		super((byte) 4);
		super.setLevel(3);
		this.userId = userId;
		this.account = account;
		this.position = displayName;
		this.phone = phone;
		this.className = phone;
		this.sortIndex = sortIndex;
		this.schoolName = note;
		this.flagged = flagged;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public boolean isFlagged() {
		return this.flagged;
	}
	
	public TeacherContact() {
		super((byte) 4);
		super.setLevel(3);
		this.flagged = true;
	}

}
