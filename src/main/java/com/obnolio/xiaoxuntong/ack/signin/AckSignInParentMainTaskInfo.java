/*
 * Gson model of a parent's sign-in task list. The payload's "tasks" array becomes Task objects
 * holding id, status, title, counts, class name, remaining days, score, creation time, cycle and a
 * check-in flag. The error fields come from AckSignInBaseResponse.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckSignInParentMainTaskInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("tasks")
        public ArrayList<Task> tasks;

        public static class Task implements Serializable {
            @SerializedName("id")
            public String id;

            @SerializedName("status")
            public int status;

            @SerializedName("title")
            public String title;

            @SerializedName("checkincount")
            public int checkincount;

            @SerializedName("classname")
            public String classname;

            @SerializedName("daysremain")
            public int daysremain;

            @SerializedName("score")
            public int score;

            @SerializedName("createtime")
            public String createtime;

            @SerializedName("cycle")
            public String cycle;

            @SerializedName("ischeckin")
            public int ischeckin;

            @SerializedName("plancheckincount")
            public int plancheckincount;
        }
    }
}
