/*
 * OkHttp interceptor that repeats a request until it gets a successful response. It makes up to
 * maxRetries tries in the loop plus one final try, whose response or exception goes to the caller.
 * With maxRetries 3, a request is sent at most four times; with 0 or less, it is sent once.
 */
package app.util;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    public int maxRetries;//最大重试次数

    /**
     * 构造方法，设置最大重试次数
     */
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryCount = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）

        // 判断返回的状态
        while (retryCount < maxRetries) {
            try {
                retryCount++;
                // An exception from proceed is caught below and followed by a 500 ms pause; an
                // unsuccessful response skips the pause, because continue jumps straight to the
                // loop test.
                response = chain.proceed(request);

                // 请求未成功则直接重试
                if (response == null || !response.isSuccessful()) {
                    // a failed response is closed before the next proceed
                    if (response != null) response.close();
                    continue;
                }
                // 请求成功，不重复执行了
                return response;
            } catch (Exception e) {

            }
            // 出现异常时等待500毫秒后重试
            SystemClock.sleep(500);
        }
        // 重试次数用完后再请求一次，结果交给上一层处理
        return chain.proceed(request);
    }
}
