/*
 * Routes every request through one static HttpClient whose BasicCookieStore keeps cookies from
 * each answer and sends them on later requests; getCookieStore hands out that same store. The GETs
 * and the form POST all end in send. send reads the body, returns "" for any status other than
 * 200, and for a gzip GET sets SearchDataHolder.gzipFlag.
 */
package com.yt.mianzhuang.utils.http;

import android.content.Context;

import com.yt.mianzhuang.constants.SearchDataHolder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * 全应用共用一个 HttpClient 和一个 cookie 仓库的 GET 请求（和带密码的表单 POST），WebView 打开页面时从这里取 cookie。
 * 服务端回的不是 200 时返回 ""。
 */
public class CustomHttpClient {

    private static CookieStore cookieStore = new BasicCookieStore();
    /**
     * Content compression is turned off so the client does not unpack gzip itself; the raw bytes
     * and the Content-Encoding header reach send.
     */
    private static HttpClient httpClient = HttpClients.custom().setDefaultCookieStore(cookieStore)
            .disableContentCompression().build();

    public static String getFromWebByHttpClient(String url) throws Exception {
        return get(url, false);
    }

    /**
     * The context is not used; this is the same GET as the one-argument form.
     */
    public static String getFromWebByHttpClient(Context context, String url) throws Exception {
        return get(url, false);
    }

    /** 请求 gzip 压缩的内容；压缩过时 SearchDataHolder.gzipFlag 置为 "gzip"，内容按 ISO-8859-1 原样返回，由 MianzhuangAppUtils.uncompress 解开 */
    public static String getFromWebByHttpClientGzip(String url) throws Exception {
        return get(url, true);
    }

    /** POSTs an encoded form as the body, so that values such as a password stay out of the address. */
    public static String postToWebByHttpClient(String url, String form) throws Exception {
        HttpPost request = new HttpPost(url);
        // The form must already be encoded; it is sent unchanged with the form content type.
        request.setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
        return send(request, false);
    }

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    private static String get(String url, boolean gzip) throws Exception {
        HttpGet request = new HttpGet(url);
        if (gzip) {
            request.setHeader("Accept-Encoding", "gzip");
        }
        return send(request, gzip);
    }

    private static String send(HttpUriRequest request, boolean gzip) throws Exception {
        HttpResponse response = httpClient.execute(request);
        Header encoding = response.getFirstHeader("Content-Encoding");
        // Both the request and the answer must be gzip, and a header of "gzip, deflate" counts. If
        // a server ignores Accept-Encoding, its text is read as UTF-8 and the flag is left
        // untouched.
        boolean gzipped = gzip && encoding != null && encoding.getValue().contains("gzip");
        String result = response.getEntity() == null ? ""
                : EntityUtils.toString(response.getEntity(), gzipped ? "ISO-8859-1" : "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            return "";
        }
        if (gzipped) {
            // This class only ever sets the flag to "gzip"; it never clears it.
            SearchDataHolder.gzipFlag = "gzip";
        }
        return result;
    }
}
