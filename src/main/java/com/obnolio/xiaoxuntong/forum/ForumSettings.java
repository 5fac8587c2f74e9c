/*
 * Keeps forum view settings in one lazily created shared instance: the current user id, the
 * selected forum id and a list mode, all 0 until set. getInstance builds the object on its first
 * call and returns that same object afterwards.
 */
package com.obnolio.xiaoxuntong.forum;

public class ForumSettings
{
	private long userId = 0;
	private static ForumSettings theInstance = null;
	private long selectedForumId = 0;
	private int listMode = 0;

	private ForumSettings()
	{

	}

	public static ForumSettings getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new ForumSettings();
		}

		return theInstance;
	}
	
	public void setListMode(int value)
	{
		this.listMode = value;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setSelectedForumId(long value)
	{
		this.selectedForumId = value;
	}

	public long getSelectedForumId()
	{
		return this.selectedForumId;
	}

	public int getListMode()
	{
		return listMode;
	}

}
