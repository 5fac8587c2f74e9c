/*
 * Static string helpers that take the upper-cased first character, strip whitespace, and parse a
 * long, giving 0 for empty input.
 */
package com.obnolio.xiaoxuntong.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	// Returns only the first character, upper-cased
	public static String capitalizeFirst(String string) {
		String capitalized = string;

		// The length check excludes empty strings. For "abc" the result is "A", and null or empty
		// input is returned unchanged.
		if (string != null && string != ""
				&& string.length() > 0) {
			capitalized = string.substring(0, 1).toUpperCase();
		}

		return capitalized;
	}

    public static String removeWhitespace( String pString )
    {
        if ( pString == null || pString == "" )
        {
            return "";
        }
        // \s* already covers tabs and line breaks and also matches empty spans, which are replaced
        // with nothing, so "a b\tc" becomes "abc".
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(pString);
        return m.replaceAll("");
    }

    public static long parseLongOrZero(String value){
        if (TextUtils.isEmpty(value)){
            return 0;
        }else{
            // Non-numeric or out-of-range text makes parseLong throw NumberFormatException, so
            // only null and empty input give 0.
            return Long.parseLong(value);
        }
    }
}
