package com.chinamobile.contacts.sdk.utils;

/** Stands in for the contacts SDK's PhoneNumUtilsEx (not served): numbers compared by their last 11 digits. */
public class PhoneNumUtilsEx {
    public static String getMinMatchNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }
}
