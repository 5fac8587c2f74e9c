/*
 * Gson model of a teacher's calendar view of one task: task text, media, status, planned count and
 * remaining days. It adds a Day list pairing each date with a check-in count. cardcalender and
 * cycle stay raw strings, and nothing here parses them.
 */
package com.obnolio.xiaoxuntong.ack.signin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckSignInTeacherCalendarInfo extends AckSignInBaseResponse {

    @SerializedName("data")
    public Data data;

    public static class Data {

        @SerializedName("daysremain")
        public int daysremain;  //剩余天数
        @SerializedName("audio")
        public String audio;    //音频
        @SerializedName("classname")
        public String classname; //班级名称
        @SerializedName("days")
        public ArrayList<Day> days;
        @SerializedName("video")
        public String video;     //视频地址
        @SerializedName("status")
        public int status;       //任务状态 1->打卡中 2->已结束无积分  3->已结束有积分
        @SerializedName("title")
        public String title;     //标题
        @SerializedName("plancheckincount")
        public int plancheckincount; //计划打卡次数
        @SerializedName("desc")
        public String desc;      //描述
        @SerializedName("videotime")
        public int videotime;    //视频长度
        @SerializedName("coverimg")
        public String coverimg;  //封面
        @SerializedName("voicetime")
        public int voicetime;    //音频长度
        @SerializedName("img")
        public String img;       //图片
        @SerializedName("cycle")
        public String cycle;
        @SerializedName("cardcalender")
        public String cardcalender;

        public static class Day implements Serializable{

            @SerializedName("date")
            public String date;            //时间
            @SerializedName("checkincount")
            public int checkincount;        //打卡次数
        }
    }
}
