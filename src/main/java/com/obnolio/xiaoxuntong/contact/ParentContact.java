/*
 * Builds a parent entry from one StudentContact. It copies the child's id, names, school, class,
 * selection and online state once at construction, so later changes to the child do not show here.
 * The entry has type -1, a label made of the student name plus 家长, and an editing flag that
 * callers toggle.
 */
package com.obnolio.xiaoxuntong.contact;

import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ParentContact extends Contact {
	
	long studentId;
	
	String parentLabel;
	
	boolean primary;
	
	private List<StudentContact> children;
	
	private boolean editing = false;
	
	public void setEditing(boolean editing) {
		this.editing = editing;
	}
	
	public ParentContact(StudentContact child) {
		super((byte) -1);
		studentId = child.getStudentId();
		// The child's student name must be non-null, because StringBuilder rejects a null string.
		parentLabel = new StringBuilder(child.getStudentName()).append("家长").toString();
		try {
			// A failed conversion is only logged; note then keeps Contact's default "", and the
			// check below falls back to the child's note.
			note = AppUtils.toPinyin(child.getStudentName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (note == null || "".equals(note.trim())) {
			note = child.getNote();
		}
		className = child.getClassName();
		schoolName = child.getSchoolName();
		// On a StudentContact, getDisplayName returns the nickname, not the displayName field.
		displayName = child.getDisplayName();
		primary = child.online;
		this.selected = child.selected;
		if(children == null) {
			children = new ArrayList<StudentContact>();
		}
	}
	
	/**
	 * Reports the child's online state as copied at construction, not this object's online field.
	 */
	public boolean isOnline() {
		return primary;
	}

	public String getClassName() {
		return className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public List<StudentContact> getChildren() {
		return children;
	}
	
	public String getParentLabel() {
		return parentLabel;
	}

	public boolean isEditing() {
		return editing;
	}
}
