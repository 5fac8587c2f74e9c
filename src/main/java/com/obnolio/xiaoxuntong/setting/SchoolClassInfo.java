package com.obnolio.xiaoxuntong.setting;

/**
 * One school of a teacher's teaching info: the classes they lead (as head teacher), the classes
 * they teach, their subjects and the school's name. A row of teach_info_table.
 */
public class SchoolClassInfo {
	private long userId;
	private String teachers;
	private String classes;
	private String subjects;
	private String school;

	public SchoolClassInfo(long userId, String teachers, String classes, String subjects, String school) {
		this.userId = userId;
		this.teachers = teachers;
		this.classes = classes;
		this.subjects = subjects;
		this.school = school;
	}

	/** The values of the insert into teach_info_table, in its column order. */
	public Object[] getInsertValues() {
		return new Object[] { userId, teachers, classes, subjects, school };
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
}
