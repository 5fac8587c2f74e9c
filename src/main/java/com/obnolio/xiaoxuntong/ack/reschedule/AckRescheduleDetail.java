/*
 * Serializable holder for one reschedule record: ids, class, grade and subject names, schedule
 * time, the two user names, status, add time and report flag, all public fields.
 */
package com.obnolio.xiaoxuntong.ack.reschedule;

import java.io.Serializable;

public class AckRescheduleDetail implements Serializable {

    public int rescheduleId;
    public int classId;
    public int scheduleId;
    public String className;
    public String gradeName;
    public String scheduleTime;
    public String subjectName;
    public String fromUserName;
    public String toUserName;
    public int status;
    public String addTime;
    public int isReport;

}
