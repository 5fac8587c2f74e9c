/*
 * Holds app-wide constants as public static fields that other classes read directly. courseIds and
 * subjectGrayIds each hold ten drawable ids in the same subject order, from Chinese to others, so
 * one index picks the coloured and the grey icon of the same subject. The remaining fields are
 * plain ints and strings: status, role, leave, flag and result codes, a page size of 70, a count
 * limit of 10 and keys for passing data.
 */
package com.obnolio.xiaoxuntong.constants;

import com.obnolio.xiaoxuntong.AppResources;

/**
 * 常量定义
 */
public class Constants2 {

	/**
	 * Ten entries, the same length as both icon arrays.
	 */
	public static int [] courseOrder = new int [] {3,2,4,12,10,13,16,9,14,0};
    /** 课程图标 */
    public static int []  courseIds = new int[]{AppResources.DrawableRes2.course_chinese, AppResources. DrawableRes2.course_math, AppResources. DrawableRes2.course_english,
    		AppResources. DrawableRes2.course_physic, AppResources. DrawableRes2.course_chemistry, AppResources. DrawableRes2.course_history, AppResources. DrawableRes2.course_geography,
    		AppResources. DrawableRes2.course_biology, AppResources. DrawableRes2.course_politics, AppResources. DrawableRes2.course_others};

	/** 灰色课程图标*/
    public static int [] subjectGrayIds = new int[]{AppResources.DrawableRes2.subject_chinese_gray,
    	AppResources.DrawableRes2.subject_math_gray, AppResources.DrawableRes2.subject_english_gray, AppResources.DrawableRes2.subject_physic_gray,
    	AppResources.DrawableRes2.subject_chemistry_gray, AppResources.DrawableRes2.subject_history_gray, AppResources.DrawableRes2.subject_geography_gray,
    	AppResources.DrawableRes2.subject_biology_gray, AppResources.DrawableRes2.subject_politics_gray, AppResources.DrawableRes2.subject_others_gray};

	public static int statusOne = 1;
	public static int statusTwo = 2;

	public static int roleOne = 1;
	public static int roleTwo = 2;
	public static int roleThree = 3;

    public static int pageSize = 70;

    /**
     * Result codes run consecutively from 100 to 112, one apart.
     */
    public static int codeOne = 100;
    public static int codeTwo = 101;
    public static int codeThree = 102;
    public static int codeFour = 103;
    public static int codeFive = 104;
    public static int codeSix = 105;
    public static int codeSeven = 106;
    public static int codeEight = 107;
    public static int codeNine = 108;
    public static int codeTen = 109;
    public static int codeEleven = 110;
    public static int codeTwelve = 111;
    public static int codeThirteen = 112;

	/** 详情数据*/
	public static String detailDataKey = "detail_data";

	/**
	 * Leave states: 1 disagree, 2 agree, 3 revoke.
	 */
	public static int leaveDisagree = 1;
	public static int leaveAgree = 2;
	public static int leaveRevoke = 3;

	public static int flagOne = 1;
	public static int flagTwo = 2;

	public static int maxCount = 10;

	public static String teacherTaskKey = "teacher_task";
	public static String teacherDayKey = "teacher_day";
}
