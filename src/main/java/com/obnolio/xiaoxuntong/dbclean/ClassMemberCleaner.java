/*
 * Deletes the locally stored members of one class for the current user, through a database handle
 * taken when the cleaner is built.
 */
package com.obnolio.xiaoxuntong.dbclean;

import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;

import net.sqlcipher.database.SQLiteDatabase;

public class ClassMemberCleaner {

    private SQLiteDatabase database;

    private long classId;

    /**
     * Takes the class whose members it clears and fetches the database handle once, at
     * construction.
     */
    public ClassMemberCleaner(long classId) {
        this.classId = classId;
        database = MicroSchoolDatabase.getDatabase();
    }

    public void clearClassMembers() {
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        // Both ids are bound as string parameters, and a row goes only when it matches both, so
        // other users' copies of the same class stay.
        database.execSQL("delete from pb_class_member_table where pb_class_member_classId =?  and userId=? ",
                new String[]{String.valueOf(classId), String.valueOf(userId)});
    }
}
