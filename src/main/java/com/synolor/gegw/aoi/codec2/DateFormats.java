/*
 * Formats and parses the compact "yyyyMMddHHmmss.SSS" timestamp through one shared
 * SimpleDateFormat. Calls are serialized on a lock because SimpleDateFormat instances are not
 * thread-safe.
 */
package com.synolor.gegw.aoi.codec2;

import com.synolor.gegw.aoi.exception.AoiException;
import com.synolor.gegw.aoi.protocol.StatusCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class DateFormats {

    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    private static final SimpleDateFormat compactTimestampFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss.SSS");
    private static ReentrantLock formatLock = new ReentrantLock();
    private static ReentrantLock parseLock = new ReentrantLock();
    private static ReentrantLock timestampLock = new ReentrantLock();

    /**
     * A string that cannot be parsed becomes an AoiException carrying StatusCode._407. The finally
     * block releases the lock on both the success and the failure path.
     */
    public static long parseTimestamp(String str) throws AoiException {
        try {
            timestampLock.lock();
            return compactTimestampFormat.parse(str).getTime();
        } catch (ParseException e) {
            throw new AoiException(StatusCode._407);
        } finally {
            timestampLock.unlock();
        }
    }



    /**
     * Produces 18 characters: 14 digits, a dot and 3 millisecond digits, the same shape
     * NumberChecks.isDottedTimestamp accepts.
     */
    public static String formatTimestamp(Date date) {
        timestampLock.lock();
        String str = compactTimestampFormat.format(date);
        timestampLock.unlock();
        return str;
    }



}
