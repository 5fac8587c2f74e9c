package com.dallatro.Dbservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Dbservice.Entity.MessageInfo;
import com.dallatro.Dbservice.Entity.ServerMsgQueen;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The module's database: the tables t_children, t_msginteract and t_servermsg of the entities.
 */
public class MyDBHelper extends OrmLiteSqliteOpenHelper {

    public MyDBHelper(Context context) {
        super(context, "childrenhelp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source) {
        try {
            TableUtils.createTableIfNotExists(source, ChildrenDeviceInfo.class);
            TableUtils.createTableIfNotExists(source, MessageInfo.class);
            TableUtils.createTableIfNotExists(source, ServerMsgQueen.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion) {
    }
}
