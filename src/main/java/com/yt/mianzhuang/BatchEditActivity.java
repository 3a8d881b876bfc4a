/*
 * Edits one batch record's warehouse, price type, inventory status and default price, then saves
 * the changes with an HTTP PUT. onCreate reads a serialized BatchModel from the intent, fills the
 * form through updateValues and wires listeners. Each listener compares the current warehouse id,
 * price type and status with originalData, and checks priceChanged, to decide whether the save
 * button is enabled. Saving calls requestUpdateBatch, whose reply arrives in updateHandler. On
 * success the handler updates SearchDataHolder, emits a React Native event, broadcasts a refresh,
 * returns result code 102 and finishes.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.http.HttpPutRequest;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.improvement.BatchUpdateModel;
import com.yt.mianzhuang.model.improvement.message.ErrorMessage;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 修改包件产品信息
 * 
 */
public class BatchEditActivity extends BaseActivity {

	/**
	 * Pattern.matches needs the whole text to match: an optional sign, digits, then an optional
	 * fraction with at least one digit. So "12.5" and "-3" pass, while "12." and ".5" do not.
	 */
	private static final String REGEX = "([-\\+]?[0-9]([0-9]*)(\\.[0-9]+)?)|(^0$)";
	private LinearLayout wareHouseLayout, backBtn;
	private TextView wareHouseName, qualityFlag, batchNo;
	private EditText price;
	private String defaultPriceValue;
	private Toast priceRangeToast;
	private final static int CODE_WAREHOUSE = 100;
	private TextView saveBtn, cancelView;
	private RadioGroup priceTypeGroup, statusGroup;
	private RadioButton activeBtn, deactiveBtn, grossWeightBtn, publicWeightBtn;
	private BatchModel selectedBatchModel;
	private String selectedWareHouseId, selectedWareHouseName, statusFlag, priceFlag, saleableValue, productIdValues;
	/**
	 * Formats with no fraction digits, so a default price of 15230.6 is shown as "15231".
	 */
	DecimalFormat df = new DecimalFormat("#####0");
	/**
	 * Concatenation of warehouse id, price type and status. A null part is appended as "null", and
	 * the current selections are concatenated the same way for comparison.
	 */
	private String originalData = null;
	/**
	 * Set only by the price watcher. It keeps save enabled when the other selections are switched
	 * back to their original values while the price still differs.
	 */
	private boolean priceChanged = false;
	/**
	 * True only while updateValues checks price-type buttons in code, so the price-type listener
	 * does not show its category notice.
	 */
	private boolean updatingValues = false;
	private View loadingBar;
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_FORBIDEN:
				hideLoading();
				Toast.makeText(BatchEditActivity.this, ErrorMessage.parseFromResponse((String) msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
				break;
			case MianzhuangConstants.HTTP_STATUS_OK:
				hideLoading();

				// Updates the shared cache with the saved values before other screens are
				// notified, so later comparisons there use the new data.
				SearchDataHolder.updateEditBatchModelForComparision(batchNo.getText().toString(), priceFlag, statusFlag, selectedWareHouseId, selectedWareHouseName,
						defaultPriceValue);

				WritableNativeMap updateValue = new WritableNativeMap();
				updateValue.putString("productIdList", productIdValues);
				updateValue.putString("warehouseId", selectedWareHouseId);
				updateValue.putString("warehouseName", selectedWareHouseName);
				updateValue.putString("priceType", priceFlag);
				updateValue.putString("isSaleable", saleableValue);
				// defaultPriceValue was set in requestUpdateBatch and becomes "0.00" when the
				// field was empty, so it always parses here.
				updateValue.putDouble("defaultPrice", Double.valueOf(defaultPriceValue));
				WritableMap notificationValue = new WritableNativeMap();
				notificationValue.putString("eventName", "batchEditted");
				notificationValue.putMap("eventBody", updateValue);

				MainActivity.mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
						.emit("crossModuleNotification", notificationValue);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.yt.mianzhuang.batch.refresh");
				sendBroadcast(broadcastIntent);
				saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
				saveBtn.setClickable(false);
				Intent resultIntent = new Intent();
				resultIntent.putExtra("editPrice", Double.valueOf(defaultPriceValue));
				resultIntent.putExtra("priceType", priceFlag);
				resultIntent.putExtra("selectedWareHouseId", selectedWareHouseId);
				resultIntent.putExtra("selectedWareHouseName", selectedWareHouseName);
				resultIntent.putExtra("status", statusFlag);
				// Result code 102 carries the saved values back to the caller in the extras above.
				setResult(102, resultIntent);
				finish();
				break;
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				hideLoading();
				Toast.makeText(BatchEditActivity.this, "登陆授权已过期，请重新登陆", Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(BatchEditActivity.this, ZhuangLoginActivity.class);
				startActivity(loginIntent);
				break;
			case MianzhuangConstants.ERROR_CODE:
				hideLoading();
				Toast.makeText(BatchEditActivity.this, "更新失败！", Toast.LENGTH_SHORT).show();
				// After a failure save is disabled, and stays so until a later listener call finds
				// a change and enables it again.
				saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
				saveBtn.setClickable(false);
				break;
			default:
				hideLoading();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_edit);

		// Every later step reads this model, so the intent must carry it.
		selectedBatchModel = (BatchModel) getIntent().getSerializableExtra("selectedBatchModel");

		// 原始包库，包件销售方式，包件状态,用于确定包件库 包件销售方式 包件状态是否有更改
		originalData = selectedBatchModel.getWareHouseId() + selectedBatchModel.getPrizeType() + selectedBatchModel.getInventorySatus();
		selectedWareHouseId = selectedBatchModel.getWareHouseId();
		selectedWareHouseName = selectedBatchModel.getWareHouseName();
		statusFlag = selectedBatchModel.getInventorySatus();
		priceFlag = selectedBatchModel.getPrizeType();

		loadingBar = findViewById(R.id.batchedit_loading);
		batchNo = (TextView) findViewById(R.id.batchNo);
		wareHouseName = (TextView) findViewById(R.id.wareHouseName);
		priceTypeGroup = (RadioGroup) findViewById(R.id.priceTypeGroup);
		statusGroup = (RadioGroup) findViewById(R.id.statusGroup);
		grossWeightBtn = (RadioButton) findViewById(R.id.grossWeightBtn);
		publicWeightBtn = (RadioButton) findViewById(R.id.publicWeightBtn);
		activeBtn = (RadioButton) findViewById(R.id.activeBtn);
		deactiveBtn = (RadioButton) findViewById(R.id.deactiveBtn);
		qualityFlag = (TextView) findViewById(R.id.qualityFlag);
		price = (EditText) findViewById(R.id.price);
		price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field means price zero. It counts as a change only if the original
				// default price was nonzero. Otherwise save is disabled only when warehouse, price
				// type and status also match the original.
				if (price.getText() == null || price.getText().toString().trim().isEmpty()) {
					price.setHint(getString(R.string.yt_product_price_face));

					if (selectedBatchModel.getDefaultPrice() != 0) {
						saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
						saveBtn.setClickable(true);
						priceChanged = true;
					} else {
						priceChanged = false;
						if (originalData.equals(selectedWareHouseId + priceFlag + statusFlag)) {
							saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
							saveBtn.setClickable(false);
						}
					}
				} else {
					double enteredPrice;
					try {
						// Partial input such as "-" or "." cannot be parsed, so the save state is
						// left as it was.
						enteredPrice = Double.valueOf(price.getText().toString()).doubleValue();
					} catch (NumberFormatException e) {
						return;
					}
					// Exact comparison: with a default of 15230.0, typing "15230" counts as
					// unchanged.
					if (selectedBatchModel.getDefaultPrice() != enteredPrice) {
						priceChanged = true;
						saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
						saveBtn.setClickable(true);
					} else {
						priceChanged = false;
						if (originalData.equals(selectedWareHouseId + priceFlag + statusFlag)) {
							saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
							saveBtn.setClickable(false);
						}
					}

				}
			}

		});

		wareHouseLayout = (LinearLayout) findViewById(R.id.wareHouseLayout);

		wareHouseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BatchEditActivity.this, WareHouseListActivity.class);
				startActivityForResult(intent, CODE_WAREHOUSE);
			}
		});

		saveBtn = (TextView) findViewById(R.id.save);
		saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
		saveBtn.setClickable(false);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty price is sent as 0.00. Text that does not match REGEX falls through
				// both branches, and nothing is sent.
				if (price.getText() == null || price.getText().toString().isEmpty()) {

					loadingBar.setVisibility(View.VISIBLE);
					requestUpdateBatch();

				} else if (Pattern.matches(REGEX, price.getText())) {
					// Values over 100000 clear the field, which fires the watcher again, and show
					// the range notice. One toast instance is reused and is cancelled in onStop.
					if (Float.valueOf(price.getText().toString()) > 100000.0f) {
						price.setText(null);
						price.requestFocus();
						if (priceRangeToast == null)
							priceRangeToast = Toast.makeText(getApplicationContext(), R.string.yt_batchedit_pricerange_notice, Toast.LENGTH_SHORT);

						if (!BatchEditActivity.this.isFinishing())
							priceRangeToast.show();
						return;
					}

					loadingBar.setVisibility(View.VISIBLE);
					requestUpdateBatch();
				}
			}
		});

		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the price type and status flags are reset here. updateValues then re-checks
				// the radios and rewrites the price, and those changes run the listeners that
				// recompute the save state.
				priceFlag = selectedBatchModel.getPrizeType();
				statusFlag = selectedBatchModel.getInventorySatus();
				updateValues();
				cancelView.setVisibility(View.GONE);
				backBtn.setVisibility(View.VISIBLE);
			}
		});
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than activeBtn is treated as deactivated.
				if (checkedId == R.id.activeBtn) {
					statusFlag = InventoryStatus.INV_AVAILABLE.toString();
				} else {
					statusFlag = InventoryStatus.INV_DEACTIVATED.toString();
				}
				// The same enable rule as the other listeners: a difference from originalData
				// enables save, and a match disables it only when the price is also unchanged.
				if (!originalData.equals(selectedWareHouseId + priceFlag + statusFlag)) {
					saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
					saveBtn.setClickable(true);
				} else if (!priceChanged) {
					saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
					saveBtn.setClickable(false);
				}
			}
		});

		priceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// For this category priceFlag is never changed, although the radio button still
				// shows the new check.
				if (!TextUtils.isEmpty(selectedBatchModel.getCategory()) && selectedBatchModel.getCategory().equals("国储棉")) {
					if (!updatingValues)
						Toast.makeText(getApplicationContext(), R.string.yt_batchEdit_category_notice, Toast.LENGTH_SHORT).show();
					return;
				}
				if (checkedId == R.id.grossWeightBtn) {
					priceFlag = PriceType.GROSS.toString();
				} else {
					priceFlag = PriceType.PUBLIC.toString();
				}
				if (!originalData.equals(selectedWareHouseId + priceFlag + statusFlag)) {
					saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
					saveBtn.setClickable(true);
				} else if (!priceChanged) {
					saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
					saveBtn.setClickable(false);
				}
			}
		});

		updateValues();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (priceRangeToast != null) {
			priceRangeToast.cancel();
		}
	}

	private void updateValues() {
		// Refills the form from the model, not from the edited fields.
		batchNo.setText(selectedBatchModel.getBatchNo());
		wareHouseName.setText(selectedBatchModel.getWareHouseName());
		// A null or unknown status leaves both status buttons unchecked.
		if (selectedBatchModel.getInventorySatus() != null && selectedBatchModel.getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())) {
			deactiveBtn.setChecked(true);
		} else if (selectedBatchModel.getInventorySatus() != null && selectedBatchModel.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
			activeBtn.setChecked(true);
		} else {
			activeBtn.setChecked(false);
			deactiveBtn.setChecked(false);
		}
		// The quality flag is written only when a summary exists, so an earlier label stays
		// otherwise.
		if (selectedBatchModel.getSummary() != null && !selectedBatchModel.getSummary().getQualityFlag().isEmpty()) {
			qualityFlag.setText(selectedBatchModel.getSummary().getQualityFlag());
		}

		updatingValues = true;
		// A price type that is neither GROSS nor PUBLIC leaves the buttons as they were.
		if (priceFlag == null || priceFlag.isEmpty()) {
			grossWeightBtn.setChecked(false);
			publicWeightBtn.setChecked(false);
		} else if (priceFlag.equals(PriceType.GROSS.toString())) {
			grossWeightBtn.setChecked(true);
		} else if (priceFlag.equals(PriceType.PUBLIC.toString())) {
			publicWeightBtn.setChecked(true);
		}
		updatingValues = false;

		// setText runs the price watcher. The cursor is then moved to the end of the text.
		String priceStr = df.format(selectedBatchModel.getDefaultPrice());
		price.setText(priceStr);
		price.setSelection(priceStr.length());
		// A zero price is shown as an empty field with the hint, and the watcher treats it as
		// unchanged.
		if (selectedBatchModel.getDefaultPrice() == 0) {
			price.setHint(getString(R.string.yt_product_price_face));
			price.setText(null);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// The warehouse id is stored even when the returned name is empty. The label and save
		// state are updated only for a non-empty name.
		if (requestCode == CODE_WAREHOUSE) {
			if (resultCode == WareHouseListActivity.CODE_RESULT_WAREHOUSE) {
				selectedWareHouseName = data.getStringExtra("selectedWareHouseName");
				selectedWareHouseId = data.getStringExtra("selectedWareHouseId");
				if (selectedWareHouseName != null && !selectedWareHouseName.isEmpty()) {
					wareHouseName.setText(selectedWareHouseName);
					if (!originalData.equals(selectedWareHouseId + priceFlag + statusFlag)) {
						saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
						saveBtn.setClickable(true);
					} else if (!priceChanged) {
						saveBtn.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
						saveBtn.setClickable(false);
					}
				}
			}
		}
	}

	private void hideLoading() {
		// Hides the spinner only if it is currently shown, so calls from every handler branch are
		// harmless.
		if (loadingBar.isShown())
			loadingBar.setVisibility(View.GONE);
	}

	private void requestUpdateBatch() {
		String status;
		// The server receives saleability as the text "true" or "false". Every status other than
		// INV_AVAILABLE becomes "false".
		if (statusFlag.equals(InventoryStatus.INV_AVAILABLE.toString())) {
			status = "true";
		} else {
			status = "false";
		}

		defaultPriceValue = price.getText().toString();

		// Empty text or text equal to the hint string is sent as "0.00".
		if (defaultPriceValue.trim().isEmpty() || defaultPriceValue.equals(getString(R.string.yt_product_price_face))) {
			defaultPriceValue = "0.00";
		}

		BatchUpdateModel batchUpdateModel = new BatchUpdateModel(MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), selectedWareHouseId, priceFlag,
				Double.valueOf(defaultPriceValue), status);
		// Only this batch number is added, so with one id the joined string is just that number,
		// for example "B1". More ids would be joined as "B1,B2".
		batchUpdateModel.getProductIdList().add(selectedBatchModel.getBatchNo());
		StringBuffer idBuffer = new StringBuffer();
		for (String id : batchUpdateModel.getProductIdList()) {
			if (idBuffer.toString().isEmpty()) {
				idBuffer.append(id);
			} else {
				idBuffer.append(",").append(id);
			}
		}
		// Kept for the success branch of updateHandler, which reports these values to React
		// Native.
		productIdValues = idBuffer.toString();
		saleableValue = status;

		// The request takes an empty parameter map, the user's access token, the client info
		// string, a JSON content type and the Gson body. Its reply is posted to updateHandler.
		HttpPutRequest httpRequest = new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<String, String>(), updateHandler, false, MianzhuangApp
				.getInstance().getUserLoginModel().getAccessToken(), MianzhuangApp.getInstance().getClientInfo().toString(), "json",
				MianzhuangAppUtils.toGson(batchUpdateModel));
		// The call returns at once, and the spinner shown by the caller stays visible until
		// updateHandler hides it.
		httpRequest.start();
	}
}
