/*
 * Event model that extends GEvent with a server status, user ids, reminder, attendee and instance
 * lists, and an Action. equals first defers to GEvent's equality and then also requires matching
 * reminder lists, compared without regard to order. Attendees, instances, ids, status and action
 * take no part in equality.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.bean.sms.GAttendee;
import com.chinamobile.mcloud.sdk.backup.bean.sms.GEvent;
import com.chinamobile.mcloud.sdk.backup.bean.sms.GInstance;
import com.chinamobile.mcloud.sdk.backup.bean.sms.GReminder;
import com.chinamobile.mcloud.sdk.backup.bean.sms.MEventStatus;

import java.util.List;

public class MEvent extends GEvent {
    private MEventStatus            serverStatus;
    private String                    userId;
    private String                    uid;
    private List<GReminder>         listReminders;
    private List<GAttendee>            listAttendees;
    private List<GInstance>            listInstances;
    private Action                  action;

    public static final String USER_ID = "user_id";
    public static final String UID = "uid";
    public static final String EVENT_ID = "event_id";
    public static final String CATALOG_ID = "catalog_id";

    /**
     * Strings start empty rather than null, and the lists start null. The private equals treats a
     * null reminder list like an empty one.
     */
    public MEvent() {
        serverStatus = new MEventStatus();
        userId = "";
        uid = "";
        listReminders = null;
        listAttendees = null;
        listInstances = null;
    }

    public enum Action {
        CHANGE,
        REMOVE,
        CREATE
    }

    /**
     * Compares reminder lists as multisets of minutes and method. Null and empty lists match each
     * other; otherwise the sizes must match. src becomes a string of "&minutes_method&" tokens,
     * and each dst reminder removes the first matching token. Example: src (10, m), (10, m) and
     * dst (10, m), (30, m) give "&10_m&&10_m&". The first dst reminder removes one token, "&30_m&"
     * finds no match, and "&10_m&" remains, so the result is false.
     */
    private boolean equals(List<GReminder> src, List<GReminder> dst) {
        boolean result;
        if (src == null) {
            result = dst == null || dst.size() == 0;
        } else if (dst == null) {
            // This branch is reached only when src is non-null, so the result is true only if src
            // is empty.
            result = src == null || src.size() == 0;
        } else {
            if (src.size() != dst.size()) {
                result = false;
            } else {
                StringBuilder sb = new StringBuilder();
                for (GReminder reminder : src) {
                    sb.append("&" + reminder.getMinutes() + "_" + reminder.getMethod() + "&");
                }
                String srcvar = sb.toString();
                for (GReminder reminder : dst) {
                    srcvar = srcvar.replaceFirst("&" + reminder.getMinutes() + "_" + reminder.getMethod() + "&", "");
                }
                result = srcvar.trim().length() == 0;
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        // GEvent's equality is checked first; only after it passes is the type confirmed and the
        // reminder lists compared.
        if (super.equals(o)) {
            if (!(o instanceof MEvent)) {
                return false;
            }
            MEvent merge = (MEvent)o;

            return equals(listReminders, merge.getRemindersList());
        }
        return false;
    }

    public Action getAction() {
        return action;
    }

    /*
     * get set -----------------------------------------------------
     */
    public List<GAttendee> getAttendeesList() {
        return listAttendees;
    }

    public List<GInstance> getInstanceList() {
        return listInstances;
    }

    public List<GReminder> getRemindersList() {
        return listReminders;
    }

    public MEventStatus getServerStatus() {
        return serverStatus;
    }

    public String getUID() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public void setAttendeesList(List<GAttendee> listAttendees) {
        this.listAttendees = listAttendees;
    }

    public void setInstanceList(List<GInstance> listInstances) {
        this.listInstances = listInstances;
    }

    public void setRemindersList(List<GReminder> listReminders) {
        this.listReminders = listReminders;
    }

    public void setServerStatus(MEventStatus serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // The string holds only userId, uid and GEvent's own string; the lists, status and action
        // are left out.
        return "MEvent [" + "userid=" + userId + ",   uid=" + uid + ",   " + super.toString() + "]";
    }
}
