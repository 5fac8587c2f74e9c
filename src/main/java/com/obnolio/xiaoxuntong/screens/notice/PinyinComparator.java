/*
 * Orders UserInfo objects by their pingyin string. compare casts both arguments and passes them to
 * comparePinyin, which puts nulls first and otherwise compares the upper-cased strings one
 * character at a time.
 */
package com.obnolio.xiaoxuntong.screens.notice;

import com.obnolio.microschool.protocol.notice.UserInfo;

import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator {

    public int comparePinyin(UserInfo o1, UserInfo o2) {
        // Null users sort first, then users with null pingyin, then the rest.
        if (o1 == null || o2 == null) {
            return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
        }
        if (o1.pingyin == null || o2.pingyin == null) {
            return o1.pingyin == o2.pingyin ? 0 : (o1.pingyin == null ? -1 : 1);
        }

        // Upper-casing with the default locale makes the order ignore case, so "li" and "LI"
        // compare equal.
        char[] cstr1 = o1.pingyin.toUpperCase(Locale.getDefault()).toCharArray();
        char[] cstr2 = o2.pingyin.toUpperCase(Locale.getDefault()).toCharArray();
        int size = Math.min(cstr1.length, cstr2.length);
        for (int i = 0; i < size; i++) {
            if (cstr1[i] < cstr2[i]) {
                return -1;
            } else if (cstr1[i] > cstr2[i]) {
                return 1;
            }
        }
        // When one string is a prefix of the other, the shorter sorts first; for example, "LI"
        // comes before "LIU".
        if (cstr1.length < cstr2.length) {
            return -1;
        } else if (cstr1.length > cstr2.length) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        UserInfo s1 = (UserInfo) o1;
        UserInfo s2 = (UserInfo) o2;
        return comparePinyin(s1, s2);
    }

}
