/*
 * Serializable user record with public string fields for ids, name, phone and school, plus an
 * admin int; schoolId and eccode default to empty.
 */
package com.obnolio.xiaoxuntong.contact;

import java.io.Serializable;

/**
 * 用户信息
 */
public class XXTUserInfo implements Serializable {

	/// 用户id
	public String xxt_userid;

	/// 城市id
	public String cityId;

	/// 昵称
	public String name;

	/// 手机号码
	public String mobile;

	public int isadmin;

	public String schoolId = "";

	public String eccode = "";

	public String schoolname;
}
