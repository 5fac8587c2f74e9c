/*
 * One day of a timetable: date, weekday label and week number, plus that day's courses. Each
 * Course carries schedule, class, teacher and grade ids and display names for the times, class,
 * subject, teacher and room.
 */
package com.obnolio.xiaoxuntong.ack.schedule;

import java.io.Serializable;
import java.util.List;

public class AckSchedule implements Serializable {
    public String scheduleDate;
    public String weekday;
    public int weekNo;
    public List<Course> data;

    /**
     * Static and Serializable, so each course serializes along with its day.
     */
    public static class Course implements Serializable {
        public int lessonsNum;
        public int scheduleId;
        public int classId;
        public int teacherId;
        public int gradeId;
        public String lessonsName;
        public String scheduleStartTime;
        public String scheduleEndTime;
        public String scheduleStartTimeSpec;
        public String scheduleEndTimeSpec;
        public String gradeName;
        public String className;
        public String scheduleSubjectName;
        public String teacherName;
        public String classRoomName;
        public int isReschedule;    //是否申请停课，返回1时，将调课改为停课
    }

}
