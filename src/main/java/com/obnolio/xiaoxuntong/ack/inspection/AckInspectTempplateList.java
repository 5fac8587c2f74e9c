/*
 * Gson model for inspection templates read from "templateList". Each template bundles its item
 * definitions and their content, the score options, the assigned users and the public flags.
 * ItemTemplate is reused by the inspection detail models to describe each template item.
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Function:巡检模板
 * - publicParent:“0” 不公开 “1” 公开
 * - publicSchool：是否对业务人员公开 “0” 不公开 “1” 公开
 */

public class AckInspectTempplateList {

    public static class ItemScore implements Serializable {
        public long scoreId;
        public String title;
        @SerializedName("values")
        public int [] values;
    }

    public static class ItemUser implements Serializable {
        public long userId;
        public String userName;
    }

    public static class ItemContent implements Serializable {
        public int duration;
        public String itemId;
        public int itemLimit;
        public int itemType;
        public String text;
        public String thumbUrl;
        public String url;
    }

    public static class ItemTemplate implements Serializable {
        public String itemId;
        public int itemLimit;
        public int itemType;
        @SerializedName("itemContentList")
        public ArrayList<ItemContent> mItemContents;

    }

    public static class InspectTemplate implements Serializable {
        @SerializedName("itemList")
        public ArrayList<ItemTemplate> itemList;
        public int publicParent;
        public int publicSchool;
        @SerializedName("scoreList")
        public ArrayList<ItemScore> scoreList;
        public int status;
        public long templateId;

        public String templateName;
        /**
         * 模板类型:0-未知 1-校内自检 2-家校联巡
         */
        public int templateType;

        /**
         * Assigned users come from "userList" as id and name pairs.
         */
        @SerializedName("userList")
        public ArrayList<ItemUser> userList;

    }

    @SerializedName("templateList")
    public ArrayList<InspectTemplate> mTemplates;
}
