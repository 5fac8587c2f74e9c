/*
 * Gson model of a teacher's task list under the "task" key. Each Task carries id, status, title,
 * creation and end times, class, cycle, total, not-checked-in and planned check-in counts,
 * remaining days and score.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckSignInTeacherMainTaskInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("task")
        public ArrayList<Task> task;

        public static class Task implements Serializable {

            /**
             * Task ids are read as Strings, the same as in the parent Task model, so they pass
             * between the two as text rather than numbers.
             */
            @SerializedName("id")
            public String id;

            @SerializedName("status")
            public int status;

            @SerializedName("title")
            public String title;

            @SerializedName("createtime")
            public String createtime;

            @SerializedName("endtime")
            public String endtime;

            @SerializedName("classname")
            public String classname;

            @SerializedName("cycle")
            public String cycle;

            @SerializedName("checktotal")
            public int checktotal;

            @SerializedName("notcheckincount")
            public int notcheckincount;

            @SerializedName("plancheckincount")
            public int plancheckincount;

            @SerializedName("daysremain")
            public int daysremain;

            @SerializedName("score")
            public int score;
        }
    }
}
