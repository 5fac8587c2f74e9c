/*
 * Plain holder of four public string fields with no logic or validation.
 */
package com.obnolio.xiaoxuntong.model;

public class WebUploadConfigInfo {
    public String page;
    public String api;
    public String operate;
    public String province;
}
