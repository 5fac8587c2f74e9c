/*
 * A Topic that also carries body text, the author's name and user number, and a list of nested
 * Topic articles.
 */
package com.obnolio.xiaoxuntong.message;

import java.util.ArrayList;

public class ArticleMessage extends Topic {

    public String content;// 消息内容
    public String authorName; // 作者昵称
    public String author; // 作者用户号
    public ArrayList<Topic> mTopics = new ArrayList<Topic>(); // 里面的文章
    public ArticleMessage(long msgCode, short msgType) {
        super(msgCode, msgType);
    }

}
