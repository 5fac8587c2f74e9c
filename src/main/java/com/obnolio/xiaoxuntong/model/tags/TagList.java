/*
 * Keeps a comma-joined string and a sorted list of its parts in step. getItems lazily parses
 * joined into items on its first call. getJoinedText rebuilds joined from items on every call.
 * getItems must therefore run before getJoinedText, or the still-empty list overwrites joined with
 * an empty string.
 */
package com.obnolio.xiaoxuntong.model.tags;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TagList {
    public String name;
    private String joined;
    private List<String> items = new ArrayList<>();
    /**
     * Guards getItems so parse runs once. parse appends to items, so a second direct call would
     * add duplicates.
     */
    private boolean loaded = false;//第一次反序列化

    public void parse() {
        if (!TextUtils.isEmpty(joined)) {
            // For example, "b,a" splits into b and a, which sort() reorders to a and b.
            String[] parts = joined.split(",");
            items.addAll(Arrays.asList(parts));
            sort();
        }
    }

    public void sort() {
        Collections.sort(items);
    }

    public List<String> getItems() {
        if (!loaded) {
            parse();
            loaded = true;
        }
        return items;
    }


    /**
     * 将list标签进行序列化
     */
    public void serialize() {
        StringBuilder joinedBuilder = new StringBuilder();
        if (AppUtils.isListNotEmpty(items)) {
            for (String item : items) {
                joinedBuilder.append(item);
                joinedBuilder.append(",");
            }
        }

        // Drops the trailing comma; items a and b build "a,b," and end as "a,b".
        if (joinedBuilder.length() > 1) {
            joinedBuilder.deleteCharAt(joinedBuilder.length() - 1);
        }
        joined = joinedBuilder.toString();
    }

    public String getJoinedText() {
        serialize();
        return joined;
    }
}
