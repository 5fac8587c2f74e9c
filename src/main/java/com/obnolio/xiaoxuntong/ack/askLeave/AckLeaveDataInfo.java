package com.obnolio.xiaoxuntong.ack.askLeave;

import com.obnolio.xiaoxuntong.util.AppLog;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 说明:请假对象数据信息
 */

public class AckLeaveDataInfo implements Serializable {

    // 请假id
    public long leaveId;
    // 学校id
    public long schoolId;
    // 班级id
    public long classId;
    // 年级id
    public long gradeId;
    // 学生id
    public long kidId;
    // 假期类型
    public int leaveType;
    // 请假时长
    public double leaveCount;
    // 请假原因
    public String leaveDesc;
    //请假题目
    public String leaveTitle;
    // 请假条内容
    public String leaveContent;
    //请假者姓名
    public String leaveUserName;
    // 请假人用户名
    public long leaveUser;
    // 授权用户名
    public long auditUserId;
    public String auditUserName;
    //开始时间
    public long leaveStartTime;
    /**
     * Held separately from leaveStartTime; nothing here keeps the two in step.
     */
    public String leaveStartTimeOfStr;
    //结束时间
    public long leaveEndTime;
    public String leaveEndTimeOfStr;
    // 审批时间
    public long auditTime;
    // 添加时间
    public long addTime;
    /**
     * Unlike addTime and auditTime, this time is held as a string.
     */
    public String modifyTime;
    //角色类型
    public int roleType;
    //请假联系人
    public String userMobile;
    //请假状态 0-待审核 1-审核通过  2-审核未通过 3-已撤销'
    public int status;
    // 是否原审批人显示为不可用
    public int isShow;
    // 是否可用
    public static boolean isToDo;
    //请假症状
    public String symptom;
    //请假下拉类型
    public int source;
    //添加人
    public long addUser;

    /**
     * Gson skips static fields, so isToDo never appears in this output.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        String data = gson.toJson(this);
        // Every call writes the full JSON to the verbose log.
        AppLog.verbose("toString=" + data );
        return data;
    }
}
