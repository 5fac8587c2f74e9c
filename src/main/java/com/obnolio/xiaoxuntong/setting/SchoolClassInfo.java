package com.obnolio.xiaoxuntong.setting;

/**
 * One school of a teacher's teaching information: the classes led, the classes taught, the
 * subjects and the school (a row of teach_info_table).
 */
public class SchoolClassInfo {

    private final long userId;
    private final String teachers;
    private final String classes;
    private final String subjects;
    private final String school;

    public SchoolClassInfo(long userId, String teachers, String classes, String subjects, String school) {
        this.userId = userId;
        this.teachers = teachers;
        this.classes = classes;
        this.subjects = subjects;
        this.school = school;
    }

    public String getTeachers() {
        return teachers;
    }

    public String getClasses() {
        return classes;
    }

    public String getSubjects() {
        return subjects;
    }

    public String getSchool() {
        return school;
    }

    /** userId, act_teacher_classes, act_course_classes, act_subjects, act_school */
    public Object[] getInsertValues() {
        return new Object[]{userId, teachers, classes, subjects, school};
    }
}
