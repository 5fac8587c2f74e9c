package com.synolor.gegw.aoi.exception;

import com.synolor.gegw.aoi.protocol.StatusCode;

/**
 * A protocol error found while reading or writing a message.
 */
public class AoiException extends UnknownMessageException {

	public AoiException(StatusCode statusCode) {
		super(statusCode);
	}
}
