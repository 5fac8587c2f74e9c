package com.cmcc.aoe.message;

import com.synolor.gegw.aoi.protocol.Message2;

/**
 * 消息处理类，分别处理各种不同的消息
 */
public interface MessageProcessor {
	/**
	 * 消息处理方法
	 * @param msg 需要处理的消息
	 * @return 如果有需要发送的响应消息，则返回，否则返回null
	 */
	Message2 process(Message2 msg);
}
