/*
 * Plain data holder for one article entry: title, description, picture URL and link.
 */
package com.obnolio.xiaoxuntong.message;

public class PubAccountRichTextItem {
    public String title;
    public String description;
    public String picUrl;
    public String url;
}
