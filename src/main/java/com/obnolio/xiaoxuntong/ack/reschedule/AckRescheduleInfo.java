/*
 * Four lists of picker options: grades, lessons, subjects and teachers. Each element implements
 * IPickerViewData, so a pickerview widget shows it through getPickerViewText. The outer class
 * itself is not Serializable, but every nested element type is.
 */
package com.obnolio.xiaoxuntong.ack.reschedule;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class AckRescheduleInfo {

    public List<Grade> grades;

    public List<Lessons> lessons;

    public List<Subject> subjects;

    public List<Teacher> teachers;

    public static class Grade implements IPickerViewData, Serializable {

        public int classId;
        public int gradeId;
        public String className;
        public String gradeName;

        @Override
        public String getPickerViewText() {
            return (gradeName == null ? "" : gradeName) + (className == null ? "" : className);
        }
    }

    public static class Lessons implements IPickerViewData, Serializable {

        public int scheduleId;
        public int sectionNo;                          //上课第几节
        public String sectionName;
        public String subjectStartTime;                //课程开始时间
        public String subjectEndTime;                  //课程结束时间

        @Override
        public String getPickerViewText() {
            return sectionName + " " + subjectStartTime + "-" + subjectEndTime;
        }
    }

    public static class Subject implements IPickerViewData, Serializable {

        public int subjectId;
        public String subjectName;

        @Override
        public String getPickerViewText() {
            return subjectName == null ? "" : subjectName;
        }

    }

    public static class Teacher implements IPickerViewData, Serializable {

        public int userId;
        public String userName;

        @Override
        public String getPickerViewText() {
            return userName == null ? "" : userName;
        }
    }

}
