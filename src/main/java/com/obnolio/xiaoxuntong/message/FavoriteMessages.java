/*
 * Holds one favourites folder for a user: its name, type, UI check and editing flags, and an
 * in-memory list of favourite message ids with their types. Items are added and removed in memory,
 * and deleteFromDatabase removes each listed id from the favourites table and then empties the
 * list.
 */
package com.obnolio.xiaoxuntong.message;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;

import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteMessages {
	Vector<FavoriteItem> items;
	long userId;
	byte type;
	String folderName;
	boolean checked;
	boolean editing;
	
	class FavoriteItem {
		long favoriteId;
		byte type;
		public FavoriteItem(long id, byte type) { this.favoriteId = id; this.type = type; }
	}
	
	public FavoriteMessages(long userId) {
		this.userId = userId;
		items = new Vector<FavoriteItem>();
	}

	public int getCount() { return items.size(); }
	public long getItemId(int index) { return items.get(index).favoriteId; }
	
	public void setType(byte type) { this.type = type; }
	/**
	 * Removes only the first matching id; breaking right after the removal keeps the loop from
	 * advancing an iterator over a list that has just changed.
	 */
	public void removeItem(long favoriteId) {
		for(FavoriteItem removedItem : items) {
			if(removedItem.favoriteId == favoriteId) {
				items.remove(removedItem);
				break;
			}
		}
	}
	
	public void addItem(long favoriteId, byte type) {
		items.add(new FavoriteItem(favoriteId, type));
	}

	public void setFolderName(String info) { this.folderName = info; }
	public void deleteFromDatabase(SQLiteDatabase db) {
		// Rows are matched on the logged-in user's id from UserInfoManager, not on this folder's
		// userId field. The list is cleared only after every delete has run without throwing.
		long localUserId = UserInfoManager.getInstance().getUserInfo().getUserId();
		for (FavoriteItem item : items) {
			db.execSQL("delete from favorite_msg_table where favorite_msg_id = ?  and userId=? ",
					new Object[] { item.favoriteId,localUserId });
		}
		
		items.clear();
	}
	
	public void setEditing(boolean editing) { this.editing = editing; }
	public long getUserId() { return this.userId; }
	public void setChecked(boolean value) { checked = value; }
	public String getFolderName() { return this.folderName; }
	public boolean isChecked() { return this.checked; }
	/** The checked mark AddFavoriteScreen puts on a folder it made: the folder's page offers it the message being saved. */
	public boolean needsAddedTip() { return this.checked; }
	/**
	 * Writes the same checked field as setChecked, so the added-tip mark and the checked state
	 * always read the same.
	 */
	public void setNeedsAddedTip(boolean value) { checked = value; }
}
