/*
 * Shows the logged-in party's company, contact and bank details, lets the user edit most of them,
 * and sends them back to the server. On start a background request fetches the record. Gson parses
 * its JSON "result" into companyInfo, which is then copied into the EditTexts. setEditor switches
 * the screen between browse and edit mode by enabling fields, setting hints and colors and
 * swapping the header controls. Finish reads the fields on the UI thread and sends them as
 * URL-encoded JSON in the request URL; on a "success" reply they become the new companyInfo and
 * the screen leaves edit mode. MyWatcher groups the bank account number into blocks of four digits
 * while it changes, and those spaces are stripped again before sending.
 */
package com.yt.mianzhuang;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.PartyInfo;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In browse mode the header offers back and edit; in edit mode cancel and finish take their place.
 */
public class CompanyInforActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout backLayout;
	private TextView editorView, finishView, cancelView;
	private EditText companyName, lawPersonEdit, telephoneEdit, faxEdit,
			cityEdit, postAlcodeEdit, addressEdit, shouhuoNameEdit,
			mobilePhoneEdit, bankTypeEdit, bankPersonNameEdit, bankNumberEdit;
	/**
	 * Last values known to match the server: set by the load request and replaced by the sent
	 * values after a successful save; while it is null, cancel leaves the fields as they are.
	 */
	PartyInfo companyInfo;
	/** ChangeMobile 改成功后的新手机号 */
	public static String mobile;

	/** true : 编辑状态; false ：浏览状态 */
	private boolean isEditor = false;

	/**
	 * initView must run first because it assigns bankNumberEdit. The watcher is attached before
	 * the load starts, so the account number set by updateValues is already grouped into blocks of
	 * four when shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_infor);
		initView();
		MyWatcher watcher = new MyWatcher();
		bankNumberEdit.addTextChangedListener(watcher);
		new RequestDetail().execute();
	}

	/**
	 * Shared by both request tasks: one parses the loaded record, the other serializes the record
	 * to save.
	 */
	Gson gson = new Gson();

	/**
	 * A field is overwritten with the server value; setText(null) clears it when that value is
	 * null, so cancelling also discards edits in those fields.
	 */
	private void updateValues() {
		if (companyInfo != null) {
			companyName.setText(companyInfo.getCompanyName());
			lawPersonEdit.setText(companyInfo.getLegalPerson());
			telephoneEdit.setText(companyInfo.getPhone());
			faxEdit.setText(companyInfo.getFax());
			cityEdit.setText(companyInfo.getCity());
			shouhuoNameEdit.setText(companyInfo.getToName());
			postAlcodeEdit.setText(companyInfo.getPostalCode());
			addressEdit.setText(companyInfo.getAddress());
			mobilePhoneEdit.setText(companyInfo.getMobilePhone());
			bankTypeEdit.setText(companyInfo.getBankName());
			bankPersonNameEdit.setText(companyInfo.getCompanyNameOnAccount());
			bankNumberEdit.setText(companyInfo.getAccountNumber());
		}
	}

	/**
	 * Looks up every view and registers this activity as click listener for the four header
	 * controls, then starts in browse mode.
	 */
	private void initView() {
		editorView = (TextView) findViewById(R.id.edit);
		editorView.setOnClickListener(this);
		finishView = (TextView) findViewById(R.id.finish);
		finishView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(this);
		companyName = (EditText) findViewById(R.id.companyName);
		lawPersonEdit = (EditText) findViewById(R.id.law_person_edit);
		telephoneEdit = (EditText) findViewById(R.id.telephone_edit);
		faxEdit = (EditText) findViewById(R.id.fax_edit);
		shouhuoNameEdit = (EditText) findViewById(R.id.name_edit);
		cityEdit = (EditText) findViewById(R.id.city_edit);
		postAlcodeEdit = (EditText) findViewById(R.id.postalcode_edit);
		addressEdit = (EditText) findViewById(R.id.address_edit);
		mobilePhoneEdit = (EditText) findViewById(R.id.mobilePhone);
		bankTypeEdit = (EditText) findViewById(R.id.bank_type_edit);
		bankPersonNameEdit = (EditText) findViewById(R.id.bank_person_name_edit);
		bankNumberEdit = (EditText) findViewById(R.id.bank_number_edit);
		// setEditor never touches these two fields, so they stay read-only in both modes, though
		// their values are still sent on save.
		companyName.setEnabled(false);
		mobilePhoneEdit.setEnabled(false);
		setEditor(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 退出界面不保存
			finish();
			break;
		case R.id.cancel:// 取消修改
			// Leaving edit mode and then reloading from companyInfo discards any unsaved edits.
			setEditor(false);
			updateValues();
			break;
		// The fields stay editable until the request returns. After a successful save companyInfo
		// holds the sent values, so a later cancel restores them.
		case R.id.finish:// 完成修改
			RequestUpdateCompanyDetail requestUpdateCompanyDetail = new RequestUpdateCompanyDetail();
			requestUpdateCompanyDetail.execute();
			break;
		case R.id.edit:// 可编辑
			isEditor = true;
			setEditor(isEditor);
			break;
		default:
			break;
		}
	}

	/**
	 * With bo true the ten editable fields are enabled, get example hints and blue text; with
	 * false they are disabled, hints are cleared and text turns black.
	 */
	private void setEditor(boolean bo) {
		lawPersonEdit.setEnabled(bo);
		telephoneEdit.setEnabled(bo);
		faxEdit.setEnabled(bo);
		shouhuoNameEdit.setEnabled(bo);
		cityEdit.setEnabled(bo);
		postAlcodeEdit.setEnabled(bo);
		addressEdit.setEnabled(bo);
		bankTypeEdit.setEnabled(bo);
		bankPersonNameEdit.setEnabled(bo);
		bankNumberEdit.setEnabled(bo);
		if (bo) {
			lawPersonEdit.setHint("请填写真实有效的信息");
			telephoneEdit.setHint("0000-00000000");
			faxEdit.setHint("0000-00000000");
			shouhuoNameEdit.setHint("请填写真实名称");
			cityEdit.setHint("北京市");
			postAlcodeEdit.setHint("215500");
			addressEdit.setHint("苏州工业园区");
			bankTypeEdit.setHint("请输入真实有效的开户银行");
			bankPersonNameEdit.setHint("请输入真实有效的开户名称");
			bankNumberEdit.setHint("请输入真实有效的银行账户");

			lawPersonEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			telephoneEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			faxEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			cityEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			postAlcodeEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			addressEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			bankTypeEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			bankPersonNameEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			bankNumberEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
			shouhuoNameEdit.setTextColor(getResources().getColor(
					R.color.yt_tab_text_blue));
		} else {
			lawPersonEdit.setHint("");
			telephoneEdit.setHint("");
			faxEdit.setHint("");
			shouhuoNameEdit.setHint("");
			cityEdit.setHint("");
			postAlcodeEdit.setHint("");
			addressEdit.setHint("");
			bankTypeEdit.setHint("");
			bankPersonNameEdit.setHint("");
			bankNumberEdit.setHint("");

			lawPersonEdit.setTextColor(getResources().getColor(
					R.color.black));
			telephoneEdit.setTextColor(getResources().getColor(
					R.color.black));
			faxEdit.setTextColor(getResources().getColor(
					R.color.black));
			cityEdit.setTextColor(getResources().getColor(
					R.color.black));
			postAlcodeEdit.setTextColor(getResources()
					.getColor(R.color.black));
			addressEdit.setTextColor(getResources().getColor(
					R.color.black));
			bankTypeEdit.setTextColor(getResources().getColor(
					R.color.black));
			bankPersonNameEdit.setTextColor(getResources().getColor(
					R.color.black));
			bankNumberEdit.setTextColor(getResources().getColor(
					R.color.black));
			shouhuoNameEdit.setTextColor(getResources().getColor(
					R.color.black));
		}
		// Edit and finish are hidden with INVISIBLE, keeping their layout space, while back and
		// cancel use GONE.
		if (bo) {
			backLayout.setVisibility(View.GONE);
			cancelView.setVisibility(View.VISIBLE);
			finishView.setVisibility(View.VISIBLE);
			editorView.setVisibility(View.INVISIBLE);
		} else {
			backLayout.setVisibility(View.VISIBLE);
			cancelView.setVisibility(View.GONE);
			finishView.setVisibility(View.INVISIBLE);
			editorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the company record for the current party and fills the fields when done.
	 */
	private class RequestDetail extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// clientId is the "uuid" value from shared preferences; the save task sends the same
			// app version, device type and client id.
			StringBuffer buffer = new StringBuffer();
			buffer.append("&appVersion=").append("1.0").append("&deviceType=")
					.append("android").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(
							CompanyInforActivity.this).getValue("uuid"));
			// The party id parameter is added only when a login model with a non-null party id
			// exists.
			if (MianzhuangApp.getInstance().getUserLoginModel() != null
					&& MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null)
				buffer.append("&IN_partyId=").append(
						MianzhuangApp.getInstance().getUserLoginModel().getPartyId());

			// Any exception, including a network error, is printed and leaves res empty, which
			// onPostExecute treats as no data.
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(
						CompanyInforActivity.this, ServiceAddress.GET_COMPANY_DETAIL
								+ buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply, or one whose "result" is missing or JSON null, leaves companyInfo
			// unchanged; malformed JSON is printed and ignored.
			if (!result.isEmpty()) {
				try {
					JSONObject object = new JSONObject(result);
					if (!object.isNull("result")) {

						companyInfo = gson.fromJson(object.getString("result"),
								PartyInfo.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs in every case; with companyInfo still null it changes nothing.
			updateValues();
		}
	}

	/**
	 * Saves the edited fields. onPreExecute reads them because it runs on the UI thread, while
	 * doInBackground only serializes and sends.
	 */
	private class RequestUpdateCompanyDetail extends
			AsyncTask<Void, Void, String> {

		/**
		 * Snapshot of the fields at the moment finish was pressed; it becomes companyInfo only on
		 * success.
		 */
		private PartyInfo sendPartyInfo;
		/**
		 * Holds the common query parameters; doInBackground appends IN_partyInfo to it.
		 */
		private StringBuffer buffer;

		@Override
		protected void onPreExecute() {
			sendPartyInfo = new PartyInfo();
			buffer = new StringBuffer();
			buffer.append("appVersion=").append("1.0").append("&deviceType=")
					.append("android").append("&clientId=")
					.append(SharedPreferencesTools.getInstance(
							CompanyInforActivity.this).getValue("uuid"));
			sendPartyInfo.setPartyId(MianzhuangApp.getInstance().getUserLoginModel()
					.getPartyId());
			// Each field is copied as typed, and an empty field is set to an empty string rather
			// than left null, so Gson writes it into the JSON instead of omitting it.
			if (!companyName.getText().toString().isEmpty())
				sendPartyInfo.setCompanyName(companyName.getText().toString());
			else
				sendPartyInfo.setCompanyName("");
			if (!lawPersonEdit.getText().toString().isEmpty())
				sendPartyInfo.setLegalPerson(lawPersonEdit.getText().toString());
			else
				sendPartyInfo.setLegalPerson("");
			if (!telephoneEdit.getText().toString().isEmpty())
				sendPartyInfo.setPhone(telephoneEdit.getText().toString());
			else
				sendPartyInfo.setPhone("");
			if (!faxEdit.getText().toString().isEmpty())
				sendPartyInfo.setFax(faxEdit.getText().toString());
			else
				sendPartyInfo.setFax("");
			if (!shouhuoNameEdit.getText().toString().isEmpty())
				sendPartyInfo.setToName(shouhuoNameEdit.getText().toString());
			else
				sendPartyInfo.setToName("");
			if (!cityEdit.getText().toString().isEmpty())
				sendPartyInfo.setCity(cityEdit.getText().toString());
			else
				sendPartyInfo.setCity("");
			if (!postAlcodeEdit.getText().toString().isEmpty())
				sendPartyInfo.setPostalCode(postAlcodeEdit.getText().toString());
			else
				sendPartyInfo.setPostalCode("");
			if (!addressEdit.getText().toString().isEmpty())
				sendPartyInfo.setAddress(addressEdit.getText().toString());
			else
				sendPartyInfo.setAddress("");
			if (!mobilePhoneEdit.getText().toString().isEmpty())
				sendPartyInfo.setMobilePhone(mobilePhoneEdit.getText()
						.toString());
			else
				sendPartyInfo.setMobilePhone("");
			if (!bankTypeEdit.getText().toString().isEmpty())
				sendPartyInfo.setBankName(bankTypeEdit.getText().toString());
			else
				sendPartyInfo.setBankName("");
			if (!bankPersonNameEdit.getText().toString().isEmpty())
				sendPartyInfo
						.setCompanyNameOnAccount(bankPersonNameEdit.getText()
								.toString());
			else
				sendPartyInfo.setCompanyNameOnAccount("");
			// Trimming and removing all spaces keeps MyWatcher's grouping out of the sent value:
			// "6222 0212 3456" is sent as "622202123456".
			if (!bankNumberEdit.getText().toString().isEmpty())
				sendPartyInfo.setAccountNumber(bankNumberEdit.getText()
						.toString().trim().replaceAll(" ", ""));
			else
				sendPartyInfo.setAccountNumber("");
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				// The JSON is URL-encoded as UTF-8 because it travels as a query parameter, where
				// braces, quotes and Chinese text would otherwise break the URL.
				String gsonStr = URLEncoder.encode(gson.toJson(sendPartyInfo),
						"utf-8");
				buffer.append("&IN_partyInfo=").append(gsonStr);
				res = CustomHttpClient
						.getFromWebByHttpClient(
								CompanyInforActivity.this,
								ServiceAddress.UPDATE_COMPANYINFO
										+ buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Edit mode is kept when the request failed or the server refused the save, and left
			// otherwise.
			boolean saved = false;
			try {
				// Counts as saved only when the reply parses and its "responseMessage" is exactly
				// "success"; an empty or non-JSON reply throws JSONException and counts as
				// failure.
				saved = new JSONObject(result).getString("responseMessage").equals("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!saved) {
				Toast.makeText(CompanyInforActivity.this, "保存失败，请重试",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Keeps the snapshot so that a later cancel restores the saved values.
			companyInfo = sendPartyInfo;
			setEditor(false);
		}
	}

	/**
	 * The three callbacks share state across one edit: beforeTextChanged records the old length
	 * and space count, onTextChanged copies the new text and decides whether to regroup, and
	 * afterTextChanged rebuilds the string and writes it back.
	 */
	class MyWatcher implements TextWatcher {
		private char[] tempChar;
		int beforeTextLength = 0;// 改变前的字符串长度
		int onTextLength = 0;
		/**
		 * Also guards re-entry: setText in afterTextChanged fires the callbacks again while this
		 * is true, so the nested onTextChanged resets it to false and the nested pass does not
		 * regroup.
		 */
		boolean isChanged = false;

		int location = 0;// 记录光标的位置
		/**
		 * Working copy of the new text, emptied at the start of every change.
		 */
		private StringBuffer buffer = new StringBuffer();
		int emptyNumberA = 0;// 改变前的空格数

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
			beforeTextLength = text.length();

			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			emptyNumberA = 0;
			// Counts the spaces before the change, to compare later with the number after
			// regrouping.
			for (int i = 0; i < text.length(); i++) {
				if (text.charAt(i) == ' ') {
					emptyNumberA++;
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			onTextLength = text.length();
			buffer.append(text.toString());
			// Regrouping happens only when the length changed and the new text is longer than
			// three characters; a same-length replacement or a short entry is left as typed.
			if (onTextLength != beforeTextLength && onTextLength > 3
					&& !isChanged) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (isChanged) {
				// Cursor position before regrouping, shifted below by the change in space count.
				location = bankNumberEdit.getSelectionEnd();
				int index = 0;
				// Removes every existing space so grouping starts from bare digits; index advances
				// only when no character was deleted.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				// 每四位数字后插入一个空格
				index = 0;
				int emptyNumberB = 0;
				while (index < buffer.length()) {
					// Spaces go at 4, 9, 14 and 19 because each earlier space shifts the next
					// block by one: "12345678901" becomes "1234 5678 901". The loop stops at the
					// buffer length, so no space follows the last digit and at most four are
					// inserted.
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						emptyNumberB++;
					}
					index++;
				}

				// When the number of spaces changes, the cursor is moved forward by the
				// difference. It is then clamped to the range from 0 to the new
				// length so that setSelection cannot go out of bounds.
				if (emptyNumberA > emptyNumberB) {
					location = location + (emptyNumberA - emptyNumberB);
				} else if (emptyNumberB > emptyNumberA) {
					location = location + (emptyNumberB - emptyNumberA);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// Writing the text back fires the callbacks again; isChanged stops that nested
				// pass from regrouping.
				bankNumberEdit.setText(str);
				Editable etable = bankNumberEdit.getText();
				Selection.setSelection(etable, location);
				// Clears the flag after the nested callbacks have run, ready for the next user
				// edit.
				isChanged = false;
			}
		}
	}
}
