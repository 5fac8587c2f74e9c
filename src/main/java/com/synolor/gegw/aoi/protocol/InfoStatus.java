package com.synolor.gegw.aoi.protocol;

import com.synolor.gegw.aoi.exception.AoiException;

/** STATUS of an INFO message. */
public enum InfoStatus {
	ONLINE, OFFLINE;

	public static InfoStatus fromString(String text) {
		try {
			return valueOf(text.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new AoiException(StatusCode._401);
		}
	}
}
