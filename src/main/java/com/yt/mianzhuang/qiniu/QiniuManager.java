/*
 * Builds one UploadManager on the first call and returns that same one on every later call. The
 * method is synchronized, so two first calls cannot each build one.
 */
package com.yt.mianzhuang.qiniu;

import com.qiniu.android.storage.UploadManager;

/**
 * 七牛上传管理：整个应用共用一个UploadManager
 */
public class QiniuManager {
	private static UploadManager uploadManager;

	public static synchronized UploadManager getUploadManager() {
		if (uploadManager == null) {
			uploadManager = new UploadManager();
		}
		return uploadManager;
	}
}
