/*
 * Hands the app a client that sends every request for a *.example host to StandInServer on
 * 127.0.0.1:8108 (same path and query, plain http), keeping the original host in the Host header.
 * No product code changes: PayHttpClient.client is public and only built when null.
 */
package server;

import app.util.PayHttpClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class StandInClient {
    public static final String HOST = "127.0.0.1";

    private StandInClient() {
    }

    /**
     * Lets PayHttpClient build its own client (cookie jar, timeouts, RetryInterceptor), adds the
     * rewrite in front of its interceptors and puts the result in PayHttpClient.client.
     * Calling it again replaces the client; it does not stack rewrites.
     */
    public static OkHttpClient install() {
        synchronized (PayHttpClient.class) {
            PayHttpClient.client = null;
            OkHttpClient own = PayHttpClient.getClient();
            if (own == null) {
                throw new IllegalStateException("PayHttpClient.getClient() did not build a client");
            }
            OkHttpClient.Builder builder = own.newBuilder();
            builder.interceptors().add(0, StandInClient::toStandIn);
            PayHttpClient.client = builder.build();
            return PayHttpClient.client;
        }
    }

    /** Lets PayHttpClient build its own client again on the next call. */
    public static void uninstall() {
        synchronized (PayHttpClient.class) {
            PayHttpClient.client = null;
        }
    }

    private static Response toStandIn(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.host().endsWith(".example")) {
            return chain.proceed(request);
        }
        String host = url.port() == HttpUrl.defaultPort(url.scheme())
                ? url.host() : url.host() + ":" + url.port();
        HttpUrl local = url.newBuilder().scheme("http").host(HOST).port(StandInServer.PORT).build();
        return chain.proceed(request.newBuilder().url(local).header("Host", host).build());
    }
}
