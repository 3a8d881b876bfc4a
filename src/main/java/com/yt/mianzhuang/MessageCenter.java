package com.yt.mianzhuang;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.AdapterWrapper;
import com.yt.mianzhuang.adapter.MessageAdapter;
import com.yt.mianzhuang.helper.MessageHelper;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.util.http.HttpClient;
import com.yt.mianzhuang.model.MianzhuangMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the logged-in user's messages with an unread badge. Marking one item or all items
 * read is sent to the server and mirrored in the local list.
 */
public class MessageCenter extends BaseActivity {
	List<MianzhuangMessage> messages = new ArrayList<MianzhuangMessage>();
	MessageAdapter adapter;
	int unreadCount;
	PullToRefreshListView listView;
	MessageHelper messageHelper;
	private TextView unreadLabel;
	private TextView markAllButton;
	String status;
	/**
	 * Sent as rows and start. With these defaults each fetch asks for start=0&rows=5.
	 */
	int pageSize = 5;
	int offset = 0;
	String messageId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagecenter);

		unreadLabel = (TextView) findViewById(R.id.numFoundLabel);
		markAllButton = (TextView) findViewById(R.id.requestAll);
		// Stays disabled until updateUnreadBadge sees an unread count above zero.
		markAllButton.setEnabled(false);
		markAllButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The task is started first and the local list is then marked at once, without
				// waiting for the reply. The reply is ignored, so a failed request still leaves
				// the items shown as read. The task sends the messageId and status fields as they
				// are when it runs, and this click does not set them.
				new UpdateMessageStatusTask().execute();
				markAllRead();
			}
		});

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.backBtn);
		backLayout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pulls in both directions call the same refresh listener, and each one runs a fetch.
		listView.setMode(Mode.BOTH);
		// The arguments (false, true) select only the end loading layout, so these labels apply to
		// the pull-up footer.
		listView.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.yt_pull_loading));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.yt_pull_loading));
		listView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.yt_pull_loading));
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				System.out.println("setOnItemClickListener:" + position);

			}
		});

		adapter = new MessageAdapter(this, messages,
				new MessageAdapter.OnMessageItemClickListener() {

					public void onMessageItemCLick(int position) {
						// Only the local flag changes on this path. No status update is sent.
						messages.get(position).setReadInd("Y");
						System.out.println("setOnMessageItemClickListener:" + position);
					}
				});

		com.e.a.b.a_2 wrappedAdapter = new AdapterWrapper(
				adapter);
		wrappedAdapter.a((AbsListView) listView.getRefreshableView());
		listView.setAdapter(wrappedAdapter);
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				Toast.makeText(MessageCenter.this, "End of List!", Toast.LENGTH_SHORT).show();
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list's header row shifts positions by one
				MianzhuangMessage msg = messages.get(position - 1);
				// Items already read send nothing. Only "N" triggers an update.
				if (msg.getReadInd().equals("N")) {
					// These fields are set before execute() because the background task reads
					// them.
					status="r";
					messageId=String.valueOf(msg.getId());
					new UpdateMessageStatusTask().execute();
					msg.setReadInd("Y");
					adapter.notifyDataSetChanged();
				}
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new FetchMessagesTask().execute();
			}
		});
		new FetchMessagesTask().execute();
	}

	final void updateUnreadBadge() {
		if (unreadCount > 0) {
			unreadLabel.setVisibility(View.VISIBLE);
			unreadLabel.setText(String.valueOf(unreadCount));
			markAllButton
					.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
			markAllButton.setEnabled(true);
			// Counts up to two digits use round_red. A count such as 128 switches to
			// round_dynamic.
			if (unreadCount < 100) {
				unreadLabel.setBackground(getResources().getDrawable(
						R.drawable.round_red));
			} else {
				unreadLabel.setBackground(getResources().getDrawable(
						R.drawable.round_dynamic));
			}
		} else {
			unreadLabel.setVisibility(View.GONE);
			markAllButton.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
			markAllButton.setEnabled(false);
		}
	}

	class FetchMessagesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchMessages(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleMessageList(result);
		}

		protected String fetchMessages(Void... params) {
			String httpResult = "";

			// With no logged-in user, or a blank partyId, this returns "". handleMessageList then
			// fails to parse it, and the list stays unchanged.
			if (SearchDataHolder.loginedUserModel != null
					&& !SearchDataHolder.loginedUserModel.getPartyId().trim().isEmpty()) {
			} else {
				return "";
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("?").append("partyId=")
					.append(SearchDataHolder.loginedUserModel.getPartyId())
					.append("&start=" + offset).append("&rows=" + pageSize);
			try {
				httpResult = HttpClient.doGet(
						MessageCenter.this,
						ServiceAddress.GET_USER_MESSAGE_LIST
								+ buffer.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			return httpResult;
		}

		protected void handleMessageList(String result) {
			try {
			JSONObject messageJson=new JSONObject(result);	
			// isNull is true for a missing key as well as for JSON null. Either case, or "error",
			// ends handling with the list untouched.
			if(messageJson.isNull("responseMessage")||messageJson.getString("responseMessage").equals("error")) return;
			JSONArray jsonArray = messageJson
							.getJSONArray("response");
					unreadCount = messageJson
							.getInt("unreadNumFound");

					// Items are appended to the existing list and never replace it. A missing
					// field in any item throws, which keeps the items added so far but skips the
					// badge and adapter refresh.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						MianzhuangMessage msg = new MianzhuangMessage();
						msg.setId(json.getInt("id"));
						msg.setMessageType(json
								.getString("messageType"));
						msg.setReadInd(json.getString("isRead"));
						msg.setTitle(json.getString("title"));
						msg.setDateTime(json.getJSONObject("pushTime").
								getString("time"));
						msg.setTypeName(json
								.getString("messageTypeDescription"));
						messages.add(msg);
					}
				updateUnreadBadge();
				adapter.notifyDataSetChanged();
				listView.f();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * Update current message read status
	 */
	class UpdateMessageStatusTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return updateMessageStatus(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleStatusUpdate(result);
		}

		protected String updateMessageStatus(Void... params) {
			StringBuffer buffer = new StringBuffer();
			String httpResult = "";
			buffer.append("?")
					.append("msgId=" + messageId)
					.append("&partyId="
							+ SearchDataHolder.loginedUserModel.getPartyId());
			// status starts as null, so this parameter is left out until an item click sets "r".
			if (status != null && !status.isEmpty()) {
				buffer.append("&status="+ status);
			}
			try {
				httpResult = HttpClient
						.doGet(MessageCenter.this,
								ServiceAddress.UPDATE_MESSAGE_STATUS
										+ buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return httpResult;
		}

		protected void handleStatusUpdate(String result) {
			// The result is ignored, since AsyncTask's base onPostExecute does nothing.
			super.onPostExecute(result);
		}
	}

	/**
	 * Only "N" becomes "Y". Items whose read flag is null are skipped.
	 */
	public void markAllRead() {
		for (MianzhuangMessage message:messages) {
			if (message.getReadInd() != null
					&& message.getReadInd().equals("N")) {
				message.setReadInd("Y");
			}
		}
		adapter.notifyDataSetChanged();
	}

	
}
