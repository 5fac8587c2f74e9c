/*
 * Gson model of who checked in for a task. It holds a total check-in count and score, then one
 * Result per check-in with its id, user, date and tally fields, plus the posted text, image, audio
 * and video.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

// 打卡人员详情
public class AckSignInTeacherTaskDetailInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("checkincount")
        public int checkincount;
        @SerializedName("score")
        public int score;
        @SerializedName("result")
        public ArrayList<Result> result;

        public static class Result implements Serializable {

            @SerializedName("checkinid")
            public int checkinid;

            @SerializedName("icon")
            public String icon;

            @SerializedName("date")
            public String date;

            /**
             * userid is an int here but a String in the task count model's User, so matching users
             * across the two needs a conversion.
             */
            @SerializedName("userid")
            public int userid;

            @SerializedName("name")
            public String name;

            @SerializedName("sum")
            public int sum;

            @SerializedName("clickcount")
            public int clickcount;

            @SerializedName("content")
            public String content;

            @SerializedName("img")
            public String img;

            @SerializedName("coverimg")
            public String coverimg;

            /**
             * Media lengths arrive as Strings in this model; parse them before doing arithmetic.
             */
            @SerializedName("voicetime")
            public String voicetime;

            @SerializedName("audio")
            public String audio;

            @SerializedName("videotime")
            public String videotime;

            @SerializedName("video")
            public String video;
        }
    }
}
