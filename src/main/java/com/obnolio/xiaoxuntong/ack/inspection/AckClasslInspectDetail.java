/*
 * Gson model whose "inspectList" array yields inspection details, each reusing
 * AckInspectTempplateList.ItemTemplate for its "template" items. Its shape matches
 * AckSchoolInspectDetail field for field.
 */
package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckClasslInspectDetail {

    @SerializedName("inspectList")
    public ArrayList<SchoolInspectDetail> mTemplates;


    public static class SchoolInspectDetail implements Serializable {
        public long inspectId;
        @SerializedName("template")
        public ArrayList<AckInspectTempplateList.ItemTemplate> mItemTemplates;
        public long modifyTime;
        public int status;
    }
}
