/*
 * Shared base of contacts and groups, carrying a nesting level and a selection flag; subclasses
 * set levels 0, 1, 3 or 9.
 */
package com.obnolio.xiaoxuntong.contact;

/** 联系人与分组的基类 */
public class ContactBase {

	/** 层级 */
	int level;

	boolean selected = false;
	
	public ContactBase() {}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	
	public int getLevel() {
		return level;
	}
	
	public boolean isSelected() {
		return selected;
	}

}
