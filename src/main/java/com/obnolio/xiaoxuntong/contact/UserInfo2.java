/*
 * Holds the logged-in account's profile in memory and mirrors it to user_info_table in an
 * SQLCipher database. loadUserInfo fills the fields from the row whose stored phone number
 * matches. When no phone number is set, it first takes the credentials of the most recently timed
 * row. save inserts or updates the whole row, while the update* methods write a few columns of the
 * row keyed by the current userId. Phone number and password are stored through AesCipher's
 * URL-safe encryption, most other text columns through DefaultAESUtil, and the child class list is
 * joined with "||". getXxtId and getUserId reload from the database when their field is empty or
 * zero, so a plain getter call can run a query.
 */
package com.obnolio.xiaoxuntong.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obnolio.xiaoxuntong.Engine;
import com.obnolio.xiaoxuntong.db.MicroSchoolDatabase;
import com.obnolio.xiaoxuntong.util.AesCipher;
import com.obnolio.xiaoxuntong.util.AppLog;
import com.obnolio.xiaoxuntong.util.AppUtils;
import com.obnolio.xiaoxuntong.util.DefaultAESUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 类描述：当前登录用户信息
 */
public class UserInfo2 {

    /**
     * 0 means not loaded yet, which makes getUserId reload. loadUserInfo sets -1 when no row
     * matches the phone number. Every update* method and save's update branch use this value as
     * the row key.
     */
    long userId = 0;
    String xxtId = "";
    /**
     * Kept as plain text in memory; it is encrypted only when save writes it, and loadUserInfo
     * decrypts it only on the fallback path.
     */
    String password = "";
    String phoneNumber = "";
    String userName = "";
    String sendName = "";
    String signature = "";
    String avatar = "";
    public int isCharge = 0;
    String birthday;
    int role;
    byte sex;
    int exp;
    int level;
    String[] classArray = null;
    Date[] dateArray = null;
    int pendingState = 0;
    /**
     * Bit 0x01 is set by markTipShown and tested by isTipFlagClear; bit 0x10 is set, cleared and
     * tested by the special-tip methods. These change memory only until updateTipFlag or a non-new
     * save writes them.
     */
    int tipFlag; // 提示标志
    int needLogin;
    String childName = "";
    byte childSex;
    /**
     * Cache of the is_showsafeprotocol column; getShowSafeProtocol re-reads it from the database
     * on every call.
     */
    private int showSafeProtocol;

    /**
     * Can become null through setChildClassInfos(null); loadUserInfo, save and reset all check for
     * null before using it.
     */
    Vector<String> childClassInfo = new Vector<String>();

    private String avatarUrl = null;
    Date time;

    private int isAdmin; // 是否是管理员

    private int identity = 0;

    private boolean active = true;
    // 通讯录状态
    private int phoneBookState = 0;
    private String ecCode = "";

    private String adTime;

    private String schoolId = "";

    public String getSchoolId() {
        return schoolId;
    }

    private String schoolName = "";
    public int isK12 = 1; //0、否，1、是
    // Display and mode flags of the account that screens read beside isK12 (1 = on); nothing in
    // the app sets them, so they keep their defaults.
    public int userType = 0;
    public int roleType = 0;
    public int themeType = 0;
    public int style = 0;
    public int singlePageMode = 0;
    public int forumMode = 0;
    public int platformType = 0;
    public int productType = 0;
    public int selectByGroup = 0;

    /**
     * Only the exact value 1 counts as on.
     */
    public boolean isSelectByGroup() {
        return selectByGroup == 1;
    }

    /** The login role: 1 teacher, 2 parent (UserLoginProtocol.role). */
    public boolean isTeacher() {
        return role == 1;
    }

    public int getRoleType() {
        return roleType;
    }

    public boolean isAdmin() {
        return isAdmin == 1;
    }

