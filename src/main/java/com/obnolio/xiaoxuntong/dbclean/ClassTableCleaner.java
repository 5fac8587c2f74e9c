/*
 * Removes every locally stored class row that belongs to the current user, through an
 * encrypted-database handle fetched once in the constructor.
 */
package com.obnolio.xiaoxuntong.dbclean;

import com.obnolio.microschool.protocol.ClassInfo;
import com.obnolio.xiaoxuntong.contact.UserInfoManager;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ClassTableCleaner {

    private SQLiteDatabase database;

    private List<ClassInfo> classInfos;

    public ClassTableCleaner() {

        if (null == classInfos) {
            classInfos = new ArrayList<ClassInfo>();
        }
        if (null == database) {
            database = MicroSchoolDatabase.getDatabase();
        }
    }


    public void clearClasses() {

        // The user id is read when clearClasses runs, not at construction, so the delete targets
        // whoever is signed in at that moment.
        long userId = UserInfoManager.getInstance().getUserInfo().getUserId();

        database.execSQL("delete from pb_class_table where userId=? ",
                new String[]{String.valueOf(userId)});
    }
}
