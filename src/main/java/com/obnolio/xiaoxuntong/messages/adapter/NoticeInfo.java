/*
 * A holder of public, mutable fields describing a single notice, with no behaviour of its own.
 */
package com.obnolio.xiaoxuntong.messages.adapter;

public class NoticeInfo {
    public String title;
    public int count;
    public String content;
    public String sender;
    public int status;
    public String time;
    public String desc;
    public String image;
    public String url;
    public int order;
}
