/*
 * Describes one file to upload: an id, the local uri and the path recorded after upload;
 * generateKey derives the name the file is uploaded under.
 */
package com.yt.mianzhuang.model.improvement;

/**
 * React Native 页面要上传的一个文件：本地 uri 和上传后的路径。
 */
public class UploadFileModel {

    private String id;
    private String uri;
    private String uploadedPath;

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getUploadedPath() {
        return uploadedPath;
    }

    public void setUploadedPath(String uploadedPath) {
        this.uploadedPath = uploadedPath;
    }

    /** 上传用的文件名：id 加上原文件的扩展名 */
    public String generateKey() {
        // Example: id "a1" with uri "/x/photo.jpg" gives "a1.jpg"; with uri "/x.d/photo" the last
        // dot comes before the last slash, so the result is just "a1", which is also the result
        // when the uri has no dot.
        int dot = uri.lastIndexOf('.');
        return dot > uri.lastIndexOf('/') ? id + uri.substring(dot) : id;
    }
}
