/*
 * Gson model of task templates. Each Template gives a sequence number, day count, end and alert
 * times, cycle, title, description, id, and image, video and audio references.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckSignInTeacherTemplateInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("templates")
        public ArrayList<Template> templates;

        public static class Template implements Serializable {

            /**
             * seq is just an int from the server; nothing here sorts by it, so list order is the
             * order of the JSON array.
             */
            @SerializedName("seq")
            public int seq;
            @SerializedName("days")
            public int days;
            @SerializedName("endtime")
            public String endtime;
            @SerializedName("img")
            public String img;
            @SerializedName("cycle")
            public String cycle;
            @SerializedName("title")
            public String title;
            @SerializedName("description")
            public String description;
            @SerializedName("video")
            public String video;
            @SerializedName("id")
            public String id;
            @SerializedName("audio")
            public String audio;
            @SerializedName("alerttime")
            public String alerttime;
        }
    }
}
