/*
 * Checks RetryInterceptor on a client built with it: each of two calls meets two server errors
 * before a 200 and must still end with that 200 and its body.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The retry rule every server call rests on: failed answers are retried, and retries do not run out. */
public class RetryInterceptorTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void retriesFailedAnswersOnEveryCall() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(4)).build();
        for (int run = 1; run <= 2; run++) {
            // Each run queues 500, 503, then a 200 whose body is "true", so one call needs three
            // requests when both failures are retried.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setResponseCode(503));
            server.enqueue(new MockResponse().setBody("true"));
            try (Response response = client.newCall(new Request.Builder().url(server.url("/orders")).build()).execute()) {
                assertEquals("run " + run, 200, response.code());
                assertEquals("true", response.body().string());
            }
        }
        // Three requests per run over two runs makes six, so no run sent extra requests and the
        // second call retried as fully as the first.
        assertEquals(6, server.getRequestCount());
    }
}
