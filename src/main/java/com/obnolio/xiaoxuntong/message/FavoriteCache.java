/*
 * Keeps the current user's favorite folders and favorited messages in memory, mirrored from three
 * SQLCipher tables: folders, message bodies shared across folders, and folder-to-message links. A
 * lazily created singleton loads all three in its constructor; syncFromProtocol merges a server
 * listing into both the tables and the vectors, and computeMissingIds compares a server listing
 * with memory to find folders that need fetching. The object also carries hand-off state between
 * screens: current and previous folder, current message, a pending chat message, a pending message
 * list and a status byte. clear() empties it and drops the singleton so the next getInstance
 * reloads.
 */
package com.obnolio.xiaoxuntong.message;

import android.database.Cursor;

import com.obnolio.microschool.protocol.UserFavoriteProtocol;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.contact.Contact;
import com.obnolio.xiaoxuntong.contact.ContactManager2;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class FavoriteCache {
	/**
	 * Needs the user info to be available, because loading filters every table by the current user
	 * id.
	 */
	protected FavoriteCache()
	{
		loadFromDatabase();
	}
	
	static FavoriteCache instance;
	/**
	 * Created on first use; after clear() sets instance to null, the next call builds a fresh
	 * object and rereads the database.
	 */
	public static FavoriteCache getInstance() {
		if (instance == null)
			instance = new FavoriteCache();

		return instance;
	}
	
	
	/**
	 * Static and given its own database, so it works without an instance; it deletes folders,
	 * message bodies and links for the current user but leaves any live instance's vectors
	 * untouched until clear() is called.
	 */
	public static void deleteUserFavorites(SQLiteDatabase database) 
	{
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		
		String favoriteSQL = "delete from favorite_table where userId=? ";
		database.execSQL(favoriteSQL, new String[]{userId+""});
		
		String message = "delete from favorite_msg_table where userId=? ";
		database.execSQL(message, new String[] {userId+""});
		
		String msgSQL = "delete from favorite_detail_table where userId=? ";
		database.execSQL(msgSQL, new String[]{userId+""});
	}
	
	
	/**
	 * Folders in insertion order: database rows first, then folders added by sync or addFavorite.
	 * Folders refer to messages by id through addItem.
	 */
	Vector<FavoriteMessages> favorites = new Vector<FavoriteMessages>();
	/**
	 * Flat list of all favorited messages; a message saved in several folders appears once here
	 * and is linked to each folder by id.
	 */
	Vector<FavoriteMessage> favoriteMessages = new Vector<FavoriteMessage>();
	
	Vector<FavoriteMessage> messageList; // temporary message list held for other screens
	
	/**
	 * Replaced by computeMissingIds and set to null by clearMissingIds, so getMissingIds can
	 * return null between those calls.
	 */
	Vector<Long> missingIds = new Vector<Long>(); // favorite ids from the protocol that are missing or incomplete locally
	
    private FavoriteMessages currentFavorite; // the favorite that the user operating
    private FavoriteMessages previousFavorite; // the favorite that was current before the present one
    private FavoriteMessage currentMessage; // the message that the user operating
    /**
     * One field behind both the status and the pending-action accessors.
     */
    private byte status;
    private ChatMessage pendingMessage = null;
	
	/**
	 * Field initializers run before the constructor body, so database, contactManager and the
	 * vectors are ready when the constructor calls loadFromDatabase.
	 */
	private SQLiteDatabase database = MicroSchoolDatabase.getDatabase();
	private ContactManager2 contactManager = ContactManager2.getInstance2();
	
	public FavoriteMessages getFavorite(int position)
	{
		// Vector.get throws for a position outside 0..size-1.
		return favorites.get(position);
	}
	
	/**
	 * Linear scan comparing each folder's getUserId() with id; returns the first match or null.
	 */
	public FavoriteMessages findFavoriteById(long id)
	{
		for (FavoriteMessages f:favorites)
		{
			if (f.getUserId()==id)
			{
				return f;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Case-insensitive scan; the first matching folder wins, null if none.
	 */
	public FavoriteMessages findFavoriteByName(String name)
	{
		for (FavoriteMessages f:favorites)
		{
			if (f.getFolderName().equalsIgnoreCase(name))
			{
				return f;
			}
		}
		
		return null;
	}
	
	public void setStatus(byte status) {
		this.status = status;
	}

	public void addFavorite(FavoriteMessages favoriteMessages)
	{
		// No duplicate check, so the same folder can be added twice.
		favorites.add(favoriteMessages);
	}
	
	public void addFavoriteMessage(FavoriteMessage favoriteMessage)
	{
		favoriteMessages.add(favoriteMessage);
	}

	public void setPendingMessage(ChatMessage msg) {
		pendingMessage = msg;
	}

	/**
	 * save the message to the temporary vector
	 * 
	 * @param msgList
	 */
	public void setMessageList(Vector<FavoriteMessage> msgList) {
		// Same field as getPendingMessages and setPendingMessages; the vector is stored by
		// reference.
		this.messageList = msgList;
	}
	
	/**
	 * find the ids in the informationIdArray that are not in the favoriteArray, and the favorites whose message ids
	 * in the relationshipArray are not all held locally. save them to the missingIds array.
	 * 
	 * @param informationIdArray	the array of favorite ids returned from the protocol
	 * @param relationshipArray		the array of message id array to correspond to the informationIdArray
	 */
	public void computeMissingIds(long[] informationIdArray, long[][] relationshipArray) {
		// Always starts a fresh vector, so earlier results and a vector nulled by clearMissingIds
		// are replaced.
		missingIds = new Vector<Long>();

		// If either array is null the result stays empty.
		if (informationIdArray != null && relationshipArray != null) {
			// First pass: every server folder id with no local folder is missing.
			for (int i = 0; i < informationIdArray.length; i++) {
				boolean find = false;
				for (FavoriteMessages fs : favorites) {
					if (fs.getUserId() == informationIdArray[i]) {
						find = true;
					}
				}
				if (find == false) {
					missingIds.add(informationIdArray[i]);
				}
			}

			// The second pass indexes informationIdArray with relationshipArray's index, so the
			// arrays must be parallel and relationshipArray no longer than informationIdArray.
			for (int i = 0; i < relationshipArray.length; i++) {
				// Folders already missing are skipped; the rest were found locally in the first
				// pass, so findFavoriteById below returns non-null.
				if (!missingIds.contains(informationIdArray[i])) {
					if(relationshipArray[i]!=null)
					{
						FavoriteMessages fs = findFavoriteById(informationIdArray[i]);
						boolean find = false;
						for (int j = 0; j < relationshipArray[i].length; j++) {
							// Reset for each server message id, so one server message absent from
							// the folder's local items is enough. Example: server folder 7 lists
							// messages 10 and 11, local folder 7 holds only 10, so 7 is added.
							find = false;
							for (int k = 0; k < fs.getCount(); k++) {
								if (fs.getItemId(k) == relationshipArray[i][j]) {
									find = true;
								}
							}
						
							if (find == false) {
								// Keeps each folder id at most once however many of its messages
								// are absent.
								if (!missingIds.contains(informationIdArray[i])) {
									missingIds.add(informationIdArray[i]);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only operaType 2 changes anything; for other values it returns true with nothing changed,
	 * and it returns true on every path. The protocol arrays are parallel: favoriteIDs,
	 * favoriteNames and favoritePreset by folder index i, and the message arrays by [i][j].
	 */
	public boolean syncFromProtocol(UserFavoriteProtocol protocol) {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		
		if (protocol.operaType == 2) {
			for (int i = 0; i < protocol.favoriteIDs.length; i++) 
			{
				FavoriteMessages fs = findFavoriteById(protocol.favoriteIDs[i]);
				// An unknown folder is inserted into favorite_table and into memory, with upload
				// action and type 0; preset 0 means not editable.
				if (fs == null) 
				{
					String favoriteSQL = "insert into favorite_table(favorite_id,favorite_name,favorite_prsete,favorite_detail_upload_action,userId) values (?,?,?,?,?)";
					Object[] favoriteSqlParam = { protocol.favoriteIDs[i],protocol.favoriteNames[i], protocol.favoritePreset[i],(byte) 0,userId};
					database.execSQL(favoriteSQL, favoriteSqlParam);
					
					fs = new FavoriteMessages(protocol.favoriteIDs[i]);
					fs.setFolderName(protocol.favoriteNames[i]);
					if (protocol.favoritePreset[i] == 0)
						fs.setEditing(false);
					else
						fs.setEditing(true);
					
					fs.setType((byte) 0);

					favorites.add(fs);
				}

				// A null message list for a folder skips only its messages; the folder itself is
				// already stored.
				if (protocol.messageIDs[i] != null) 
				{
					for (int j = 0; j < protocol.messageIDs[i].length; j++) 
					{
						// avtar and alias stay empty when the contact id is 0. url keeps the
						// remote content for pictures and audio, localUrl the text body or local
						// picture paths.
						String avtar="",alias="";
						String localUrl = "";
						String url="";
						String sql = "select * from favorite_msg_table where favorite_msg_id = ?  and userId=? ";
 						String []condition =new String[]{protocol.messageIDs[i][j]+"",userId+""};
 						
 						Cursor tmpcursor = database.rawQuery(sql, condition);
 						
 						// A message body is stored once per user, so a message already saved from
 						// another folder skips straight to linking.
 						if (tmpcursor.getCount() == 0) 
 						{
 							if (protocol.types[i][j] == ChatMessage.MSG_TYPE_TEXT) 
 							{
 								try {
 									localUrl = new String(protocol.contents[i][j], "UTF-8");
 								} catch (UnsupportedEncodingException e) {
 									e.printStackTrace();
 								}
 							}
 							else if (protocol.types[i][j] == ChatMessage.MSG_TYPE_PIC) 
 							{
 								try {
 									url = new String(protocol.contents[i][j], "UTF-8");
 								} catch (UnsupportedEncodingException e) {
 									e.printStackTrace();
 								}
 								
 								// A picture's content holds a preview and a full address joined by
 								// '#'; each is mapped to the local picture directory by its last
 								// path segment. Example: "a/t.jpg#a/o.jpg" gives picDir+"t.jpg" +
 								// "#" + picDir+"o.jpg". A '#' at position 0 falls through to the
 								// single-path branch.
 								int index = url.indexOf("#");
 								if (index > 0) 
 								{
 									String thumbnailUrl = url.substring(0, index);
 									String originUrl = url.substring(index + 1);
 									
 									int remoteIndex = thumbnailUrl.lastIndexOf("/");
 									String thumbnail = thumbnailUrl.substring(remoteIndex + 1);
 									String localThumbnailUrl = UserInfoManager.getInstance().getPicDir() + thumbnail;
 									
 									remoteIndex = originUrl.lastIndexOf("/");
 									String origin = originUrl.substring(remoteIndex + 1);
 									String localOriginUrl = UserInfoManager.getInstance().getPicDir() + origin;
 									
 									localUrl = localThumbnailUrl + "#" + localOriginUrl;
 								} 
 								else
 								{
 									// With no '/', lastIndexOf returns -1 and the whole string
 									// becomes the file name.
 									int remoteIndex = url.lastIndexOf("/");
 									String thumbnail = url.substring(remoteIndex + 1);
 									String localThumbnailUrl = UserInfoManager.getInstance().getPicDir() + thumbnail;
 									
 									localUrl = localThumbnailUrl;
 								}
 							} 
 							else if (protocol.types[i][j] == ChatMessage.MSG_TYPE_AUDIO) {
 								try {
 									url = new String(protocol.contents[i][j], "UTF-8");
 								} catch (Exception e) {
 									e.printStackTrace();
 								}
 							}
 							
 							
 							// Stored as text in this pattern; loadFromDatabase parses it back with
 							// the same pattern.
 							String favDate =AppUtils.formatDateWithPattern(protocol.dateTimes[i][j], "yyyy-MM-dd HH:mm:ss");
 							
 							Object[] favoriteDetailSqlParam = null;
 									
 							// A contact known locally supplies avatar and alias from its account
 							// and class name; otherwise the protocol's avatar URL and alias are
 							// used. Both branches build the same parameter order.
 							if (protocol.contactUserIDs[i][j] != 0) 
 							{
 								Contact contact = ContactManager2.getInstance2().findContactById(protocol.contactUserIDs[i][j]);

 								if (contact == null) 
 								{
 									avtar = protocol.contactUserAvatarURLs[i][j];
 									alias = protocol.contactUserAlias[i][j];
 								} 
 								else 
 								{
 									avtar = contact.getAccount();
 									alias = contact.getClassName();
 								}
 								
 								favoriteDetailSqlParam = new Object[] { protocol.messageIDs[i][j],protocol.messageUserIdentitys[i][j],
 										protocol.contactUserIDs[i][j],avtar,alias, protocol.types[i][j], 
 										localUrl,protocol.contentLengths[i][j],url,favDate,userId};
 							} 
 							else 
 							{
 								favoriteDetailSqlParam = new Object[] { protocol.messageIDs[i][j],protocol.messageUserIdentitys[i][j],
 										protocol.contactUserIDs[i][j],avtar,alias, protocol.types[i][j], 
 										localUrl,protocol.contentLengths[i][j],url,favDate,userId};
 							}
 							
 							// The column order must match the parameter array built above.
 							String favoriteSQL = "insert into favorite_msg_table(favorite_msg_id,favorite_msg_user_flag,favorite_msg_contact_id,favorite_msg_avatar,favorite_msg_alias,favorite_msg_content_type,favorite_msg_content,favorite_msg_audio_len,favorite_msg_content_url,favorite_msg_time,userId) values (?,?,?,?,?,?,?,?,?,?,?)";
 							database.execSQL(favoriteSQL, favoriteDetailSqlParam);
 							
 							FavoriteMessage msg = new FavoriteMessage(protocol.messageIDs[i][j]);
 							msg.setUserFlag(protocol.messageUserIdentitys[i][j]);
 							msg.setContactId(protocol.contactUserIDs[i][j]);
 							
 							msg.setAvatarUrl(avtar);
 							msg.setAlias(alias);
 							msg.setContentType((short)protocol.types[i][j]);
 							msg.setLocalContentUrl(localUrl);
 							msg.setContent(url);
 							msg.setAudioLength(protocol.contentLengths[i][j]);
 							msg.setDateTime(protocol.dateTimes[i][j]);
 							// Remote and local picture URLs are split at '#' into preview and
 							// full; without '#' both get the same value.
 							if (protocol.types[i][j] == ChatMessage.MSG_TYPE_PIC)
 							{
 								int remoteIndex = url.indexOf("#");
 								if (remoteIndex >= 0)
 								{
 									msg.setRemotePreviewUrl(url.substring(0, remoteIndex));
 									msg.setRemoteFullUrl(url.substring(remoteIndex + 1));
 								}
 								else
 								{
 									msg.setRemotePreviewUrl(url);
 									msg.setRemoteFullUrl(url);
 								}
 								
 								int index = msg.getLocalContentUrl().indexOf("#");
 								if (index >= 0)
 									msg.setLocalPreviewUrl(msg.getLocalContentUrl().substring(0, index));
 								else
 									msg.setLocalPreviewUrl(msg.getLocalContentUrl());
 	 							
 								if (index >= 0)
 									msg.setLocalFullUrl(msg.getLocalContentUrl().substring(index + 1));
 								else
 									msg.setLocalFullUrl(msg.getLocalContentUrl());
 							}
 							
 							// Added to the flat list only; linking to the folder happens below.
 							favoriteMessages.add(msg);
 							
 						}
 						
 						tmpcursor.close();
 						tmpcursor = null;
 				
 						// Checked even when the body already existed, so a message saved in
 						// another folder still gets linked to this one.
 						String msgSQL = "select * from favorite_detail_table where favorite_id = ? and favorite_msg_id = ?  and userId=? ";
 						String []msgCondition =new String[]{protocol.favoriteIDs[i]+"",protocol.messageIDs[i][j]+"",userId+""};
 						
 						tmpcursor = database.rawQuery(msgSQL, msgCondition);
 						if (tmpcursor.getCount() == 0) {
 							String favoriteSQL = "insert into favorite_detail_table(favorite_id,favorite_msg_id,favorite_detail_upload_action,userId) values (?,?,?,?)";
 							Object[] favoriteSqlParam = { protocol.favoriteIDs[i], protocol.messageIDs[i][j],(byte) 0,userId};

 							database.execSQL(favoriteSQL, favoriteSqlParam);
 							
 	 						// fs is non-null here because an unknown folder was created above.
 	 						fs.addItem(protocol.messageIDs[i][j],(byte)0);
 						}

 						tmpcursor.close();
 						tmpcursor = null;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Linear scan by message id; first match or null.
	 */
	public FavoriteMessage findMessageById(long id)
	{
		for (FavoriteMessage f:favoriteMessages)
		{
			if (f.getMessageId()==id)
			{
				return f;
			}
		}
		
		return null;
	}
	
	public void removeFavorite(FavoriteMessages favorite)
	{
		// Removes from memory only; the database rows stay.
		favorites.remove(favorite);
	}
	
	public void removeFavoriteMessage(FavoriteMessage msg)
	{
		favoriteMessages.remove(msg);
	}
	
	/**
	 * Reads folders, then message bodies, then links, all for the current user; folders and links
	 * with upload action 3 are skipped. Folders must load before links, because links are attached
	 * through findFavoriteById and links to unknown folders are dropped. Rows are appended without
	 * clearing the vectors first, and it always returns true.
	 */
	public boolean loadFromDatabase() {
		long userId = UserInfoManager.getInstance().getUserInfo().getUserId();
		String sql = "select * from favorite_table where favorite_detail_upload_action<>3 and userId=? ";
		String [] condition = new String[]{userId+""};
		
		Cursor cursor = database.rawQuery(sql, condition);
		
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				long favoriteId = cursor.getLong(cursor.getColumnIndex("favorite_id"));
				FavoriteMessages favorite = new FavoriteMessages(favoriteId);
				
				favorite.setFolderName(cursor.getString(cursor.getColumnIndex("favorite_name")));
				
				// Any nonzero preset marks the folder editable.
				byte preset = (byte) cursor.getInt(cursor.getColumnIndex("favorite_prsete"));
				if (preset == 0)
					favorite.setEditing(false);
				else
					favorite.setEditing(true);

				// The folder's upload action is stored as its type.
				byte type = (byte) cursor.getInt(cursor.getColumnIndex("favorite_detail_upload_action"));
				favorite.setType(type);

				favorites.add(favorite);

				cursor.moveToNext();
			}
		}
		
		cursor.close();
		cursor = null;
		
		sql = "select * from favorite_msg_table where userId=? ";
		cursor = database.rawQuery(sql, new String[] {userId+""});
		
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) 
			{
				
				long favorite_msg_id=cursor.getLong(cursor.getColumnIndex("favorite_msg_id"));
				byte favorite_msg_user_flag = (byte)cursor.getInt(cursor.getColumnIndex("favorite_msg_user_flag"));
				
				FavoriteMessage msg = new FavoriteMessage(favorite_msg_id);
				msg.setUserFlag(favorite_msg_user_flag);
				
				long contactId = cursor.getLong(cursor.getColumnIndex("favorite_msg_contact_id"));
				msg.setContactId(contactId);
				
				String alias = cursor.getString(cursor
						.getColumnIndex("favorite_msg_alias"));
				// A local contact overrides the stored alias and sets the avatar; otherwise the
				// stored alias is kept, and the avatar stays unset because the avatar column is
				// not read here.
				Contact contact = contactManager.findContactById(contactId);

				if (contact == null) 
				{
				} 
				else 
				{
					alias = contact.getClassName();
					msg.setAvatarUrl(contact.getAccount());
				}
				
				msg.setAlias(alias);
				
				short contentType = (short)cursor.getInt(cursor.getColumnIndex("favorite_msg_content_type"));
				msg.setContentType(contentType);
				
				msg.setLocalContentUrl(cursor.getString(cursor.getColumnIndex("favorite_msg_content")));
				msg.setAudioLength(cursor.getInt(cursor.getColumnIndex("favorite_msg_audio_len")));
				// For pictures, remote preview and full URLs come from the content_url column and
				// local ones from the content column, both split at '#'; for audio only the remote
				// URL is kept as content.
				if (contentType == ChatMessage.MSG_TYPE_PIC)
				{
					String url = cursor.getString(cursor.getColumnIndex("favorite_msg_content_url"));
					
					int index = url.indexOf("#");
					
					if (index >= 0)
					{
						msg.setRemotePreviewUrl(url.substring(0, index));
						msg.setRemoteFullUrl(url.substring(index + 1));
					}
					else
					{
						msg.setRemotePreviewUrl(url);
						msg.setRemoteFullUrl(url);
					}
							
					index = msg.getLocalContentUrl().indexOf("#");
					if (index >= 0)
						msg.setLocalPreviewUrl(msg.getLocalContentUrl().substring(0, index));
					else
						msg.setLocalPreviewUrl(msg.getLocalContentUrl());
							
					if (index >= 0)
						msg.setLocalFullUrl(msg.getLocalContentUrl().substring(index + 1));
					else
						msg.setLocalFullUrl(msg.getLocalContentUrl());
				}
				else if (contentType == ChatMessage.MSG_TYPE_AUDIO)
				{
					msg.setContent(cursor.getString(cursor.getColumnIndex("favorite_msg_content_url")));
				}
				msg.setDateTime(AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("favorite_msg_time")), "yyyy-MM-dd HH:mm:ss"));
						
				favoriteMessages.add(msg);
				
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		cursor = null;

		sql = "select * from favorite_detail_table where favorite_detail_upload_action<>3 and userId=? ";
		cursor = database.rawQuery(sql, new String[] {userId+""});
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				long favoriteId = cursor.getLong(cursor.getColumnIndex("favorite_id"));
				long messageId = cursor.getLong(cursor.getColumnIndex("favorite_msg_id"));
				// The link's upload action is passed to the folder with the message id.
				byte operaType = (byte) cursor.getInt(cursor.getColumnIndex("favorite_detail_upload_action"));			

				FavoriteMessages favorite = findFavoriteById(favoriteId);
				if(favorite!=null)
				{
					favorite.addItem(messageId,operaType);
				}
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		cursor = null;

		return true;
	}
	
	public int getFavoriteCount()
	{
		return favorites.size();
	}

	public void setCurrentFavorite(FavoriteMessages currentFavorite) {
		// The old current folder becomes previous, so setting the same folder twice makes previous
		// equal current.
		setPreviousFavorite(this.currentFavorite);
		this.currentFavorite = currentFavorite;
	}

	public void setCurrentMessage(FavoriteMessage msg) {
		this.currentMessage = msg;
	}

	public FavoriteMessages getCurrentFavorite() {
		return currentFavorite;
	}

	public void setPreviousFavorite(FavoriteMessages previousFavorite) {
		this.previousFavorite = previousFavorite;
	}

	/**
	 * get the currently operating message
	 * 
	 * @return the current message
	 */
	public FavoriteMessage getCurrentMessage() {
		return currentMessage;
	}

	public Vector<FavoriteMessage> getMessageList() {
		return messageList;
	}

	public Vector<Long> getMissingIds() {
		return missingIds;
	}

	public void clearMissingIds() {
		missingIds.clear();
		// Leaves the field null until the next computeMissingIds.
		missingIds = null;
	}

	public ChatMessage getPendingMessage() {
		return pendingMessage;
	}

	/** The status: 1 a chat message to add, 2 the message list to move. */
	public byte getPendingAction() {
		return status;
	}

	public void setPendingAction(byte pendingAction) {
		this.status = pendingAction;
	}

	public Vector<FavoriteMessage> getPendingMessages() {
		return messageList;
	}

	public void setPendingMessages(Vector<FavoriteMessage> pendingMessages) {
		this.messageList = pendingMessages;
	}

	public byte getStatus() {
		return status;
	}

	public FavoriteMessages getPreviousFavorite() {
		return previousFavorite;
	}
	
	/**
	 * Empties the shared vectors and drops the singleton; anyone still holding this object sees
	 * empty lists, and the next getInstance reloads from the database.
	 */
	public void clear() {
		if (favorites != null) {
			favorites.clear();
		}
		
		if (favoriteMessages != null) {
			favoriteMessages.clear();
		}
		
		if (missingIds != null) {
			missingIds.clear();
		}
		
		instance = null;
	}
}
