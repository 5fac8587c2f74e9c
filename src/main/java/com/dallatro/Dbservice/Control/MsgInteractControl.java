/*
 * Wraps an ORMLite DAO for chat messages, with listing, insert-if-absent and clearing;
 * MsgInteractAdapter reads it through Query() and filters by device. SQL errors are printed, not
 * thrown.
 */
package com.dallatro.Dbservice.Control;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.dallatro.Dbservice.Entity.MessageInfo;
import com.dallatro.Dbservice.MyDBHelper;

import java.sql.SQLException;
import java.util.List;

public class MsgInteractControl {
	private MyDBHelper myDb = null;
	private Dao<MessageInfo, Integer> msgInfoDao = null;
	private Context mcontext;
	public MsgInteractControl(Context c){
		this.mcontext = c;
		myDb = new MyDBHelper(mcontext);
		try {
			msgInfoDao = myDb.getDao(MessageInfo.class);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Null on a SQL error, so callers that call isEmpty() on the result need the query to succeed.
	 */
	public List<MessageInfo> Query(){
		List<MessageInfo> _c = null;
		try {
			_c = msgInfoDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return _c;
	}
    /**
     * True even when a row with the same id already existed and nothing was inserted.
     */
    public boolean add(MessageInfo c){
    	boolean flag = false;
    	try {
			msgInfoDao.createIfNotExists(c);
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return flag;
    }
    /**
     * Loads every row and deletes each separately; a failure stops the loop and keeps the rest.
     */
    public void deleteAll(){
    	try {
			List<MessageInfo> _c =   msgInfoDao.queryForAll();
			for(int i = 0;i<_c.size();i++){
				msgInfoDao.delete(_c.get(i));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    }
}
