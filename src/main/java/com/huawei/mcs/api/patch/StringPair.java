/*
 * A Pair of two Strings, with both type arguments fixed.
 */
package com.huawei.mcs.api.patch;

import android.util.Pair;

class StringPair extends Pair<String, String> {
    public StringPair(String first, String second) {
        super(first, second);
    }
}
