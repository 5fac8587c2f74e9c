/*
 * Top-level timetable payload: a term number, a week descriptor and a list of daily schedules.
 */
package com.obnolio.xiaoxuntong.ack.schedule;

import java.io.Serializable;
import java.util.List;

public class AckScheduleList implements Serializable {
    public int term;    //1上学期，2下学期
    public AckWeek week;
    public List<AckSchedule> course;
}
