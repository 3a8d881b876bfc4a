/*
 * Turns one batch into a picture. A local chart page loads in a WebView, and when it finishes,
 * page scripts get the logo and barcode paths and the batch JSON from the intent. After a 600 ms
 * delay the WebView is drawn into a bitmap and written to a time-named file in the external cache.
 * GalleryImageActivity then opens with that file's URI. The delayed runnable is only posted from
 * onPageFinished, so the capture always follows a finished page load.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yt.mianzhuang.utils.MianzhuangAppUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 生成批次图表：React 页面传来批次数据（extra "batchData"，ImprovementBatchModel 的 Gson），
 * 用批次详情同一张图表页画出来，截成图片后交给图片浏览页保存或分享。
 */
public class BatchImageGenerationActivity extends BaseActivity {

	private static final String CHART_PAGE = "file:///android_asset/batchSummaryForGenerate.html";

	private WebView webview;
	private View loadingBar;
	private String batchData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_image_generation);
		batchData = getIntent().getStringExtra("batchData");
		loadingBar = findViewById(R.id.loading);
		loadingBar.setVisibility(View.VISIBLE);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only loads of the asset chart page trigger the script calls and the scheduled
				// capture.
				if (url.startsWith("file:///android_asset/")) {
					webview.loadUrl("javascript:setLogoImageSrc('file:///android_asset/mz_logo1.png')");
					webview.loadUrl("javascript:setBarCodeImageSrc('file:///android_asset/app_barcode.png')");
					// JSONObject.quote wraps batchData in double quotes and escapes it, so
					// renderBatchSummary receives a JavaScript string literal rather than raw JSON
					// it would have to parse as code.
					webview.loadUrl("javascript:renderBatchSummary(" + JSONObject.quote(batchData) + ")");
					// 等页面脚本画完再截图
					handler.postDelayed(runnable, 600);
				}
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(CHART_PAGE);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the posted runnable runs on
	 * the UI thread, where the WebView may be drawn.
	 */
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {
		public void run() {
			loadingBar.setVisibility(View.GONE);
			// Math.max keeps both sizes at least 1, since createBitmap rejects a zero width or
			// height, for example when the WebView has not been laid out yet.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(webview.getWidth(), 1), Math.max(webview.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			webview.draw(new Canvas(bitmap));
			// The millisecond timestamp in the name keeps successive captures from overwriting
			// each other in the cache directory.
			File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(MianzhuangAppUtils.Bitmap2Bytes(bitmap));
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// On a write failure the loading bar is already hidden, the screen stays open and
				// the gallery page is not started.
				return;
			}
			// 图片浏览页负责保存、分享
			Intent intent = new Intent(BatchImageGenerationActivity.this, GalleryImageActivity.class);
			intent.putExtra("imageUrl", "file://" + file.getPath());
			startActivity(intent);
			// This screen closes, so backing out of the gallery skips the capture page.
			finish();
		}
	};
}
