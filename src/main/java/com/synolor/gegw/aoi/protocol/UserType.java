package com.synolor.gegw.aoi.protocol;

/** Kind of user a REG is for: with a mobile number (IMSI) or without one. */
public enum UserType {
	Mobile, NoneNumber
}
