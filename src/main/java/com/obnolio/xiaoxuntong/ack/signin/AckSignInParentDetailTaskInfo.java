/*
 * Gson model of a parent's view of one sign-in task. It holds a status code, task text and media,
 * counts, and a list of per-day entries, each with its own content, media and like count. The
 * error fields come from AckSignInBaseResponse.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AckSignInParentDetailTaskInfo extends AckSignInBaseResponse {

    /**
     * The payload sits under the "data" key and stays null if the response omits it, since Gson
     * leaves absent fields at their defaults.
     */
    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("status")
        public int status;          //任务状态 1->打卡中 2->已结束无积分 3->已结束有积分
        @SerializedName("desc")
        public String desc;         //打卡内容文字描述
        @SerializedName("img")
        public String img;          //图片地址
        @SerializedName("video")
        public String video;        //视频地址
        @SerializedName("coverimg")
        public String coverimg;     //封面地址
        @SerializedName("endtime")
        public String endtime;      //截至时间
        @SerializedName("title")
        public String title;        //标题
        @SerializedName("teachername")
        public String teachername; //创建老师
        @SerializedName("checkindays")
        public int checkindays;      //打卡次数
        @SerializedName("plancheckindays")
        public int plancheckindays; //计划打卡天数
        @SerializedName("createtime")
        public String createtime;    //创建时间
        @SerializedName("audio")
        public String audio;        //音频地址
        /**
         * videotime and voicetime are ints here, while the teacher detail model reads the same
         * keys as Strings.
         */
        @SerializedName("videotime")
        public int videotime;        //视频长度
        @SerializedName("voicetime")
        public int voicetime;        //音频长度
        @SerializedName("days")
        public ArrayList<Day> days;

        public static class Day {

            @SerializedName("id")
            public long id;         //打卡id
            @SerializedName("date")
            public String date;     //时间
            @SerializedName("content")
            public String content;  //评论内容
            @SerializedName("img")
            public String img;      //图片
            @SerializedName("video")
            public String video;    //视频
            @SerializedName("videotime")
            public int videotime;    //视频时间
            @SerializedName("coverimg")
            public String coverimg; //视频封面
            @SerializedName("likecount")
            public int likecount;    //点赞数量
            @SerializedName("audio")
            public String audio;    //音频
            @SerializedName("voicetime")
            public int voicetime;    //音频长度
        }
    }
}
