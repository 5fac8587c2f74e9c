/*
 * Gson model for an inspection query page. "typeList" gives the school-level inspection types, and
 * "gradeList" gives grades, each with its classes from "classList".
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckQueryPage {
    @SerializedName("typeList")
    public ArrayList<SchoolInspectType> mSchoolInspectTypes;
    /**
     * Despite its name, mClassInspectTypes holds grade entries of type GradleInspectType.
     */
    @SerializedName("gradeList")
    public ArrayList<GradleInspectType> mClassInspectTypes;


    public static class SchoolInspectInfo {

    }

    public static class SchoolInspectType implements Serializable {
        public long addTime;
        public String desc;

        public int id;
        public int inspectCode;
        //检查人
        public boolean inspectPerson;
        public String name;
        public int templateId;
        /**
         * The JSON "inspectType" lands in the field type.
         */
        @SerializedName("inspectType")
        public int type;
    }

    public static class GradleInspectType implements Serializable {
        @SerializedName("classList")
        public ArrayList<ClassInspectInfo> mClassInspectInfos;
        public long schoolId;
        public long gradeId;
        public String gradeName;
    }

    public static class ClassInspectInfo implements Serializable {
        public long classId;
        public String className;
    }
}
