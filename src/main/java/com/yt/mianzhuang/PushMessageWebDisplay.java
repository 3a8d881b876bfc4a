/*
 * Shows one HTML push message. onCreate reads the two ids from the intent, shows the loading bar
 * and starts an AsyncTask that fetches the message with both ids as query parameters. Back on the
 * UI thread, the JSON reply's "response" field is loaded into the WebView, or a network-error
 * toast is shown.
 */
package com.yt.mianzhuang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONObject;

/**
 * 显示 HTML 类型的推送消息，需要 "msgId" 和 "partyId"。
 * 服务端返回 {"responseMessage":"success","response":"<消息的HTML>"}
 */
public class PushMessageWebDisplay extends BaseActivity {
	private WebView webView;
	private View loadingBar;
	private String msgId;
	private String partyId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message_web);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingBar = findViewById(R.id.loading);
		webView = (WebView) findViewById(R.id.webView);

		msgId = getIntent().getStringExtra("msgId");
		partyId = getIntent().getStringExtra("partyId");
		loadingBar.setVisibility(View.VISIBLE);
		new RequestHtmlMessage().execute();
	}

	private class RequestHtmlMessage extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			StringBuffer requestParams = new StringBuffer();
			// Values are appended as they are: msgId 12 and partyId P1 give
			// "?msgId=12&partyId=P1", and a missing extra appears as "null".
			requestParams.append("?").append("msgId=").append(msgId)
					.append("&partyId=").append(partyId);
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_HTML_MESSAGE + requestParams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed request returns "", which makes the JSON parse in onPostExecute throw and
			// show the error toast.
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			loadingBar.setVisibility(View.GONE);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// The HTML is shown unless responseMessage is missing, JSON null or "error". A
				// missing "response" key throws and ends in the same toast.
				if (!jsonObject.isNull("responseMessage") && !jsonObject.getString("responseMessage").equals("error")) {
					// The current server base URL is the base, so relative links and images in the
					// HTML resolve against that server.
					webView.loadDataWithBaseURL(MianzhuangApp.getInstance().getCurrentBaseUrl(),
							jsonObject.getString("response"), "text/html", "utf-8", null);
				} else {
					Toast.makeText(PushMessageWebDisplay.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PushMessageWebDisplay.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
