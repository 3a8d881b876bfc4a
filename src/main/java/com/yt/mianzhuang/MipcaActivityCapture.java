/*
 * Scans a code with the camera. Surface creation opens and configures the camera and starts a
 * preview that delivers frames to this activity. Each frame goes through a ZXing
 * MultiFormatReader, and the first decoded text ends the screen. That text is returned with
 * RNCommonActivity's last coordinates, either as the activity result when the intent flag
 * isWebView is set or by opening ScanResult. hasResult shuts out later frames, and
 * surfaceDestroyed detaches the callback and releases the camera.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

/**
 * 扫一扫：从相机预览帧中识别二维码/条码。
 * 由网页（isWebView）打开时把结果 setResult 回去，否则打开扫描结果页 ScanResult。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private boolean isWebView;
	// 识别出结果后不再处理后面的帧
	private boolean hasResult = false;
	/**
	 * One reader is reused across frames and reset after each attempt.
	 */
	private MultiFormatReader multiFormatReader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		isWebView = getIntent().getBooleanExtra("isWebView", false);

		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() opens the first back-facing camera. Any failure, such as no permission
			// or the camera being busy, shows a toast, and no frames are decoded.
			camera = Camera.open();
			// Rotates only the on-screen preview by 90 degrees for portrait; the bytes passed to
			// onPreviewFrame keep the sensor orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is applied only when the device lists it; otherwise the camera
			// keeps its default focus mode.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Setting the field to null lets a later surfaceCreated reopen the camera and makes a
			// repeated destroy a no-op.
			camera = null;
		}
	}

	/**
	 * 每一帧预览（NV21，前 宽*高 个字节是亮度）都试着识别一次
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (hasResult) {
			return;
		}
		// The whole frame is used as the crop: a 1280x720 preview gives a 1280x720 luminance
		// source over the first 921600 bytes, and false means no horizontal mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			handleDecode(result.getText());
		} catch (ReaderException e) {
			// 这一帧里没有可识别的码，等下一帧
		} finally {
			// Reset runs after every attempt, whether it found a code or not, so no state carries
			// over between frames.
			multiFormatReader.reset();
		}
	}

	private void handleDecode(String qrCode) {
		// Set before anything else, so frames that still arrive before the camera is released
		// return at the top of onPreviewFrame.
		hasResult = true;
		// 位置取最近一次定位的结果，没有定位时为 0
		if (isWebView) {
			Intent data = new Intent();
			data.putExtra("requestedQRCode", qrCode);
			data.putExtra("latitude", RNCommonActivity.latitude);
			data.putExtra("lontitude", RNCommonActivity.lontitude);
			// RESULT_OK with the code goes to the screen that started this one for a result.
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, ScanResult.class);
			intent.putExtra("requestedQRCode", qrCode);
			intent.putExtra("latitude", RNCommonActivity.latitude);
			intent.putExtra("lontitude", RNCommonActivity.lontitude);
			startActivity(intent);
		}
		// Both paths close the scanner; on the ScanResult path no result is set for the caller.
		finish();
	}
}
