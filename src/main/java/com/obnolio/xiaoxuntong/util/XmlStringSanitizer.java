/*
 * Checks strings for characters outside the XML 1.0 allowed ranges and replaces them. Each char is
 * tested on its own, so surrogate halves count as invalid.
 */
package com.obnolio.xiaoxuntong.util;

public class XmlStringSanitizer {

    public static String replaceInvalidXmlChars(String candidate, String replacement) {
        // Strings that need no change are returned as the same instance, and this includes null
        // and empty strings.
        if (!containsInvalidXmlChar(candidate)) {
            return candidate;
        }
        final int maxIndex = candidate.length();
        int index = 0;
        final StringBuilder newString = new StringBuilder(candidate.length());
        while (index < maxIndex) {
            final char c = candidate.charAt(index);
            if (isValidXmlChar(c)) {
                newString.append(c);
            } else {
                newString.append(replacement);
                if (maxIndex > index + 1) { // Is there another char to check?
                    final char c2 = candidate.charAt(index + 1);
                    if (isValidXmlChar(c2)) {
                        newString.append(c2);
                    }
                    index++;
                }
            }
            index++;
        }
        if (candidate.contentEquals(newString)) { // Nothing was changed
            return candidate;
        }
        return newString.toString();
    }

    private static boolean isValidXmlChar(char c) {
        // A char never exceeds 0xFFFF, so the last range can never match. Surrogates 0xD800 to
        // 0xDFFF fall outside every range.
        if ((c == 0x0009 || c == 0x000A || c == 0x000D) ||
                ((int) c >= 0x0020 && (int) c <= 0x00d7ff) ||
                ((int) c >= 0x00E000 && (int) c <= 0x00FFFD) ||
                ((int) c >= 0x010000 && (int) c <= 0x10FFFF)) {
            return true;
        }
        return false;
    }

    public static boolean containsInvalidXmlChar(String str) {
        if (str == null || str.equalsIgnoreCase("")){
            return false;
        }
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            if (!isValidXmlChar(c)) {
                return true;
            }
        }
        return false;
    }
}
