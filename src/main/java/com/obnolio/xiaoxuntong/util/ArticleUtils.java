/*
 * Two static helpers. One reads the title of the first article from a JSON string using Gson. The
 * other decrypts a string through DefaultAESUtil.INSTANCE. Both return an empty string when there
 * is nothing to return.
 */
package com.obnolio.xiaoxuntong.util;

import android.text.TextUtils;

import com.obnolio.xiaoxuntong.message.PubAccountRichTextInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ArticleUtils {
    public static String parseArticleTitle(String json) {

        Gson gson = new Gson();
        // If json is null, Gson returns null and the check below turns that into "". Malformed
        // JSON throws from fromJson and is not caught here.
        PubAccountRichTextInfo info = gson.fromJson(json, new TypeToken<PubAccountRichTextInfo>() {}.getType());

        if (info != null && info.articles != null && !info.articles.isEmpty()) {
            return info.articles.get(0).title;
        } else {
            return "";
        }
    }


    public static String decryptText(String para) {
        // Null or empty input returns "" without calling the decryptor. A failed decrypt is logged
        // and also leaves "".
        if(TextUtils.isEmpty(para)){
            return "";
        }
        String result = "";
        try {
            result = DefaultAESUtil.INSTANCE.decrypt(para);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
