/*
 * Maps a module type or an int code to a bean describing one card or main-screen entry, each with
 * a fixed title, numeric id and icon resource. getFunctionBean builds a card whose text, when
 * logged in, comes from cached preference strings with fixed fallbacks, and is empty or a fixed
 * default otherwise. The two getMainFunctionBean overloads build main-screen items with no login
 * check. Each method returns null for any type it has no case for, so callers must handle null.
 */
package com.chinamobile.mcloud.community.util;

import com.chinamobile.mcloud.community.data.MainFunctionItemBean;
import com.chinamobile.mcloud.community.manager.McsCloudSDK;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsCloudModuleType;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.common.R;
import com.chinamobile.mcloud.sdk.common.data.SdkCardFunctionBean;

public class CloudSdkFunctionUtil {
	/**
	 * Codes for getMainFunctionBean(int); only MINE has a case there, so WE_CHART and SMART_HOME
	 * yield null.
	 */
	public static final int MINE = 1;
	public static final int WE_CHART = 2;
	public static final int SMART_HOME = 3;

	/**
	 * Login state is read once per call and picks every text field. For example, SHARE_GROUP while
	 * logged out gets the fixed default title and an empty message, and no preference is read.
	 */
	public static SdkCardFunctionBean getFunctionBean(final McsCloudModuleType moduleType) {

		boolean isLogin = McsCloudSDK.getInstance().checkIsLogined();

		SdkCardFunctionBean bean = null;
		switch (moduleType) {
			case FILE://个人云
				bean = new SdkCardFunctionBean(1, "个人云", isLogin ? SharePreferencesUtil.getString("function_card_personal_message", "已用空间：0MB") : "", R.mipmap.icon_personal);
				break;
			case FAMILY:
				bean = new SdkCardFunctionBean(3, isLogin ? SharePreferencesUtil.getString("function_card_family_name", "家庭云：0个") : "家庭云：0个", isLogin ? SharePreferencesUtil.getString("function_card_family_message", "创建家庭后轻松共享各类文件") : "", R.mipmap.icon_family);
				break;
			case SHARE_GROUP:
				bean = new SdkCardFunctionBean(4, isLogin ? SharePreferencesUtil.getString("function_card_share_group_name", "共享群：0个") : "共享群：0个", isLogin ? SharePreferencesUtil.getString("function_card_share_group_message", "最近更新：暂无") : "", R.mipmap.icon_card_share_group);
				break;
			case BACKUP:
				bean = new SdkCardFunctionBean(2, "手机备份", isLogin ? SharePreferencesUtil.getString("function_card_mobile_backup_message", "未备份") : "", R.mipmap.icon_card_backup);
				break;
			// Any other module type, MEMBER included, leaves bean null.
			default:
				break;


		}
		return bean;
	}
	/**
	 * Ids 101 to 106 here are a separate range from the card ids 1 to 4 above, and 104 is taken by
	 * the int overload.
	 */
	public static MainFunctionItemBean getMainFunctionBean(final McsCloudModuleType moduleType) {
		MainFunctionItemBean mainFunctionItemBean = null;
		switch (moduleType) {
			case FILE://个人云
				mainFunctionItemBean = new MainFunctionItemBean("个人云", 101, com.chinamobile.mcloud.community.R.mipmap.icon_personal);
				break;
			case FAMILY:
				mainFunctionItemBean = new MainFunctionItemBean("家庭云", 102, com.chinamobile.mcloud.community.R.mipmap.icon_family);
				break;
			case SHARE_GROUP:
				mainFunctionItemBean = new MainFunctionItemBean("共享群", 103, com.chinamobile.mcloud.community.R.mipmap.icon_share_group);
				break;
			case BACKUP:
				mainFunctionItemBean = new MainFunctionItemBean("手机备份", 105, com.chinamobile.mcloud.community.R.mipmap.icon_backup);
				break;
			case MEMBER:
				mainFunctionItemBean = new MainFunctionItemBean("会员中心", 106, com.chinamobile.mcloud.community.R.mipmap.icon_member);
				break;
			default:
				break;

		}
		return mainFunctionItemBean;
	}

	/**
	 * Lookup by int code instead of module type; MINE (1) gives the item with id 104.
	 */
	public static MainFunctionItemBean getMainFunctionBean(int functionType) {
		MainFunctionItemBean mainFunctionItemBean = null;
		switch (functionType) {
			case MINE:
				mainFunctionItemBean = new MainFunctionItemBean("我的", 104, com.chinamobile.mcloud.community.R.mipmap.icon_mine);
				break;
			default:
				break;

		}
		return mainFunctionItemBean;
	}
}
