/*
 * Pairs a string value with a Date. Both are set only in the constructor, and there are no
 * setters.
 */
package com.obnolio.xiaoxuntong.setting;

import java.util.Date;

public class TimedValue {
	private String value;
	private Date time;
	
	public TimedValue(String value, Date time){
		this.value = value;
		this.time = time;
	}
	
	public String getValue(){
		return value;
	}
	
	public Date getTime(){
		return time;
	}
}
