package com.dallatro.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

//用来保存家庭群的信息
public class FamilyMember 
{
	
	private String localId;         
		
	//传递的群成员列表的JSON
	private JSONObject memberJSONList;
	
	//群成员的列表
	private ArrayList<String> memberList;
	
	//群成员的对应关系
	private HashMap<String, String> memberMap;
	
	private String primaryId;
	
	public String getLocalId() {
		return localId;
	}
	public JSONObject getMemberJSOList() {
		return memberJSONList;
	}
	
	public ArrayList<String> getMemberList() {
		return memberList;
	}
	
	public HashMap<String, String> getMemberMap() {
		return memberMap;
	}
	public String getPrimaryId() {
		return primaryId;
	}
	public void setLocalId(String localId) {
		this.localId = localId;
	}
	public void setMemberJSOList(JSONObject memberJSOList) {
		this.memberJSONList = memberJSOList;
	}
	
	public void setMemberList(ArrayList<String> memberList) {
		this.memberList = memberList;
	}
	
	public void setMemberMap(HashMap<String, String> memberMap) {
		this.memberMap = memberMap;
	}
	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}
	
}
