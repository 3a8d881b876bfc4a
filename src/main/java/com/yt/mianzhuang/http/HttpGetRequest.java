/*
 * GET variant of HttpPostRequest without a content type or body.
 */
package com.yt.mianzhuang.http;

import android.os.Handler;

import java.util.Map;

/** GET 请求，params 拼进地址；结果同 HttpPostRequest */
public class HttpGetRequest extends HttpPostRequest {

    public HttpGetRequest(String url, Map<String, String> params, Handler handler, boolean https,
                          String authorization, String clientInfo) {
        // Passing null contentType and body means run always puts params into the URL.
        super("GET", url, params, handler, authorization, clientInfo, null, null);
    }
}
