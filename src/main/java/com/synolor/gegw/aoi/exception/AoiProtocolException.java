package com.synolor.gegw.aoi.exception;

import com.synolor.gegw.aoi.protocol.Message2;
import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * A protocol error in a given message, which the answer is built from.
 */
public class AoiProtocolException extends AoiException {

	private final Message2 aoiMessage;

	public AoiProtocolException(Message2 aoiMessage, StatusCode statusCode) {
		super(statusCode);
		this.aoiMessage = aoiMessage;
	}

	public Message2 getAoiMessage() {
		return aoiMessage;
	}
}
