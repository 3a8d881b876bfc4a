/*
 * PUT variant of HttpPostRequest. Params go into the body unless a body is given or contentType is
 * "json".
 */
package com.yt.mianzhuang.http;

import android.os.Handler;

import java.util.Map;

/** PUT 请求，参数和结果同 HttpPostRequest */
public class HttpPutRequest extends HttpPostRequest {

    public HttpPutRequest(String url, Map<String, String> params, Handler handler, boolean https,
                          String authorization, String clientInfo, String contentType, String body) {
        super("PUT", url, params, handler, authorization, clientInfo, contentType, body);
    }
}
