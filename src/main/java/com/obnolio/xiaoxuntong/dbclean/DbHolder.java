/*
 * Fetches the shared database handle and creates an empty item list at construction, and keeps
 * both in private fields that no method of the class exposes.
 */
package com.obnolio.xiaoxuntong.dbclean;

import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DbHolder {

    private SQLiteDatabase database;

    private List<?> pendingItems;

    public DbHolder() {
        if (null == pendingItems) {
            pendingItems = new ArrayList<>();
        }
        if (null == database) {
            database = MicroSchoolDatabase.getDatabase();
        }
    }
}
