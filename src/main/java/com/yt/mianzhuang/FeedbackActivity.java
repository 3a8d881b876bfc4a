/*
 * Collects a feedback text and a contact string and sends them to the feedback service in a
 * background task, keeping the submit button grey and unclickable while either field is empty. The
 * typed text is saved in static fields on onStop and put back on onStart, so it survives the
 * activity being closed and reopened within the same process. A submit click locks the back and
 * submit controls and FeedbackTask sends an HTTP GET. Its onPostExecute unlocks the controls and
 * reports the network, parse or server outcome; on success the fields are cleared and the activity
 * finishes.
 */
package com.yt.mianzhuang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.parser.ParserHelper;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private TextView BackBtn;
	private TextView submitBtn;
	private EditText edtContent;
	private EditText edtContactInfo;

	private NetManager netManager;

	/**
	 * Static, so the drafts outlive this instance; they stay null until the first onStop, and
	 * setText(null) then shows an empty field.
	 */
	private static String contentCache;// cache the user's input
	private static String contactInfoCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_feedback);

		this.initView();

		this.netManager = new NetManager(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// setText fires the watcher installed in initView, so the submit button's colour and
		// clickability are recomputed for the restored text.
		this.edtContent.setText(contentCache);
		this.edtContactInfo.setText(contactInfoCache);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a successful send both fields were set to null, so empty strings are cached here
		// and the next visit starts blank.
		contentCache = this.edtContent.getText().toString();
		contactInfoCache = this.edtContactInfo.getText().toString();
	}

	/**
	 * Initial the view
	 */
	private void initView() {
		this.BackBtn = (TextView) this.findViewById(R.id.txtBack);
		this.submitBtn = (TextView) this.findViewById(R.id.txtSubmit);
		this.edtContent = (EditText) this.findViewById(R.id.etContent);
		this.edtContactInfo = (EditText) this.findViewById(R.id.etContactInfo);

		// One watcher is shared by both fields and always checks both, so submit turns blue and
		// clickable only when neither field is empty.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(edtContent.getText())
						|| TextUtils.isEmpty(edtContactInfo.getText())) {
					submitBtn.setTextColor(getResources().getColor(
							R.color.yt_tab_text_grey));
					submitBtn.setText(R.string.yt_submit);
					submitBtn.setClickable(false);
				} else {
					submitBtn.setTextColor(getResources().getColor(
							R.color.yt_tab_text_blue));
					submitBtn.setText(R.string.yt_submit);
					submitBtn.setClickable(true);
				}

			}
		};
		this.edtContent.addTextChangedListener(watcher);
		this.edtContactInfo.addTextChangedListener(watcher);

		this.BackBtn.setOnClickListener(this);
		this.submitBtn.setOnClickListener(this);

	}

	/**
	 * Click event
	 */
	@Override
	public void onClick(View v) {
		if (v == this.BackBtn) {
			this.finish();
		} else if (v == this.submitBtn) {
			// The fields are checked again on click, and a toast is shown if either is empty,
			// whatever clickable state the watcher last set.
			if (TextUtils.isEmpty(this.edtContent.getText())
					|| TextUtils.isEmpty(this.edtContactInfo.getText())) {
				Toast.makeText(this,
						R.string.yt_feedback_withoutNull_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				// Back and submit stay locked until onPostExecute restores them, so a second
				// request cannot start while one is running.
				this.BackBtn.setVisibility(View.INVISIBLE);
				this.BackBtn.setClickable(false);
				this.submitBtn.setTextColor(this.getResources().getColor(R.color.yt_tab_text_grey));
				this.submitBtn.setText(R.string.yt_feedback_loading);
				this.submitBtn.setClickable(false);

				FeedbackTask feedbackTask = new FeedbackTask();
				// The parameters go in the order feedback type, content, contact info, matching
				// params[0], params[1] and params[2] in doInBackground.
				feedbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this.getString(R.string.yt_feedback_defaultType),
						this.edtContent.getText().toString(),
						this.edtContactInfo.getText().toString());
			}
		}
	}

	/**
	 * Result contract: "netclose" when no connection is open, null when the request threw,
	 * otherwise the raw response body.
	 */
	private class FeedbackTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;

			// The request is skipped only when both checks report no connection.
			if (!FeedbackActivity.this.netManager.isOpenNetwork()
					&& !FeedbackActivity.this.netManager.isOpenWifi()) {
				resultString = "netclose";
			} else {
				try {
					// Each value is URL-encoded as UTF-8 and appended as a query parameter to
					// SEND_FEEDBACK; for example, content "a b&c" becomes "a+b%26c", so spaces and
					// ampersands cannot split the parameters.
					resultString = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.SEND_FEEDBACK
							+ "feedbackType="
							+ URLEncoder.encode(params[0], "utf-8")
							+ "&feedbackContent="
							+ URLEncoder.encode(params[1], "utf-8") + "&contactInfo="
							+ URLEncoder.encode(params[2], "utf-8"));
				} catch (Exception e) {
					// Any failure, in encoding or in the request, leaves resultString null, which
					// onPostExecute reports as a network exception.
					e.printStackTrace();
				}

			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The controls are restored before the result is inspected, so every outcome, errors
			// included, unlocks the screen.
			FeedbackActivity.this.BackBtn.setVisibility(View.VISIBLE);
			FeedbackActivity.this.BackBtn.setClickable(true);
			FeedbackActivity.this.submitBtn.setTextColor(FeedbackActivity.this.getResources().getColor(R.color.yt_tab_text_blue));
			FeedbackActivity.this.submitBtn.setText(R.string.yt_submit);
			FeedbackActivity.this.submitBtn.setClickable(true);

			if (result == null) {// network exception
				Toast.makeText(FeedbackActivity.this,
						R.string.yt_exception_networkexception,
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("netclose")) {
				Toast.makeText(FeedbackActivity.this,
						R.string.yt_exception_networkdisconnect,
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, String> dataMap = null;
				try {
					// Three keys are parsed from the response; only a responseMessage of "success"
					// counts as success, and any other value shows the server's errorMessage.
					dataMap = ParserHelper.ParserUnit(result, new String[] {
							"responseMessage", "successMessage", "errorMessage" });
					if (dataMap.get("responseMessage").equals("success")) {
						FeedbackActivity.this.edtContactInfo.setText(null);
						FeedbackActivity.this.edtContent.setText(null);
						Toast.makeText(FeedbackActivity.this,
								R.string.yt_feedback_success,
								Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					} else {
						Toast.makeText(FeedbackActivity.this,
								dataMap.get("errorMessage"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					Toast.makeText(FeedbackActivity.this,
							R.string.yt_exception_jsonexception,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}
}
