/*
 * Builds the display text for timeline events: who acted and, for share events, who received the
 * share. getOperName picks a helper by event type. getShowShareUser takes the recipient list that
 * getRShareLst parses out of the ext info text and names the first recipient through ContactUtils.
 * Names pass through addPurpleColor, which returns them unchanged, and getOldestTime falls back to
 * "0" when DateUtil throws.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.sms.EventInfoModel;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.huawei.tep.utils.StringUtils;

/**
 * 时光轴信息展示
 *
 */
public class TimeLineUtil {
    private static final String TAG = "TimeLineUtil";
    private static final int EVENT_FILE_TYPE = 1;// 事件为文件类型
    private static final int EVENT_DOCUMENT_TYPE = 2;
    private static final int EVENT_INFO_LENGTH = 160;
    private static final int EVENT_TOTAL_FILES = 8;
    private static final int EVENT_TOTAL_IMAGES = 4;
    private static final int EVENT_TOTAL_NON_IMAGES = 4;

    /**
     * 原样返回，不加颜色
     *
     * @param info 需要展示的字段
     */
    public static String addPurpleColor(String info) {
        // Returns the argument as is, null included; no color or span is added.
        return info;
    }

    /**
     * 取最远时间，失败时返回 "0"
     *
     */
    public static String getOldestTime(String lastTime) {
        // Any exception from DateUtil is logged, and the method then returns "0" instead.
        String result = "0";
        try {
            result = DateUtil.getTwoMonthAgoTimestamp(lastTime);
        } catch (Exception e) {
            LogUtil.e(TAG, "getOldestTime occur exception:" + e.toString());
        }
        return result;
    }

    /**
     * 获取操作人名称
     */
    public static String getOperName(Context context, EventInfoModel operEvent) {
        String strText = "";
        // Types 17 and 15 share one branch that shows the recipients from getExtInfo(); every type
        // not listed here shows the operator.
        if (operEvent.getEventType() == 17) {
            strText = getShowShareUser(context, operEvent.getExtInfo());
        } else if (operEvent.getEventType() == 15) {
            strText = getShowShareUser(context, operEvent.getExtInfo());
        } else if (operEvent.getEventType() == 38) {  // 删除分享消息
            strText = getDeleteShareMsgInfo(context, operEvent).toString();
        } else {
            strText = getShareOperUser(context, operEvent);
        }

        return strText;
    }

    /**
     * 删除分享消息格式化显示
     */
    private static SpannableString getDeleteShareMsgInfo(Context context, EventInfoModel operEvent) {
        String operator = operEvent.getOperator();
        String eventOwner = operEvent.getEventOwner();
        String spaceOwner = operEvent.getSpaceOwner();
        SpannableString strText = null;
        // The send wording, filled with spaceOwner, is used only when eventOwner is non-empty and
        // equals operator; a null or empty eventOwner gets the receive wording.
        if (!TextUtils.isEmpty(eventOwner) && eventOwner.equals(operator)) {

            strText = new SpannableString(
                    context.getString(
                            R.string.timeline_show_oper_info_delete_share_send, addPurpleColor(spaceOwner)));
        } else {
            strText = new SpannableString(
                    context.getString(
                            R.string.timeline_show_oper_info_delete_share_receive,
                            ContactUtils.getContactName(context, operator)));
        }
        return strText;
    }

    /**
     * 获取操作人
     */
    public static String getShareOperUser(Context context, EventInfoModel operEvent) {
        String operator = operEvent.getOperator();
        String eventOwner = operEvent.getEventOwner();
        String name;
        // A null operator or eventOwner is handled like the user's own operation, so the self
        // string is shown without a contact lookup.
        if (operator == null || eventOwner == null || eventOwner.equals(operator)) {
            name = context.getString(R.string.timeline_show_oper_info_oper_self);
        } else {
            name = ContactUtils.getContactName(context, operator);
        }
        // An empty name falls back to the raw operator value.
        if (StringUtils.isEmpty(name)) {
            name = operator;
        }
        return addPurpleColor(name);
    }

    /**
     * 取分享用户列表
     */
    public static String[] getRShareLst(String operEvent) {
        // The default [""] is returned for null input, so callers can read index 0 without a
        // length check.
        String[] strArray = {
                ""
        };
        if (operEvent == null) {
            LogUtil.e(TAG, "getRShareLst error,extInfo = " + operEvent);
            return strArray;
        }
        // Quotes, braces and every "+86" are removed, then commas split the pairs:
        // {"t":"1","rsharelst":"a|b"} becomes t:1 and rsharelst:a|b.
        operEvent = operEvent.replaceAll("\"", "");
        operEvent = operEvent.replaceAll("\\{", "");
        operEvent = operEvent.replaceAll("\\}", "");
        operEvent = operEvent.replace("+86", "");
        String[] rsplit = operEvent.split(",");
        if (rsplit == null || rsplit.length == 0) {
            return strArray;
        }
        String rFileLst = null;
        // If several tokens start with rsharelst:, the last one wins.
        for (String rSplit : rsplit) {
            // 获取分享人信息
            if (rSplit.startsWith("rsharelst:")) {
                rFileLst = rSplit.substring(rSplit.indexOf(":") + 1);
            }
        }
        if (rFileLst != null) {
            // 多个
            if (rFileLst.contains("|")) {
                // a|b gives [a, b]; split drops trailing empty strings, so a| gives [a] and counts
                // as one recipient.
                String[] rsharelist = rFileLst.split("\\|");
                strArray = rsharelist;
            } else {
                strArray[0] = rFileLst;
            }
        }
        return strArray;
    }

    /**
     * 分享对象的展示名
     */
    public static String getShowShareUser(Context context, String operEvent) {
        String name = "";
        String[] rSplit = getRShareLst(operEvent);
        if (rSplit != null && rSplit.length >= 1) {
            if (rSplit.length >= 1) {
                name = ContactUtils.getContactName(context, rSplit[0]);
                if (StringUtils.isEmpty(name)) {
                    name = rSplit[0];
                }
                // 一个分享对象
                if (rSplit.length == 1) {
                    String phoneNumber =
                            ConfigUtil.LocalConfigUtil.getString(context, "phone_number", "");
                    // With one recipient, the name becomes "我" when the stored phone_number is
                    // non-empty and appears inside the name.
                    if (!TextUtils.isEmpty(phoneNumber) && name.contains(phoneNumber)) {
                        name = "我";
                    }
                } else {
                    // More recipients keep the first name and add the count, so three entries give
                    // the first name followed by 等3个好友.
                    name += "等" + rSplit.length + "个好友";
                }
            } else {
                name = null;
            }
        }
        return name;
    }
}
