/*
 * Shows one cotton batch. It fetches the batch record and the seller's contact details, fills the
 * detail table and quality summary, and lets the user toggle favourite, comparison and cart
 * membership, place calls, edit an owned batch, chat, or export a chart. onCreate takes a
 * serialized BatchModel or a bare batch number from the Intent, then starts RequestBatchTask and
 * RequestContactInfo in parallel; the batch reply replaces selectedBatchModel and drives
 * updateLabel and initBatchSummaryView. Each toggle writes its URL to opFavURL, which RequestOpFav
 * sends and inspects to choose what to update. Chat needs an IM user id, fetched by
 * requestImUserId and consumed in requestImHandler.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.easemob.ui.ChatActivity;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.parser.ParserHelper;
import com.yt.mianzhuang.utils.DateUtils;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.crouton.Configuration;
import com.yt.mianzhuang.widget.crouton.Crouton;
import com.yt.mianzhuang.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint warning for enabling JavaScript on the chart WebView in
 * onCreate. The class is its own click listener, so every clickable view routes through the single
 * onClick switch keyed on view id.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BatchDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView toNameView;
	private TextView contactPhone;
	private TextView contactAddress;
	private TextView companyNameView;
	private TextView normalPhone;
	private TextView faxNumber;

	private TextView bundleNoTxt;
	private TextView lunchuTxt;
	private TextView produceYearTxt;
	private TextView typeTxt;
	/**
	 * URL of the most recent favourite, comparison or cart toggle; each RequestOpFav copies it
	 * when constructed, so it must be assigned before the task is created.
	 */
	private String opFavURL;
	/**
	 * Batch number used for the title, the batch query, the contact query, the IM lookup and the
	 * quality screen; assigned only in onCreate.
	 */
	private String batchNo;
	private TextView mianzhuangServiceTxt;
	/**
	 * Current batch. It comes from the Intent when present and is replaced by every successful
	 * RequestBatchTask reply; while it is null, onResume, the chart button and the package-size
	 * link do nothing.
	 */
	private BatchModel selectedBatchModel;
	private TextView titleTxt;
	private TextView companyCheck;
	private TextView checkDate;
	private TextView checkAll;
	private TextView companyProduce;
	private TextView packageSize;
	private TextView companyStorage;
	private TextView defaultPrice;
	private TextView currentStorage;
	private TextView editDetailView;
	private TextView backBtnView;

	private LinearLayout addFavLayout;
	private TextView addFavTxt;
	private LinearLayout addComparisonLayout;
	private TextView addComparisonTxt;
	private LinearLayout shareLayout;
	private LinearLayout addShopCartLayout;
	private TextView addShopCartTxt;
	private TableRow currentStorageRow;
	private TableRow inspection_dateRow;
	private TableRow inspection_allRow;
	private TableRow produceYearRow;
	private TableRow lunchuDateRow;
	private TableRow inspection_organizationsRow;
	private LinearLayout chatLayout;
	/**
	 * IM user id returned by the lookup; null until a successful reply, and an empty value means
	 * the owner has no sub-account.
	 */
	private String IMUserId = null;
	/**
	 * Set when the chat row is tapped before IMUserId is known, so the next lookup reply either
	 * opens chat or reports failure; cleared once that reply is handled.
	 */
	private boolean chatClicked = false;
	private TableRow defaultPriceRow;
	private TableRow typeRow;
	private TableRow bundleNoRow;
	/**
	 * True when opened from QualityBatchAdapter; keeps updateLabel from making the chat row
	 * visible.
	 */
	private boolean qualityBatchFlag = false;

	private ImageView shareImage;
	private ImageView addFavImage;
	private ImageView addComparisionImage;
	private ImageView addShopCartImage;

	/**
	 * Kept in fields so the anonymous dialog listeners can dismiss their own dialog; confirmDialog
	 * is shared by the three call prompts and each tap replaces it.
	 */
	private CommonChooseDialog confirmDialog;
	private CommonChooseDialog confirmedDialog;

	private WebView webview;
	private TextView generateChartBtn;
	private ScrollView scrollview;
	private View loadingBar;

	/**
	 * Binds every view, configures the chart WebView, then starts the batch and contact requests.
	 * Both branches below start RequestBatchTask, so even a passed-in model is fetched again and
	 * replaced; the difference is that a missing model first disables the action controls and
	 * takes batchNo from the selectedBatchNo extra.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_detail);

		titleTxt = (TextView) findViewById(R.id.title);
		chatLayout = (LinearLayout) findViewById(R.id.chatLayout);
		chatLayout.setOnClickListener(this);

		editDetailView = (TextView) findViewById(R.id.editDetail);
		editDetailView.setOnClickListener(this);

		scrollview = (ScrollView) findViewById(R.id.webScrollView);
		webview = (WebView) findViewById(R.id.webview);
		// The WebView is laid out at one and a half screen widths so the chart page renders wider
		// than the display before it is saved as an image; a 1080-pixel-wide screen gives 1620.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webview
				.getLayoutParams();
		params.width = (int) (screenWidth * 1.5);
		params.height = webview.getContentHeight();
		webview.setLayoutParams(params);
		// This client drives the chart export: a finished load of a bundled asset page triggers
		// the JavaScript calls that fill the template, then schedules the capture.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops page-initiated navigation from loading anything, so the
				// template stays in place; loadUrl calls made from this class do not pass through
				// this callback.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the bundled template page is filled in and captured.
				if (url.startsWith("file:///android_asset/")) {
					webview.loadUrl("javascript:setLogoImageSrc('"
							+ "file:///android_asset/mz_logo1.png" + "')");
					webview.loadUrl("javascript:setBarCodeImageSrc('"
							+ "file:///android_asset/app_barcode.png" + "')");
					// JSONObject.quote turns the raw batch JSON into one quoted, escaped string
					// literal, so renderBatchSummary receives it as a single string argument even
					// if it contains quotes or newlines. selectedBatchModel is non-null here
					// because the chart button does not load the page without it.
					webview.loadUrl("javascript:renderBatchSummary("
							+ JSONObject.quote(selectedBatchModel
									.getOriginalSource()) + ")");
					// The capture waits 600 ms so the page script has time to draw before runnable
					// saves the view.
					handler.postDelayed(runnable, 600);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
											WebResourceError error) {
			}
		});
		// JavaScript must be on for the javascript: calls in onPageFinished to run; wide viewport
		// and overview mode make the page lay out against the enlarged width.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		loadingBar = findViewById(R.id.loading);
		// The bar stays up until whichever of RequestBatchTask and RequestContactInfo finishes
		// first, since each hides it on completion.
		loadingBar.setVisibility(View.VISIBLE);

		// Null when the caller sent only a batch number.
		selectedBatchModel = (BatchModel) getIntent().getSerializableExtra(
				"selectedBatchModel");

		shareImage = (ImageView) findViewById(R.id.share);
		addComparisionImage = (ImageView) findViewById(R.id.addComparision);
		addFavImage = (ImageView) findViewById(R.id.addFav);

		addFavLayout = (LinearLayout) findViewById(R.id.addFavLayout);
		addFavTxt = (TextView) findViewById(R.id.addFavTxt);
		addComparisonLayout = (LinearLayout) findViewById(R.id.addComparisonLayout);
		addComparisonTxt = (TextView) findViewById(R.id.addComparisonTxt);
		shareLayout = (LinearLayout) findViewById(R.id.shareLayout);
		addShopCartLayout = (LinearLayout) findViewById(R.id.addShopCartLayout);
		addShopCartTxt = (TextView) findViewById(R.id.addShopCartTxt);
		addShopCartImage = (ImageView) findViewById(R.id.addShopCart);

		addFavLayout.setOnClickListener(this);
		addComparisonLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		addShopCartLayout.setOnClickListener(this);

		currentStorageRow = (TableRow) findViewById(R.id.currentStorageRow);
		inspection_allRow = (TableRow) findViewById(R.id.inspection_allRow);
		produceYearRow = (TableRow) findViewById(R.id.produceYearRow);
		lunchuDateRow = (TableRow) findViewById(R.id.lunchuDateRow);
		inspection_organizationsRow = (TableRow) findViewById(R.id.inspection_organizationsRow);
		inspection_dateRow = (TableRow) findViewById(R.id.inspection_dateRow);
		defaultPriceRow = (TableRow) findViewById(R.id.defaultPriceRow);
		typeRow = (TableRow) findViewById(R.id.typeRow);
		bundleNoRow = (TableRow) findViewById(R.id.bundleNoRow);
		findViewById(R.id.statementSummaryLayout);
		generateChartBtn = (TextView) findViewById(R.id.generateChartBtn);
		generateChartBtn.setOnClickListener(this);

		contactPhone = (TextView) findViewById(R.id.contactPhone);
		toNameView = (TextView) findViewById(R.id.toName);
		contactAddress = (TextView) findViewById(R.id.contactAddress);
		companyNameView = (TextView) findViewById(R.id.companyName);
		normalPhone = (TextView) findViewById(R.id.normalPhone);
		faxNumber = (TextView) findViewById(R.id.faxNumber);
		mianzhuangServiceTxt = (TextView) findViewById(R.id.mianzhuangService);
		// Rendered from HTML so the hotline number appears underlined and coloured like a link.
		mianzhuangServiceTxt.setText(Html
				.fromHtml("示例客服热线&nbsp;&nbsp;&nbsp;<u><font color='#0b89e1'>400-0000-000</font></u>"));
		contactPhone.setOnClickListener(this);
		normalPhone.setOnClickListener(this);
		mianzhuangServiceTxt.setOnClickListener(this);

		companyCheck = (TextView) findViewById(R.id.inspection_organizations);
		checkDate = (TextView) findViewById(R.id.inspection_date);
		checkAll = (TextView) findViewById(R.id.inspection_all);
		companyProduce = (TextView) findViewById(R.id.processing_plant);
		packageSize = (TextView) findViewById(R.id.packageSize);
		packageSize.setOnClickListener(this);
		companyStorage = (TextView) findViewById(R.id.companyStorage);
		currentStorage = (TextView) findViewById(R.id.currentStorage);
		defaultPrice = (TextView) findViewById(R.id.defaultPrice);

		bundleNoTxt = (TextView) findViewById(R.id.bundleNoTxt);
		typeTxt = (TextView) findViewById(R.id.typeTxt);
		bundleNoTxt.setOnClickListener(this);
		lunchuTxt = (TextView) findViewById(R.id.lunchuTxt);
		produceYearTxt = (TextView) findViewById(R.id.produceYearTxt);

		// Without a model the action controls start disabled; updateLabel re-enables them once the
		// batch reply is parsed.
		if (selectedBatchModel == null) {
			addComparisionImage.setEnabled(false);
			addFavImage.setEnabled(false);
			shareImage.setEnabled(false);
			addFavLayout.setEnabled(false);
			addComparisonLayout.setEnabled(false);
			addShopCartLayout.setEnabled(false);
			shareLayout.setEnabled(false);

			batchNo = getIntent().getStringExtra("selectedBatchNo");
			// Coming from the quality-batch list hides chat and the price row; any other or
			// missing from value shows the price row.
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getString("from") != null
					&& getIntent().getExtras().getString("from")
					.equals("QualityBatchAdapter")) {
				chatLayout.setVisibility(View.INVISIBLE);
				qualityBatchFlag = true;
				defaultPriceRow.setVisibility(View.GONE);
			} else {
				defaultPriceRow.setVisibility(View.VISIBLE);
			}
			RequestBatchTask requestBatchTask = new RequestBatchTask();
			// Uses the thread-pool executor so it runs alongside RequestContactInfo instead of
			// waiting behind it on the serial executor.
			requestBatchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		if (selectedBatchModel != null) {
			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getString("from") != null
					&& getIntent().getExtras().getString("from")
					.equals("QualityBatchAdapter")) {
				chatLayout.setVisibility(View.INVISIBLE);
				qualityBatchFlag = true;
				defaultPriceRow.setVisibility(View.GONE);
			} else {
				defaultPriceRow.setVisibility(View.VISIBLE);
			}

			// batchNo must be set before the task starts, because doInBackground reads it.
			batchNo = selectedBatchModel.getBatchNo();
			RequestBatchTask requestBatchTask = new RequestBatchTask();
			requestBatchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// With no batch number from either source the title ends in null, since Java concatenation
		// prints a null reference that way.
		titleTxt.setText("批次·" + batchNo);

		// Contact details load independently of the batch record and in parallel with it.
		RequestContactInfo requestContactInfo = new RequestContactInfo();
		requestContactInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// look up the IM user id that belongs to this batch
		if (MianzhuangApp.getInstance().getUserLoginModel() != null)
			requestImUserId();

		backBtnView = (TextView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(this);
	}

	/**
	 * Posts the delayed chart capture on the main thread.
	 */
	Handler handler = new Handler();

	/**
	 * Capture step of the chart export: hides the loading bar, saves the WebView's drawing through
	 * MianzhuangAppUtils.viewSaveToImage, then hides the scroll view that was made invisible when
	 * the export began.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			loadingBar.setVisibility(View.GONE);
			MianzhuangAppUtils.viewSaveToImage(BatchDetailActivity.this,
					webview);
			scrollview.setVisibility(View.GONE);
		}
	};

	/**
	 * Receives the IM lookup reply as a String in msg.obj. On success it stores IMUserId and, only
	 * if a chat tap is pending, opens chat now; every failure path goes through cancelChatClick.
	 */
	Handler requestImHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// An empty reply counts as a failed lookup.
			if (!result.equals("")) {
				// Only these three keys are pulled from the reply into resultMap.
				String[] keys = { "responseMessage", "IMUserId", "IMMZUserId" };
				try {
					final Map<String, String> resultMap = ParserHelper
							.ParserUnit(result, keys);

					// Any other responseMessage leaves IMUserId unchanged; a pending chat tap gets the
					// IM error toast.
					if (resultMap.get("responseMessage").equals("success")) {
						// The id is stored even when empty, so a later chat tap takes the lookup
						// path again.
						IMUserId = resultMap.get("IMUserId");
						if (chatClicked) {
							chatClicked = false;
							// 没有子账号
							if (TextUtils.isEmpty(IMUserId)) {
								// With no owner sub-account, the dialog offers a chat with the
								// service account instead, addressed to the IMMZUserId from the
								// same reply.
								confirmedDialog = new CommonChooseDialog(
										BatchDetailActivity.this,
										R.style.MyDialogStyle,
										new CommonChooseDialog.ChooseListener() {
											@Override
											public void onClick(View view) {
												switch (view.getId()) {
													case R.id.cannel_exit:
														confirmedDialog.dismiss();
														break;
													case R.id.sure_exit:
														confirmedDialog.dismiss();

														Intent cnvsIntent = new Intent(
																BatchDetailActivity.this,
																ChatActivity.class);
														cnvsIntent
																.putExtra(
																		"selectedBatch",
																		selectedBatchModel);
														cnvsIntent
																.putExtra(
																		"userId",
																		resultMap
																				.get("IMMZUserId"));
														cnvsIntent
																.putExtra(
																		"titleName",
																		"示例客服");
														startActivity(cnvsIntent);

														break;
												}
											}
										},
										getString(R.string.yt_dialog_cannotchat));
								MianzhuangAppUtils.displayDialog(confirmedDialog);
							} else if (selectedBatchModel != null) {
								Intent cnvsIntent = new Intent(
										BatchDetailActivity.this,
										ChatActivity.class);
								cnvsIntent.putExtra("selectedBatch",
										selectedBatchModel);
								cnvsIntent
										.putExtra("userId", IMUserId);
								cnvsIntent.putExtra("titleName",
										selectedBatchModel.getOwnerName());
								startActivity(cnvsIntent);
							} else {
								Toast.makeText(BatchDetailActivity.this,
										R.string.yt_exception_openIMexception,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						cancelChatClick();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cancelChatClick();
				}
			} else {
				cancelChatClick();
			}
		}
	};

	/** A pending chat tap that gets no IM id ends with the IM error toast. */
	private void cancelChatClick() {
		if (chatClicked) {
			chatClicked = false;
			Toast.makeText(BatchDetailActivity.this,
					R.string.yt_exception_openIMexception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the server which IM user belongs to batchNo; the reply goes to requestImHandler. It
	 * reads the access token from the login model, so it is only called when a user is logged in,
	 * as both call sites check first.
	 */
	private void requestImUserId() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("batchNo", batchNo);
		params.put("clientId",
				MianzhuangApp.getInstance().getClientInfo().getClientId());
		params.put("appVersion", MianzhuangApp.getInstance().getClientInfo()
				.getVersion());
		params.put("deviceType", MianzhuangApp.getInstance().getClientInfo()
				.getDeviceType());
		new HttpGetRequest(ServiceAddress.GET_IMUSER_BYBATCHNO, params,
				requestImHandler, false, MianzhuangApp.getInstance()
				.getUserLoginModel().getAccessToken(), MianzhuangApp
				.getInstance().getClientInfo().toString()).start();
	}

	/**
	 * Croutons still queued are cancelled before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		Crouton.cancelAllCroutons();
		super.onDestroy();
	}

	/**
	 * Re-applies the favourite and comparison icons from the model's flags each time the screen
	 * returns to the foreground; the cart icon is set only in updateLabel and by toggle replies.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (selectedBatchModel != null) {
			if (selectedBatchModel.isHasAddComparison()) {
				addComparisionImage.setImageResource(R.drawable.comparison_added);
				addComparisonTxt.setText(R.string.yt_removeComparison);
			} else {
				addComparisionImage.setImageResource(R.drawable.addtocomparison);
				addComparisonTxt.setText(R.string.yt_addComparison);
			}

			if (selectedBatchModel.isHasAddFav()) {
				addFavImage.setImageResource(R.drawable.favorite_added);
				addFavTxt.setText(R.string.yt_removeCollection);
			} else {
				addFavImage.setImageResource(R.drawable.addtofavorite);
				addFavTxt.setText(R.string.yt_addCollection);
			}
		}
	}

	/**
	 * Applies the freshly parsed model to the detail table, so it runs only after RequestBatchTask
	 * has set selectedBatchModel, which it reads without a null check. It decides ownership,
	 * enables the action controls, chooses which rows show, formats price, dates, years and
	 * package size, and ends with updateEdit.
	 */
	private void updateLabel() {
		boolean imOwner = false;

		// The viewer owns the batch when the batch owner id equals the logged-in party id.
		if (MianzhuangApp.getInstance().getUserLoginModel() != null
				&& selectedBatchModel
				.getOwnerId()
				.equals(MianzhuangApp.getInstance().getUserLoginModel()
						.getPartyId()))
			imOwner = true;

		// These were disabled in onCreate when no model was passed in.
		addComparisionImage.setEnabled(true);
		addFavImage.setEnabled(true);
		shareImage.setEnabled(true);
		addFavLayout.setEnabled(true);
		addComparisonLayout.setEnabled(true);
		addShopCartLayout.setEnabled(true);
		shareLayout.setEnabled(true);

		if (MianzhuangApp.getInstance().getUserLoginModel() != null
				&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
			// Owners may edit and always see price and storage, but get no chat with themselves.
			if (imOwner) {
				editDetailView.setVisibility(View.VISIBLE);
				defaultPriceRow.setVisibility(View.VISIBLE);
				currentStorageRow.setVisibility(View.VISIBLE);
				chatLayout.setVisibility(View.INVISIBLE);
				chatLayout.setClickable(false);
			} else {

				// Non-owners see the storage row only for available inventory; otherwise it keeps
				// its layout visibility.
				if (!TextUtils.isEmpty(selectedBatchModel.getInventorySatus())
						&& selectedBatchModel.getInventorySatus().equals(
						InventoryStatus.INV_AVAILABLE.toString())) {
					currentStorageRow.setVisibility(View.VISIBLE);
				}
				editDetailView.setVisibility(View.GONE);

				// SearchDataHolder.isOpenIM switches chat on or off for everyone; when it is on,
				// the quality-list flag still keeps the row from becoming visible.
				if (SearchDataHolder.isOpenIM) {
					if (!qualityBatchFlag)
						chatLayout.setVisibility(View.VISIBLE);
					chatLayout.setClickable(true);
				} else {
					chatLayout.setVisibility(View.INVISIBLE);
					chatLayout.setClickable(false);
				}
			}
		} else {
			chatLayout.setVisibility(View.INVISIBLE);
			chatLayout.setClickable(false);
		}

		// The check date is formatted only when present; otherwise the label keeps its layout
		// text.
		if (selectedBatchModel.getCheckDate() != null
				&& !selectedBatchModel.getCheckDate().isEmpty())
			checkDate
					.setText(DateUtils.getDateStringFromTime(selectedBatchModel
							.getCheckDate()));
		companyCheck.setText(selectedBatchModel.getCompanyCheck());
		if (selectedBatchModel.isChecked()) {
			checkAll.setText(R.string.yt_yes);
		} else {
			checkAll.setText(R.string.yt_no);
		}

		if (selectedBatchModel.isHasAddComparison()) {
			addComparisionImage.setImageResource(R.drawable.comparison_added);
			addComparisonTxt.setText(R.string.yt_removeComparison);
		} else {
			addComparisionImage.setImageResource(R.drawable.addtocomparison);
			addComparisonTxt.setText(R.string.yt_addComparison);
		}

		if (selectedBatchModel.isHasAddFav()) {
			addFavImage.setImageResource(R.drawable.favorite_added);
			addFavTxt.setText(R.string.yt_removeCollection);
		} else {
			addFavImage.setImageResource(R.drawable.addtofavorite);
			addFavTxt.setText(R.string.yt_addCollection);
		}

		// The cart action exists only for available inventory, and its icon and text reflect
		// whether the batch is already in the cart.
		if (!TextUtils.isEmpty(selectedBatchModel.getInventorySatus())
				&& selectedBatchModel.getInventorySatus().equals(
				InventoryStatus.INV_AVAILABLE.toString())) {
			addShopCartLayout.setVisibility(View.VISIBLE);
			if (selectedBatchModel.isHasAddShopcart()) {
				addShopCartImage.setImageResource(R.drawable.t_shoppingcart_s);
				addShopCartTxt.setText(R.string.yt_removeShopcart);
			} else {
				addShopCartImage.setImageResource(R.drawable.t_shoppingcart_us);
				addShopCartTxt.setText(R.string.yt_addShopcart);
			}

		} else {
			addShopCartLayout.setVisibility(View.GONE);
		}

		// Prices under 1 show the negotiable text. Otherwise the price is truncated to whole yuan
		// per ton and suffixed by price type: 15800.9 with the gross type shows 15800元/吨 毛重, and
		// with no type 15800元/吨. A type that is neither gross nor public leaves the label as it
		// was.
		if (selectedBatchModel.getDefaultPrice() < 1)
			defaultPrice.setText(R.string.yt_product_price_discussion);
		else if (selectedBatchModel.getPrizeType() != null
				&& !selectedBatchModel.getPrizeType().isEmpty()) {
			if (selectedBatchModel.getPrizeType().equals(
					PriceType.GROSS.toString()))
				defaultPrice.setText(String.valueOf((int) selectedBatchModel
						.getDefaultPrice()) + "元/吨 毛重");
			else if (selectedBatchModel.getPrizeType().equals(
					PriceType.PUBLIC.toString()))
				defaultPrice.setText(String.valueOf((int) selectedBatchModel
						.getDefaultPrice()) + "元/吨 公重");
		} else
			defaultPrice.setText(String.valueOf((int) selectedBatchModel
					.getDefaultPrice()) + "元/吨");

		// The package-size text is set again further down, depending on the cotton type.
		companyProduce.setText(selectedBatchModel.getCompanyProduce());
		packageSize.setText(getString(
				R.string.yt_batchSummary_packgeSize_notice,
				String.valueOf(selectedBatchModel.getPackageSize())));
		companyStorage.setText(selectedBatchModel.getCompanyStorage());

		// Batches without a bundle number hide the bundle, type, release-date and production-year
		// rows together.
		if (TextUtils.isEmpty(selectedBatchModel.getBundleNo())) {
			bundleNoRow.setVisibility(View.GONE);
			typeRow.setVisibility(View.GONE);
			lunchuDateRow.setVisibility(View.GONE);
			produceYearRow.setVisibility(View.GONE);

		} else {
			lunchuDateRow.setVisibility(View.VISIBLE);
			produceYearRow.setVisibility(View.VISIBLE);
			bundleNoRow.setVisibility(View.VISIBLE);
			typeRow.setVisibility(View.VISIBLE);
			bundleNoTxt.setText(selectedBatchModel.getBundleNo());
		}
		// The category is compared with a string resource, so the server value must match that
		// resource text exactly. Matching batches drop the three inspection rows and get a 国储
		// prefix on the type.
		if (!TextUtils.isEmpty(selectedBatchModel.getCategory())
				&& selectedBatchModel.getCategory().equals(
				getString(R.string.yt_guochumian_yes))) {
			inspection_dateRow.setVisibility(View.GONE);
			inspection_allRow.setVisibility(View.GONE);
			inspection_organizationsRow.setVisibility(View.GONE);
			typeTxt.setText("国储" + selectedBatchModel.getDisplayType());
		} else {
			inspection_dateRow.setVisibility(View.VISIBLE);
			inspection_allRow.setVisibility(View.VISIBLE);
			inspection_organizationsRow.setVisibility(View.VISIBLE);
			typeTxt.setText(selectedBatchModel.getDisplayType());
		}
		// Imported cotton shows a fixed grey notice and makes the quality link unclickable; other
		// types show the package size in blue with the link clickable.
		if (!TextUtils.isEmpty(selectedBatchModel.getType())
				&& selectedBatchModel.getType().equals(
				getString(R.string.yt_cotton_jinkoumian))) {
			packageSize.setText(getString(R.string.yt_batchSummary_packgeSize_notice_import));
			packageSize.setTextColor(getResources().getColor(
					R.color.yt_tab_text_grey));
			packageSize.setClickable(false);
		} else {
			packageSize.setText(getString(
					R.string.yt_batchSummary_packgeSize_notice,
					String.valueOf(selectedBatchModel.getPackageSize())));
			packageSize.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			packageSize.setClickable(true);
		}
		if (!TextUtils.isEmpty(selectedBatchModel.getCategory())
				&& selectedBatchModel.getCategory().equals(
				getString(R.string.yt_guochumian_yes))) {
			// A two-digit year code becomes a year by prefixing 20, so 15 displays as 2015. Both
			// rows use it, and a release date, when present, then replaces the release row's text.
			if (!TextUtils.isEmpty(selectedBatchModel.getYearCode()))
				produceYearTxt.setText("20" + selectedBatchModel.getYearCode());
			if (!TextUtils.isEmpty(selectedBatchModel.getYearCode()))
				lunchuTxt.setText("20" + selectedBatchModel.getYearCode());

			if (selectedBatchModel.getReleaseDate() != null
					&& !TextUtils.isEmpty(selectedBatchModel.getReleaseDate())) {
				lunchuTxt
						.setText(DateUtils
								.getDateStringFromTime(selectedBatchModel
										.getReleaseDate()));
			}
		}

		// Rewrites the price and fills the current storage row with the warehouse name.
		updateEdit();
	}

	/**
	 * Refreshes just the two fields the edit screen can change: the price, with the same rules as
	 * updateLabel, and the warehouse name. onActivityResult calls it after copying the edit
	 * results into the model.
	 */
	private void updateEdit() {
		if (selectedBatchModel.getDefaultPrice() < 1)
			defaultPrice.setText(R.string.yt_product_price_discussion);
		else if (selectedBatchModel.getPrizeType() != null
				&& !selectedBatchModel.getPrizeType().isEmpty()) {
			if (selectedBatchModel.getPrizeType().equals(
					PriceType.GROSS.toString()))
				defaultPrice.setText(String.valueOf((int) selectedBatchModel
						.getDefaultPrice()) + "元/吨 毛重");
			else if (selectedBatchModel.getPrizeType().equals(
					PriceType.PUBLIC.toString()))
				defaultPrice.setText(String.valueOf((int) selectedBatchModel
						.getDefaultPrice()) + "元/吨 公重");
		} else
			defaultPrice.setText(String.valueOf((int) selectedBatchModel
					.getDefaultPrice()) + "元/吨");

		currentStorage.setText(selectedBatchModel.getWareHouseName());
	}

	/**
	 * 
	 * @param croutonText
	 *            显示的文字
	 * @param croutonStyle
	 *            显示样式
	 * @param configuration
	 *            可以配置显示的毫秒等...
	 * @param clickable
	 *            控制是否显示跳转btn
	 * @param resourceID
	 *            label of the jump button, also selects the page it opens
	 */
	private void showCrouton(String croutonText, Style croutonStyle,
							 Configuration configuration, final boolean clickable,
							 final int resourceID) {

		// resourceID is both the button label and the key the click handler below switches on.
		final Crouton crouton = Crouton.makeText(BatchDetailActivity.this,
				croutonText, croutonStyle, clickable,
				getString(resourceID));
		crouton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A clickable crouton opens the list named by its label; a non-clickable one
				// closes when tapped. A resource id outside the three cases does nothing.
				if (clickable) {
					switch (resourceID) {
						case R.string.yt_checkCollection:
							Intent collectIntent = new Intent(
									BatchDetailActivity.this,
									BatchCollectionActivity.class);
							startActivity(collectIntent);
							break;
						case R.string.yt_checkComparetion:
							Intent compareIntent = new Intent(
									BatchDetailActivity.this,
									BatchCompareActivity.class);
							startActivity(compareIntent);
							break;
						case R.string.yt_checkShopcart:
							Intent shopcartIntent = new Intent(
									BatchDetailActivity.this, ShopCartActivity.class);
							startActivity(shopcartIntent);
							break;
					}
				} else {
					crouton.cancel();
				}
			}
		});
		crouton.setConfiguration(configuration).show();
	}

	/**
	 * Single dispatcher for every registered view; ids not listed fall through the switch without
	 * effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.mianzhuangService:

				// Confirms before dialing the service number held in a string resource.
				confirmDialog = new CommonChooseDialog(this,
						R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.cannel_exit:
								confirmDialog.dismiss();
								break;
							case R.id.sure_exit:
								confirmDialog.dismiss();
								// ACTION_CALL places the call directly rather than opening the
								// dialer, which Android allows only with the CALL_PHONE
								// permission.
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ getString(R.string.yt_serviceCallNo)));
								startActivity(intent);

								break;
						}
					}
				}, getString(R.string.yt_batchedit_callonService_notice));
				MianzhuangAppUtils.displayDialog(confirmDialog);

				break;
			case R.id.editDetail:
				// 编辑批次
				Intent intent = new Intent(BatchDetailActivity.this,
						BatchEditActivity.class);
				// The edit screen receives the whole model and reports back through
				// onActivityResult with request code 101.
				Bundle bundle = new Bundle();
				bundle.putSerializable("selectedBatchModel", selectedBatchModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 101);

				break;
			// Users who are not logged in go to the login screen. With a known IM id, chat opens
			// at once if a model is loaded, the IM client is logged in and it has a profile for
			// the stored user name. With no id yet, the tap is recorded and a fresh lookup
			// started, and requestImHandler finishes the job.
			case R.id.chatLayout:
				if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
					if (!TextUtils.isEmpty(IMUserId)) {
						if (selectedBatchModel != null
								&& EMChat.getInstance().isLoggedIn()
								&& EaseMobHelper
								.getInstance()
								.getUserInfo(
										SharedPreferencesTools.getInstance(
												BatchDetailActivity.this)
												.getValue("userName")) != null) {
							Intent cnvsIntent = new Intent(
									BatchDetailActivity.this, ChatActivity.class);
							cnvsIntent.putExtra("selectedBatch",
									selectedBatchModel);
							cnvsIntent.putExtra("userId", IMUserId);
							cnvsIntent.putExtra("titleName",
									selectedBatchModel.getOwnerName());
							startActivity(cnvsIntent);
						} else {
							Toast.makeText(BatchDetailActivity.this,
									R.string.yt_exception_openIMexception,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						chatClicked = true;
						requestImUserId();
					}
				} else {
					Intent chatIntent = new Intent(BatchDetailActivity.this,
							LoginTranslateActivity.class);
					startActivity(chatIntent);
				}

				break;
			case R.id.bundleNoTxt:
				Intent bdlIntent = new Intent(BatchDetailActivity.this,
						BundleDetailActivity.class);
				// Passes the model's bundle number, the same value shown in the tapped label.
				bdlIntent.putExtra("bundleNo", selectedBatchModel.getBundleNo());
				startActivity(bdlIntent);

				break;
			case R.id.generateChartBtn:
				// 生成本次图表
				if (selectedBatchModel == null)
					break;
				// Starts the chart export: shows the loading bar, loads the asset template, whose
				// onPageFinished fills it and schedules the capture, and hides the detail scroll
				// view while it runs.
				loadingBar.setVisibility(View.VISIBLE);
				webview.loadUrl("file:///android_asset/batchSummaryForGenerate.html");
				scrollview.setVisibility(View.INVISIBLE);
				break;
			case R.id.packageSize:
				// Opens the quality breakdown for batchNo; updateLabel makes this label
				// unclickable for imported cotton.
				if (selectedBatchModel != null) {
					Intent intent1 = new Intent(BatchDetailActivity.this,
							QualityDetailActivity.class);
					intent1.putExtra("batchNo", batchNo);
					startActivity(intent1);
				}
				break;
			case R.id.contactPhone:

				// Dials whatever text the contact label holds when the user confirms, as set by
				// RequestContactInfo.
				confirmDialog = new CommonChooseDialog(this,
						R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.cannel_exit:
								confirmDialog.dismiss();
								break;
							case R.id.sure_exit:
								confirmDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:"
												+ contactPhone.getText().toString()));
								startActivity(intent);
								break;
						}
					}
				},
						getString(R.string.yt_batchedit_callonContact_notice)
								+ contactPhone.getText().toString());
				MianzhuangAppUtils.displayDialog(confirmDialog);
				break;
			case R.id.normalPhone:

				confirmDialog = new CommonChooseDialog(this,
						R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.cannel_exit:
								confirmDialog.dismiss();
								break;
							case R.id.sure_exit:
								confirmDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:" + normalPhone.getText().toString()));

								startActivity(intent);
								break;
						}
					}
				},
						getString(R.string.yt_batchedit_callonContact_notice)
								+ normalPhone.getText().toString());
				MianzhuangAppUtils.displayDialog(confirmDialog);
				break;
			case R.id.addFavLayout:

				// Each toggle passes through isFastDoubleClick with a 1000 ms window before its
				// request is built.
				if (!MianzhuangAppUtils.isFastDoubleClick(1000))
					addFavMethod();

				break;
			case R.id.addComparisonLayout:
				if (!MianzhuangAppUtils.isFastDoubleClick(1000))
					addComparisonMethod();

				break;
			case R.id.addShopCartLayout:
				if (!MianzhuangAppUtils.isFastDoubleClick(1000))
					addShopcartMethod();

				break;
			case R.id.shareLayout:
				// 分享
				MianzhuangAppUtils.postShare(this,
						selectedBatchModel.getBatchNo(), shareImage, "default");

				break;
		}
	}

	/**
	 * Applies the edit screen's result, request 101 with result 102, to the model in place. Price,
	 * price type and status are always overwritten; warehouse id and name change only when
	 * non-empty, and the name also only when it is not the literal text null. The edited model is
	 * then passed to updateAlreadyAddedbatch for each of the three edited-batch lists in
	 * SearchDataHolder.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == 102) {
			selectedBatchModel.setDefaultPrice(data.getDoubleExtra("editPrice",
					0));
			int editPrice = (int) data.getDoubleExtra("editPrice", 0);

			// The edited price is truncated to an int for display, so 0.8 shows the negotiable
			// text; updateEdit then rewrites this label from the model with its unit.
			if (editPrice < 1)
				defaultPrice.setText(R.string.yt_product_price_discussion);
			else
				defaultPrice.setText(String.valueOf(editPrice));

			// A missing priceType extra stores null, which updateEdit treats as no type and prints
			// plain 元/吨.
			String priceType = data.getStringExtra("priceType");
			selectedBatchModel.setPrizeType(priceType);

			String selectedWareHouseId = data
					.getStringExtra("selectedWareHouseId");
			if (selectedWareHouseId != null && !selectedWareHouseId.isEmpty()) {
				selectedBatchModel.setWareHouseId(selectedWareHouseId);
			}
			String selectedWareHouseName = data
					.getStringExtra("selectedWareHouseName");
			if (selectedWareHouseName != null && !selectedWareHouseName.isEmpty() && !selectedWareHouseName.equals("null")) {
				selectedBatchModel.setWareHouseName(selectedWareHouseName);
			}
			String status = data.getStringExtra("status");
			selectedBatchModel.setInventorySatus(status);

			updateEdit();
			SearchDataHolder.updateAlreadyAddedbatch(
					SearchDataHolder.editedCollectionPageBatches,
					selectedBatchModel);
			SearchDataHolder.updateAlreadyAddedbatch(
					SearchDataHolder.editedSearchPageBatches,
					selectedBatchModel);

			SearchDataHolder.updateAlreadyAddedbatch(
					SearchDataHolder.editedQualityPageBatches,
					selectedBatchModel);
		}
	}

	/**
	 * Builds the add or remove favourite URL from the current flag and starts RequestOpFav; the
	 * flag itself changes only when the reply reports success.
	 */
	private void addFavMethod() {
		StringBuffer buffer = new StringBuffer();
		if (selectedBatchModel.isHasAddFav()) {
			buffer.append(ServiceAddress.REMOVE_FAV);
		} else {
			buffer.append(ServiceAddress.ADD_FAV);
		}
		// Query parameters are appended directly after the base address; the batch number travels
		// as productId and usage=favor lets RequestOpFav recognise the reply.
		buffer.append("clientId="
				+ MianzhuangApp.getInstance().getClientInfo().getClientId())
				.append("&productId=" + selectedBatchModel.getBatchNo())
				.append("&appVersion=" + "3.2")
				.append("&deviceType=" + "android").append("&usage=favor");

		// Party and login ids are added only for a logged-in user with a party id.
		if (MianzhuangApp.getInstance().getUserLoginModel() != null
				&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
			buffer.append("&partyId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getPartyId());
			buffer.append("&userLoginId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getUserLoginId());
		}
		SearchDataHolder.isFromComparison = true;
		// Assigned before the task is constructed, since RequestOpFav copies it then.
		opFavURL = buffer.toString();
		RequestOpFav requestOpFav = new RequestOpFav();
		requestOpFav.execute();

	}

	/**
	 * Same shape as addFavMethod, using the same add and remove base addresses but usage=shopCart,
	 * which is what RequestOpFav uses to recognise the reply.
	 */
	private void addShopcartMethod() {
		StringBuffer buffer = new StringBuffer();
		if (selectedBatchModel.isHasAddShopcart()) {
			buffer.append(ServiceAddress.REMOVE_FAV);
		} else {
			buffer.append(ServiceAddress.ADD_FAV);
		}

		buffer.append("clientId="
				+ MianzhuangApp.getInstance().getClientInfo().getClientId())
				.append("&productId=" + selectedBatchModel.getBatchNo())
				.append("&appVersion=" + "3.2")
				.append("&deviceType=" + "android")
				.append("&usage=shopCart");

		if (MianzhuangApp.getInstance().getUserLoginModel() != null
				&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
			buffer.append("&partyId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getPartyId());
			buffer.append("&userLoginId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getUserLoginId());
		}
		SearchDataHolder.isFromComparison = true;
		opFavURL = buffer.toString();
		RequestOpFav requestOpFav = new RequestOpFav();
		requestOpFav.execute();

	}

	/**
	 * Comparison toggle with a cap: adding while comparisonBatches already holds four entries
	 * shows an alert crouton linking to the comparison list and returns before any broadcast or
	 * request is sent.
	 */
	private void addComparisonMethod() {
		StringBuffer buffer = new StringBuffer();
		if (selectedBatchModel.isHasAddComparison()) {
			buffer.append(ServiceAddress.REMOVE_FAV);
		} else {
			if (SearchDataHolder.comparisonBatches.size() >= 4) {

				showCrouton(getString(R.string.yt_toast_BatchAdapter_compareCount),
						Configuration.STYLE_ALERT, Configuration.DEFAULT, true,
						R.string.yt_checkComparetion);
				return;
			}
			buffer.append(ServiceAddress.ADD_FAV);
		}

		// The comparison update broadcast goes out before the server has answered.
		Intent intent = new Intent();
		intent.setAction("com.yt.mianzhuang.comparison.update");
		sendBroadcast(intent);

		buffer.append("clientId="
				+ MianzhuangApp.getInstance().getClientInfo().getClientId())
				.append("&productId=" + selectedBatchModel.getBatchNo())
				.append("&appVersion=" + "3.2")
				.append("&deviceType=" + "android").append("&usage=compare");

		if (MianzhuangApp.getInstance().getUserLoginModel() != null
				&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
			buffer.append("&partyId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getPartyId());

			buffer.append("&userLoginId="
					+ MianzhuangApp.getInstance().getUserLoginModel()
					.getUserLoginId());
		}

		// Set before the task is built because the task copies it on construction.
		opFavURL = buffer.toString();

		RequestOpFav requestOpFav = new RequestOpFav();
		requestOpFav.execute();
		SearchDataHolder.isFromComparison = true;
	}

	/**
	 * Fills the quality-summary table from the model and its summary object, which must both be
	 * non-null. Most numeric fields show -- when their value is exactly 0.0 and the raw double
	 * otherwise, so a genuine zero reading also shows as --.
	 */
	private void initBatchSummaryView() {
		TextView batchNoView = (TextView) findViewById(R.id.pici_number);
		batchNoView.setText(selectedBatchModel.getBatchNo());

		TextView qualityView = (TextView) findViewById(R.id.quality_flag);
		qualityView.setText(selectedBatchModel.getSummary().getQualityFlag());
		// When a cotton type exists it is prefixed to the quality flag with a space between.
		if (selectedBatchModel != null
				&& selectedBatchModel.getCottonType() != null)
			qualityView.setText(selectedBatchModel.getCottonType()
					+ " "
					+ selectedBatchModel.getSummary().getQualityFlag());

		// Package size and the summary's checked count joined by a slash, so 40 and 38 give 40/38.
		TextView checkNoView = (TextView) findViewById(R.id.jianyan_number);
		checkNoView.setText(String.valueOf(selectedBatchModel.getPackageSize())
				+ "/"
				+ String.valueOf(selectedBatchModel.getSummary()
				.getNumberChecked()));

		TextView wetPercentView = (TextView) findViewById(R.id.average_moisture_regain);
		// Moisture and dust carry a percent sign; gross and public weights below carry t.
		if (selectedBatchModel.getPrecentWet() == 0.0) {
			wetPercentView.setText("--");
		} else {
			wetPercentView.setText(String.valueOf(selectedBatchModel
					.getPrecentWet()) + "%");
		}

		TextView dustPercentView = (TextView) findViewById(R.id.average_han_za);
		if (selectedBatchModel.getPercentDust() == 0.0) {
			dustPercentView.setText("--");
		} else {
			dustPercentView.setText(String.valueOf(selectedBatchModel
					.getPercentDust()) + "%");
		}

		TextView weightTareView = (TextView) findViewById(R.id.he_ji_pi_zhong);
		if (selectedBatchModel.getWeightTare() == 0.0) {
			weightTareView.setText("--");
		} else {
			weightTareView.setText(String.valueOf(selectedBatchModel
					.getWeightTare()));
		}

		TextView weightGrossView = (TextView) findViewById(R.id.he_ji_mao_zhong);
		if (selectedBatchModel.getWeightGross() == 0.0) {
			weightGrossView.setText("--");
		} else {
			weightGrossView.setText(String.valueOf(selectedBatchModel
					.getWeightGross()) + "t");
		}

		TextView weightPublicView = (TextView) findViewById(R.id.he_ji_gong_zhong);
		if (selectedBatchModel.getWeightPublic() == 0.0) {
			weightPublicView.setText("--");
		} else {
			weightPublicView.setText(String.valueOf(selectedBatchModel
					.getWeightPublic()) + "t");
		}

		// Net weight per package is multiplied by 1000 and labelled kg, so 0.25 displays as
		// 250.0kg.
		TextView weightNetPackage = (TextView) findViewById(R.id.he_ji_jing_zhong);
		if (selectedBatchModel.getWeightNetPackage() == 0.0) {
			weightNetPackage.setText("--");
		} else {
			weightNetPackage.setText(selectedBatchModel.getWeightNetPackage()
					* 1000 + "kg");
		}

		TextView checkStand = (TextView) findViewById(R.id.pi_jian_yan_zhi_biao);
		checkStand.setText("棉包组批各指标分布");

		TextView mainLength = (TextView) findViewById(R.id.main_length_level);
		if (selectedBatchModel.getSummary().getMainLengthLevel() == 0.0) {
			mainLength.setText("--");
		} else {
			mainLength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getMainLengthLevel()));
		}

		TextView avgLength = (TextView) findViewById(R.id.average_length);
		if (selectedBatchModel.getSummary().getAvgLength() == 0.0) {
			avgLength.setText("--");
		} else {
			avgLength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getAvgLength()));
		}

		// Main colour level is shown as returned, with no -- substitution.
		TextView mainColorLevel = (TextView) findViewById(R.id.main_color_level);
		mainColorLevel.setText(String.valueOf(selectedBatchModel.getSummary()
				.getMainColorLevel()));

		TextView whiteLevel1 = (TextView) findViewById(R.id.level_one_white);
		if (selectedBatchModel.getSummary().getWhiteLevel1() == 0.0) {
			whiteLevel1.setText("--");
		} else {
			whiteLevel1.setText(String.valueOf(selectedBatchModel.getSummary()
					.getWhiteLevel1()));
		}

		TextView whiteLevel2 = (TextView) findViewById(R.id.level_two_white);
		if (selectedBatchModel.getSummary().getWhiteLevel2() == 0.0) {
			whiteLevel2.setText("--");
		} else {
			whiteLevel2.setText(String.valueOf(selectedBatchModel.getSummary()
					.getWhiteLevel2()));
		}

		TextView whiteLevel3 = (TextView) findViewById(R.id.level_three_white);
		if (selectedBatchModel.getSummary().getWhiteLevel3() == 0.0) {
			whiteLevel3.setText("--");
		} else {
			whiteLevel3.setText(String.valueOf(selectedBatchModel.getSummary()
					.getWhiteLevel3()));
		}

		TextView whiteLevel4 = (TextView) findViewById(R.id.level_four_white);
		if (selectedBatchModel.getSummary().getWhiteLevel4() == 0.0) {
			whiteLevel4.setText("--");
		} else {
			whiteLevel4.setText(String.valueOf(selectedBatchModel.getSummary()
					.getWhiteLevel4()));
		}

		TextView whiteLevel5 = (TextView) findViewById(R.id.level_five_white);
		if (selectedBatchModel.getSummary().getWhiteLevel5() == 0.0) {
			whiteLevel5.setText("--");
		} else {
			whiteLevel5.setText(String.valueOf(selectedBatchModel.getSummary()
					.getWhiteLevel5()));
		}

		// Length distribution values are formatted by MianzhuangAppUtils.formatData instead of
		// String.valueOf.
		TextView length32 = (TextView) findViewById(R.id.length32);
		if (selectedBatchModel.getSummary().getMm32Length() == 0.0) {
			length32.setText("--");
		} else {
			length32.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm32Length()));
		}

		TextView length31 = (TextView) findViewById(R.id.length31);
		if (selectedBatchModel.getSummary().getMm31Length() == 0.0) {
			length31.setText("--");
		} else {
			length31.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm31Length()));
		}

		TextView length30 = (TextView) findViewById(R.id.length30);
		if (selectedBatchModel.getSummary().getMm30Length() == 0.0) {
			length30.setText("--");
		} else {
			length30.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm30Length()));
		}

		TextView length29 = (TextView) findViewById(R.id.length29);
		if (selectedBatchModel.getSummary().getMm29Length() == 0.0) {
			length29.setText("--");
		} else {
			length29.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm29Length()));
		}

		TextView length28 = (TextView) findViewById(R.id.length28);
		if (selectedBatchModel.getSummary().getMm28Length() == 0.0) {
			length28.setText("--");
		} else {
			length28.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm28Length()));
		}

		TextView length27 = (TextView) findViewById(R.id.length27);
		if (selectedBatchModel.getSummary().getMm27Length() == 0.0) {
			length27.setText("--");
		} else {
			length27.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm27Length()));
		}

		TextView length26 = (TextView) findViewById(R.id.length26);
		if (selectedBatchModel.getSummary().getMm26Length() == 0.0) {
			length26.setText("--");
		} else {
			length26.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm26Length()));
		}

		TextView length25 = (TextView) findViewById(R.id.length25);
		if (selectedBatchModel.getSummary().getMm25Length() == 0.0) {
			length25.setText("--");
		} else {
			length25.setText(MianzhuangAppUtils
					.formatData(selectedBatchModel.getSummary()
							.getMm25Length()));
		}

		// Rewrites the tare label set earlier, this time with a kg suffix.
		if (selectedBatchModel.getWeightTare() == 0.0) {
			weightTareView.setText("--");
		} else {
			weightTareView.setText(String.valueOf(selectedBatchModel
					.getWeightTare()) + "kg");
		}

		// The main micronaire level is shown as returned, with no -- substitution.
		TextView micLevelView = (TextView) findViewById(R.id.micLevel);
		micLevelView.setText(selectedBatchModel.getSummary()
				.getMainMicronaireLevel());

		TextView micAvgView = (TextView) findViewById(R.id.micAvgValue);
		if (selectedBatchModel.getSummary().getAvgMicronaireValue() == 0.0) {
			micAvgView.setText("--");
		} else {
			micAvgView.setText(String.valueOf(selectedBatchModel.getSummary()
					.getAvgMicronaireValue()));
		}

		TextView c1 = (TextView) findViewById(R.id.c1);
		if (selectedBatchModel.getSummary().getMicronaireLevelC1() == 0.0) {
			c1.setText("--");
		} else {
			c1.setText(String.valueOf(selectedBatchModel.getSummary()
					.getMicronaireLevelC1()));
		}

		TextView b1 = (TextView) findViewById(R.id.b1);
		if (selectedBatchModel.getSummary().getMicronaireLevelB1() == 0.0) {
			b1.setText("--");
		} else {
			b1.setText(String.valueOf(selectedBatchModel.getSummary()
					.getMicronaireLevelB1()));
		}

		TextView micronaireLevelAView = (TextView) findViewById(R.id.a);
		if (selectedBatchModel.getSummary().getMicronaireLevelA() == 0.0) {
			micronaireLevelAView.setText("--");
		} else {
			micronaireLevelAView.setText(String.valueOf(selectedBatchModel
					.getSummary().getMicronaireLevelA()));
		}

		TextView b2 = (TextView) findViewById(R.id.b2);
		if (selectedBatchModel.getSummary().getMicronaireLevelB2() == 0.0) {
			b2.setText("--");
		} else {
			b2.setText(String.valueOf(selectedBatchModel.getSummary()
					.getMicronaireLevelB2()));
		}

		TextView c2 = (TextView) findViewById(R.id.c2);
		if (selectedBatchModel.getSummary().getMicronaireLevelC2() == 0.0) {
			c2.setText("--");
		} else {
			c2.setText(String.valueOf(selectedBatchModel.getSummary()
					.getMicronaireLevelC2()));
		}

		TextView minStrength = (TextView) findViewById(R.id.minStrength);
		if (selectedBatchModel.getSummary().getPctMinStrength() == 0.0) {
			minStrength.setText("--");
		} else {
			minStrength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctMinStrength()));
		}

		TextView maxStrength = (TextView) findViewById(R.id.maxStrength);
		if (selectedBatchModel.getSummary().getPctMaxStrength() == 0.0) {
			maxStrength.setText("--");
		} else {
			maxStrength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctMaxStrength()));
		}

		TextView avgStrength = (TextView) findViewById(R.id.avgStrength);
		if (selectedBatchModel.getSummary().getPctAvgStrength() == 0.0) {
			avgStrength.setText("--");
		} else {
			avgStrength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctAvgStrength()));
		}

		TextView lightYelLevel1 = (TextView) findViewById(R.id.level_one_wu_mian);
		if (selectedBatchModel.getSummary().getLessDtyLevel1() == 0.0) {
			lightYelLevel1.setText("--");
		} else {
			lightYelLevel1.setText(String.valueOf(selectedBatchModel
					.getSummary().getLessDtyLevel1()));
		}

		TextView lightYelLevel2 = (TextView) findViewById(R.id.level_two_wu_mian);
		if (selectedBatchModel.getSummary().getLessDtyLevel2() == 0.0) {
			lightYelLevel2.setText("--");
		} else {
			lightYelLevel2.setText(String.valueOf(selectedBatchModel
					.getSummary().getLessDtyLevel2()));
		}

		TextView lightYelLevel3 = (TextView) findViewById(R.id.level_three_wu_mian);
		if (selectedBatchModel.getSummary().getLessDtyLevel3() == 0.0) {
			lightYelLevel3.setText("--");
		} else {
			lightYelLevel3.setText(String.valueOf(selectedBatchModel
					.getSummary().getLessDtyLevel3()));
		}

		TextView yellowLevel1 = (TextView) findViewById(R.id.level_one_light_yellow);
		if (selectedBatchModel.getSummary().getLightYelLevel1() == 0.0) {
			yellowLevel1.setText("--");
		} else {
			yellowLevel1.setText(String.valueOf(selectedBatchModel.getSummary()
					.getLightYelLevel1()));
		}

		TextView yellowLevel2 = (TextView) findViewById(R.id.level_two_light_yellow);
		if (selectedBatchModel.getSummary().getLightYelLevel2() == 0.0) {
			yellowLevel2.setText("--");
		} else {
			yellowLevel2.setText(String.valueOf(selectedBatchModel.getSummary()
					.getLightYelLevel2()));
		}

		TextView lightYel3 = (TextView) findViewById(R.id.level_three_light_yellow);
		if (selectedBatchModel.getSummary().getLightYelLevel3() == 0.0) {
			lightYel3.setText("--");
		} else {
			lightYel3.setText(String.valueOf(selectedBatchModel.getSummary()
					.getLightYelLevel3()));
		}

		TextView level_one_yellow = (TextView) findViewById(R.id.level_one_yellow);
		if (selectedBatchModel.getSummary().getYellowLevel1() == 0.0) {
			level_one_yellow.setText("--");
		} else {
			level_one_yellow.setText(String.valueOf(selectedBatchModel
					.getSummary().getYellowLevel1()));
		}

		TextView level_two_yellow = (TextView) findViewById(R.id.level_two_yellow);
		if (selectedBatchModel.getSummary().getYellowLevel2() == 0.0) {
			level_two_yellow.setText("--");
		} else {
			level_two_yellow.setText(String.valueOf(selectedBatchModel
					.getSummary().getYellowLevel2()));
		}

		TextView minLength = (TextView) findViewById(R.id.minLength);
		if (selectedBatchModel.getSummary().getPctMinLength() == 0.0) {
			minLength.setText("--");
		} else {
			minLength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctMinLength()));
		}

		TextView maxLength = (TextView) findViewById(R.id.maxLength);
		if (selectedBatchModel.getSummary().getPctMaxLength() == 0.0) {
			maxLength.setText("--");
		} else {
			maxLength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctMaxLength()));
		}

		TextView pctAvgLength = (TextView) findViewById(R.id.avgLength);
		if (selectedBatchModel.getSummary().getPctAvgLength() == 0.0) {
			pctAvgLength.setText("--");
		} else {
			pctAvgLength.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctAvgLength()));
		}

		TextView bPlus = (TextView) findViewById(R.id.average_value_b);
		if (selectedBatchModel.getSummary().getPctAvgPlusB() == 0.0) {
			bPlus.setText("--");
		} else {
			bPlus.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctAvgPlusB()));
		}

		TextView rd = (TextView) findViewById(R.id.average_value_Rd);
		if (selectedBatchModel.getSummary().getPctAvgRd() == 0.0) {
			rd.setText("--");
		} else {
			rd.setText(String.valueOf(selectedBatchModel.getSummary()
					.getPctAvgRd()));
		}

	}

	/**
	 * Sends the toggle held in opFavURL. On a reply whose result is 1 it updates the model flag,
	 * icon, text, SearchDataHolder lists and currentSelectedModel, then shows a confirming
	 * crouton; any other result shows the server's message as an alert. An empty reply shows the
	 * network toast, while malformed JSON is only logged.
	 */
	class RequestOpFav extends AsyncTask<Void, Void, String> {

		private final String opFavURL = BatchDetailActivity.this.opFavURL;

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				res = CustomHttpClient
						.getFromWebByHttpClient(opFavURL.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonroot;
				try {
					jsonroot = new JSONObject(result);
					// A reply whose result key is missing or JSON null changes nothing and shows
					// no message.
					if (!jsonroot.isNull("result")) {
						// The reply carries no hint of which toggle it answers. It is classified
						// from opFavURL, first by its usage marker, then by which base address it
						// starts from. This task keeps the opFavURL it was created with, so a
						// second toggle started before this reply arrives does not change it.
						if (opFavURL.contains("usage=compare")) {
							if (jsonroot.getInt("result") == 1) {
								if (opFavURL
										.contains(ServiceAddress.ADD_FAV)) {
									selectedBatchModel
											.setHasAddComparison(true);// 加上标志_已经添加到了对比

									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddComparison(true);
									// Adding removes the batch number from comparisonUpdateNos and
									// appends the model to comparisonBatches, the list whose size
									// caps comparisons at four.
									SearchDataHolder.comparisonUpdateNos
											.remove(selectedBatchModel
													.getBatchNo());
									SearchDataHolder.comparisonBatches
											.add(selectedBatchModel);
									addComparisionImage
											.setImageResource(R.drawable.comparison_added);
									addComparisonTxt
											.setText(R.string.yt_removeComparison);
									// 显示crouton
									showCrouton(
											getString(R.string.yt_addcompare_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											true, R.string.yt_checkComparetion);

								} else if (opFavURL
										.contains(ServiceAddress.REMOVE_FAV)) {
									addComparisionImage
											.setImageResource(R.drawable.addtocomparison);
									addComparisonTxt
											.setText(R.string.yt_addComparison);
									selectedBatchModel
											.setHasAddComparison(false);

									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddComparison(false);

									// Removing records the batch number in comparisonUpdateNos and
									// drops the model from the comparison list.
									SearchDataHolder.comparisonUpdateNos
											.add(selectedBatchModel.getBatchNo());
									SearchDataHolder
											.removeComparisonBatch(selectedBatchModel);
									// 显示crouton
									showCrouton(
											getString(R.string.yt_removecompare_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											false, R.string.yt_checkComparetion);

								}

							} else {
								// Any result other than 1 shows the server's message as a
								// non-clickable alert and leaves the model flags unchanged.
								showCrouton(jsonroot.getString("message"),
										Configuration.STYLE_ALERT, Configuration.DEFAULT,
										false, R.string.yt_checkComparetion);
							}
						} else if (opFavURL.contains("usage=favor")) {
							if (jsonroot.getInt("result") == 1) {
								if (opFavURL
										.contains(ServiceAddress.REMOVE_FAV)) {
									addFavImage
											.setImageResource(R.drawable.addtofavorite);
									addFavTxt
											.setText(R.string.yt_addCollection);
									// The favourite change is passed to SearchDataHolder by batch
									// number for the comparison list, and also to
									// currentSelectedModel.
									SearchDataHolder
											.UpdateComparisonBatchForFavStatus(
													selectedBatchModel
															.getBatchNo(),
													false);

									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddFav(false);

									selectedBatchModel.setHasAddFav(false);
									SearchDataHolder.collectionUpdateNos
											.add(selectedBatchModel.getBatchNo());
									SearchDataHolder
											.removeCollectionModel(selectedBatchModel
													.getBatchNo());
									// 显示crouton
									showCrouton(
											getString(R.string.yt_removecollection_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											false, R.string.yt_checkCollection);

									// Favourite and cart replies broadcast the batch refresh
									// action with needRequest false after success; comparison
									// toggles instead broadcast before the request in
									// addComparisonMethod.
									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction("com.yt.mianzhuang.batch.refresh");
									broadcastIntent.putExtra("needRequest", false);
									sendBroadcast(broadcastIntent);
								} else if (opFavURL
										.contains(ServiceAddress.ADD_FAV)) {
									addFavImage
											.setImageResource(R.drawable.favorite_added);
									addFavTxt
											.setText(R.string.yt_removeCollection);
									SearchDataHolder
											.collects
											.add(selectedBatchModel);
									SearchDataHolder
											.UpdateComparisonBatchForFavStatus(
													selectedBatchModel
															.getBatchNo(), true);
									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddFav(true);
									selectedBatchModel.setHasAddFav(true);

									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction("com.yt.mianzhuang.batch.refresh");
									broadcastIntent.putExtra("needRequest", false);
									sendBroadcast(broadcastIntent);
									// 显示crouton
									showCrouton(
											getString(R.string.yt_addcollection_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											true, R.string.yt_checkCollection);

								}

							} else {
								showCrouton(jsonroot.getString("message"),
										Configuration.STYLE_ALERT, Configuration.DEFAULT,
										false, R.string.yt_checkCollection);
							}
						} else if (opFavURL.contains("usage=shopCart")) {
							if (jsonroot.getInt("result") == 1) {
								if (opFavURL
										.contains(ServiceAddress.REMOVE_FAV)) {
									addShopCartImage
											.setImageResource(R.drawable.t_shoppingcart_us);
									addShopCartTxt
											.setText(R.string.yt_addShopcart);
									SearchDataHolder
											.UpdateComparisonBatchForShopStatus(
													selectedBatchModel
															.getBatchNo(),
													false);
									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddShopcart(false);

									selectedBatchModel.setHasAddShopcart(false);
									SearchDataHolder.shopcartUpdateNos
											.add(selectedBatchModel.getBatchNo());
									SearchDataHolder
											.removeShopCartModel(selectedBatchModel
													.getBatchNo());
									// 显示crouton
									showCrouton(
											getString(R.string.yt_removeshopcart_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											false, R.string.yt_checkShopcart);

									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction("com.yt.mianzhuang.batch.refresh");
									broadcastIntent.putExtra("needRequest", false);
									sendBroadcast(broadcastIntent);
								} else if (opFavURL
										.contains(ServiceAddress.ADD_FAV)) {
									addShopCartImage
											.setImageResource(R.drawable.t_shoppingcart_s);
									addShopCartTxt
											.setText(R.string.yt_removeShopcart);
									// Adding to the cart appends the model to shopcartlist;
									// removal goes through removeShopCartModel by batch number and
									// records it in shopcartUpdateNos.
									SearchDataHolder.shopcartlist.add(selectedBatchModel);
									SearchDataHolder
											.UpdateComparisonBatchForShopStatus(selectedBatchModel
													.getBatchNo(), true);
									if (SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel
												.setHasAddShopcart(true);

									selectedBatchModel.setHasAddShopcart(true);

									Intent broadcastIntent = new Intent();
									broadcastIntent
											.setAction("com.yt.mianzhuang.batch.refresh");
									broadcastIntent.putExtra("needRequest", false);
									sendBroadcast(broadcastIntent);
									// 显示crouton
									showCrouton(
											getString(R.string.yt_addshopcart_success),
											Configuration.STYLE_CONFIRM, Configuration.DEFAULT,
											true, R.string.yt_checkShopcart);

								}

							} else {
								showCrouton(jsonroot.getString("message"),
										Configuration.STYLE_ALERT, Configuration.DEFAULT,
										false, R.string.yt_checkShopcart);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result.isEmpty()) {
				Toast.makeText(BatchDetailActivity.this,
						R.string.yt_exception_networkexception,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the batch record for batchNo and, on success, replaces selectedBatchModel and fills
	 * the page.
	 */
	private class RequestBatchTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				// A failed request leaves res empty, which makes the JSON parse in onPostExecute
				// throw and show the JSON error toast.
				res = CustomHttpClient
						.getFromWebByHttpClient(ServiceAddress.BATCH_QUERY
								+ "productId=" + batchNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Whichever of this task and RequestContactInfo finishes first hides the shared
			// loading bar.
			if (loadingBar.isShown())
				loadingBar.setVisibility(View.GONE);

			try {
				JSONObject object = new JSONObject(result);
				// A non-success message or a numFound of 0 shows the not-found toast and leaves
				// the model and labels untouched.
				if (!object.getString("responseMessage").equals("success")
						|| object.getInt("numFound") == 0) {
					Toast.makeText(BatchDetailActivity.this,
							R.string.yt_exception_batchfind, Toast.LENGTH_LONG)
							.show();
				} else {
					JSONArray array = object.getJSONArray("response");
					// Every entry is parsed and each replaces the previous one, so with several
					// results the final entry becomes the model.
					for (int i = 0; i < array.length(); i++) {
						selectedBatchModel = BatchParser.batchParse(array
								.getJSONObject(i));
					}

					// Both calls read the model just parsed.
					updateLabel();
					initBatchSummaryView();
				}
			} catch (JSONException e) {
				Toast.makeText(BatchDetailActivity.this,
						R.string.yt_exception_jsonexception, Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches the seller's contact details for batchNo and fills the contact rows, using the
	 * yt_nothing text for any empty field.
	 */
	private class RequestContactInfo extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = HttpTools.requestByGet(ServiceAddress.GET_CONTACT
					+ "batchNo=" + batchNo);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (loadingBar.isShown())
				loadingBar.setVisibility(View.GONE);

			try {
				// Every field is read before any label is set, so a missing key throws out of the
				// reads and no contact label changes.
				JSONObject resultObject = new JSONObject(result);
				JSONObject dataObject = resultObject.getJSONObject("data");
				String toName = dataObject.getString("toName");
				String mobilePhone = dataObject.getString("mobilePhone");
				String companyName = dataObject.getString("companyName");
				String phone = dataObject.getString("phone");
				String address = dataObject.getString("address");
				dataObject.getString("postalCode");
				String fax = dataObject.getString("fax");
				String city = dataObject.getString("city");

				if (toName != null && !toName.isEmpty()) {
					toNameView.setText(toName);
				} else {
					toNameView.setText(R.string.yt_nothing);
				}

				if (mobilePhone != null && !mobilePhone.isEmpty()) {
					contactPhone.setText(mobilePhone);
					// setFlags replaces the paint's flags with only the underline flag, marking
					// the number as tappable; an empty number instead shows the yt_nothing text in
					// black.
					contactPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				} else {
					contactPhone.setText(R.string.yt_nothing);
					contactPhone.setTextColor(getResources().getColor(
							R.color.black));
				}

				if (address != null && !address.isEmpty()) {
					// A non-null city is prefixed with a space separator, so a city and a street
					// address display as the city, a space, then the address.
					if (city != null) {
						contactAddress.setText(city + " " + address);
					} else {
						contactAddress.setText(address);
					}
				} else {
					contactAddress.setText(R.string.yt_nothing);
				}

				if (companyName != null && !companyName.isEmpty()) {
					companyNameView.setText(companyName);
				} else {
					companyNameView.setText(R.string.yt_nothing);
				}

				if (phone != null && !phone.isEmpty()) {
					normalPhone.setText(phone);
					normalPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				} else {
					normalPhone.setText(R.string.yt_nothing);
					normalPhone.setTextColor(getResources().getColor(
							R.color.black));
				}

				if (fax != null && !fax.isEmpty())
					faxNumber.setText(fax);
				else
					faxNumber.setText(R.string.yt_nothing);

			} catch (Exception e) {

				// Any failure leaves the contact rows as they were.
				e.printStackTrace();
			}
		}
	}

}
