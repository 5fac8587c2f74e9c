/*
 * Serializable inspection template with header data and three lists for items, users and scores,
 * printable as JSON through toString. Unlike the other inspection models, its lists and template
 * name start non-null, so code building one locally can add to them at once.
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckTemplateItem implements Serializable {

    public String addTime;
    public String addUser;

    public int classId;
    public String inspectName;
    public int status;
    public int inspectCode;
    public boolean inspectPerson;

    public int inspectId;
    public long xxtId;
    public int isAbnormal;

    public int projectId;
    public int templateId;


    public int templateType;
    public int publicSchool;
    public int publicParent;
    public int schoolId;

    public String templateName = "";

    /**
     * Gson replaces these empty lists with the parsed arrays; a key missing from the JSON keeps
     * the empty list.
     */
    @SerializedName("itemList")
    public ArrayList<WidgetItem> itemList = new ArrayList<>();
    @SerializedName("userList")
    public ArrayList<UserList> userList = new ArrayList<>();
    @SerializedName("scoreList")
    public ArrayList<Score> scoreList = new ArrayList<>();

    public static class UserList implements Serializable {
        public long userId;
        public String userName;
        /**
         * The JSON "userType" lands in extrUserType.
         */
        @SerializedName("userType")
        // 巡检人添加一个扩展数据，用于存储巡检人类型。0：正常 1：备用
        public int extrUserType;
    }

    public static class Score implements Serializable {
        public int scoreId;
        public String score;
        public String title;
        /**
         * values is a single string here, while ItemScore in the template list reads it as an int
         * array.
         */
        public String values;
    }

    public static class WidgetItem implements Serializable {
        public String itemId;
        public int itemLimit;

        public int itemType;
        @SerializedName("itemContentList")
        public ArrayList<ItemContentList> itemContentList;

        public static class ItemContentList implements Serializable {
            public int duration;
            public String text;
            public String thumbUrl;
            public String url;
        }
    }

    /**
     * Builds a new Gson on each call; the output includes all three lists, with empty ones written
     * as [].
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
