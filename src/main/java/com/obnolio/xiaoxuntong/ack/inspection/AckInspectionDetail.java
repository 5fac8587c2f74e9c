/*
 * Full record of one inspection sheet as Gson reads it. It holds header fields for who added,
 * changed and serves it, notify flags and state codes. It also holds score items and content
 * items, and each content item has its own media entries.
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AckInspectionDetail implements Serializable {

    /****
     * 巡检单添加日期
     */
    public long addTime;
    /****
     * 班级id
     */
    public int classId;

    /*****
     * 巡检单描述
     */
    public String description;
    /****
     * 巡检单图片地址
     */
    public String imageUrl;

    /****
     * 巡检id
     */
    public int inspectId;
    /*****
     * 巡检单名字
     */
    public String inspectName;


    /*****
     * 巡检单状态  0：代办  1：已办
     */
    public int inspectStatus;
    /*****
     * 班级巡检服务对象姓名
     */
    public String inspectUserName;
    /*****
     * 巡检单 班级巡检中服务老师
     */
    public String inspectUser;

    /****
     * 修改日期
     */
    public long modifyTime;
    /****
     * 修改人
     */
    public String modifyUser;
    /****
     * 修改人姓名
     */
    public String modifyUserName;

    /*****
     * 服务账号是否有巡检权限
     */
    public boolean servicePerson;
    /*****
     * 学校id
     */
    public int schoolId;

    /*****
     *该模板是否通知家长： 0：否  1：是
     */
    public int sendParent;

    /****
     * 该模板是否通知老师： 0：否  1：是
     */
    public int sendSchool;

    /*****
     * 是否完成人 用于下拉过后完成人是否还可以修改
     */
    public boolean finishPerson;

    /****
     * 模板id
     */
    public int templateId;


    /**
     * Score rows for the sheet; each row ties an item id and name to its score.
     */
    public List<ScoreItem> items;

    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives: a Double for a number, a
     * map for an object, a list for an array. Callers must check the type before use.
     */
    public Object score;

    public int parentId;

    /**
     * 状态 :0-保存， 1-提交
     */
    public int status;

    public static class ScoreItem implements Serializable {
        public long addTime;
        public int inspectId;
        public int itemId;

        public String itemName;

        /**
         * Each score comes as a string here, unlike the int scores in the list models.
         */
        public String score;
    }
    /****
     * 巡检单类型:0-未知 1-校内自检 2-家校联巡
     */
    public int inspectType;

    /*****
     * 巡检编码
     */
    public int inspectCode;

    /**
     * The JSON "details" array fills itemList; a missing key leaves it null.
     */
    @SerializedName("details")
    public List<ContentItem> itemList;


    public static class ContentItem implements Serializable {

        /****
         * 巡检单表id
         */
        public int inspectId;

        public String address;
        /****
         * 巡检单标题名称（考勤记录 、就餐记录、服务记录）
         */
        public String title;
        /****
         * 记录类型（0,题记文本，1,视频，2，图片，3，音频、 4，代表评分项)
         */
        @SerializedName("inspectType")
        public int itemType;
        /**
         * 文件描述
         */
        public String description;

        public long addTime;
        public int addUser;

        public int id;

        public String inspectContent;

        @SerializedName("inspectContentModel")
        public List<ContentItemDetail> contentItemDetail;

        public static class ContentItemDetail implements Serializable {

            /**
             * Duration is text here, while ItemContent in the template list holds it as an int.
             */
            public String duration;
            public String text;
            public String thumbUrl;
            public String url;

        }
    }


}
