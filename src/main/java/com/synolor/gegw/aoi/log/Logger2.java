package com.synolor.gegw.aoi.log;

/** Debug log of the encoder (frames before encryption). */
public class Logger2 {

	public static void log(String text) {
		Logger.log(text);
	}
}
