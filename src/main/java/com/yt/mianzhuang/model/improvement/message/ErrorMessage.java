/*
 * Parses an error reply body into an object that exposes its message text.
 */
package com.yt.mianzhuang.model.improvement.message;

import com.google.gson.Gson;

/**
 * 接口出错时返回的说明，如 {"message":"..."}。
 */
public class ErrorMessage {

    private String message;

    /**
     * Gson ignores keys other than message, so a reply without that key gives a null message; text
     * that is not valid JSON throws JsonSyntaxException.
     */
    public static ErrorMessage parseFromResponse(String response) {
        return new Gson().fromJson(response, ErrorMessage.class);
    }

    public String getMessage() {
        return message;
    }
}
