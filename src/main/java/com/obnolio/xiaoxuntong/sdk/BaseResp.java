/*
 * Holds the error code and message every SDK response shares and copies them to and from a Bundle;
 * subclasses supply the type and add their own keys.
 */
package com.obnolio.xiaoxuntong.sdk;

import android.os.Bundle;

public abstract class BaseResp extends Base {
	private int type;
	public String errorCode;
	public String errorMessage;
	
	public static final String RESPONSE_CODE_SUCCESS = "0";
	public  static final String RESPONSE_CODE_EXCEPTION = "99999";
	
	public static final String Cmd_Handle_ThridPard_Sdk_Login="com.obnolio.xiaoxuntong.action.handleThirdPartSdkLogin";

	public abstract int getType();

	protected void toBundle(Bundle bundle) {
		bundle.putInt("_type", getType());
		bundle.putString("_error_code", errorCode);
		bundle.putString("_error_message", errorMessage);

	}

	/**
	 * As in the request base, _type is written but not read back; absent keys leave errorCode
	 * null, so callers must handle null rather than assume RESPONSE_CODE_SUCCESS.
	 */
	protected void fromBundle(Bundle bundle) {
		this.errorCode = bundle.getString("_error_code");
		this.errorMessage = bundle.getString("_error_message");
	}

}
