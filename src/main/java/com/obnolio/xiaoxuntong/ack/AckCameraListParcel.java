/*
 * Holds the camera list Gson reads from the JSON "dataList" array. Each entry carries stream
 * details plus local flags for whether it is online and whether it is playing.
 */
package com.obnolio.xiaoxuntong.ack;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Function:摄像头视频返回包体
 */

public class AckCameraListParcel implements Serializable {
    @SerializedName("dataList")
    public ArrayList<BabyOnlineCameraInfo> dataList;

    public static class BabyOnlineCameraInfo implements Serializable {
        /**
         * Each entry gets a fresh random id when it is constructed; a "uuid" key in the JSON
         * overwrites it.
         */
        public String uuid = UUID.randomUUID().toString();
        /**
         * 摄像头名称
         */
        public String cameraName;
        public String cameraId;
        public String videoUrl;
        public int channelId;
        public String AM;
        public String PM;
        public String page;
        /**
         * 是否播放流视频
         */
        public boolean onLine=true;

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        /**
         * Starts false; setPlaying is the only method that changes it.
         */
        public boolean playing   = false;
    }
}
