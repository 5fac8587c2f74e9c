/*
 * Lazily builds one shared instance that loads the core login SDK class through DynamicLoader,
 * takes the result of that class's static getInstance(Context) as its delegate, and reads the
 * class's static SDK_VERSION field. Every interface method forwards to the delegate when one
 * exists. If loading failed, calls that take a TokenListener hand the listener a failure JSON
 * through callBackLoadFailure, and the other calls do nothing. Exceptions are caught and printed
 * rather than passed to callers.
 */
package com.cmic.cmccssolibrary.auth;

import android.content.Context;

import com.cmic.cmccssolibrary.dynamic.DynamicLoader;
import com.cmic.cmccssolibrary.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AuthnHelper  implements IAuthnHelper{


	/**
	 * Assigned only in the constructor, so if loading fails it stays null for the life of the
	 * shared instance.
	 */
	private IAuthnHelper delegate;
	private String sdkVersion;
	private static AuthnHelper instance;


	private AuthnHelper(final Context context) {
		if (delegate == null) {
			try {
				// 核心SDK通过动态加载的jar包反射获取
				DynamicLoader dexLoader = new DynamicLoader(context);
				// The loaded class must expose a public static getInstance(Context) and a public
				// static String SDK_VERSION; if loadSdkClass returns null, getMethod throws and
				// the catch leaves delegate null.
				Class<?> temp = dexLoader.loadSdkClass("com.cmic.sso.sdk.auth.AuthnHelper");
				Method method = temp.getMethod("getInstance", Context.class);
				delegate = (IAuthnHelper) method.invoke(null, context);
				// If only this field lookup fails, delegate is already set but sdkVersion stays
				// null.
				Field field = temp.getField("SDK_VERSION");
				sdkVersion = (String) field.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the callback contract when there is no delegate: the listener still gets one result, a
	 * JSON object holding only the des key.
	 */
	private void callBackLoadFailure(TokenListener tokenListener) {
		if (tokenListener == null) {
			return;
		}
		try {
			JSONObject result = new JSONObject();
			try {
				result.put("des", "动态加载失败");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tokenListener.onGetTokenComplete(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Only the first caller's context is used; later arguments are ignored once the instance
	 * exists.
	 */
	public static AuthnHelper getInstance(Context context) {
		try {
			if (instance == null) {
				synchronized (AuthnHelper.class) {
					if (instance == null) {
						instance = new AuthnHelper(context);
					}
				}
			}
			return instance;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void clearChache() {
		try {
			if (delegate != null) {
				delegate.clearChache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	}

	/**
	 * Returns null when SDK_VERSION could not be read.
	 */
	public String getCoreSdkVersion() {
		try {
			return sdkVersion;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void getSimInfo(TokenListener tokenListener) {
		try {
			if (delegate != null) {
				delegate.getSimInfo(tokenListener);
			} else {
				callBackLoadFailure(tokenListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getTimeOut() {
		try {
			if (delegate != null) {
				return delegate.getTimeOut();
			}
		} catch (Exception e) {
			e.printStackTrace();


		}
		return -1;
	}

	@Override
	public void getTokenImp(String appId, TokenListener tokenListener) {
		try {
			if (delegate != null) {
				delegate.getTokenImp(appId, tokenListener);
			} else {
				callBackLoadFailure(tokenListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTokenSms(String appid, String phoneNum, TokenListener tokenListener) {
		try {
			if (delegate != null) {
				delegate.getTokenSms(appid, phoneNum, tokenListener);
			} else {
				callBackLoadFailure(tokenListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(String appId, String appSecret) {
		try {
			if (delegate != null) {
				delegate.init(appId, appSecret);
			}
		} catch (Exception e) {
			e.printStackTrace();





		}
	}

	@Override
	public void init(String appId, String appSecret, boolean sandBox) {
		try {
			if (delegate != null) {
				delegate.init(appId, appSecret, sandBox);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendSMS(String phoneNum, TokenListener tokenListener) {
		try {
			if (delegate != null) {
				delegate.sendSMS(phoneNum, tokenListener);
			} else {
				callBackLoadFailure(tokenListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDebugMode(boolean debugmode) {
		try {
			// Local logging is switched before the delegate check, so it follows the flag even
			// when loading failed.
			Logger2.setEnabled(debugmode);
			if (delegate != null) {
				delegate.setDebugMode(debugmode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTimeOut(int timeOut) {
		try {
			if (delegate != null) {
				delegate.setTimeOut(timeOut);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void umcLoginPre(int timeOut, TokenListener tokenListener) {
		try {
			if (delegate != null) {
				delegate.umcLoginPre(timeOut, tokenListener);
			} else {
				callBackLoadFailure(tokenListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
