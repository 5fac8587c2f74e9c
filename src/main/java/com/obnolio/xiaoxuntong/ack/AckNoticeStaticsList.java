/*
 * Per-notice statistics reply: Gson fills mStaticsInfoList from the JSON "list" array, next to
 * read and sent counts. Each entry records a recipient and the receive, read and receipt times as
 * strings.
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AckNoticeStaticsList {
    @SerializedName("list")
    public ArrayList<NoticeStaticsInfo> mStaticsInfoList;
    public int readedCount;
    public int sendedCount;


    public static class NoticeStaticsInfo implements Serializable {
        public long userid;
        public long mt_send_id;
        public String username;
        public String receiveTime;
        public String readTimer;
        public String receiptTime;
        public int status;
        public long recid;
    }
}
