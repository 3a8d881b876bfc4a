/*
 * Lets the user set a new price and price type, net weight ("PUBLIC") or gross weight ("GROSS"),
 * for the batch IDs passed comma-separated in the "batchNo" extra. initView pre-fills the form
 * from the extras and wires two check boxes that exclude each other. For state-reserve batches
 * (isGuochu), net weight is forced on. A text watcher disables submit for prices above 100000 or
 * text that is not a number. Submit sends a BatchUpdateModel as JSON by HTTP PUT. The outcome
 * comes back through updateHandler's msg.what; on success, the price, type and IDs go back to the
 * caller with RESULTCODE_CHANGEPRICE.
 */
package com.yt.mianzhuang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.http.HttpPutRequest;
import com.yt.mianzhuang.model.improvement.BatchUpdateModel;
import com.yt.mianzhuang.model.improvement.message.ErrorMessage;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.NetManager;

import java.util.HashMap;

public class ChangePriceActivity extends Activity implements View.OnClickListener {
	private TextView backBtn;
	private TextView batchNoTxt;
	private String batchNos;
	private EditText priceEdt;
	private CheckBox netWeightBtn, grossWeightBtn;
	private Button submitBtn;
	private Double changedPrice;
	private NetManager netManager;
	private boolean isGuochu = false;

