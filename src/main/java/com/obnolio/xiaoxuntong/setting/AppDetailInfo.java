/*
 * Plain mutable holder for one app's listing details, with no logic.
 */
package com.obnolio.xiaoxuntong.setting;

public class AppDetailInfo {	
	public String appDescription;
	public String appDisplayName;
	public String appDownloadUrl;
	public String appPin;
	public String appIconUrl;
}
