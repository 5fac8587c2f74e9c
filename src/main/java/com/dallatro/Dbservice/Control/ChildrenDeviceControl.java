/*
 * Manages stored child-device records through an ORMLite DAO and mirrors new or changed devices to
 * the server. add and updataNet write locally and then upload a JSON summary on a background
 * thread; Query, delete, deleteAll and updata touch only the local table. SQL errors are printed
 * and turned into false or null results.
 */
package com.dallatro.Dbservice.Control;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.dallatro.Dbservice.Entity.ChildrenDeviceInfo;
import com.dallatro.Dbservice.MyDBHelper;
import com.dallatro.Network.CSSManager;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.List;

public class ChildrenDeviceControl {
	private MyDBHelper myDb = null;
	private Dao<ChildrenDeviceInfo, Integer> childrenInfoDao = null;
	private Context mcontext;
	CSSManager cssManager ;

	public ChildrenDeviceControl(Context c) {
		this.mcontext = c;
		cssManager = CSSManager.getIntance(mcontext);
		myDb = new MyDBHelper(mcontext);
		try {
			// If this fails the DAO stays null, and every later call on this instance hits that
			// null DAO.
			childrenInfoDao = myDb.getDao(ChildrenDeviceInfo.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
     /**
      * Fire-and-forget upload keyed by device id; failures are only printed and the caller is
      * never told.
      */
     private void saveToServer(final ChildrenDeviceInfo c){
    	 new Thread(){
    		 public void run() {
    		 try {
    			JSONObject json = new JSONObject(); 
    		    json.put("_bindCode", c.getDeviceCode());
    		    json.put("_deviceName", c.getDeviceName());
    		    json.put("_headLocID", c.getDeviceHeadId());
    		    json.put("_deviceId", c.getDeviceId());
    		    cssManager.saveFileToServer(c.getDeviceId(), json.toString());
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		};
    	 }.start();
     }
	public List<ChildrenDeviceInfo> Query() {
		List<ChildrenDeviceInfo> childList = null;
		try {
			childList = childrenInfoDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Null when the query fails, an empty list when the table has no rows.
		return childList;
	}
    public boolean add(ChildrenDeviceInfo c){
    	boolean flag = false;
    	try {
			// createIfNotExists skips the insert when a row with the same id already exists, yet
			// flag is still set and the upload still runs.
			childrenInfoDao.createIfNotExists(c);
			flag = true;
			saveToServer(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return flag;
    }
    /**
     * Scans all rows and deletes only the first whose device id matches, returning true; returns
     * false when none match or the query fails.
     */
    public boolean delete(String deviceId){
		boolean flag = false;
		try {
			List<ChildrenDeviceInfo> _c =   childrenInfoDao.queryForAll();
			for(int i = 0;i<_c.size();i++){
				if(deviceId.equals(_c.get(i).getDeviceId())){
					childrenInfoDao.delete(_c.get(i));
					flag = true;
					return flag;
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
    	
    }
    /**
     * Deletes rows one at a time; an error partway leaves the rows already removed gone.
     */
    public void deleteAll(){
    	try {
			List<ChildrenDeviceInfo> _c =   childrenInfoDao.queryForAll();
			for(int i = 0;i<_c.size();i++){
					childrenInfoDao.delete(_c.get(i));
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    }
    /**
     * Local-only update; use updataNet when the server copy must change too.
     */
    public void updata(ChildrenDeviceInfo c){
		try {
			childrenInfoDao.update(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    public void updataNet(ChildrenDeviceInfo c){
    	try {
    		childrenInfoDao.update(c);
    		saveToServer(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    }
}