	/**
	 * Built in a field initializer on the UI thread, so replies are handled on that thread. Every
	 * outcome first restores the submit label that onClick changed to the saving text.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			submitBtn.setText(R.string.yt_submit);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				Intent intent = new Intent();
				// The type is read from the check box when the reply arrives, not when the request
				// was sent.
				intent.putExtra("selectedPriceType", netWeightBtn.isChecked() ? "PUBLIC" : "GROSS");
				intent.putExtra("selectedDefaultPrice", changedPrice);
				intent.putExtra("selectedBatchNos", batchNos);
				setResult(MyBatchlistActivity.RESULTCODE_CHANGEPRICE, intent);
				finish();
				break;
			case MianzhuangConstants.ERROR_CODE:
				Toast.makeText(ChangePriceActivity.this, "价格更新失败，请联系客服！", Toast.LENGTH_SHORT).show();
				break;
			// The login screen opens on top of this one; this activity is not finished.
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				Toast.makeText(ChangePriceActivity.this, "登陆授权已过期，请重新登陆", Toast.LENGTH_SHORT).show();
				Intent loginIntent = new Intent(ChangePriceActivity.this, ZhuangLoginActivity.class);
				startActivity(loginIntent);
				break;
			case MianzhuangConstants.HTTP_STATUS_FORBIDEN:
				// For this status, msg.obj carries the response body, which is parsed for the
				// error text to show.
				Toast.makeText(ChangePriceActivity.this, ErrorMessage.parseFromResponse((String) msg.obj).getMessage(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeprice);
		netManager = new NetManager(this);
		isGuochu = getIntent().getBooleanExtra("isGuochu", false);
		batchNos = getIntent().getStringExtra("batchNo");
		initView();
	}

	private void initView() {
		backBtn = (TextView) findViewById(R.id.txtBack);
		batchNoTxt = (TextView) findViewById(R.id.batchNo);
		priceEdt = (EditText) findViewById(R.id.edtPrice);
		submitBtn = (Button) findViewById(R.id.btnSubmit);
		netWeightBtn = (CheckBox) findViewById(R.id.btnNetWeight);
		grossWeightBtn = (CheckBox) findViewById(R.id.btnGrossWeight);
		// Any "productId=" text is stripped and "&" is turned into commas for display only;
		// batchNos itself is unchanged.
		batchNoTxt.setText(batchNos.replace("productId=", "").replace("&", ","));
		// With a single batch, the old price is pre-filled, truncated to a whole number (e.g.
		// 15234.8 shows "15234"). With several batches the price stays empty, gross is unchecked,
		// and net is checked only for state-reserve batches.
		if (!batchNos.contains(",")) {
			priceEdt.setText(String.valueOf((int) getIntent().getDoubleExtra("defaultPrice", 0.0)));
			if (getIntent().getStringExtra("priceType") != null
					&& getIntent().getStringExtra("priceType").equals(PriceType.PUBLIC.toString())) {
				netWeightBtn.setChecked(true);
			} else {
				// When the type is not PUBLIC, guochu batches start with net weight checked and
				// others with gross weight checked.
				netWeightBtn.setChecked(isGuochu);
				grossWeightBtn.setChecked(!isGuochu);
			}
		} else {
			netWeightBtn.setChecked(isGuochu);
			grossWeightBtn.setChecked(false);
		}

		// The listeners are attached after the initial setChecked calls, so pre-filling does not
		// fire them.
		grossWeightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// For state-reserve batches, gross weight cannot be chosen; it is reset and the
				// user is told why. Otherwise, checking one box unchecks the other, but both may
				// end unchecked, which is submitted as "GROSS".
				if (isGuochu) {
					Toast.makeText(getApplicationContext(), R.string.yt_inputBatchPrice_category_notice,
							Toast.LENGTH_SHORT).show();
					grossWeightBtn.setChecked(false);
				} else {
					if (isChecked) {
						netWeightBtn.setChecked(false);
					}
				}
			}
		});
		netWeightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isGuochu) {
					netWeightBtn.setChecked(true);
				} else {
					if (isChecked) {
						grossWeightBtn.setChecked(false);
					}
				}
			}
		});
		submitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		priceEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves the colour and clickability as they were. The limit includes
				// 100000, so "100000" enables submit while "100000.5" or "12a" disable it.
				if (!TextUtils.isEmpty(s.toString())) {
					if (parsePrice(s.toString()) <= 100000) {
						priceEdt.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
						submitBtn.setBackground(getResources().getDrawable(R.drawable.login_backgroud));

						submitBtn.setClickable(true);
					} else {
						priceEdt.setTextColor(getResources().getColor(android.R.color.holo_red_light));
						submitBtn.setBackground(getResources().getDrawable(R.drawable.registed_normal));
						submitBtn.setClickable(false);
					}
				}
			}
		});
	}

	/**
	 * Text that is not a number maps to Float.MAX_VALUE, so the caller's range check treats it as
	 * too large.
	 */
	private float parsePrice(String text) {
		try {
			return Float.valueOf(text);
		} catch (NumberFormatException e) {
			return Float.MAX_VALUE;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtBack:
			finish();
			break;
		case R.id.btnSubmit:
			submitBtn.setText(R.string.yt_saving);
			// An empty price field is sent as 0.
			if (TextUtils.isEmpty(priceEdt.getText())) {
				changedPrice = 0d;
			} else {
				changedPrice = Double.parseDouble(priceEdt.getText().toString());
			}
			requestUpdatePrice(changedPrice, netWeightBtn.isChecked() ? "PUBLIC" : "GROSS");
			break;
		default:
			break;
		}
	}

	/**
	 * Empty pieces from splitting batchNos are skipped, e.g. "A,,B" yields A and B. The owner ID
	 * and access token come from the app's login model. The JSON body is sent with an empty
	 * parameter map, and the result is reported through updateHandler.
	 */
	private void requestUpdatePrice(Double changedPrice, String priceType) {
		BatchUpdateModel batchUpdateModel = new BatchUpdateModel();
		String[] batchIds = batchNos.split(",");
		for (String id : batchIds) {
			if (!StringUtils.isEmpty(id))
				batchUpdateModel.getProductIdList().add(id);
		}
		batchUpdateModel.setDefaultPrice(changedPrice);
		batchUpdateModel.setPriceType(priceType);
		batchUpdateModel.setOwnerId(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());

		new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<String, String>(), updateHandler,
				Boolean.FALSE, MianzhuangApp.getInstance().getUserLoginModel().getAccessToken(),
				MianzhuangApp.getInstance().getClientInfo().toString(), "json",
				MianzhuangAppUtils.toGson(batchUpdateModel)).start();
	}
}
