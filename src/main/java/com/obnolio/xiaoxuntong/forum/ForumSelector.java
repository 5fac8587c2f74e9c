/*
 * Keeps the forum list for a selector and the selected forum id as a process-wide singleton.
 * updateForumList rebuilds the list, while the selected id is set separately and never checked
 * against it.
 */
package com.obnolio.xiaoxuntong.forum;

import java.util.ArrayList;
import java.util.List;

/*
 * 论坛选择状态
 */
public class ForumSelector {
	private long selectedForumId = 0;
	private List<ForumSummary> forumItems = null;
	
	private ForumSelector(){
		forumItems = new ArrayList<ForumSummary>();
	}
	
	private static ForumSelector instance;
	public static ForumSelector getInstance(){
		
		if(instance == null)
			instance = new ForumSelector();
		
		return instance;
	}
	
	public void setSelectedForumId(long selectedForumId){
		
		this.selectedForumId = selectedForumId;
	}
	
	/**
	 * One forum gives a list with only that forum, and an empty input leaves the list empty. Two
	 * or more forums get a leading entry with id -1 for all forums. Example: three forums give
	 * four items.
	 */
	public void updateForumList(List<ForumInfo> lists){
		
		forumItems.clear();
		
		if(lists.size() > 0 && lists.size() <= 1){
			
			ForumInfo forumInfo = lists.get(0);
			ForumSummary forumSelectorItem = new ForumSummary(forumInfo.getForumId(), forumInfo.getForumName());
			forumItems.add(forumSelectorItem);
			return;
		}
		
		if(lists.size() == 0)
			return;
		
		ForumSummary forumSelectorItem = new ForumSummary(-1, "全部论坛");
		forumItems.add(forumSelectorItem);
		for(int i = 0; i < lists.size(); i++){
			
			ForumInfo forumInfo = lists.get(i);
			forumSelectorItem = new ForumSummary(forumInfo.getForumId(), forumInfo.getForumName());
			forumItems.add(forumSelectorItem);
		}
	}
	
	public long getSelectedForumId(){
		
		return selectedForumId;
	}
	
	public List<ForumSummary> getForumItems(){
		
		return forumItems;
	}
}
