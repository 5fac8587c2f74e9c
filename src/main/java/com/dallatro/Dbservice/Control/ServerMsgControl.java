/*
 * Wraps an ORMLite DAO for queued server messages, offering listing, insert-if-absent and deletion
 * of one entry. Like the other controls, it prints SQL errors and reports them through false or
 * null results.
 */
package com.dallatro.Dbservice.Control;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.dallatro.Dbservice.Entity.ServerMsgQueen;
import com.dallatro.Dbservice.MyDBHelper;

import java.sql.SQLException;
import java.util.List;

public class ServerMsgControl {
	private MyDBHelper myDb = null;
	private Dao<ServerMsgQueen, Integer> serverMsgDao = null;
	private Context mcontext;
	public ServerMsgControl(Context c){
		this.mcontext = c;
		myDb = new MyDBHelper(mcontext);
		try {
			// A failure here leaves the DAO null for every later call.
			serverMsgDao = myDb.getDao(ServerMsgQueen.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null rather than an empty list when the query fails.
	 */
	public List<ServerMsgQueen> Query(){
		List<ServerMsgQueen> _c = null;
		try {
			_c = serverMsgDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return _c;
	}
    /**
     * createIfNotExists leaves an existing row with the same id untouched, but the result is still
     * true.
     */
    public boolean add(ServerMsgQueen c){
    	boolean flag = false;
    	try {
			serverMsgDao.createIfNotExists(c);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return flag;
    }
    /**
     * Deletes by the entity's id; true means no SQL error was thrown, not that a row was removed.
     */
    public boolean delete(ServerMsgQueen c){
		boolean flag = false;
		try {
			serverMsgDao.delete(c);
			flag = true;
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
    	
    }

}
