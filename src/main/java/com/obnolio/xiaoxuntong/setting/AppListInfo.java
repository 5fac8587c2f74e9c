/*
 * Wraps a list of AppDetailInfo entries in one public field.
 */
package com.obnolio.xiaoxuntong.setting;

import java.util.List;

public class AppListInfo {
	public List<AppDetailInfo> data;
}
