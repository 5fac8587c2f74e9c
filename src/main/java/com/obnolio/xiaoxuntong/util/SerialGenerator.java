package com.obnolio.xiaoxuntong.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serial numbers of the protobuf (homework) requests: the reply carries the serial back.
 */
public final class SerialGenerator {

    private static final AtomicInteger SERIAL = new AtomicInteger();

    private SerialGenerator() {
    }

    public static int next() {
        return SERIAL.updateAndGet(i -> i == Integer.MAX_VALUE ? 1 : i + 1);
    }
}
