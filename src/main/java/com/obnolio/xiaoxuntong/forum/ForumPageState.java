/*
 * Holds one shared page state, a user and a page type, that can be written to a HashMap under
 * fixed keys and restored from it. The items list lives in memory only and is not part of the map.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 页面状态对象
 */
public class ForumPageState {
	private long userId = 0;
	private String userName = "";
	private String avatarUrl = null;
	private int pageType = 0;
	private List<ForumAuthor> items = new ArrayList<ForumAuthor>();
	
	private ForumPageState(){
		
		items = new ArrayList<ForumAuthor>();
	}
	
	private static ForumPageState instance;
	public static ForumPageState getInstance(){
		
		if(instance == null)
			instance = new ForumPageState();
		
		return instance;
	}
	
	/*
	 * 保存本对象的成员到map
	 */
	public void saveToMap(HashMap<String, Object> map){
		
		map.put("page_type", pageType);
		map.put("page_user_id", userId);
		map.put("page_user_name", userName);
		map.put("page_user_avatar_url", avatarUrl);
	}
	
	public List<ForumAuthor> getItems(){
		
		return items;
	}
	
	/*
	 * 从map中加载成员
	 */
	public void loadFromMap(HashMap<String, Object> siblingMap){
		
		// These casts need an Integer under page_type and a Long under page_user_id. A missing key
		// throws NullPointerException on unboxing.
		pageType = (Integer) siblingMap.get("page_type");
		userId = (Long) siblingMap.get("page_user_id");
		userName = (String) siblingMap.get("page_user_name");
		avatarUrl = (String) siblingMap.get("page_user_avatar_url");
	}
}
