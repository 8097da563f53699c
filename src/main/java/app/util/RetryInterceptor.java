package app.util;

import android.os.SystemClock;

import java.io.IOException;

/**
 * Retries up to maxRetries times, then makes one last call whose response or exception goes to the
 * caller.
 */
public class RetryInterceptor implements e.t {
    public int maxRetries;//最大重试次数
    public int retryCount = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）

    /**
     * 构造方法，设置最大重试次数
     */
    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public e.a0 a(e.t.a_2 chain) throws IOException {
        e.y request = chain.d();
        e.a0 response = null;

        // 判断返回的状态
        while (retryCount < maxRetries) {
            try {
                retryCount++;
                response = chain.a(request);

                // 请求未成功则直接重试
                if (response == null || !response.p()) {
                    // continue skips the sleep, so an unsuccessful response retries at once; only
                    // exceptions wait 500 ms.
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
        return chain.a(request);
    }
}
