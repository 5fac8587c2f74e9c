package com.huawei.mcs.base.database;

import android.content.Context;

import com.huawei.tep.utils.LogUtil2;
import com.huawei.tep.utils.StringUtils;

/**
 * DBOpenManager
 *         holds the database helper of the current user
 */
public class DBOpenManager {

	/**
	 * user database.
	 */
	private static UserDbOpenHelper database;

	/**
	 * The user the cached helper was opened for. It is kept together with database.
	 */
	private static String userId;

	/**
	 * @param context context
	 * @param userId2 userId
	 * @return UserDbOpenHelper
	 */
	public static synchronized UserDbOpenHelper getUserDb(Context context,
			String userId2)
	{
		if (StringUtils.isEmpty(userId2))
		{
			LogUtil2.debug("DBOpenManager", "UserDBOpenHelper,getUserDb(), userID:" + userId2);
			return null;
		}

		// reopen when no helper exists or the user changed.
		if (database == null || StringUtils.isEmpty(userId)
				|| !userId.equals(userId2)) {
			if (database != null)
			{
				database.close();
			}
			database = new UserDbOpenHelper(context, userId2);
			userId = userId2;
		}

		return database;
	}
}
