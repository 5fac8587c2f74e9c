package com.synolor.gegw.aoi.exception;

import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * A message that can't be read or answered; carries the status to answer it with.
 */
public class UnknownMessageException extends RuntimeException {

	private StatusCode statusCode = StatusCode._418;

	public UnknownMessageException(StatusCode statusCode) {
		super(statusCode.value() + " " + statusCode.getDesc());
		this.statusCode = statusCode;
	}

	public UnknownMessageException(String message) {
		super(message);
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
