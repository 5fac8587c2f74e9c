package com.chinamobile.mcloud.sdk.base.record.model;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordConstant;
import com.google.gson.Gson;

import java.util.List;

/** One behaviour record: what was done, when, with what result, by whom and on which device. */
public class CloudSdkBaseRecord {
    public transient long id;
    private String key;
    private String other;
    private int count;
    private long oprStartTime;
    private long oprEndTime;
    private String result;
    private String owner;
    private String uid;
    private String channel;
    private String reqChunnel;
    private String devModel;
    private String os;
    private String devType;
    private String clientVer;
    private String netType;

    public long getId() { return id; }
    public String getKey() { return key; }
    public String getOther() { return other; }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static CloudSdkBaseRecord fromJson(String json) {
        return new Gson().fromJson(json, CloudSdkBaseRecord.class);
    }

    /** The JSON text of each record, for the report. */
    public static String[] format(List<CloudSdkBaseRecord> records) {
        String[] json = new String[records.size()];
        for (int i = 0; i < json.length; i++) json[i] = records.get(i).toJson();
        return json;
    }

    public static class Builder implements Cloneable {
        private CloudSdkBaseRecord record = new CloudSdkBaseRecord();

        public Builder setKey(String key) { record.key = key; return this; }
        public Builder setOther(String other) { record.other = other; return this; }
        public Builder setCount(int count) { record.count = count; return this; }
        public Builder setOprStartTime(long time) { record.oprStartTime = time; return this; }
        public Builder setOprEndTime(long time) { record.oprEndTime = time; return this; }
        public Builder setResult(String result) { record.result = result; return this; }

        /** Fills the user, channel and device fields. */
        public Builder setDefault(Context context) {
            record.owner = CloudSdkRecordConstant.Business.getOwner();
            record.uid = CloudSdkRecordConstant.Business.getUid();
            record.channel = CloudSdkRecordConstant.Business.getChannel();
            record.reqChunnel = CloudSdkRecordConstant.Business.getReqChunnel();
            record.devModel = CloudSdkRecordConstant.Business.getDevModel();
            record.os = CloudSdkRecordConstant.Business.getOS();
            record.devType = CloudSdkRecordConstant.Business.getDevType();
            record.clientVer = CloudSdkRecordConstant.Business.getClientVer(context);
            record.netType = CloudSdkRecordConstant.Business.getNetType(context);
            return this;
        }

        public CloudSdkBaseRecord getRecord() {
            return record;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            Builder copy = (Builder) super.clone();
            copy.record = fromJson(record.toJson());
            return copy;
        }
    }
}
