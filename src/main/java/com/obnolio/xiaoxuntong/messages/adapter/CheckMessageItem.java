package com.obnolio.xiaoxuntong.messages.adapter;

/**
 * The attendance check message shown in the first row of the message list: title, text, the
 * sender's avatar and its status (0 or 1).
 */
public class CheckMessageItem {
    public String title;
    public String message;
    public String avatarUrl;
    public int status;
}
