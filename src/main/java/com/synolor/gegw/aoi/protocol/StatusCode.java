package com.synolor.gegw.aoi.protocol;

/**
 * Status codes of AOP responses; a start line or binary status item carries "value desc".
 */
public enum StatusCode {
	_191(191, "No Destination"),
	_195(195, "Passkey Expired"),
	_200(200, "OK"),
	_201(201, "Need Number"),
	_401(401, "Bad Request"),
	_402(402, "Header Missing"),
	_403(403, "Version Not Supported"),
	_405(405, "Method Not Allowed"),
	_406(406, "Not Registered"),
	_406_1(406, "Not Acceptable"),
	_407(407, "Too Long"),
	_418(418, "Unknown Message");

	private final int value;
	private final String desc;

	StatusCode(int value, String desc) {
		this.value = value;
		this.desc = desc;
	}

	public int value() {
		return value;
	}

	public String getDesc() {
		return desc;
	}

	public static StatusCode fromValue(int value) {
		for (StatusCode code : values()) {
			if (code.value == value) return code;
		}
		throw new IllegalArgumentException("status " + value);
	}
}
