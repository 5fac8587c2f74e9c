package com.synolor.gegw.aoi.log;

/** Debug log of the codec (decoded frames). */
public class Logger {

	private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("aoi");

	public static void log(String text) {
		LOG.fine(text);
	}
}
