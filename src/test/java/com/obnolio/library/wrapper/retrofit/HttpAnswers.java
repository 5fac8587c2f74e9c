package com.obnolio.library.wrapper.retrofit;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;

/**
 * For the tests' ends: runs the main looper until every HTTP call the app made through HttpController
 * is answered and its answer handled, so that none lands in the next test or after its screen left.
 */
public final class HttpAnswers {

    private HttpAnswers() {
    }

    /** OkHttp counts an enqueued call finished only after its callback, which posts the answer to the main looper, has returned. */
    private static boolean inFlight() {
        try {
            Field client = HttpController.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((okhttp3.OkHttpClient) client.get(HttpController.INSTANCE)).dispatcher();
            return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An answer handled may ask again: done when no call ran before an idle and none started during it. */
    public static void awaitHandled() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean calls = inFlight();
            ShadowLooper.idleMainLooper();
            if (!calls && !inFlight()) {
                return;
            }
            assertTrue("the app's HTTP calls still unanswered after 20 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
