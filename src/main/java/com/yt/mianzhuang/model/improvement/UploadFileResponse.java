/*
 * Pairs an id with an uploaded URL. Both are strings that start null and are set and read through
 * plain accessors with no checks.
 */
package com.yt.mianzhuang.model.improvement;

import java.io.Serializable;

public class UploadFileResponse implements Serializable {

    private String id;
    private String uploadedUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUploadedUrl() {
        return uploadedUrl;
    }

    public void setUploadedUrl(String uploadedUrl) {
        this.uploadedUrl = uploadedUrl;
    }
}
