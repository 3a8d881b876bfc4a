/*
 * Bridges React Native screens to the native Android app under the JS module name returned by
 * getName. Its methods open native activities, report app and user data, switch the server
 * address, upload images to Qiniu, show alerts and toasts, and relay JS events as broadcasts
 * limited to this app's package. Most methods find their Context through getCustomerContext, so
 * they work while the current React activity is detached as long as MainActivity.activityInstance
 * is set. Methods taking a Promise settle it themselves: at once, after a dialog click, or after
 * the last upload completes. The alert labels live in fields that persist from one alert call to
 * the next.
 */
package com.yt.mianzhuang.reactnative.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.ta.utdid2.android.utils.StringUtils;
import com.yt.mianzhuang.BatchCollectionActivity;
import com.yt.mianzhuang.BatchCompareActivity;
import com.yt.mianzhuang.BatchEditActivity;
import com.yt.mianzhuang.BatchImageGenerationActivity;
import com.yt.mianzhuang.BatchPublishActivity;
import com.yt.mianzhuang.BundleDetailActivity;
import com.yt.mianzhuang.FeedbackActivity;
import com.yt.mianzhuang.GalleryImageActivity;
import com.yt.mianzhuang.LoginTranslateActivity;
import com.yt.mianzhuang.MainActivity;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.MipcaActivityCapture;
import com.yt.mianzhuang.QualityDetailActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.RegisterActivity;
import com.yt.mianzhuang.ShopCartActivity;
import com.yt.mianzhuang.WebViewActivity;
import com.yt.mianzhuang.ZhuangLoginActivity;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.model.improvement.UploadFileModel;
import com.yt.mianzhuang.model.improvement.UploadFileResponse;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.qiniu.QiniuManager;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.service.UploadService;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MZRCTBridgeModule extends ReactContextBaseJavaModule {
	/**
	 * Holds the most recently built alert dialog. Only alert writes it, and it is replaced on each
	 * call.
	 */
	private AlertDialog myDialog = null;
	/**
	 * Default button labels. alert overwrites both fields when it is given exactly two buttons,
	 * and the new labels carry over to later alerts that don't pass two buttons.
	 */
	String confirmText = "确定";
	String cancelText = "取消";

	public MZRCTBridgeModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	/**
	 * Prefers the activity attached to the React context and falls back to the static MainActivity
	 * instance when none is attached. Only showPhotoBrowser checks the result for null before
	 * using it.
	 */
	private Context getCustomerContext() {
		return getCurrentActivity() == null ? MainActivity.activityInstance : getCurrentActivity();
	}

	/**
	 * Setting the package keeps these broadcasts inside this app, so only its own receivers get
	 * them. It must be set before sendBroadcast.
	 */
	private void sendAppBroadcast(Intent intent) {
		Context context = getCustomerContext();
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@ReactMethod
	public void setReactNativeVersion(String version) {
		// Stores the JS bundle version in shared preferences under the key "version".
		SharedPreferencesTools.getInstance(getCustomerContext()).saveStringValueForShared("version", version);
	}

	@ReactMethod
	public void reactNativeHotUpdateDone() {
		// Only logs. No native state changes.
		System.out.println("... reactNativeHotUpdateDone");
	}

	@ReactMethod
	public void verificationDidComplete() {
		// Uses the same cross-module action as sendCrossRNModuleEvent, but sends no eventName or
		// eventBody extras.
		Intent clearDataIntent = new Intent();
		clearDataIntent.setAction("com.yt.mianzhuang.react.synchronized.cross");
		sendAppBroadcast(clearDataIntent);
	}

	@ReactMethod
	public void showBatchDetail(String productId) {
		// RNCommonActivity renders whichever component the serialized RnDefinitionModel names,
		// here the batch detail page. productId travels in the same bundle.
		Intent intent = new Intent(getCustomerContext(), RNCommonActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("productId", productId);
		bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
		intent.putExtras(bundle);
		getCustomerContext().startActivity(intent);
	}

	@ReactMethod
	public void showLogin() {
		Intent intent = new Intent(getCustomerContext(), ZhuangLoginActivity.class);
		getCustomerContext().startActivity(intent);
	}

	@ReactMethod
	public void logout() {
		// Sends two broadcasts in order, batch refresh and then the logout sync action.
		// sendCrossRNModuleEvent sends the same pair for "serverAddressChanged".
		Intent batchUpdateIntent = new Intent();
		batchUpdateIntent.setAction("com.yt.mianzhuang.batch.refresh");
		sendAppBroadcast(batchUpdateIntent);
		Intent clearDataIntent = new Intent();
		clearDataIntent.setAction("com.yt.mianzhuang.react.synchronized.logout");
		sendAppBroadcast(clearDataIntent);
	}

	@ReactMethod
	public String showScan(Promise promise) {
		// The promise resolves with an empty string as soon as the scanner is launched, so it
		// carries no scan result. The return value is the same empty string.
		Intent intent = new Intent(getCustomerContext(), MipcaActivityCapture.class);
		getCustomerContext().startActivity(intent);
		promise.resolve("");
		return "";
	}

	@ReactMethod
	public void getAppInfo(Promise promise) {
		WritableMap writableMap = new WritableNativeMap();
		writableMap.putString("appVersion", "3.2");
		writableMap.putString("deviceType", "android");
		writableMap.putString("clientId", MianzhuangApp.getInstance().getClientInfo().getClientId());
		writableMap.putString("serverUrl", MianzhuangApp.getInstance().getCurrentBaseUrl());
		writableMap.putString("apiServerUrl", MianzhuangApp.getInstance().getCurrentBaseUrl() + "/api");
		writableMap.putString("serverUrlOnSsl", MianzhuangApp.getInstance().getHttpsBaseURL());
		writableMap.putString("apiApiServerUrlOnSsl", MianzhuangApp.getInstance().getHttpsBaseURL() + "/api");
		promise.resolve(writableMap);
	}

	@ReactMethod
	public void changeServerAddress(ReadableMap addressInfo, Promise promise) {
		String serverUrl = addressInfo.getString("serverUrl");
		// The URL is saved even when empty. Only a value that StringUtils.isEmpty reports as
		// non-empty changes the live base URLs.
		SharedPreferencesTools.getInstance(getCustomerContext()).saveStringValueForShared("serverUrl",serverUrl);
		if (!StringUtils.isEmpty(serverUrl)) {
			MianzhuangApp.getInstance().setBaseURL(serverUrl);
			MianzhuangApp.getInstance().setHttpsBaseURL(MianzhuangApp.getInstance().getCurrentBaseUrl().replaceFirst("^http:", "https:"));
			ServiceAddress.update();
		}
		// Resolves with an empty map whether or not the address changed.
		promise.resolve(new WritableNativeMap());
	}

	@ReactMethod
	public void getUserInfo(Promise promise) {
		// With no logged-in user the promise resolves with an empty map. "loggedIn" is never
		// written as false, so JS has to read a missing key as logged out.
		WritableMap writableMap = new WritableNativeMap();
		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			writableMap.putString("partyId", MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			writableMap.putString("userName", MianzhuangApp.getInstance().getUserLoginModel().getUserName());
			writableMap.putString("loginId", MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
			writableMap.putString("partyName", MianzhuangApp.getInstance().getUserLoginModel().getPartyName());
			writableMap.putString("accessToken", MianzhuangApp.getInstance().getUserLoginModel().getAccessToken());
			writableMap.putInt("verficationStatus", MianzhuangApp.getInstance().getUserLoginModel().getCertificatedStatus());
			writableMap.putString("roles", MianzhuangApp.getInstance().getUserLoginModel().getRoles());
			writableMap.putBoolean("loggedIn", true);
			writableMap.putBoolean("isCompanyAdmin", MianzhuangApp.getInstance().getUserLoginModel().isCompanyAdmin());
		}
		promise.resolve(writableMap);
	}

	@ReactMethod
	public void openHtml(ReadableMap object) {
		System.out.println("...openHtml" + object);
		// The "url" value is passed unchanged to WebViewActivity.
		Intent openIntent = new Intent(getCustomerContext(), WebViewActivity.class);
		openIntent.putExtra("url", object.getString("url"));
		getCustomerContext().startActivity(openIntent);
	}

	@ReactMethod
	public void openNativeViewController(ReadableMap data) {
		System.out.println(data);
		// Dispatches on a case-insensitive type name. props is read only by the editBatch,
		// bundleDetail, batchPackages and imChart branches.
		String type = data.getString("type");
		ReadableMap props = data.getMap("props");
		if (type != null) {
			Intent intent = null;
			Context currentActivity = getCustomerContext();
			if (type.equalsIgnoreCase("mySell")) {
				intent = new Intent(currentActivity, BatchPublishActivity.class);
			} else if (type.equalsIgnoreCase("favorite")) {
				intent = new Intent(currentActivity, BatchCollectionActivity.class);
			} else if (type.equalsIgnoreCase("comparison")) {
				intent = new Intent(currentActivity, BatchCompareActivity.class);
			} else if (type.equalsIgnoreCase("shoppingCart")) {
				intent = new Intent(currentActivity, ShopCartActivity.class);
			} else if (type.equalsIgnoreCase("feedBack")) {
				intent = new Intent(currentActivity, FeedbackActivity.class);
			} else if (type.equalsIgnoreCase("signup")) {
				intent = new Intent(currentActivity, RegisterActivity.class);
			} else if (type.equalsIgnoreCase("editBatch")) {
				intent = new Intent(getCustomerContext(), BatchEditActivity.class);
				Bundle bundle = new Bundle();
				// convertBatch returns null on any read failure, so in that case the editor
				// receives a null selectedBatchModel.
				BatchModel editedModel = convertBatch(props.getMap("product"));
				bundle.putSerializable("selectedBatchModel", editedModel);
				intent.putExtras(bundle);
			} else if (type.equalsIgnoreCase("bundleDetail")) {
				intent = new Intent(getCustomerContext(), BundleDetailActivity.class);
				intent.putExtra("bundleNo", props.getString("bundleId"));
			} else if (type.equalsIgnoreCase("batchPackages")) {
				intent = new Intent(getCustomerContext(), QualityDetailActivity.class);
				intent.putExtra("batchNo", props.getString("productId"));
			} else if (type.equalsIgnoreCase("imChart")) {
				// With no logged-in user, imChart opens LoginTranslateActivity instead of chat.
				// With a user but a missing or empty "chatter", it returns without opening
				// anything.
				if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
					if (!props.hasKey("chatter") || TextUtils.isEmpty(props.getString("chatter"))) {
						return;
					}
					// Chat opens only when the chat SDK is logged in and the helper has user info
					// for the stored "userName". Otherwise a toast is shown and nothing opens.
					if (EMChat.getInstance().isLoggedIn() && EaseMobHelper.getInstance().getUserInfo(SharedPreferencesTools.getInstance(getCustomerContext()).getValue("userName")) != null) {
						intent = new Intent(getCustomerContext(), ChatActivity.class);
						intent.putExtra("selectedBatch", convertBatch(props.getMap("product")));
						intent.putExtra("userId", props.getString("chatter"));
						intent.putExtra("titleName", props.getString("title"));
					} else {
						Toast.makeText(getCustomerContext(), R.string.yt_exception_openIMexception, Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					intent = new Intent(getCustomerContext(), LoginTranslateActivity.class);
				}
			} else {
				// Unknown types start nothing.
				return;
			}
			// Each branch that reaches this line has assigned intent. The launch uses the context
			// captured before the branches.
			currentActivity.startActivity(intent);
		}
	}

	/**
	 * Builds a BatchModel from a JS product map. Any exception while reading, such as an absent
	 * key or a wrong value type, discards the partly filled model and returns null.
	 */
	private BatchModel convertBatch(ReadableMap batchData) {
		BatchModel model = null;
		try {
			model = new BatchModel();
			// The map's string form is kept as the original source. productId and batchNo are both
			// filled from "batchNo".
			model.setOriginalSource(batchData.toString());
			model.setProductId(batchData.getString("batchNo"));
			model.setOwnerName(batchData.getString("ownerName"));
			model.setBatchNo(batchData.getString("batchNo"));
			model.setOwnerId(batchData.getString("ownerId"));
			model.setInventorySatus(batchData.getString("inventoryStatusId"));
			model.setWareHouseName(batchData.getString("warehouseName"));
			model.setWareHouseId(batchData.getString("warehouseId"));
			model.setCompanyProduce(batchData.getString("companyProduce"));
			model.setCompanyStorage(batchData.getString("companyStorage"));
			model.setCompanyCheck(batchData.getString("companyCheck"));
			model.setCottonType(batchData.getString("cottonType"));
			model.setDefaultPrice(batchData.getDouble("defaultPrice"));
			model.setWeightPublic(batchData.getDouble("weightPublic"));
			model.setWeightGross(batchData.getDouble("weightGross"));
			model.setWeightScale(batchData.getDouble("weightScale"));
			model.setWeightTare(batchData.getDouble("weightTare"));
			model.setCompanyStorage(batchData.getString("companyStorage"));
			model.setPrecentWet(batchData.getDouble("percentWet"));
			// priceType is the only key checked with isNull before it is read. Every other key
			// read here must be present or the whole conversion returns null.
			if (!batchData.isNull("priceType")) {
				model.setPrizeType(batchData.getString("priceType"));
			}

			// The quality summary is filled from top-level keys of the same map, and "description"
			// becomes the quality flag.
			BatchSummary batchSummary = new BatchSummary();
			batchSummary.setAvgMicronaireValue(batchData.getDouble("avgMicronaireValue"));
			batchSummary.setPctAvgLength(batchData.getDouble("pctAvgLength"));
			batchSummary.setAvgLength(batchData.getDouble("avgLength"));
			batchSummary.setPctAvgStrength(batchData.getDouble("pctAvgStrength"));
			batchSummary.setQualityFlag(batchData.getString("description"));
			model.setSummary(batchSummary);

		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}


	@ReactMethod
	public void openReactNativeViewController(ReadableMap object) {
		Bundle bundle = new Bundle();
		// A null moduleName launches nothing. Otherwise the name selects the component
		// RNCommonActivity renders.
		final String moduleName = object.getString("moduleName");
		if (moduleName != null) {
			Intent intent = new Intent(getCustomerContext(), RNCommonActivity.class);
			bundle.putSerializable("rnDefinition", new RnDefinitionModel(moduleName.toString()));
			intent.putExtras(bundle);
			getCustomerContext().startActivity(intent);
		}
	}

	@ReactMethod
	public void showSocialShare(ReadableMap shareData) {
		// The share UI is not opened here. The URL, title and text go out as extras on an
		// app-scoped broadcast for a receiver to handle.
		String url = shareData.getString("shareUrl");
		String title = shareData.getString("shareTitle");
		String text = shareData.getString("shareText");
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.setAction("com.yt.mianzhuang.showshare");
		sendAppBroadcast(intent);
	}

	@ReactMethod
	public void uploadFiles(ReadableMap uploadData, final Promise promise) {
		ReadableArray uploadDataArray = uploadData.getArray("files");
		// Deserializes the JS file list with Gson. Each file's URI is resolved to a local path,
		// scaled by middleImageBitmap, turned into bytes and put to Qiniu under generateKey. Each
		// completion callback stores its key and decrements the shared counter. Only the callback
		// that brings it to zero resolves the promise. For three files the counter goes 3, 2, 1,
		// 0, and the third completion resolves with all three paths, whatever order they finish
		// in.
		final List<UploadFileModel> updateFileModelList = MianzhuangAppUtils.fromGson(uploadDataArray.toString(), new TypeToken<List<UploadFileModel>>() {
		});
		// The counter is set to the full count before the loop starts any upload, so a fast
		// completion can't reach zero while later uploads are still being started. It is atomic
		// because completions may run on different threads.
		final AtomicInteger pendingUploads = new AtomicInteger(updateFileModelList.size());
		for (UploadFileModel updateFileModel : updateFileModelList) {
			new UploadService() {
				@Override
				public void upload(final UploadFileModel updateFileModel) {
					QiniuManager.getUploadManager().put(MianzhuangAppUtils.Bitmap2Bytes(MianzhuangAppUtils.middleImageBitmap(MianzhuangAppUtils.getPath(getCustomerContext(), Uri.parse(updateFileModel.getUri())))), updateFileModel.generateKey(), "YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject res) {
							updateFileModel.setUploadedPath(key);
							if (pendingUploads.decrementAndGet() == 0) {
								resolveUploadedFiles(updateFileModelList, promise);
							}
						}
					}, null);
				}
			}.upload(updateFileModel);
		}
		// An empty list starts no upload, so no callback would ever settle the promise. It
		// resolves here instead.
		if (updateFileModelList.isEmpty()) {
			resolveUploadedFiles(updateFileModelList, promise);
		}
	}

	/**
	 * Resolves with "completed" set to "yes" and "files" as a JSON string, not a native array, of
	 * id and URL pairs. Each URL is the fixed upload host prefix followed by the key stored by the
	 * completion handler.
	 */
	private void resolveUploadedFiles(List<UploadFileModel> updateFileModelList, Promise promise) {
		WritableMap writableMap = new WritableNativeMap();
		writableMap.putString("completed","yes");
		List<UploadFileResponse> uploadFileResponses = new ArrayList<>();
		for (UploadFileModel fileModel : updateFileModelList) {
			UploadFileResponse uploadFileResponse = new UploadFileResponse();
			uploadFileResponse.setId(fileModel.getId());
			uploadFileResponse.setUploadedUrl("http://uploads.example/" + fileModel.getUploadedPath());
			uploadFileResponses.add(uploadFileResponse);
		}
		writableMap.putString("files", MianzhuangAppUtils.toGson(uploadFileResponses));
		promise.resolve(writableMap);
	}

	@ReactMethod
	public void showHudView(String info) {
		// The HUD message is shown as a short toast.
		Toast.makeText(getCustomerContext(), info.toString(), Toast.LENGTH_SHORT).show();
	}

	@ReactMethod
	public void alert(ReadableMap data, final Promise promise) {
		try {
			// Buttons are read by converting the JS array to JSON. Only an array of exactly two
			// changes the labels, with index 0 as cancel and index 1 as confirm. A parse failure
			// keeps the previous labels.
			JSONArray buttons = new JSONArray(data.getArray("buttons").toString());
			if (buttons.length() == 2) {
				cancelText = buttons.getJSONObject(0).getString("text");
				confirmText = buttons.getJSONObject(1).getString("text");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final AlertDialog dialog = new AlertDialog.Builder(getCustomerContext()).create();
		// The labels are copied into finals before the listeners are built, so this dialog reports
		// its own labels even if a later alert changes the fields.
		final String alertConfirmText = confirmText;
		final String alertCancelText = cancelText;
		myDialog = dialog;
		// The dialog is shown before its window content is replaced with the custom layout. The
		// message and button lookups below depend on that layout being in place.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.commonchoose);
		myDialog.getWindow().findViewById(R.id.sure_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Resolves with the confirm text read when this alert was built.
				consumeData(promise, alertConfirmText);
			}
		});
		TextView textView = (TextView) myDialog.getWindow().findViewById(R.id.showMessage);
		// Only the message text is set. The button views keep the layout's own labels, and the
		// chosen label only comes back in the promise result.
		textView.setText(data.getString("message"));
		myDialog.getWindow().findViewById(R.id.cannel_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				consumeData(promise, alertCancelText);
			}
		});
	}

	/**
	 * Both buttons dismiss their dialog first and then resolve through here, so each dialog
	 * settles its promise on a single click.
	 */
	private void consumeData(Promise promise, String text) {
		WritableMap response = new WritableNativeMap();
		response.putString("clickedButtonTitle", text);
		promise.resolve(response);
	}

	@ReactMethod
	public void hideHudView() {
		// Only logs. No HUD is hidden.
		System.out.println("...hideHudView");
	}

	@ReactMethod
	public void showHudLoadingView(String info) {
		// Only logs. No loading view is shown.
		System.out.println("... showHudLoadingView" + info);
	}

	@ReactMethod
	public void updateHUDLoadingView(String info) {
		// Only logs. No loading view is updated.
		System.out.println("... updateHUDLoadingView " + info);

	}

	@ReactMethod
	public void dismissRNViewController() {
		// Finishes the activity hosting the current RN view. When none is attached it does nothing
		// and does not fall back to MainActivity.
		if (getCurrentActivity() != null) {
			getCurrentActivity().finish();
		}
	}

	@ReactMethod
	public void showPhotoBrowser(String imageUrl) {
		if (getCustomerContext() != null) {
			Intent intent = new Intent(getCustomerContext(), GalleryImageActivity.class);
			intent.putExtra("imageUrl", "file://" + MianzhuangAppUtils.getPath(getCustomerContext(), Uri.parse(imageUrl)));
			getCustomerContext().startActivity(intent);
		}
	}

	@ReactMethod
	public void sendCrossRNModuleEvent(ReadableMap data) {
		// Relays a JS event as the cross-module broadcast carrying eventName and a string form of
		// eventBody. Some event names first update user state or send extra sync broadcasts.
		System.out.println("####CROSSMODULE VALUE IS  :: " + data);
		Intent crossEventBroadCaster = new Intent();
		crossEventBroadCaster.setAction("com.yt.mianzhuang.react.synchronized.cross");

		String eventName = data.getString("eventName");
		if ("userDidVerification".equalsIgnoreCase(eventName)) {
			// Marks the logged-in user as "CERTIFYING" and stores the serialized user model in
			// preferences under "improvementuserModel".
			MianzhuangApp.getInstance().getUserLoginModel().setCertifiedStatus("CERTIFYING");
			SharedPreferencesTools.getInstance(getCustomerContext()).saveStringValueForShared("improvementuserModel", MianzhuangAppUtils.toGson(MianzhuangApp.getInstance().getUserLoginModel()));
		}

		// A missing eventBody counts as Null, so no body is attached. Only array or map bodies are
		// stringified; strings, numbers and booleans are dropped.
		ReadableType dataType = data.hasKey("eventBody") ? data.getType("eventBody") : ReadableType.Null;
		if (dataType.equals(ReadableType.Array)) {
			ReadableArray bodyData = data.getArray("eventBody");
			if (bodyData != null) crossEventBroadCaster.putExtra("eventBody", bodyData.toString());
		} else if (dataType.equals(ReadableType.Map)) {
			ReadableMap bodyData = data.getMap("eventBody");
			if (bodyData != null) crossEventBroadCaster.putExtra("eventBody", bodyData.toString());
		}
		if (eventName != null) crossEventBroadCaster.putExtra("eventName", eventName);

		// Cart and favorite events each send their own sync broadcast before the cross-module
		// broadcast.
		if ("batchesRemovedFromCart".equalsIgnoreCase(eventName) || "batchesAddedIntoCart".equalsIgnoreCase(eventName)) {
			Intent synchronizedShopCartIntent = new Intent();
			synchronizedShopCartIntent.setAction("com.yt.mianzhuang.synchronization.shopcart");
			sendAppBroadcast(synchronizedShopCartIntent);
		} else if ("batchesAddedIntoFavor".equalsIgnoreCase(eventName) || "batchesRemovedFromFavor".equalsIgnoreCase(eventName)) {
			Intent synchronizedFavorIntent = new Intent();
			synchronizedFavorIntent.setAction("com.yt.mianzhuang.synchronization.favor");
			sendAppBroadcast(synchronizedFavorIntent);
		} else if ("serverAddressChanged".equalsIgnoreCase(eventName)) {
			// Sends the same refresh-then-logout pair as logout.
			Intent batchUpdateIntent = new Intent();
			batchUpdateIntent.setAction("com.yt.mianzhuang.batch.refresh");
			sendAppBroadcast(batchUpdateIntent);
			Intent clearDataIntent = new Intent();
			clearDataIntent.setAction("com.yt.mianzhuang.react.synchronized.logout");
			sendAppBroadcast(clearDataIntent);
		} else if ("userNameDidChanged".equalsIgnoreCase(eventName)) {
			// Reads eventBody as a map, updates the stored user name from "name", and saves the
			// model under the same preferences key as the verification branch.
			ReadableMap bodyData = data.getMap("eventBody");
			if (bodyData != null) {
				MianzhuangApp.getInstance().getUserLoginModel().setUserName(bodyData.getString("name"));
				SharedPreferencesTools.getInstance(getCustomerContext()).saveStringValueForShared("improvementuserModel", MianzhuangAppUtils.toGson(MianzhuangApp.getInstance().getUserLoginModel()));
			}
		}
		// The cross-module broadcast always goes out last, after any event-specific broadcasts
		// above.
		sendAppBroadcast(crossEventBroadCaster);
	}

	@ReactMethod
	public void addUserEventForStatisticsToReporter(ReadableMap data) {
		// Only prints the event. No statistics are reported.
		System.out.println(data);
	}

	@ReactMethod
	public void generateBatchChart(ReadableMap data) {
		Intent intent = new Intent(getCustomerContext(), BatchImageGenerationActivity.class);
		// Parses the map into a batch model and passes it to the chart activity as a Gson JSON
		// string.
		intent.putExtra("batchData", MianzhuangAppUtils.toGson(BatchParser.batchParseFromReadableMap(data)));
		getCustomerContext().startActivity(intent);
	}

	@ReactMethod
	public void getCurrentPosition(Promise promise) {//{coords:{longitude:double,latitude:double}}
		WritableMap position = new WritableNativeMap();
		WritableMap subPosition = new WritableNativeMap();
		// Coordinates are read from static fields on RNCommonActivity. The promise resolves with
		// whatever values they hold and does not request a new fix.
		subPosition.putDouble("longitude", RNCommonActivity.lontitude);
		subPosition.putDouble("latitude", RNCommonActivity.latitude);
		position.putMap("coords", subPosition);
		promise.resolve(position);
	}

	@Override
	public String getName() {
		// JS reaches this module through NativeModules under this name.
		return "MZRCTBridge";
	}
}