    /**
     * An empty or null id triggers a reload through the database opened with Engine's current
     * Activity. If it is still empty after that, "0" is returned, so callers never receive an
     * empty string.
     */
    public String getXxtId() {
        if (TextUtils.isEmpty(xxtId)) {
            SQLiteDatabase sqLiteDatabase = MicroSchoolDatabase.getDatabase(Engine.getInstance().getActivity());
            loadUserInfo(sqLiteDatabase);
        }
        return TextUtils.isEmpty(xxtId) ? "0" : xxtId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSendName() {
        return sendName;
    }

    /**
     * Queries on every call. If no row has this userId (for example while it is -1), the loop
     * never runs and the previously cached value is returned. With several rows, the last one read
     * wins.
     */
    public int getShowSafeProtocol() {
        SQLiteDatabase db =MicroSchoolDatabase.getDatabase();
        Cursor cursorExists = db
                .rawQuery("select is_showsafeprotocol from user_info_table where userId=? ",
                        new String[] {
                            userId+""
                        });
        while (cursorExists.moveToNext()) {
            showSafeProtocol = cursorExists.getInt(0);
        }

        cursorExists.close();
        AppLog.info("YN", "**showSafeProtocol==" + showSafeProtocol);
        return showSafeProtocol;
    }

    public int getPendingState() {
        return pendingState;
    }

    public void setSex(byte sex) {
        this.sex = sex;
    }

    public void setPendingState(int pendingState) {
        this.pendingState = pendingState;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        if (password != null) {
            this.password = password;
        }
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Without a phone number, the row to load is unknown, so the newest row's stored credentials
     * are decrypted into phoneNumber and password first. The lookup then re-encrypts phoneNumber
     * to match the stored ciphertext.
     */
    public void loadUserInfo(SQLiteDatabase db) {
        if (phoneNumber == null || "".equals(phoneNumber)) {
            HashMap<String, String> info = getLastLoginCredentials();
            if (info != null) {
                String tPassword = info.get("password");
                String tPhoneNumber = info.get("phoneNumber");
                phoneNumber = AesCipher.getDefault().decryptUrlSafe(tPhoneNumber);
                password = AesCipher.getDefault().decryptUrlSafe(tPassword);
            }
        }
        // The row is found by comparing ciphertext, so this matches only if encryptUrlSafe gives
        // the same output as when save() wrote the row.
        Cursor cursor = db.rawQuery(
                "select * from user_info_table where phoneNumber=? ",
                new String[]{AesCipher.getDefault().encryptUrlSafe(phoneNumber)});
        // No match: only userId changes, to -1, and every other field keeps its earlier value.
        // Because -1 is not 0, getUserId will not retry the load.
        if (cursor.getCount() == 0) {
            userId = -1;
        } else {
            // The list is emptied before refilling so that repeated loads do not append the same
            // classes twice.
            if (childClassInfo == null) {
                childClassInfo = new Vector<String>();
            } else {
                childClassInfo.clear();
            }
            // Only the first matching row is read, even if several rows share the phone number.
            cursor.moveToFirst();
            userId = cursor.getLong(cursor.getColumnIndex("userId"));
            xxtId = cursor.getString(cursor.getColumnIndex("xxtId"));
            schoolId = cursor.getString(cursor.getColumnIndex("schoolId"));
            schoolName = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("schoolName")));
            String pn = cursor.getString(cursor.getColumnIndex("phoneNumber"));
            phoneNumber = AesCipher.getDefault().decryptUrlSafe(pn);
            userName = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("userName")));
            sendName = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("sendName")));
            role = cursor.getInt(cursor.getColumnIndex("userRole"));
            sex = (byte) cursor.getInt(cursor.getColumnIndex("sex"));
            exp = cursor.getInt(cursor.getColumnIndex("exp"));
            birthday =DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("birthday")));
            isCharge = cursor.getInt(cursor.getColumnIndex("isCharge"));
            level = cursor.getInt(cursor.getColumnIndex("level"));
            signature = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("signature")));
            childName = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("child_name")));
            childSex = (byte) cursor.getInt(cursor.getColumnIndex("child_sex"));
            tipFlag = cursor.getInt(cursor.getColumnIndex("tip_flag"));
            needLogin = cursor.getInt(cursor.getColumnIndex("need_login"));
            isK12 = cursor.getInt(cursor.getColumnIndex("is_k12"));
            // Stored as text in "yyyyMMdd HHmmss" form, the same pattern save writes. A null or
            // empty value leaves this.time unchanged.
            String time = cursor.getString(cursor.getColumnIndex("time"));
            if (time != null && !"".equals(time)) {
                this.time = AppUtils.parseDate(time, "yyyyMMdd HHmmss");
            }
            phoneBookState = cursor.getInt(cursor.getColumnIndex("phone_book_state"));
            ecCode = cursor.getString(cursor.getColumnIndex("ec_code"));
            isAdmin = cursor.getInt(cursor.getColumnIndex("is_admin"));
            identity = cursor.getInt(cursor.getColumnIndex("identity"));
            // The decrypted text is split on "||", the reverse of save's join. For example,
            // "A||B||C" gives [A, B, C], and text without "||" gives a single entry, so an empty
            // string becomes one empty entry.
            String classInfo = DefaultAESUtil.INSTANCE.decryptNoWrap(cursor.getString(cursor.getColumnIndex("child_class_info")));
            while (classInfo.contains("||")) {
                int idx = classInfo.indexOf("||");
                String c = classInfo.substring(0, idx);
                childClassInfo.add(c);
                classInfo = classInfo.substring(idx + 2);
            }
            childClassInfo.add(classInfo);
            avatar = cursor.getString(cursor.getColumnIndex("avatar"));
            avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            adTime = cursor.getString(cursor.getColumnIndex("ad_time"));
        }
        cursor.close();
    }

    public void updateXxtIdAndIsK12(SQLiteDatabase db,String xxtId,int isK12) {
        ContentValues cv = new ContentValues();
        cv.put("xxtId", xxtId);
        cv.put("is_k12", isK12);
        String[] t = { "" + userId };
        // Both values are copied to memory here; the row for the current userId is updated with both
        // values.
        this.xxtId = xxtId;
        this.isK12 = isK12;
        db.update("user_info_table", cv, "userId=?", t);

    }

    /**
     * In memory, a null argument becomes "". The columns receive the arguments as passed, with
     * schoolName going through DefaultAESUtil.encrypt with argument 2.
     */
    public void updateSchool(SQLiteDatabase db,String schoolId,String schoolName) {
        this.schoolId = schoolId==null?"":schoolId;
        this.schoolName = schoolName==null?"":schoolName;
        ContentValues cv = new ContentValues();
        cv.put("schoolId", schoolId);
        cv.put("schoolName", DefaultAESUtil.INSTANCE.encrypt(schoolName, 2));
        String[] t = { "" + userId };
        db.update("user_info_table", cv, "userId=?", t);

    }

    /**
     * With isNew true, all 28 listed columns are inserted. tip_flag is forced to 0, and is_k12 and
     * is_showsafeprotocol are left to the table's defaults. Otherwise every column except
     * is_showsafeprotocol is overwritten on the row whose userId matches; if no row matches,
     * nothing is written.
     */
    public void save(SQLiteDatabase db, boolean isNew) {
        // Joins the class list with "||" so loadUserInfo can split it back. For example, [A, B]
        // becomes "A||B"; a null or empty list becomes "".
        String childClassInfo = "";
        if (this.childClassInfo != null && this.childClassInfo.size() > 0) {
            childClassInfo = this.childClassInfo.get(0);
            if (this.childClassInfo.size() > 1) {
                for (int i = 1; i < this.childClassInfo.size(); i++) {
                    childClassInfo += "||" + this.childClassInfo.get(i);
                }
            }
        }
        // The phone number must be encrypted here exactly as loadUserInfo encrypts it for its
        // lookup, or the saved row could not be found again by phone number.
        String pass = AesCipher.getDefault().encryptUrlSafe(password);
        String phone = AesCipher.getDefault().encryptUrlSafe(phoneNumber);
        if (isNew) {
            // Placeholders are bound by position, so the column list and the Object array below
            // must stay in the same order and the same count.
            String sql = "insert into user_info_table(userId,xxtId,schoolId,schoolName,userName,sendName,userRole, password,phoneNumber,sex,exp,level,birthday,isCharge,signature,child_name,child_sex,child_class_info,avatar,avatar_url,tip_flag, need_login, time, identity, ad_time, phone_book_state, ec_code, is_admin)"
                    + "values " +
                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new Object[]{
                    userId,
                    xxtId, schoolId, DefaultAESUtil.INSTANCE.encrypt(schoolName,2),DefaultAESUtil.INSTANCE.encrypt(userName,2), DefaultAESUtil.INSTANCE.encrypt(sendName,2),
                    role, pass, phone, sex, exp, level,
                    DefaultAESUtil.INSTANCE.encrypt(birthday,2),
                    isCharge, DefaultAESUtil.INSTANCE.encrypt(signature,2), DefaultAESUtil.INSTANCE.encrypt(childName,2), childSex,DefaultAESUtil.INSTANCE.encrypt(childClassInfo,2), avatar, avatarUrl, 0,
                    needLogin, AppUtils.formatDateWithPattern(time, "yyyyMMdd HHmmss"),
                    identity, adTime,
                    phoneBookState, ecCode, isAdmin
            });
        } else {
            ContentValues cv = new ContentValues();
            cv.put("xxtId", xxtId);
            cv.put("schoolId", schoolId);
            cv.put("schoolName", DefaultAESUtil.INSTANCE.encrypt(schoolName,2));
            cv.put("userName", DefaultAESUtil.INSTANCE.encrypt(userName,2));
            cv.put("sendName", DefaultAESUtil.INSTANCE.encrypt(sendName,2));
            cv.put("userRole", role);
            cv.put("password", pass);
            cv.put("phoneNumber", phone);
            cv.put("sex", sex);
            cv.put("exp", exp);
            cv.put("level", level);
            cv.put("birthday", DefaultAESUtil.INSTANCE.encrypt(birthday,2));
            cv.put("isCharge", isCharge);
            cv.put("signature", DefaultAESUtil.INSTANCE.encrypt(signature,2));
            cv.put("child_name", DefaultAESUtil.INSTANCE.encrypt(childName,2));
            cv.put("child_sex", childSex);
            cv.put("child_class_info", DefaultAESUtil.INSTANCE.encrypt(childClassInfo,2));
            cv.put("avatar", avatar);
            cv.put("avatar_url", avatarUrl);
            cv.put("tip_flag", tipFlag);
            cv.put("need_login", needLogin);
            cv.put("time", AppUtils.formatDateWithPattern(time, "yyyyMMdd HHmmss"));
            cv.put("identity", identity);
            cv.put("ad_time", adTime);
            cv.put("phone_book_state", phoneBookState);
            cv.put("ec_code", ecCode);
            cv.put("is_admin", isAdmin);
            cv.put("is_k12", isK12);
            String[] t = { "" + userId };
            db.update("user_info_table", cv, "userId=?", t);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * null makes the list itself null, so save then writes an empty class string. Any other array
     * replaces the contents in array order.
     */
    public void setChildClassInfos(String[] name) {
        if (name == null) {
            childClassInfo = null;
            return;
        }
        if (childClassInfo == null) {
            childClassInfo = new Vector<String>();
        }
        childClassInfo.clear();
        for (int i = 0; i < name.length; i++) {
            childClassInfo.add(name[i]);
        }
    }

    public String getPassword() {
        return password;
    }

    /**
     * Persists only tip_flag. It is needed after markTipShown, setSpecialTip or clearSpecialTip,
     * because those change the field only.
     */
    public void updateTipFlag(SQLiteDatabase m_MicroSchoolDatabase) {
        ContentValues cv = new ContentValues();
        cv.put("tip_flag", tipFlag);
        String[] t = { "" + userId };
        m_MicroSchoolDatabase.update("user_info_table", cv, "userId=?", t);
    }

    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber != null) {
            this.phoneNumber = phoneNumber;
        }
    }

    public void setChildSex(byte childSex) {
        this.childSex = childSex;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    /**
     * Checks the default database for any row with the given id, independent of this object's own
     * userId.
     */
    public boolean hasUser(long userId) {
        SQLiteDatabase m_MicroSchoolDatabase = MicroSchoolDatabase
                .getDatabase();
        boolean ret = false;
        Cursor cursorExists = m_MicroSchoolDatabase
                .rawQuery("select * from user_info_table where userId=? ",
                        new String[] { userId + "" });
        if (cursorExists != null && cursorExists.getCount() > 0) {
            ret = true;
        }

        cursorExists.close();
        AppLog.info("YN", "**ret=" + ret);
        return ret;
    }

    /**
     * A load that finds no row leaves -1, not 0, so later calls return -1 without querying again.
     */
    public long getUserId() {
        if (userId == 0) { // 未加载时从数据库重新加载
            SQLiteDatabase sqLiteDatabase = MicroSchoolDatabase
                    .getDatabase(Engine.getInstance().getActivity());
            loadUserInfo(sqLiteDatabase);
        }
        return userId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserName(String userName) {
        if (userName != null) {
            this.userName = userName;
        }
    }

    /**
     * Writes only is_admin and sendName for the current userId; every other column is left as
     * stored.
     */
    public void updateAdminAndSendName(SQLiteDatabase m_MicroSchoolDatabase) {
        ContentValues cv = new ContentValues();
        cv.put("is_admin", isAdmin);
        cv.put("sendName", DefaultAESUtil.INSTANCE.encrypt(sendName,2));
        String[] t = { "" + userId };
        m_MicroSchoolDatabase.update("user_info_table", cv, "userId=?", t);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setSignature(String signature) {
        if (signature != null) {
            this.signature = signature;
        }
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setAvatar(String avatar) {
        if (avatar != null) {
            this.avatar = avatar;
        }
    }

    public void setIsCharge(int isCharge) {
        this.isCharge = isCharge;
    }

    public byte getSex() {
        return sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getLevel() {
        return level;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public void setPhoneBookState(int phoneBookState) {
        this.phoneBookState = phoneBookState;
    }

    public String getSignature() {
        return signature;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAdTime(String adTime) {
        this.adTime = adTime;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId==null ? "" : schoolId;
    }

    /**
     * Updates the cache first, then the row for the current userId in the default database. If
     * userId is 0 or -1, normally no row changes.
     */
    public void updateShowSafeProtocol(int isShow) {
        showSafeProtocol=isShow;
        SQLiteDatabase m_MicroSchoolDatabase =MicroSchoolDatabase.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_showsafeprotocol", isShow);
        String[] t = {userId + ""};
        m_MicroSchoolDatabase.update("user_info_table", cv, "userId=?", t);
    }

    public String getChildName() {
        return childName;
    }

    public void setXxtId(String xxtId) {
        this.xxtId = xxtId;
    }

    public byte getChildSex() {
        return childSex;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public Vector<String> getChildClassInfos() {
        return childClassInfo;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Tests only bit 0x01. For example, 0x10 gives true and 0x11 gives false.
     */
    public boolean isTipFlagClear() {
        return (tipFlag & 0x01) == 0;
    }

    public void markTipShown() {
        tipFlag |= 0x01;
    }

    /**
     * 0x10 equals 16, so this is true exactly when bit 0x10 is set, whatever the other bits are.
     */
    public boolean isSpecialTipSet() {
        return (tipFlag & 0x10) == 16;
    }

    public void setSpecialTip() {
        tipFlag |= 0x10;
    }

    /**
     * Clears only bit 0x10; for example, 0x11 becomes 0x01.
     */
    public void clearSpecialTip() {
        tipFlag &= (~0x10);
    }

    public int getNeedLogin() {
        return needLogin;
    }

    /**
     * Clears memory only; the database row stays. phoneNumber, password, school, sendName, isK12,
     * isAdmin and several other fields are kept. Since userId becomes 0, the next getUserId
     * reloads the row for the same phone number.
     */
    public void reset() {
        userId = 0;
        xxtId = "";
        userName = "";
        role = 0;
        sex = (byte) 0;
        exp = 0;
        level = 0;
        signature = "";
        avatar = "";
        birthday = "";
        isCharge = 0;
        classArray = null;
        dateArray = null;
        pendingState = 0;
        tipFlag = 0;
        needLogin = 0;
        childName = "";
        childSex = (byte) 0;
        if (childClassInfo != null) {
            childClassInfo.clear();
        }
        avatarUrl = null;
        time = null;
        active = true;
    }

    /**
     * Returns the phone number and password exactly as stored, still encrypted, from the row with
     * the greatest time value. Returns null when the table is empty. The fixed-width "yyyyMMdd
     * HHmmss" text puts the largest unit first, so text order follows time order.
     */
    public HashMap<String, String> getLastLoginCredentials() {
        SQLiteDatabase m_MicroSchoolDatabase = MicroSchoolDatabase.getDatabase();
        String sql = "select phoneNumber, password from user_info_table order by time desc ";
        Cursor cursor = m_MicroSchoolDatabase.rawQuery(sql, null);
        HashMap<String, String> ret = null;
        if (cursor != null && cursor.getCount() > 0) {
            ret = new HashMap<String, String>();
            if (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(0);
                String password = cursor.getString(1);
                ret.put("phoneNumber", phoneNumber);
                ret.put("password", password);
            }
        }
        cursor.close();
        return ret;
    }

    public int getIdentity() {
        return identity;
    }

    public boolean isActive() {
        return active;
    }

    public String getAdTime() {
        return adTime;
    }

    public int getRole() {
        return role;
    }

    public String getMobile() {
        return getPhoneNumber();
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String remark;

    /**
     * Goes through getUserId, so it can trigger a reload and can return "-1".
     */
    public String getUserIdString() {
        return String.valueOf(getUserId());
    }
}
