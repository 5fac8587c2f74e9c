/*
 * Gson model for a class's inspection list. "classInspectList" holds groups, each with a time
 * string and its inspection entries, and "inspectCount" holds per-item score totals.
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Function:巡检单条目
 */

public class AckClassInspectList {
    @SerializedName("classInspectList")
    public ArrayList<ClassInspectParcel> mClassInspectParcels;
    @SerializedName("inspectCount")
    public ArrayList<TempStatistics> mInspectStatisticList;

    public static class TempStatistics implements Serializable{

        /**
         * JSON "itemName" and "score" land in templateName and totalScore, so the Java names
         * differ from the keys.
         */
        @SerializedName("itemName")
        public String templateName;
        @SerializedName("score")
        public int totalScore;
    }
    public static class ClassInspectParcel  implements Serializable {
        @SerializedName("inspectInfoList")
        public ArrayList<ClassInspect> classInspectList;
        public String time;
    }

    public static class ClassInspect implements Serializable {
        public long addTime;
        public String description;
        public String imageUrl;
        public long inspectId;
        /**
         * JSON "inspectName" lands in inspectTitle.
         */
        @SerializedName("inspectName")
        public String inspectTitle;
        public long modifyTime;

        @SerializedName("score")
        public int score;

    }
}
