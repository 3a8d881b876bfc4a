/*
 * A bottom popup offers two share targets, WeChat friend and WeChat Moments, through a
 * social-share SDK controller. The constructors choose between a direct mode, where the share URL
 * is already known, and a two-step mode. In the two-step mode a click first registers the share
 * with the server in RequestSaveWechatShare, which builds shareURL from the returned id and then
 * calls peroforumShare. sharedFlag, set in onClick, carries the chosen target across that
 * asynchronous step. peroforumShare fills the share content, posts it and dismisses the window,
 * and dismiss turns the optional icon grey.
 */
package com.yt.mianzhuang.widget.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener	{

	private Activity mActivity;
	/**
	 * One controller per board. Every init*Share method and performShare use it, so the media set
	 * on it last before postShare is what gets posted.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	String appId ="YOUR_WECHAT_APP_ID";
	String appSecret="YOUR_WECHAT_APP_SECRET";
	private String circleTitle;
	private String title,shareURL,content,batchesNo,type;
	private ImageView shareIcon;
	/**
	 * 1 means friend and 2 means Moments. onClick sets it before either path, so peroforumShare
	 * knows the target even when it runs later from onPostExecute. Other values share nothing.
	 */
	private int sharedFlag;
	/**
	 * When true, shareURL comes from a constructor. When false, the URL is built from the server's
	 * reply.
	 */
	private boolean isQuotation = false;
	private NetManager netManager;

	public CustomShareBoard(Activity activity,String title,String shareUrl){
		super(activity);

		this.mActivity = activity;
		netManager = new NetManager(mActivity);
		// This constructor always uses direct mode, so the server request never runs and batchesNo
		// and type stay unset.
		this.title = title; /// 分享内容
		this.circleTitle = title; /// 朋友圈显示的title
		this.shareURL = shareUrl;
		this.content = activity.getString(R.string.yt_weChatShareContent); /// 报价的分享内容
		
		isQuotation = true; /// 多次报价的标志
		
		initView(activity);
	}
	
	/**
	 * @param activity
	 * @param title 分享内容
	 * @param content 内容
	 * @param circleTitle 朋友圈显示的title
	 */
	public CustomShareBoard(Activity activity,String title,String content,String circleTitle, 
	                        String selectedBatchesNo,ImageView iconView,String type) {
		super(activity);

		this.mActivity = activity;
		netManager = new NetManager(mActivity);
		this.title = title; /// 分享内容
		this.content = content; /// 分享内容
		this.circleTitle = circleTitle; /// 朋友圈显示的title
		// batchesNo and type are read by RequestSaveWechatShare, and shareURL stays unset until
		// the server replies with a share id.
		this.batchesNo = selectedBatchesNo;
		this.shareIcon = iconView;
		this.type = type;
		
		isQuotation = false; /// 多次报价的标志
		
		initView(activity);
	}
	
	// 多次报价 分享
	public CustomShareBoard(Activity activity,String title,String content,String shareUrl,boolean isQuotation){
		super(activity);

		this.mActivity = activity;
		netManager = new NetManager(mActivity);
		this.title = title; /// 分享内容
		this.circleTitle = title; /// 朋友圈显示的title
		this.shareURL = shareUrl;
		this.content = content; /// 朋友圈显示的content
		
		// The caller picks the mode here, but unlike the second constructor this one never sets
		// batchesNo or type.
		this.isQuotation = isQuotation; /// 多次报价的标志
		
		initView(activity);
	}
	
	private void initView(Context context) {
		// Limits the SDK's platform list to WeChat friend and Moments.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE);/// 微信好友和微信朋友圈
		// Inflated with no parent, so the popup's size comes from the setWidth and setHeight calls
		// below.
		View rootView = LayoutInflater.from(context).inflate(R.layout.custom_board, null);
		rootView.findViewById(R.id.wechat).setOnClickListener(this);
		rootView.findViewById(R.id.wechat_circle).setOnClickListener(this);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // With focusable set, a non-null background lets an outside touch or the back key dismiss
        // the popup.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
	}
	
	/**
	 * 设置微信好友的图标及分享内容
	 */
	private void initWeixinShare()
	{
		// 创建微信对象
		UMWXHandler wxHandler = new UMWXHandler(mActivity,appId,appSecret);
		// A new friend-chat handler is registered with the SDK on every share.
		wxHandler.addToSocialSDK();
		// 分享图片资源，而不是text 
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		UMImage urlImage = new UMImage(mActivity, R.drawable.share_logo);
		weixinContent.setShareMedia(urlImage);
		
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(shareURL);
		weixinContent.setShareContent(content);
		mController.setShareMedia(weixinContent);
	}
	
	/**
	 * 这里是分享到朋友圈的处理
	 */
	private void initCircleShare()
	{
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,appId,appSecret);
		// setToCircle(true) makes this handler post to Moments rather than to friend chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		// 分享图片资源
				CircleShareContent circleMedia = new CircleShareContent();
				UMImage urlImage = new UMImage(mActivity, R.drawable.share_logo);
				circleMedia.setShareMedia(urlImage);
				circleMedia.setTitle(circleTitle);
				circleMedia.setTargetUrl(shareURL);
				mController.setShareMedia(circleMedia);
				if(isQuotation){
					circleMedia.setShareContent(content);
				}else{
					circleMedia.setShareContent(content);
					mController.setShareMedia(circleMedia);
				}
		
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		switch (id) {
		case R.id.wechat:
			sharedFlag=1;
			// In direct mode the share happens at once. Otherwise the server request runs first,
			// and the share follows from onPostExecute only on success.
			if (isQuotation)
				peroforumShare();
			else 
				new RequestSaveWechatShare().execute();
			break;
		case R.id.wechat_circle:
			sharedFlag=2;
			if(isQuotation)
				peroforumShare();
			else 
				new RequestSaveWechatShare().execute();
			break;
		}
	}
	
	private void peroforumShare(){
		switch(sharedFlag)
		{
		case 1:
			initWeixinShare();
			performShare(SHARE_MEDIA.WEIXIN);
			// Dismissing after posting also greys shareIcon when there is one.
			dismiss();
			break;
		case 2:
			initCircleShare();
			performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			dismiss();
			break;
		}
	}
	
	private void performShare(SHARE_MEDIA platform)
	{
		// Hands the media last set on the controller to the SDK for this platform. The listener
		// does not act on the result.
		mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) 
			{
				platform.toString();
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// Only the second constructor sets shareIcon, so for the others this step is skipped.
		if(shareIcon!=null)
			shareIcon.setImageResource(R.drawable.icon_wechartshare_grey);
	}
	
	private class RequestSaveWechatShare extends AsyncTask<Void, Void, String>{
		
		@Override
		protected String doInBackground(Void... params) {
			StringBuffer buf = new StringBuffer();
			// Each parameter starts with '&' and the whole string is appended directly to
			// SAVE_WECHAT_SHARE.
			buf.append("&appVersion=").append("3.2");
			buf.append("&deviceType=").append("android");
			// clientId is the "uuid" value stored in shared preferences.
			buf.append("&clientId=").append(SharedPreferencesTools.getInstance(mActivity).getValue("uuid"));
			buf.append("&batchesNo="+batchesNo);
			
			String result = "";
			// With neither mobile data nor Wi-Fi, the sentinel "netclose" is returned for
			// onPostExecute to turn into a network toast.
			if (netManager.isOpenNetwork() || netManager.isOpenWifi()) {
				try {
					result = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.SAVE_WECHAT_SHARE + buf.toString());
				} catch (Exception e) {
					// After an exception the result stays "". Parsing it in onPostExecute throws
					// JSONException, which shows the fetch-share-info toast.
					e.printStackTrace();
				}
			} else {
				result = "netclose";
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String response) {
			if(response.equals("netclose")){
				  Toast.makeText(mActivity, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
		 	}else{
		 		try {
					JSONObject json = new JSONObject(response);
					
					if(json.getString("result").equals("success")){
						// On success "msg" holds the share id. For example, with type "many" the
						// URL becomes SHARE_BATCH_MANY + "wechatShareId=" + id + "&type=many", and
						// any other type uses SHARE_BATCH.
						if(type.equals("many"))
							shareURL = ServiceAddress.SHARE_BATCH_MANY+"wechatShareId="+json.getString("msg")+"&type="+type;
						else
							shareURL = ServiceAddress.SHARE_BATCH+"wechatShareId="+json.getString("msg")+"&type="+type;
						// Shares to the target that sharedFlag recorded at click time, now with
						// the server-built URL.
						peroforumShare();
					}else{
						// On failure the server's message is shown. A missing "msg" key makes
						// getString throw, which lands in the catch below.
						String msg = json.getString("msg");
						Toast.makeText(mActivity, msg ==null ?"":msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(mActivity, R.string.yt_toast_fetchShareInfoException, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
		 	}
		}
	}

}
