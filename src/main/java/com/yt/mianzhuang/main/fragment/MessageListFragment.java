package com.yt.mianzhuang.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.BatchApplyDetailActivity;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.PushDataForBatches;
import com.yt.mianzhuang.PushMessageWebDisplay;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.WebViewActivity;
import com.yt.mianzhuang.adapter.MessageAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.easemob.receiver.UpdateUnreadCallback;
import com.yt.mianzhuang.model.MianzhuangMessage;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends Fragment implements View.OnClickListener{

	private View convertView;
	private List<MianzhuangMessage> messageList = new ArrayList<MianzhuangMessage>();
	private MessageAdapter adapter;
	private View HeaderView;//header
	private PullToRefreshListView mPullRefreshListView;
	public ConnectivityManager connMgr;
	private NetworkInfo networkInfo;

	/**
	 * starts is the server offset and rows is the page size. Each footer pull that returns messages
	 * moves starts forward by one page: 0, 5, 10 and so on.
	 */
	private int rows = 5;
	private int starts = 0;
	/**
	 * Unread count. Every loaded page overwrites it with the server's unreadNumFound, and clicks
	 * adjust it locally in between.
	 */
	private int numFound;
	private String status;
	private String msgId = "";

	private TextView requestAllLabel;

	private UpdateUnreadCallback updateListner;

	private CommonChooseDialog confirmedDialog;

	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated fragment view keeps its list, adapter,
		// paging offset and listeners, and they are set up only once.
		if(convertView != null){
			return convertView;
		}else{
			convertView =  inflater.inflate(R.layout.messagecenter, null);
			requestAllLabel = (TextView)convertView.findViewById(R.id.requestAll);
			// Stays disabled until updateNumFoundLabelStatus sees an unread count above 0.
			requestAllLabel.setEnabled(false);
			requestAllLabel.setOnClickListener(this);

			HeaderView = inflater.inflate(R.layout.header_messagelist, null);

			mPullRefreshListView = (PullToRefreshListView)convertView.findViewById(R.id.pull_refresh_list);
			mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.yt_pull_loading));
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.yt_pull_loading));
			mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.yt_pull_loading));
			adapter = new MessageAdapter(getActivity(),messageList, new MessageAdapter.MessageCallbackListener() {
				@Override
				public void click(int pos, String type, final TextView statusView) {
					String tip = "标记未读";
					final MianzhuangMessage messageModel = messageList.get(pos);
					if(messageModel.getReadInd() != null && messageModel.getReadInd().equals("N")){
						tip = "标记已读";
					}
					// A "LONG" press asks before toggling read state. Any other type marks the
					// message read if needed and then opens it by messageType.
					if(type.equals("LONG")){
						confirmedDialog = new CommonChooseDialog(getActivity(), R.style.MyDialogStyle,
								new CommonChooseDialog.ChooseListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()){
											case R.id.cannel_exit:
												confirmedDialog.dismiss();
												break;
											case R.id.sure_exit:
												// msgId and status are fields that the update task
												// copies when it is created, so they must be set
												// before the task is created.
												msgId = String.valueOf(messageModel.getId());
												if(messageModel.getReadInd() !=null && messageModel.getReadInd().equals("N")){
													statusView.setVisibility(View.GONE);
													// The counter and the row change at once, without
													// waiting for the server; the task's result is not
													// checked.
													numFound--;
													status = "Y";
												}else{
													statusView.setVisibility(View.VISIBLE);
													numFound++;
													status = "N";
												}
												messageModel.setReadInd(status);
												new RequestUpdateMessageStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												updateNumFoundLabelStatus();
												confirmedDialog.dismiss();
												break;
										}
									}
								},tip
						);
						MianzhuangAppUtils.displayDialog(confirmedDialog);
					}else{
						statusView.setVisibility(View.GONE);
						if(messageModel.getReadInd() != null && messageModel.getReadInd().equals("N")){
							statusView.setVisibility(View.GONE);
							numFound--;
							msgId = String.valueOf(messageModel.getId());
							status = "Y";
							messageModel.setReadInd(status);
							new RequestUpdateMessageStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						updateNumFoundLabelStatus();
						if(messageModel.getMessageType() != null && messageModel.getMessageType().equals("WEB") && messageModel.getExtras() != null){
							try {
								Intent intent = new Intent(getActivity(), WebViewActivity.class);
								JSONObject jsonroot = new JSONObject(messageModel.getExtras());

								// v from extras is appended as-is after "/web/app". If v is
								// missing, a JSONException is caught and nothing opens.
								String requestUrl = MianzhuangApp.getInstance().getCurrentBaseUrl()
										+ "/web/app" + jsonroot.getString("v");
								intent.putExtra("url",requestUrl);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(messageModel.getMessageType() != null && messageModel.getMessageType().equals("HTML")){
							Intent intent = new Intent(getActivity(), PushMessageWebDisplay.class);
							intent.putExtra("msgId",String.valueOf(messageModel.getId()));
							intent.putExtra("partyId",MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
							startActivity(intent);
						}else if(messageModel.getMessageType() != null && messageModel.getMessageType().equals("BATCH")){
							Intent intent = new Intent(getActivity(), PushDataForBatches.class);
							intent.putExtra("msgId",String.valueOf(messageModel.getId()));
							startActivity(intent);
						}else if(messageModel.getMessageType() != null && messageModel.getMessageType().equals("PROPERTY")
								&& messageModel.getExtras() != null && !messageModel.getExtras().trim().isEmpty()){
							try {
								JSONObject extrasObject = new JSONObject(messageModel.getExtras());
								Intent  intent =new Intent(getActivity(),BatchApplyDetailActivity.class);
								// A PROPERTY message opens the detail screen only when extras
								// holds a non-blank "v"; otherwise the click only marks it read.
								if(!extrasObject.isNull("v")){
									String requestNumber = extrasObject.getString("v");
									if(requestNumber != null && !requestNumber.trim().isEmpty()){
										intent.putExtra("requestNumber",requestNumber);
										startActivity(intent);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}
			});
			mPullRefreshListView.setAdapter(adapter);

			// Add an end-of-list listener
			mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
				}
			});
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A header pull requests offset 0 and the list is replaced when the request
					// returns. A footer pull requests the next page and appends.
					int start = starts;
					if(mPullRefreshListView.isHeaderShown()){
						start = 0;
					}else if(mPullRefreshListView.isFooterShown()){
						start = starts + rows;
					}
					RequestMessagesTask Task = new RequestMessagesTask(start);
					Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});

			return convertView;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//check network status
		connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connMgr.getActiveNetworkInfo();
		// The first load runs only when a network is up. Otherwise a toast is shown and nothing
		// retries until the user pulls.
		if (networkInfo != null && networkInfo.isAvailable()&&networkInfo.isConnectedOrConnecting()) {
			RequestMessagesTask Task = new RequestMessagesTask(0);
			Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toast.makeText(getActivity(), R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
		}

	}

	class RequestMessagesTask extends AsyncTask<Void, Void, String>{

		private final int start;

		RequestMessagesTask(int start){
			this.start = start;
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			// Without a login model or partyId no request is made, and the empty result is handled
			// like an empty response.
			if(MianzhuangApp.getInstance().getUserLoginModel() != null && !TextUtils.isEmpty(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())){
				StringBuffer requestParams = new StringBuffer();
				requestParams.append("?")
						.append("partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())
						.append("&start="+start)
						.append("&rows="+rows);
				try {
					res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_USER_MESSAGE_LIST+requestParams.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// The empty-state header is removed on every result and added back only when nothing
			// came back and the list is still empty.
			mPullRefreshListView.onRefreshComplete();
			mPullRefreshListView.getRefreshableView().removeHeaderView(HeaderView);
			if(TextUtils.isEmpty(result)){
				if(messageList.isEmpty()){
					mPullRefreshListView.getRefreshableView().addHeaderView(HeaderView);
				}
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);
					// If responseMessage is missing or "error", the list and counter stay
					// unchanged.
					if(!jsonObject.isNull("responseMessage") && !jsonObject.getString("responseMessage").equals("error")){
						JSONArray response = jsonObject.getJSONArray("response");
						numFound = jsonObject.getInt("unreadNumFound");
						if(start == 0){
							messageList.clear();
						}
						if(start == 0 || response.length() > 0){
							starts = start;
						}
						for(int i=0;i<response.length();i++){
							JSONObject object = response.getJSONObject(i);
							MianzhuangMessage model = new MianzhuangMessage();
							model.setId(object.getInt("id"));
							model.setMessageType(object.getString("messageType"));
							model.setReadInd(object.getString("isRead"));
							model.setTitle(object.getString("title"));
							model.setSubTitle(object.getString("subtitle"));
							// pushTime is an object; only its "time" field is kept.
							model.setDateTime(object.getJSONObject("pushTime").getString("time"));
							model.setTypeName(object.getString("messageTypeDescription"));
							// extras is optional; the model keeps its default when the field is
							// absent or null.
							if(!object.isNull("extras")){
								model.setExtras(object.getString("extras"));
							}
							messageList.add(model);
						}
						updateNumFoundLabelStatus();
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.requestAll:
				// An empty msgId with status "Y" is the request to mark every message read.
				msgId = "";
				status = "Y";
				new RequestUpdateMessageStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Local state is cleared at once rather than after the request finishes.
				numFound = 0;
				updateAllToRead();
				updateNumFoundLabelStatus();
				break;
			default:
				break;
		}
	}

	class RequestUpdateMessageStatusTask extends AsyncTask<Void, Void, String>{

		private final String taskMsgId = msgId;
		private final String taskStatus = status;

		@Override
		protected String doInBackground(Void... params) {
			StringBuffer requestParams = new StringBuffer();
			requestParams.append("?")
					.append("msgId=" + taskMsgId)
					.append("&partyId="+ MianzhuangApp.getInstance().getUserLoginModel().getPartyId())
					.append("&deviceType=android")
					.append("&clientId=" + MianzhuangApp.getInstance().getClientInfo().getClientId())
					.append("&appVersion=3.2")
					.append("&userLoginId="+ MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());

			if(taskStatus != null && !taskStatus.isEmpty()){
				requestParams.append("&status="+ taskStatus);
			}
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.UPDATE_MESSAGE_STATUS + requestParams.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	public void setUpdateUnreadListner(UpdateUnreadCallback updateListner){
		this.updateListner = updateListner;
	}

	public void updateAllToRead(){
		for (MianzhuangMessage message : messageList){
			if(message.getReadInd() != null && message.getReadInd().equals("N")){
				message.setReadInd("Y");
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void updateNumFoundLabelStatus(){
		// setUpdateUnreadListner must be called before any load or click reaches here, since
		// updateListner is used without a null check.
		updateListner.updateMessageUnread(numFound);
        SearchDataHolder.unreadMessageCount = numFound;
		 if(numFound > 0){
			 // Results can arrive after the fragment is detached, and getResources needs it to be
			 // attached.
			 if(isAdded()){
				 requestAllLabel.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
				 requestAllLabel.setEnabled(true);
			 }
		 }else{
			 if(isAdded()){
				 requestAllLabel.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
				 requestAllLabel.setEnabled(false);
			 }
		 }
	}

}
