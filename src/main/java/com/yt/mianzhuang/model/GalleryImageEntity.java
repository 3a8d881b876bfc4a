/*
 * Holds one item on an upload screen: its local path, type, path after upload and an optional
 * decoded bitmap, plus the isHack flag. Each field has plain accessors.
 */
package com.yt.mianzhuang.model;

import android.graphics.Bitmap;

/**
 * 上传界面的一张图片或Excel文件；isHack 表示“添加”占位项。
 */
public class GalleryImageEntity {

    private String path;
    private String imageType;
    /**
     * Kept apart from path, so both the local file and its uploaded location can be known.
     */
    private String uploadPath;
    /**
     * Kept in memory with the entity, so a list of these entities holds every bitmap they
     * reference.
     */
    private Bitmap bitmap;
    /**
     * Read through getIsHack and defaults to false.
     */
    private boolean isHack;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean getIsHack() {
        return isHack;
    }
}
