package com.obnolio.xiaoxuntong.ad;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner of the carousels: the picture and the page a tap opens.
 */
public class AdModel {
    private String imageUrl;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /** The banners of a server answer: a JSON array, or an object holding it under "data". */
    public static List<AdModel> parse(String json) {
        List<AdModel> list = new ArrayList<>();
        try {
            JsonElement root = JsonParser.parseString(json);
            if (root.isJsonObject()) {
                root = root.getAsJsonObject().get("data");
            }
            if (root != null && root.isJsonArray()) {
                Gson gson = new Gson();
                for (JsonElement item : (JsonArray) root) {
                    list.add(gson.fromJson(item, AdModel.class));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return list;
    }
}
