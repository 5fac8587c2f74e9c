/*
 * Contact of type 2 for a student. It adds the student id, name, number, account number, nickname
 * and grade level, plus per-student tags, dates, a counter and memos. It overrides getAccount and
 * getDisplayName to read accountNumber and nickname, so these getters ignore the inherited account
 * and displayName fields.
 */
package com.obnolio.xiaoxuntong.contact;

import java.util.Date;
import java.util.Vector;

public class StudentContact extends Contact{
	/**
	* 学生ID(XXT)
	*/
	long studentId;
	
	/**
	 * 学生姓名
	 */
	String studentName;
	
	/**
	 * 学生学号
	 */
	String studentNo;
	
	/** 学生账号 */
	String accountNumber;
	
	/** 显示名称 */
	String nickname;
	
	byte gradeLevel;
	
	public String[] tagNames = null;
	public Date[] dates = null;
	public int count = 0;
	public Vector<String> memos = new Vector<String>();

	boolean pinned;
	
    /** 构造 */
    public StudentContact() {
    	super((byte) 2);
    }

    /** 获取 */
    public long getStudentId() {
    	return this.studentId;
    }
    
    public String getStudentName() {
    	return this.studentName;
    }
    
    public String getStudentNo() {
    	return this.studentNo;
    }

    public String getAccount() {
    	return accountNumber;
    }

    /** set / get */
 
    public void setNickname(String nickname) {
    	this.nickname = nickname;
    }

    public void setAccountNumber(String accountNumber) {
    	this.accountNumber = accountNumber;
    }

    public String getDisplayName() {
    	return this.nickname;
    }

}
