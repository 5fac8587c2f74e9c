/*
 * Deletes the school member rows stored for the current user, through a database handle fetched
 * once when the cleaner is constructed.
 */
package com.obnolio.xiaoxuntong.dbclean;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SchoolMemberCleaner {

    private SQLiteDatabase database;

    private List<?> pendingItems;

    public SchoolMemberCleaner() {

        if (null == pendingItems) {
            pendingItems = new ArrayList<>();
        }
        if (null == database) {
            database = MicroSchoolDatabase.getDatabase();
        }
    }


    public void clearSchoolMembers() {

        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        // Only userId filters the delete, so this user's members of every school go in one
        // statement.
        database.execSQL("delete from pb_school_member_table where userId=? ",
                new String[]{String.valueOf(userId)});
    }
}
