/*
 * Holds four public string fields, title, discribe, url and operateType, with no logic.
 */
package com.obnolio.xiaoxuntong.model;

public class ShareWxConfigIno {
    public String title;
    public String discribe;
    public String url;
    public String operateType;
}
