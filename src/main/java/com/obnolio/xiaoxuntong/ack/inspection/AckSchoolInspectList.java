package com.obnolio.xiaoxuntong.ack.inspection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pending and done inspections come as two lists; either is null when its key is absent.
 */
public class AckSchoolInspectList {

    @SerializedName("toDoList")
    public ArrayList<SchoolInspect> toDoList;

    @SerializedName("haveDoneList")
    public ArrayList<SchoolInspect> mHaveDoneList;




    public static class SchoolInspect  implements Serializable{
        public long addTime;
        public String description;
        public String imageUrl;
        public long inspectId;
        public String inspectName;
        public int inspectStatus;
        public long modifyTime;
        public int status;
        public String inspectTitle;







    }


}
