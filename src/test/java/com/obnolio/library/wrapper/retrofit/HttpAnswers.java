package com.obnolio.library.wrapper.retrofit;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * For the tests' ends: runs the main looper until every HTTP call the app made through an OkHttp client
 * (HttpController's, or another the app holds in a field) is answered and its answer handled, so that
 * none lands in the next test or after its screen left.
 */
public final class HttpAnswers {

    private HttpAnswers() {
    }

    /** The client the owner keeps in the named field, or null while it has made none. */
    public static OkHttpClient client(Object owner, String field) {
        try {
            Field client = owner.getClass().getDeclaredField(field);
            client.setAccessible(true);
            return (OkHttpClient) client.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** OkHttp counts an enqueued call finished only after its callback, which posts the answer to the main looper, has returned. */
    private static boolean inFlight(OkHttpClient client) {
        Dispatcher calls = client == null ? null : client.dispatcher();
        return calls != null && calls.runningCallsCount() + calls.queuedCallsCount() > 0;
    }

    public static void awaitHandled() throws InterruptedException {
        awaitHandled(client(HttpController.INSTANCE, "client"), false);
    }

    /**
     * An answer handled may ask again: done when no call ran before an idle and none started during it.
     * With cancel, each call still asked is cancelled (also one that an answer asks next) and its failure handled.
     */
    public static void awaitHandled(OkHttpClient client, boolean cancel) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (cancel && client != null) {
                client.dispatcher().cancelAll();
            }
            boolean calls = inFlight(client);
            ShadowLooper.idleMainLooper();
            if (!calls && !inFlight(client)) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                java.util.List<String> urls = new java.util.ArrayList<>();
                client.dispatcher().runningCalls().forEach(call -> urls.add(call.request().url().toString()));
                throw new AssertionError("the app's HTTP calls still unanswered after 20 s: " + urls);
            }
            Thread.sleep(20);
        }
    }
}
