package com.valnerel.valneRelDriver;

/**
 * One history record of the lamp: its value, when it happened (ms), how long it lasted (ms), the
 * mode and the brightness level.
 */
public class HistoryRecord {
	private final int value;
	private final long timestamp;
	private final int duration;
	private final int mode;
	private final int level;

	public HistoryRecord(int value, long timestamp, int duration, int mode, int level) {
		this.value = value;
		this.timestamp = timestamp;
		this.duration = duration;
		this.mode = mode;
		this.level = level;
	}

	public int getValue() {
		return value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getDuration() {
		return duration;
	}

	public int getMode() {
		return mode;
	}

	public int getLevel() {
		return level;
	}
}
