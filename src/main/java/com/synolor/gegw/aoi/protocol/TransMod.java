package com.synolor.gegw.aoi.protocol;

/** Transfer mode of NOTI and POST. */
public enum TransMod {
	Sync, Async
}
