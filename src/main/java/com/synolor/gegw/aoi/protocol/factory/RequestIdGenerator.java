/*
 * Shared atomic counter issuing request ids from 1 upward, reset to 1 once it reaches
 * Integer.MAX_VALUE.
 */
package com.synolor.gegw.aoi.protocol.factory;

import java.util.concurrent.atomic.AtomicInteger;

public class RequestIdGenerator {
	public static AtomicInteger counter = new AtomicInteger(1);

	public static int nextId() {
		// wrap around before the counter overflows
		counter.compareAndSet(Integer.MAX_VALUE, 1);
		return counter.getAndIncrement();
	}
}
