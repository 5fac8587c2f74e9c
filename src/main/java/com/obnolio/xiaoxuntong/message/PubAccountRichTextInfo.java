/*
 * Plain data holder for a public-account rich-text message and its article items.
 */
package com.obnolio.xiaoxuntong.message;

import java.util.List;

public class PubAccountRichTextInfo {
    public String msgType;
    public int articleCount;
    public int template;
    public List<PubAccountRichTextItem> articles;
}
