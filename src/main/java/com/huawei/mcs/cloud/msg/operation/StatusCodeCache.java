/*
 * Keeps one process-wide map from thread id to an integer code; getCode answers -1 for a null or
 * unknown id, and entries stay until clear is called.
 */
package com.huawei.mcs.cloud.msg.operation;

import java.util.HashMap;

public class StatusCodeCache {

	public static HashMap<String, Integer> codes = new HashMap<String, Integer>();

	public static int getCode(String threadId) {
		if (threadId == null) {
			return -1;
		}
		if (codes.containsKey(threadId)) {
			return codes.get(threadId);
		}
		return -1;
	}

	public static void clear() {
		codes.clear();
	}

	public static void put(String threadId, int m) {
		codes.put(threadId, m);
	}

	public static boolean hasEntries() {

		return codes.size() > 0;
	}

}
