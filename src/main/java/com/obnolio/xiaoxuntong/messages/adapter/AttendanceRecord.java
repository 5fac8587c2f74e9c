package com.obnolio.xiaoxuntong.messages.adapter;

/**
 * One entrance or exit record of a student, as the attendance list shows it; the fields are the
 * record's keys in the server's answer.
 */
public class AttendanceRecord {
    public String studNumber;
    public String userId;
    public String userName;
    public String msg;
    public String img;
    public String optTime;
    public String optType;
    public int status;
    public String inoutType;
}
