package com.cmcc.aoe.http;

import java.io.IOException;

/** Retries a failed HTTP request up to maxRetries times. */
public class RetryPolicy {

    private final int maxRetries;

    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public boolean shouldRetry(IOException exception, int retryCount) {
        return retryCount < maxRetries;
    }
}
