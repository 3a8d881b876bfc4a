/*
 * Shows one image, given by the "imageUrl" intent extra, in a GalleryViewPager, and offers back,
 * share and save actions. Saving loads the image with Universal Image Loader on a worker thread
 * and stores the bitmap in a field. It then sends the main-thread handler a message code that
 * decides which toast is shown. If the extra is missing, no adapter or click listeners are
 * installed.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.Options;
import com.yt.mianzhuang.widget.gallery.GalleryViewPager;
import com.yt.mianzhuang.widget.gallery.UrlPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryImageActivity extends BaseActivity {

	private ImageView backBtn;
	private ImageView shareBtn;
	private ImageView saveImageBtn;
	private View loadingBar;

	private String imageUrl;
	/**
	 * Written by the worker thread in saveImage and read by the handler once the message arrives.
	 */
	Bitmap bitmap;
	private GalleryViewPager galleryViewPager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);

		backBtn = (ImageView) findViewById(R.id.backBtn);
		shareBtn = (ImageView) findViewById(R.id.shareDialog);
		saveImageBtn = (ImageView) findViewById(R.id.saveImage);
		loadingBar = findViewById(R.id.loading);

		imageUrl = this.getIntent().getStringExtra("imageUrl");
		if(imageUrl!=null) {
			// The adapter gets a one-element list, so the pager has exactly one page.
			List<String> imageList = new ArrayList<String>();
			imageList.add(imageUrl);
			UrlPagerAdapter filePagerAdapter = new UrlPagerAdapter(this,imageList);
			galleryViewPager = (GalleryViewPager) this.findViewById(R.id.viewer);
			galleryViewPager.setAdapter(filePagerAdapter);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Before finishing, a media-scan broadcast is sent for imageUrl taken as a
						// file path, and that file is deleted; any exception is printed and finish
						// still runs.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						File file = new File(imageUrl);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						sendBroadcast(intent);
						file.delete();
					}catch (Exception e){
						e.printStackTrace();
					}
					finish();
				}
			});

			this.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent=new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// The URL string is parsed as-is into the stream extra and the type is set to
					// JPEG.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl));
					shareIntent.setType("image/jpeg");
					startActivity(Intent.createChooser(shareIntent, "分享"));
				}
			});

			this.saveImageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveImage();
				}
			});

		}
	}

	private void saveImage() {

		if(loadingBar!=null) {
			loadingBar.setVisibility(View.VISIBLE);
		}

		new Thread(new Runnable(){

			@Override
			public void run() {
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = Options.getCachedOptions();
				// loadImageSync blocks until the image is loaded or fails, which is why this runs
				// on its own thread.
				bitmap = imageLoader.loadImageSync(GalleryImageActivity.this.imageUrl,options);
				if(bitmap!=null){
					// Code 1 is sent when a bitmap was loaded and 110 when the result was null;
					// both are handled on the main thread.
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(110);
				}
			}}
		).start();

	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and may change views and
	 * show toasts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					// bitmap is checked again before saving; if it is null here, the save-failure
					// toast is shown instead.
					if(bitmap!=null){
						loadingBar.setVisibility(View.GONE);
						MianzhuangAppUtils.saveImageToGallery(GalleryImageActivity.this,bitmap);
						Toast.makeText(GalleryImageActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();

					}else{
						loadingBar.setVisibility(View.GONE);
						Toast.makeText(GalleryImageActivity.this, "保存图片失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 110:
					loadingBar.setVisibility(View.GONE);
					Toast.makeText(GalleryImageActivity.this, "获取图像失败！", Toast.LENGTH_SHORT).show();
					break;
			}	
		}
	};

}
