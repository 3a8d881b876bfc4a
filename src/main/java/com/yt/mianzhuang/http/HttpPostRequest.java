/*
 * Worker thread that sends one HTTP request through HttpTools and posts the status and body to a
 * Handler. The public constructor fixes the method to POST, while the package-level one lets the
 * GET and PUT subclasses choose. run builds the query from params and places it in the URL or the
 * body. It then sends exactly one message, with ERROR_CODE and "" if anything throws.
 */
package com.yt.mianzhuang.http;

import android.os.Handler;
import android.os.Message;

import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.utils.HttpTools;

import java.util.Map;

/**
 * 后台线程里发请求，结果交给 handler：what 为 HTTP 状态码，obj 为返回内容（没有内容时为 ""）。
 * params 在 GET 时拼进地址，在表单 POST 时作为表单；contentType 为 "json" 时发送 body。
 */
public class HttpPostRequest extends Thread {

    private String method;
    private String url;
    private Map<String, String> params;
    private Handler handler;
    private String authorization;
    private String clientInfo;
    private String contentType;
    private String body;

    public HttpPostRequest(String url, Map<String, String> params, Handler handler, boolean https,
                           String authorization, String clientInfo, String contentType, String body) {
        this("POST", url, params, handler, authorization, clientInfo, contentType, body);
    }

    HttpPostRequest(String method, String url, Map<String, String> params, Handler handler,
                    String authorization, String clientInfo, String contentType, String body) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.handler = handler;
        this.authorization = authorization;
        this.clientInfo = clientInfo;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage();
        try {
            String query = HttpTools.encodeParams(params);
            String requestUrl = url;
            String requestBody = body;
            // GET and JSON requests put params in the URL, joined with "&" when the URL already
            // has a query: "/a?x=1" plus "b=2" gives "/a?x=1&b=2". Other methods use the query as
            // the body only when no body was given.
            if (method.equals("GET") || "json".equals(contentType)) {
                if (query.length() > 0) {
                    requestUrl = url + (url.contains("?") ? "&" : "?") + query;
                }
            } else if (requestBody == null || requestBody.length() == 0) {
                requestBody = query;
            }
            String[] result = HttpTools.send(method, requestUrl, contentType, requestBody, authorization, clientInfo);
            // result[0] is the status as text; a non-numeric value throws here and falls into the
            // error path.
            msg.what = Integer.parseInt(result[0]);
            msg.obj = result[1];
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = MianzhuangConstants.ERROR_CODE;
            msg.obj = "";
        }
        handler.sendMessage(msg);
    }
}
