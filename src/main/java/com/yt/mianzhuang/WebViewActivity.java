/*
 * Hosts a web page in a pull-to-refresh WebView and lets page scripts drive native features. The
 * page asks for them by navigating to "js-call:" URLs. shouldOverrideUrlLoading intercepts every
 * navigation, matches its prefix and opens the camera, gallery, scanner, share sheet, login or
 * another screen. App-server URLs are reloaded with identity headers from buildAppHeaders. Camera,
 * gallery and scanner results come back through onActivityResult and are pushed into the page by
 * loading "javascript:" URLs that call cameraCallBack or scanCallback. Before the first load,
 * cookies from the shared HTTP client's store are copied into the WebView cookie manager so the
 * page shares that session.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back and share buttons, and as the refresh listener for
 * the pull-to-refresh wrapper.
 */
@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<WebView> {
	private WebView webview;
	/**
	 * The share fields stay null until the page sends a socialShareAndroid_ message; onClick
	 * passes them to the share call as they are.
	 */
	private String startUrl,shareTitle,shareText, shareUrl;
	private TextView backBtn, shareBtn, titleTxt;

	private PullToRefreshWebView mPullRefreshWebView;
	private View loading;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int RESULT_CAPTURE_IMAGE = 1;// 照相
	public static final int RESULT_PIC_IMAGE = 2;// 相册
	public static final int RESULT_SCAN = 3;// 扫描二维码

	private Uri imgUrl;
	/**
	 * cameraMethod sets this to the photo's full path before the camera starts, and the camera
	 * result reads it back. A gallery result replaces it with the picked image's resolved path.
	 */
	private String strImgPath; // 图片路径+名称
	private String filename; // 图片名称
	private Bitmap avatarBitmap;

	/**
	 * Holds a query string of app version, device type and client id, built once in onCreate.
	 */
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Created with the activity on the UI thread, so runnables posted here run on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		backBtn = (TextView) findViewById(R.id.backBtn);
		titleTxt = (TextView) findViewById(R.id.title);
		loading = (View) findViewById(R.id.loading);
		backBtn.setOnClickListener(this);

		shareBtn = (TextView) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.title);
		startUrl = getIntent().getStringExtra("url");

		buffer.append("?appVersion=").append("3.2")
				.append("&deviceType=").append("android");
		// The client id is the stored userId when one exists, otherwise the stored uuid.
		if (SharedPreferencesTools.getInstance(this).getValue("userId")
				.isEmpty()) {
			buffer.append("&clientId="
					+ SharedPreferencesTools.getInstance(this).getValue("uuid"));
		} else {
			buffer.append("&clientId="
					+ SharedPreferencesTools.getInstance(this).getValue(
							"userId"));
		}

		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.mPullRefreshWebView);

		webview = mPullRefreshWebView.getRefreshableView();
		// Copies each page title the WebView reports into the header title view.
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTxt.setText(title);
			}
		};
		webview.setWebChromeClient(chromeClient);
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {

				// Every branch ends in return true, so the WebView never follows a link by itself.
				// Each navigation is either handled natively here, reloaded explicitly with
				// headers, or refused with a toast.
				if (url.startsWith("js-call:camera")) {
					// 调用相机
					showPhotoDialog();

				} else if (url.startsWith("js-call:scan")) {
					// 扫一扫
					Intent intent = new Intent(WebViewActivity.this,
							MipcaActivityCapture.class);
					intent.putExtra("isWebView", true);
					startActivityForResult(intent, RESULT_SCAN);

				}

				else if (url.indexOf("js-call:showBatch_") != -1) {
					// The argument is everything after the first underscore, so
					// "js-call:showBatch_123" yields the product id "123".
					String openUrl = url.substring(url.indexOf("_") + 1);
					Intent intent = new Intent(WebViewActivity.this,RNCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productId", openUrl);
					bundle.putSerializable("rnDefinition",new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
					intent.putExtras(bundle);
					startActivity(intent);
				}

				else if (url.startsWith("js-call:openUrl")) {
					Intent intent = new Intent(WebViewActivity.this,
							WebViewActivity.class);
					String openUrl = url.substring(url.indexOf("_") + 1);
					intent.putExtra("url", openUrl);
					startActivity(intent);
				}

				else if (url.startsWith("js-call:refreshPage")) {
					// 刷新本页面
					onRefresh(mPullRefreshWebView);

				} else if (url.startsWith("js-call:showLogin")) {
					// 跳转到登录页面
					Intent it = new Intent(WebViewActivity.this,
							ZhuangLoginActivity.class);
					startActivity(it);

				} else if (url.startsWith("js-call:socialShare_")) {
					// The payload after the underscore is JSON whose fields are URL-encoded and
					// are decoded as UTF-8. A parse or decode failure is only printed, and nothing
					// is shared.
					String jsonStr = url.substring(url.indexOf("_") + 1);
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						MianzhuangAppUtils.postShareLink2(WebViewActivity.this,
								URLDecoder.decode(jsonObject
										.getString("shareTitle"), "utf-8"),
								URLDecoder.decode(
										jsonObject.getString("shareText"),
										"utf-8"), URLDecoder.decode(jsonObject
										.getString("shareUrl"), "utf-8"), true);

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("js-call:socialShareAndroid_")) {
					// Stores the share data for the header button instead of sharing at once. The
					// button becomes visible only after all four fields decode. If a field is
					// missing, the exception skips the remaining steps and leaves the button's
					// visibility unchanged.
					String jsonStr = url.substring(url.indexOf("_") + 1);
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						shareBtn.setText(URLDecoder.decode(
								jsonObject.getString("barTitle"), "utf-8"));
						shareTitle = URLDecoder.decode(
								jsonObject.getString("shareTitle"), "utf-8");
						shareText = URLDecoder.decode(
								jsonObject.getString("shareText"), "utf-8");
						shareUrl = URLDecoder.decode(
								jsonObject.getString("shareUrl"), "utf-8");
						shareBtn.setVisibility(View.VISIBLE);

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("js-call:disableNativePullRefresh")) {
					// Turns pull-to-refresh off for the rest of this activity's life; no message
					// here turns it back on.
					mPullRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);

				} else if (url
						.startsWith("js-call:addNavigationRightBarItemWithActivitiesAbility_")) {
					String jsonStr = url.substring(url.indexOf("_") + 1);
					JSONObject jsonroot;
					try {
						jsonroot = new JSONObject(jsonStr);
						shareBtn.setText(URLDecoder.decode(
								jsonroot.getString("barTitle"), "UTF-8"));
						shareBtn.setVisibility(View.VISIBLE);
						// Replaces this activity's own onClick for the share button. After this
						// message, tapping the button saves a snapshot of the page instead of
						// sharing.
						shareBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 显示加载中，稍后将页面保存为图片
								loading.setVisibility(View.VISIBLE);
								// The 600 ms delay gives the loading view time to appear before
								// the snapshot work runs on the UI thread.
								handler.postDelayed(runnable, 600);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);

				} else if (url.startsWith("http")
						&& (url.startsWith(MianzhuangApp.getInstance()
								.getCurrentBaseUrl()) || url
								.startsWith(MianzhuangApp.getInstance()
										.getHttpsBaseURL()))) {
					view.loadUrl(url, buildAppHeaders());

				} else if (url.startsWith("mailto")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					startActivity(intent);

				} else {
					// Anything not matched above, including http links outside the two base URLs,
					// stays unloaded and only shows this toast.
					Toast.makeText(WebViewActivity.this, "不合法的连接！", Toast.LENGTH_SHORT)
							.show();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A finished load hides the loading view and ends the pull-to-refresh animation.
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				mPullRefreshWebView.onRefreshComplete();
			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				// A failed load also ends the refresh animation, so the spinner does not stay on
				// screen after an error.
				mPullRefreshWebView.onRefreshComplete();
			}
		});

		// Turn on DOM storage 打开存储开关
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setDomStorageEnabled(true);

		// Turn on application cache 开启 Application Caches 功能 为了js和html会在需要的时候被存储在本机硬盘上
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// Gives the WebView application cache a folder in the app's own cache directory.
		webview.getSettings().setAppCachePath(appCachePath);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setAppCacheEnabled(true);

		// 如果有cookie，增加cookie
		if (CustomHttpClient.getCookieStore() != null) {
			List<Cookie> cookies = CustomHttpClient.getCookieStore()
					.getCookies();

			if (cookies != null && !cookies.isEmpty()) {
				CookieSyncManager.createInstance(this);
				CookieManager cookieManager = CookieManager.getInstance();
				for (Cookie cookie : cookies) {
					String cookieString = cookie.getName() + "="
							+ cookie.getValue() + "; domain="
							+ cookie.getDomain();
					cookieManager.setCookie(startUrl, cookieString);
					CookieSyncManager.getInstance().sync();
				}
			}
		}

		Map<String, String> extraHeaders = buildAppHeaders();
		// A null or empty url loads nothing. URLs outside the app servers load without the app
		// headers.
		if (startUrl != null && !startUrl.isEmpty()) {
			if (isAppUrl(startUrl)) {
				webview.loadUrl(startUrl, extraHeaders);
			} else {
				webview.loadUrl(startUrl);
			}
		}
	}

	/**
	 * True only for http(s) URLs that start with the current or the https base URL. A null or
	 * empty base URL never counts as a match.
	 */
	private boolean isAppUrl(String url) {
		String currentBaseUrl = MianzhuangApp.getInstance().getCurrentBaseUrl();
		String httpsBaseUrl = MianzhuangApp.getInstance().getHttpsBaseURL();
		return url.startsWith("http")
				&& ((currentBaseUrl != null && !currentBaseUrl.isEmpty() && url
						.startsWith(currentBaseUrl)) || (httpsBaseUrl != null
						&& !httpsBaseUrl.isEmpty() && url
						.startsWith(httpsBaseUrl)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		// Uses whatever the last socialShareAndroid_ message stored, which may still be null.
		case R.id.shareBtn:
			MianzhuangAppUtils.postShareLink2(WebViewActivity.this,shareTitle,
					shareText, shareUrl, true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// Reloads the current page. App URLs go through buildAppHeaders again, so a login or token
		// change since the last load takes effect.
		String url = webview.getUrl();
		if (url != null && isAppUrl(url)) {
			webview.loadUrl(url, buildAppHeaders());
		} else {
			webview.loadUrl(url);
		}
	}

	/**
	 * Builds fresh headers on each call. Authorization carries the access token only while a login
	 * model exists. Zhuang-ClientInfo holds semicolon-separated pairs, for example
	 * "userName=u;roles=r;partyId=p;version=3.2;deviceType=android;clientId=<uuid>" when logged
	 * in, or a value beginning ";version=3.2" when logged out. Unlike the query buffer, the
	 * clientId here is always the uuid.
	 */
	private Map<String, String> buildAppHeaders() {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		StringBuffer clientInfo = new StringBuffer();
		// 已登录时附带用户信息和令牌
		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			clientInfo.append("userName=")
					.append(SharedPreferencesTools.getInstance(this).getValue(
							"userName"))
					.append(";roles="
							+ MianzhuangApp.getInstance().getUserLoginModel()
									.getRoles())
					.append(";partyId="
							+ MianzhuangApp.getInstance().getUserLoginModel()
									.getPartyId());
			extraHeaders.put("Authorization", MianzhuangApp.getInstance()
					.getUserLoginModel().getAccessToken());
		}
		clientInfo.append(";version=").append("3.2").append(";deviceType=")
				.append("android").append(";clientId="
						+ SharedPreferencesTools.getInstance(this).getValue(
								"uuid"));
		extraHeaders.put("Zhuang-ClientInfo", clientInfo.toString());
		return extraHeaders;
	}

	/**
	 * Only RESULT_OK results act; a cancelled camera, gallery or scan returns without calling the
	 * page.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case RESULT_CAPTURE_IMAGE:// 调用照相机返回图片文件
			if (resultCode == RESULT_OK) {
				// Reads the photo from the file path that cameraMethod chose and handed to the
				// camera. The image is scaled, Base64-encoded and embedded as a quoted string
				// argument to the page's cameraCallBack.
				avatarBitmap = MianzhuangAppUtils.middleImageBitmap(strImgPath);
				String imaBase64 = MianzhuangAppUtils
						.bitmapToBase64(avatarBitmap);
				webview.loadUrl("javascript:cameraCallBack('" + imaBase64 + "')");
			}

			break;
		case RESULT_PIC_IMAGE:// 相册选取图片文件
			if (resultCode == RESULT_OK) {
				imgUrl = data.getData();
				strImgPath = MianzhuangAppUtils.getPath(WebViewActivity.this,
						imgUrl);// 根据返回的Uri获取图片的路径
				filename = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";

				avatarBitmap = MianzhuangAppUtils.middleImageBitmap(strImgPath);
				String imaBase64 = MianzhuangAppUtils
						.bitmapToBase64(avatarBitmap);
				webview.loadUrl("javascript:cameraCallBack('" + imaBase64 + "')");

			}
			break;
		case RESULT_SCAN:// 扫描二维码
			if (resultCode == RESULT_OK) {
				// The scanned text is passed through JSONObject.quote so it becomes a quoted,
				// escaped string literal in the script. For example, ab"c becomes "ab\"c".
				String scanResult = data.getStringExtra("requestedQRCode");
				data.getDoubleExtra("latitude", 0);
				data.getDoubleExtra("lontitude", 0);
				// 扫描内容作为转义后的字符串字面量传给页面
				webview.loadUrl("javascript:scanCallback(" + JSONObject.quote(scanResult) + ")");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item index 0 starts the camera and index 1 opens the gallery picker. Cancel only dismisses
	 * the dialog.
	 */
	public void showPhotoDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择文件")
				.setItems(new String[] { "相机", "图库" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {

								case 0:
									cameraMethod();
									break;
								case 1:
									Intent intent = new Intent(
											Intent.ACTION_PICK,
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

									// Narrows the pick to images from external storage; the result
									// returns under RESULT_PIC_IMAGE.
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent,
											RESULT_PIC_IMAGE);
									break;
								default:
									break;

								}

							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						}).show();

	}

	/**
	 * Names the photo with a fourteen-digit timestamp, year through second, plus ".jpg", inside
	 * the DCIM/Camera folder of external storage.
	 */
	private void cameraMethod() {
		Intent imageCaptureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		strImgPath = Environment.getExternalStorageDirectory().toString()
				+ "/DCIM/Camera/";
		filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		File out = new File(strImgPath);
		// Creates the folder when it is absent so the camera has somewhere to write; the mkdirs
		// result is not checked.
		if (!out.exists()) {
			out.mkdirs();
		}
		out = new File(strImgPath, filename);
		// From here on strImgPath is the photo's full path, which onActivityResult reads when the
		// camera returns.
		strImgPath = strImgPath + filename;// 该照片的绝对路径
		imgUrl = Uri.fromFile(out);

		// EXTRA_OUTPUT makes the camera write the image to this file. That is why the result is
		// read from strImgPath and not from the returned intent.
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUrl);
		imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		startActivityForResult(imageCaptureIntent, RESULT_CAPTURE_IMAGE);
	}

	/**
	 * Posted by the snapshot button. It hides the loading view, then saves the WebView's content
	 * as an image through the utility class.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			loading.setVisibility(View.GONE);
			MianzhuangAppUtils.viewSaveToImage(WebViewActivity.this, webview);
		}
	};
	
}
