/*
 * Serializable holder for one decoded 0xc2 status frame: an epoch timestamp in milliseconds, mode,
 * flag and level codes, and two spans in milliseconds, all set once in the constructor.
 */
package com.valnerel.valneRelDriver;

import java.io.Serializable;

public class Measurement implements Serializable {
	private static final long serialVersionUID = 3L;
	private long timestamp;
	private int mode;
	private int flag;
	private int level;
	private int durationMs;
	private int intervalMs;

	public Measurement(long timestamp, int mode, int flag, int level, int durationMs, int intervalMs) {
		this.timestamp = timestamp;
		this.mode = mode;
		this.flag = flag;
		this.level = level;
		this.durationMs = durationMs;
		this.intervalMs = intervalMs;
	}

}
