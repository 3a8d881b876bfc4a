/*
 * Sends HTTP requests through HttpURLConnection. Every public request helper goes through
 * sendOrNull, which calls send with the "json" content type and turns any exception into null
 * after printing it. Each helper then maps that null and the {status, body} pair its own way, so
 * callers get "" or null instead of an exception. refusal, encodeParam and encodeParams prepare or
 * read the texts around these requests.
 */
package com.yt.mianzhuang.utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带 Zhuang-ClientInfo 和 Authorization 头的请求。这里的方法都不抛出受检异常：
 * 调用处大多不在 try 里。
 */
public class HttpTools {

    /** 普通 GET，出错时返回 "" */
    public static String requestByGet(String url) {
        // No headers are sent. The body is returned whatever the status, because send reads the
        // error stream for 4xx and 5xx answers.
        String[] result = sendOrNull("GET", url, null, null, null);
        return result == null ? "" : result[1];
    }

    /** POST JSON，返回服务端的内容；请求发不出去或状态码不是 2xx 时返回 null */
    public static String execute(String url, String jsonBody, String clientInfo, String accessToken) {
        // Arguments are passed on as body, token, info, not in this method's own parameter order.
        // Any status starting with "2" passes: "201" returns the body, "404" returns null.
        String[] result = sendOrNull("POST", url, jsonBody, accessToken, clientInfo);
        return result != null && result[0].startsWith("2") ? result[1] : null;
    }

    public static String executeGet(String url, String clientInfo, String accessToken) {
        String[] result = sendOrNull("GET", url, null, accessToken, clientInfo);
        return result == null ? "" : result[1];
    }

    /** POST JSON 到 https 地址，认证失败时返回 "401" */
    public static String postHttps(String url, String jsonBody, String clientInfo, String accessToken) {
        String[] result = sendOrNull("POST", url, jsonBody, accessToken, clientInfo);
        // Only status 401 is collapsed to "401". Every other status, errors included, returns the
        // body.
        return result == null ? "" : result[0].equals("401") ? "401" : result[1];
    }

    /** 按 JSON 发一次请求，返回 {状态码, 内容}；请求发不出去时为 null */
    private static String[] sendOrNull(String method, String url, String jsonBody, String accessToken,
                                       String clientInfo) {
        try {
            return send(method, url, "json", jsonBody, accessToken, clientInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** One value URL-encoded as UTF-8. */
    public static String encodeParam(String value) {
        // Java always supports UTF-8, so the fallback that returns the raw value is not reached.
        // Spaces become "+", so "a b" gives "a+b".
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * For the answer to a change that the server confirms with {"result":1}: null when it is
     * confirmed, else the server's message, or "" when the answer has none or is not JSON.
     */
    public static String refusal(String answer) {
        // optInt gives 0 and optString gives "" when a field is absent. So {"result":1} gives
        // null, {"result":0,"message":"x"} gives "x", {} gives "", and text that is not JSON gives
        // "".
        try {
            JSONObject root = new JSONObject(answer);
            return root.optInt("result") == 1 ? null : root.optString("message");
        } catch (JSONException e) {
            return "";
        }
    }

    /** 参数拼成 a=1&b=2 */
    public static String encodeParams(Map<String, String> params) throws Exception {
        // Pairs come in the map's iteration order. A null map gives "", and a null value gives an
        // empty one, so {a:"1", b:null} becomes "a=1&b=".
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }

    /**
     * 发一次请求，返回 {状态码, 内容}，内容不为 null。contentType 为 "json" 时按 application/json 发送 body。
     */
    public static String[] send(String method, String url, String contentType, String body,
                                String authorization, String clientInfo) throws Exception {
        // 和 Android 的 HttpURLConnection 一样，地址里的中文按 UTF-8 转义后再发
        HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
        }
        conn.setRequestMethod(method);
        // Connecting waits at most 15 s and each read 30 s. A timeout throws, which the helpers
        // turn into null.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        // A blank authorization is left out, and a padded one is trimmed before it is sent.
        if (authorization != null && authorization.trim().length() > 0) {
            conn.setRequestProperty("Authorization", authorization.trim());
        }
        if (clientInfo != null && clientInfo.length() > 0) {
            conn.setRequestProperty("Zhuang-ClientInfo", clientInfo);
        }
        // Nothing is written for a null or empty body. Otherwise "json" becomes application/json
        // with UTF-8, and any other content type is sent as given.
        if (body != null && body.length() > 0) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "json".equals(contentType)
                    ? "application/json;charset=UTF-8" : contentType);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int status = conn.getResponseCode();
        // Statuses of 400 and up carry their text in the error stream, which can be null, so the
        // body then falls back to "".
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String result = in == null ? "" : InputStreamTools.covert2String(in);
        conn.disconnect();
        return new String[] { String.valueOf(status), result };
    }
}
