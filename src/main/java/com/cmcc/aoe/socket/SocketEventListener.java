package com.cmcc.aoe.socket;

/**
 * socket建链，错误监听接口
 *
 */
public interface SocketEventListener {
	/**
	 * socket建立回调接口
	 */
	public void onConnected();
	
	/**
	 * socket异常回调
	 * @param errorCode socket异常码
	 */
	public void onError(int errorCode);
}
