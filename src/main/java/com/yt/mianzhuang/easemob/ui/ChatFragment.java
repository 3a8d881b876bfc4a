/*
 * Runs the chat screen on top of the EaseUI chat fragment and adds batch-number handling to text
 * chat. setUpView loads the keyword list into the shared seeker. It fills in the partner name from
 * the last message when none was given, drops batch cards from earlier visits and adds a card for
 * the batch passed in the arguments. onSendMessage passes the text through the seeker, finds batch
 * numbers in it and starts one VerifyBatchNoTask per distinct number; each task calls
 * sendOneMessage when it finishes, and the last to finish sends the single outgoing message.
 * Tapping a card sends it to the partner, and a long press opens ContextMenuActivity, whose copy
 * or delete result comes back through onActivityResult.
 */
package com.yt.mianzhuang.easemob.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.domain.EaseEmojicon;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseVoiceRecorderView;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.easeui.widget.emojicon.EaseEmojiconMenu;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.database.KeyWordDBManager;
import com.yt.mianzhuang.easemob.domain.EmojiconExampleGroupData;
import com.yt.mianzhuang.easemob.widget.ChatRowBatchItem;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.sensitivewords.KWSeeker;
import com.yt.mianzhuang.sensitivewords.Keyword;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * you can new an EaseChatFragment to use or you can inherit it to expand.
 * 
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener, EaseChatInputMenu.ChatInputMenuListener {

    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;
    
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private static final int REQUEST_CODE_CONTEXT_MENU = 14;
    
    /**
     * Static, so it is shared by all instances; setUpView replaces it each time from the word list
     * in the local database, and onSendMessage passes every outgoing text through it.
     */
    public static KWSeeker seeker;
    private KeyWordDBManager dbManager;
    private ConnectivityManager connMgr;
    /**
     * Taken once in setUpView and read again in the voice callback before each voice send.
     */
    private NetworkInfo networkInfo;
    
    //原始输入的批号
    private HashSet<String> batchNoSet = new HashSet<String>();
    //待校验的批号数量
    private AtomicInteger batchcount;
    
    /**
     * Card filled by the lookup when a message holds exactly one batch number; it stays null when
     * the message holds several.
     */
    private BatchModel inputBatch;
    /**
     * Row type that CustomChatRowProvider returns for batch cards; 0 marks every other message.
     */
    private static final int MESSAGE_TYPE_BATCH = 1;
    /**
     * 进入界面的批号信息
     */
    private BatchModel selectedBatch;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    protected void setUpView() {
        // Set before the base setup so the listener is already in place while super.setUpView()
        // runs.
        setChatFragmentListener(this);
        
        super.setUpView();
        
        dbManager = new KeyWordDBManager(getActivity());
        connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connMgr.getActiveNetworkInfo();
        List<Keyword> wordlist = dbManager.query();
        seeker = KWSeeker.getInstance(wordlist);
        // With no partner name given, it is read from the last message: the "from" attribute if
        // that message was received, the "to" attribute if it was sent, keeping null when the
        // attribute is absent.
        if(toChatUserName == null){
        	EMMessage message = conversation.getLastMessage();
        	if(message.direct==EMMessage.Direct.RECEIVE){
        		toChatUserName = conversation.getLastMessage().getStringAttribute("from", toChatUserName);
        	}else{
        		toChatUserName = conversation.getLastMessage().getStringAttribute("to", toChatUserName);
        	}
        }
        titleBar.setTitle(toChatUserName);
        ((EaseEmojiconMenu) inputMenu.getEmojiconMenu()).addEmojiconGroup(EmojiconExampleGroupData.getData());
        //消息界面去除重复数据
        for (int i = 0; i < conversation.getAllMessages().size(); i++) {
        	if(conversation.getAllMessages().get(i).getBooleanAttribute("showbatch", false)){
        		conversation.getAllMessages().remove(i);
        		i--;
        	}
        }
        //进入聊天界面,显示所选批号的信息
        if(getArguments().getSerializable("selectedBatch")!=null){
        	selectedBatch = (BatchModel) getArguments().getSerializable("selectedBatch");
        	EMMessage message = EMMessage.createTxtSendMessage(selectedBatch.getBatchNo(), toChatUserID);
        	message.direct = EMMessage.Direct.RECEIVE;
        	message.setAttribute("showbatch", true);
			message.setAttribute("batchNo", selectedBatch.getBatchNo());
			message.setAttribute("cottonType",selectedBatch.getCottonType());
			message.setAttribute("avgMicronaireValue", String.valueOf(selectedBatch.getSummary().getAvgMicronaireValue()));
			message.setAttribute("pctAvgStrength", String.valueOf(selectedBatch.getSummary().getPctAvgStrength()));
			message.setAttribute("cottonLength",String.valueOf(selectedBatch.getSummary().getAvgLength()));
			message.setAttribute("percentAvgWet", String.valueOf(selectedBatch.getPrecentWet()));
			message.setAttribute("priceType", selectedBatch.getPrizeType());
			// The price is truncated to an int, so 15200.8 is stored as 15200.
			message.setAttribute("defaultPrice", (int)selectedBatch.getDefaultPrice());
			message.setAttribute("storageName", selectedBatch.getWareHouseName());
			conversation.addMessage(message);
        }
    }

    @Override
	protected void registerExtendMenuItem() {
		super.registerExtendMenuItem();
	}
    
    @Override
    protected void setChatInputMenuListner() {
    	inputMenu.setChatInputMenuListener(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Context-menu results are handled whatever the result code. Copy casts the body to
        // TextMessageBody, so it expects a text message; delete removes the message by id and
        // redraws the list.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
            	case ContextMenuActivity.RESULT_CODE_COPY: // 复制消息
            		TextMessageBody body = (TextMessageBody) contextMenuMessage.getBody();
            		String content = body.getMessage();
            		clipboard.setText(content);
            		break;
            	case ContextMenuActivity.RESULT_CODE_DELETE:// 删除消息
            		conversation.removeMessage(contextMenuMessage.getMsgId());
                    messageList.refresh();
            		break;
            }
        }
        // Only the file picker result is used here; its Uri is sent as a file when both the Intent
        // and the Uri are present.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_SELECT_FILE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        sendFileByUri(uri);
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    
	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		// Every item falls to default and returns false, so no extend-menu item is handled here.
		switch (itemId) {
		default:
			return false;
		}
	}
	
	
    @Override
    public void onSendMessage(String content) {
    	//过滤关键字
    	String kc = seeker.highlight(content);
    	// Each message gets its own set, count and card; the lookups of an earlier message that are
    	// still running keep theirs.
    	batchNoSet = new HashSet<String>();
    	inputBatch = null;
    	//匹配批号
    	Pattern pattern = Pattern.compile("6[0-9]{10}");
		Matcher matcher = pattern.matcher(kc);
		while(matcher.find()){
			batchNoSet.add(matcher.group(0));
		}
		if(!batchNoSet.isEmpty()){
			// batchcount starts at the number of distinct numbers, and each lookup lowers it once
			// in sendOneMessage. A card is prepared only for a single number; with two or more,
			// inputBatch stays null and only the list of confirmed numbers is sent.
			batchcount = new AtomicInteger(batchNoSet.size());
			if(batchcount.get()==1){
				inputBatch = new BatchModel();
			}
			for (String batchno : batchNoSet) {
				// Each task is created after the fields above were reset, so it captures this
				// message's set, count and card; the text sent later is kc, not the raw content.
				new VerifyBatchNoTask().execute(batchno,kc);
			}
		}else{
			// With no batch number the text is sent at once, with no lookup.
			sendTextMessage(kc);
		}
    }

	@Override
	public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
		return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
			@Override
			public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
				// networkInfo is read again here, so this checks the state at recording time.
				networkInfo = connMgr.getActiveNetworkInfo();
				// Without an active, connected network the recording is not sent and only a toast
				// is shown.
				if(networkInfo!=null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting() ){
					sendVoiceMessage(voiceFilePath, voiceTimeLength);
				}else{
					Toast.makeText(getActivity(), R.string.yt_exception_networkdisconnect,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
		@Override
		public int getCustomChatRowTypeCount() {
			//batchNo
			return 1;
		}

		@Override
		public int getCustomChatRowType(EMMessage message) {
			// This and getCustomChatRow test the same condition, so a message of type 1 always
			// gets a ChatRowBatchItem.
			if (message.getType() == EMMessage.Type.TXT && message.getBooleanAttribute("showbatch", false)) {
				return MESSAGE_TYPE_BATCH;
			}else{
				return 0;
			}
		}

		@Override
		public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
			if (message.getType() == EMMessage.Type.TXT && message.getBooleanAttribute("showbatch", false)) {
				return new ChatRowBatchItem(getActivity(), message, position, adapter);
			}
			return null;
		}
	}
	
	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return new CustomChatRowProvider();
	}

	@Override
	public void onEnterToChatDetails() {
		
	}

	@Override
	public void onAvatarClick(String username) {
		
	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		boolean flag = false;
		// A tap on a card sends a new message built from selectedBatch, not from the tapped
		// message's attributes, and returns true; any other bubble returns false.
		if(message.getBooleanAttribute("showbatch", false)){
			String ss = "";
			String qq = "";
			// A price below 1 is shown as the face-price text with no unit; otherwise it is
			// truncated and given a gross or net unit. Example: 15200.6 with GROSS gives price
			// "15200" and pricetype "元/" plus the rough-weight text.
			if(selectedBatch.getDefaultPrice()<1){
				ss = getResources().getString(R.string.yt_product_price_face);
				qq = "";
			}else{
				ss = String.valueOf((int)selectedBatch.getDefaultPrice());
				if(selectedBatch.getPrizeType().equals(PriceType.GROSS.toString())){
					qq = "元/"+getString(R.string.yt_product_weight_rough);
				}else{
					qq = "元/"+getString(R.string.yt_product_weight_net);
				}
			}
			message = EMMessage.createTxtSendMessage(selectedBatch.getBatchNo(), toChatUserID);
			message.direct = EMMessage.Direct.SEND;
			// The sender name falls back to the login id when the user name is null or blank.
			String from = MianzhuangApp.getInstance().getUserLoginModel().getUserName();
			if(from==null||from.trim().isEmpty()){
				from = MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId();
			}
			message.setAttribute("from", from);
			message.setAttribute("to", toChatUserName);
			// The batch attribute is a JSON string assembled by hand, with the same fields
			// sendOneMessage builds for a single confirmed number.
			message.setAttribute("batch", "{\"productids\":[\""+selectedBatch.getBatchNo()+"\"]," +
					"\"cottontype\":\""+selectedBatch.getCottonType()+"\"" +
					",\"price\":\""+ss+"\","+
					"\"qualityflag\":\""+selectedBatch.getSummary().getQualityFlag()+"\",\"pricetype\":\""+qq+"\"}");
			conversation.addMessage(message);
			sendMessage(message);
			flag = true;
		}
		return flag;
	}

	/**
	 * The copy or delete choice returns through onActivityResult under REQUEST_CODE_CONTEXT_MENU.
	 */
	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		 // 复制和删除
		startActivityForResult(
                new Intent(getActivity(), ContextMenuActivity.class).putExtra("message", message),
                REQUEST_CODE_CONTEXT_MENU);
	}

	@Override
	public void onBigExpressionClicked(EaseEmojicon emojicon) {
		sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
	}
	
	
	/** 向服务器查询批号是否存在 */
	class VerifyBatchNoTask extends AsyncTask<String, Void, String> {

		/**
		 * Set from the task's parameters in doInBackground and read again in onPostExecute.
		 */
		String batchNo;
		String content;
		// The set, count and card of the message that this lookup is for.
		final HashSet<String> batchNoSet = ChatFragment.this.batchNoSet;
		final AtomicInteger batchcount = ChatFragment.this.batchcount;
		final BatchModel inputBatch = ChatFragment.this.inputBatch;
		@Override
		protected String doInBackground(String... params) {
			// params are the batch number and the seeker's text, in that order, as passed in
			// onSendMessage. A request that throws leaves resultStr empty, which onPostExecute
			// treats as not found.
			batchNo = params[0];
			content = params[1];
			String resultStr = "";
			try {
				resultStr = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.BATCH_QUERY + "productId=" + batchNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A number counts as found only when numFound is present and non-zero; when it is
			// absent or zero, the body is empty or the JSON cannot be parsed, the number is
			// removed from the set so it is not listed.
			if (!result.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if(!jsonObject.isNull("numFound") && jsonObject.getInt("numFound")!=0){
							// Only the single-number case fills the card. Each response item
							// overwrites the same card, so with several items the last one's
							// values remain.
							if(inputBatch!=null){
								JSONArray jsonArray = jsonObject.getJSONArray("response");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonItem = jsonArray.getJSONObject(i);
										inputBatch.setBatchNo(batchNo);
										inputBatch.setCottonType(jsonItem.getString("cottonType"));
										inputBatch.setDefaultPrice(jsonItem.getDouble("defaultPrice"));
										if(!jsonItem.isNull("priceType")){
											inputBatch.setPrizeType(jsonItem.getString("priceType"));
										}
										BatchSummary arr = new BatchSummary();
										if(!jsonItem.isNull("description")){
											arr.setQualityFlag(jsonItem.getString("description"));
										}
										inputBatch.setSummary(arr);
									}
							}
						}else{
							batchNoSet.remove(batchNo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						batchNoSet.remove(batchNo);
						// Clearing the batch number makes sendOneMessage skip the card even if
						// some fields were already set.
						if(inputBatch!=null){
							inputBatch.setBatchNo(null);
						}
					}
			}else{
				batchNoSet.remove(batchNo);
			}
			// Reached whether the number was found, missing or unparsable, so each finished lookup
			// lowers the count.
			sendOneMessage(content, batchNoSet, batchcount, inputBatch);
		}

	}
	
	/**
	 * Runs once per lookup, with the set, count and card of the lookup's message. Only the call that
	 * brings batchcount to zero sends, so one input produces one message. Example: two numbers give
	 * batchcount 2, and the second result sends.
	 * A lookup that fails or returns an empty body still counts down, with its number removed.
	 */
	private synchronized void sendOneMessage(String content, HashSet<String> batchNoSet, AtomicInteger batchcount,
			BatchModel inputBatch){
		if(batchcount.decrementAndGet()==0){
			String batcharray = "";
			// The card is sent only when a lookup set its batch number. A single number that was
			// not found leaves it unset and falls to the list branch with an empty set, so plain
			// text is sent. Price text and unit follow the same rule as in onMessageBubbleClick.
			if(inputBatch!=null && !TextUtils.isEmpty(inputBatch.getBatchNo())){
				String ss = "";
				String qq = "";
				if(inputBatch.getDefaultPrice()<1){
					ss = getResources().getString(R.string.yt_product_price_face);
					qq = "";
				}else{
					ss = String.valueOf((int)inputBatch.getDefaultPrice());
					if(inputBatch.getPrizeType().equals(PriceType.GROSS.toString())){
						qq = "元/"+getString(R.string.yt_product_weight_rough);
					}else{
						qq = "元/"+getString(R.string.yt_product_weight_net);
					}
				}
				batcharray = "{\"productids\":[\""+inputBatch.getBatchNo()+"\"]," +
						"\"cottontype\":\""+inputBatch.getCottonType()+"\"" +
						",\"price\":\""+ss+"\","+
						"\"qualityflag\":\""+inputBatch.getSummary().getQualityFlag()+"\",\"pricetype\":\""+qq+"\"}";
				sendHtmlTextMessage(content, batcharray);
			}else{
				// With the set {61234567890, 69876543210} this builds
				// ,"61234567890","69876543210", and substring(1) drops the leading comma, giving
				// {"productids":["61234567890","69876543210"]}. If no number was confirmed, the
				// set is empty and plain text is sent.
				for (String string : batchNoSet) {
					batcharray += ",\""+string+"\"";
				}
				if(!batcharray.equals("")){
					batcharray = "{\"productids\":["+batcharray.substring(1)+"]}";
					sendHtmlTextMessage(content, batcharray);
				}else{
					sendTextMessage(content);
				}
			}
			// This message is done; the next input starts with its own empty set and no card.
			batchNoSet.clear();
		}
	}

}
