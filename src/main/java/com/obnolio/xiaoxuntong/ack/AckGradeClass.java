/*
 * Grade record with its classes. Gson fills mClassOfGrades from the JSON "classes" array, and each
 * entry holds a class id and name as strings.
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckGradeClass implements Serializable {

    public String gradeId;
    public String gradeName;
    @SerializedName("classes")
    public ArrayList<ClassOfGrade> mClassOfGrades;

    public static class ClassOfGrade implements Serializable {
        public String classId;
        public String className;
    }
}
