/*
 * Hosts the app's bottom tab bar of up to five slots and, for whichever tab is selected, swaps a
 * fragment into the content frame, choosing it by the menu item's type. The tab list comes from
 * the application object or a built-in default; RequestMenuTab reloads it from the server and
 * calls initTabMenus again when it differs. onCreate restores the saved filter state and registers
 * six broadcast receivers that link logout, login, tab refresh and downloads to React Native
 * events and background tasks, and onDestroy unregisters them. The static AsyncTask classes reach
 * the activity through static fields such as activityInstance and connMgr, so they need onCreate
 * to have run first.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.MianzhuangPermission;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.easemob.EaseMobHelper;
import com.yt.mianzhuang.http.HttpGetRequest;
import com.yt.mianzhuang.http.HttpPostRequest;
import com.yt.mianzhuang.main.fragment.MyBatchFackFragment;
import com.yt.mianzhuang.main.fragment.MyBatchFragment;
import com.yt.mianzhuang.main.fragment.QualityAnalysisFragment;
import com.yt.mianzhuang.main.fragment.SearchFragment;
import com.yt.mianzhuang.main.fragment.UserFragment;
import com.yt.mianzhuang.main.fragment.WebViewFragment;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.FilterCondition;
import com.yt.mianzhuang.model.MenuTabModel;
import com.yt.mianzhuang.model.improvement.RNUpdateModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.parser.BatchSummaryParser;
import com.yt.mianzhuang.parser.MenuListParser;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides showing the tabs, the activity is React Native's back-button handler and the single
 * click listener for all five tab frames.
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements View.OnClickListener, DefaultHardwareBackBtnHandler {
	protected static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Text colour of the selected tab label; GREY below is used for every unselected label.
	 */
	public static final String BLUE = "#007aff";
	public static final String GREY = "#999999";
	/**
	 * Set in onCreate. The static tasks below use it as their Context for preferences and
	 * broadcasts, so they must not run before an instance exists.
	 */
	public static MainActivity activityInstance;
	/**
	 * Inflated once in onCreate and handed to SearchFragment and QualityAnalysisFragment when each
	 * is first built. Both notice views come from the same layout but are separate instances.
	 */
	public static View searchNoticeView;
	public static View qualityNoticeView;
	public static View cmpanylistHeader;
	/**
	 * Static so that the static RemoveAliasTask can reach the push agent without an activity
	 * reference.
	 */
	public static PushAgent mPushAgent;
	Gson gson = new Gson();
	// 网络连接对象
	private static NetworkInfo networkInfo;
	/**
	 * Search-tab filter, restored from saved JSON in onCreate with warehouse, party group and
	 * product cleared. qualityFilterCondition below plays the same role for the quality tab.
	 */
	public static FilterCondition filterCondition;
	public static FilterCondition qualityFilterCondition;
	/**
	 * Reloaded from preferences on every onResume.
	 */
	public static String userLoginId;
	/**
	 * Sum of available, deactivated and on-hold batches, written by RequestSummaryTask. While it
	 * is 0, the my-product tab shows MyBatchFackFragment instead of MyBatchFragment.
	 */
	private int myBatchCount = 0;
	/**
	 * Set in onStop when the last tab was selected. In its openAppConfig branch, initTabMenus then
	 * selects the last item even if a reloaded list has a different length.
	 */
	private boolean isLast = false;
	public static ConnectivityManager connMgr;
	private LoginSynchronzedBroadcaster loginSynchronzedBroadcaster;
	private CrossModuleNotification crossModuleNotification;
	private ReactSynchronizedBroadcaster reactSynchronizedBroadcaster;
	/**
	 * Receives the result of the credential check started in validateLogin. It is created on the
	 * main thread, so its cases run there. On OK it parses the reply and copies party id, name and
	 * roles into the client info, then saves the model as JSON. On 401 it clears the login state
	 * and opens the login screen.
	 */
	Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				UserLoginModel userLoginModel = MianzhuangAppUtils.fromGson((String) msg.obj, UserLoginModel.class);
				if (userLoginModel != null) {
					// The login id in the reply is replaced by the one stored in preferences at
					// login.
					userLoginModel.setUserLoginId(SharedPreferencesTools.getInstance(MainActivity.this).getValue("userLoginId"));
				}
				MianzhuangApp.getInstance().setUserLoginModel(userLoginModel);
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getClientInfo() != null) {
					MianzhuangApp.getInstance().getClientInfo().setPartyId(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					MianzhuangApp.getInstance().getClientInfo().setUserName(MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
					MianzhuangApp.getInstance().getClientInfo().setRoles(MianzhuangApp.getInstance().getUserLoginModel().getRoles());
				}

				SharedPreferencesTools.getInstance(MainActivity.this).saveStringValueForShared("improvementuserModel", MianzhuangAppUtils.toGson(userLoginModel));
				break;
			case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:
				// Logged-out state is cleared before the login screen opens, so pages that check
				// for a login model find none.
				updateOtherPages();
				Intent intent = new Intent(MainActivity.this, ZhuangLoginActivity.class);
				MainActivity.this.startActivity(intent);
				break;
			}
		}
	};

	/*
	 * REACT NATIVE
	 */
	public static ReactInstanceManager mReactInstanceManager;
	/**
	 * Main-thread handler through which the push registration callback posts its work.
	 */
	public Handler handler = new Handler();
	/*
	 * IMPROVEMENT
	 */
	private LinearLayout headTabLayout;

	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView fourthText;
	private TextView fifthText;

	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView fourthImage;
	private ImageView fifthImage;

	/**
	 * Parallel arrays indexed by tab position 0 to 4: item i of menulist is drawn into slot i of
	 * each array.
	 */
	private FrameLayout[] FrameLayoutArray;
	private ImageView[] ImageViewArray;
	private TextView[] TextViewArray;
	private FrameLayout firstFrame;
	private FrameLayout secondFrame;
	private FrameLayout thirdFrame;
	private FrameLayout fourthFrame;
	private FrameLayout fifthFrame;

	private WebViewFragment webviewFragment;

	private UserFragment userFragment;
	private MyBatchFragment mybatchFragment;
	private MyBatchFackFragment myBatchFackFragment;

	private SearchFragment searchFragment;
	private QualityAnalysisFragment qualityFragment;
	private TranslateBroadcaster translateReceiver;
	private UpdateTabBroadcaster updateTabReceiver;
	private DownloadReceiver downloadReceiver;
	private ReactRootView rootView;

	/**
	 * The push registration id is posted to the main thread and only printed.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

		@Override
		public void onRegistered(final String registrationId) {
			handler.post(new Runnable() {

				@Override
				public void run() {

					System.out.println(registrationId);

				}
			});
		}
	};

	/**
	 * Re-checks the saved credentials only when a login model is already loaded. The stored login
	 * id and password are joined as id:password and Base64-encoded with NO_WRAP, which keeps the
	 * value on one line as an HTTP header needs. For id a and password b, the header is Basic
	 * followed by the encoding of a:b. The reply goes to loginHandler.
	 */
	private void validateLogin() {
		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			String userName = SharedPreferencesTools.getInstance(this).getValue("userLoginId");
			MianzhuangApp.getInstance().getClientInfo().setUserName(userName);
			String password = SharedPreferencesTools.getInstance(this).getValue("password");
			String basicAuthorization = userName + ":" + password;
			new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/oauth", new HashMap<String, String>(), loginHandler, Boolean.TRUE,
					"Basic " + Base64.encodeToString(basicAuthorization.getBytes(), Base64.NO_WRAP), MianzhuangApp.getInstance().getClientInfo().toString()).start();
		}
	}

	/**
	 * Order matters here. connMgr and activityInstance are set before anything starts a task. The
	 * tab views are looked up before initTabMenus indexes them. initTabMenus assigns menulist
	 * before RequestMenuTab's result is compared with it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yt_main);
		activityInstance = this;
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		networkInfo = connMgr.getActiveNetworkInfo();

		rootView = (ReactRootView) findViewById(R.id.rootView);

		/*
		 * UMENG
		 */
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable(mRegisterCallback);
		/*
		 * REACT NATIVE
		 */
		ReactApplication reactApplication = (ReactApplication) getApplication();
		mReactInstanceManager = reactApplication.getReactNativeHost().getReactInstanceManager();

		/*
		 * IMPROVEMENT
		 */
		validateLogin();
		// The saved search filter is stored as JSON. An empty value means none was saved, so a
		// fresh condition is used.
		String searchfilterString = SharedPreferencesTools.getInstance(this).getValue("searchfilterString");
		if (searchfilterString.isEmpty()) {
			filterCondition = new FilterCondition();
		} else {
			filterCondition = gson.fromJson(searchfilterString, FilterCondition.class);
		}
		// Warehouse, party group and product never survive a restart; only the remaining filter
		// fields and the sort order do.
		filterCondition.setWareHouse("");
		filterCondition.setPartyGroup("");
		filterCondition.setProductId("");
		// A missing sort falls back to the first sort label for search; the quality filter below
		// falls back to the seventh label instead.
		if (filterCondition.getBatchSort() == null || filterCondition.getBatchSort().isEmpty()) {
			filterCondition.setBatchSort(this.getString(R.string.yt_sorttype_item1));
		}

		String qualityfilterString = SharedPreferencesTools.getInstance(this).getValue("qualityfilterString");
		if (qualityfilterString.isEmpty()) {
			qualityFilterCondition = new FilterCondition();
		} else {
			qualityFilterCondition = gson.fromJson(qualityfilterString, FilterCondition.class);
		}
		qualityFilterCondition.setWareHouse("");
		qualityFilterCondition.setPartyGroup("");
		qualityFilterCondition.setProductId("");
		if (qualityFilterCondition.getBatchSort() == null || qualityFilterCondition.getBatchSort().isEmpty()) {
			qualityFilterCondition.setBatchSort(this.getString(R.string.yt_sorttype_item7));

		}

		// The update check is allowed on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		// Inflated without a parent view, which is why the class suppresses the InflateParams
		// lint.
		searchNoticeView = LayoutInflater.from(this).inflate(R.layout.header_filter_notice, null);
		qualityNoticeView = LayoutInflater.from(this).inflate(R.layout.header_filter_notice, null);
		cmpanylistHeader = LayoutInflater.from(this).inflate(R.layout.header_companylistview, null);

		headTabLayout = (LinearLayout) findViewById(R.id.headTabLayout);
		firstImage = (ImageView) findViewById(R.id.firstImg);
		secondImage = (ImageView) findViewById(R.id.secondImg);
		thirdImage = (ImageView) findViewById(R.id.thirdImg);
		fourthImage = (ImageView) findViewById(R.id.fourthImg);
		fifthImage = (ImageView) findViewById(R.id.fifthImg);
		ImageViewArray = new ImageView[] { firstImage, secondImage, thirdImage, fourthImage, fifthImage };

		firstText = (TextView) findViewById(R.id.firstTxt);
		secondText = (TextView) findViewById(R.id.secondTxt);
		thirdText = (TextView) findViewById(R.id.thirdTxt);
		fourthText = (TextView) findViewById(R.id.fourthTxt);
		fifthText = (TextView) findViewById(R.id.fifthTxt);
		TextViewArray = new TextView[] { firstText, secondText, thirdText, fourthText, fifthText };

		firstFrame = (FrameLayout) findViewById(R.id.firstFrame);
		secondFrame = (FrameLayout) findViewById(R.id.secondFrame);
		thirdFrame = (FrameLayout) findViewById(R.id.thirdFrame);
		fourthFrame = (FrameLayout) findViewById(R.id.fourthFrame);
		fifthFrame = (FrameLayout) findViewById(R.id.fifthFrame);
		FrameLayoutArray = new FrameLayout[] { firstFrame, secondFrame, thirdFrame, fourthFrame, fifthFrame };

		firstFrame.setOnClickListener(this);
		secondFrame.setOnClickListener(this);
		thirdFrame.setOnClickListener(this);
		fourthFrame.setOnClickListener(this);
		fifthFrame.setOnClickListener(this);
		// The first tab is selected on creation; initTabMenus may move the selection.
		currentPosition = 0;
		/*
		 * updateTabReceiver
		 */
		updateTabReceiver = new UpdateTabBroadcaster();
		// Each receiver below listens for one action, and all six are unregistered together in
		// onDestroy.
		IntentFilter updateTabFilter = new IntentFilter();
		// logoutMZ also sends this action, so logging out triggers the refresh in
		// UpdateTabBroadcaster.
		updateTabFilter.addAction("com.yt.mianzhuang.tab.update");
		registerReceiver(updateTabReceiver, updateTabFilter);
		/*
		 * translateReceiver
		 */
		translateReceiver = new TranslateBroadcaster();
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.yt.mianzhuang.tranlsateQuality");
		registerReceiver(translateReceiver, updateFilter);

		/*
		 * regist broadcasting
		 */
		reactSynchronizedBroadcaster = new ReactSynchronizedBroadcaster();
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.yt.mianzhuang.react.synchronized.logout");
		registerReceiver(reactSynchronizedBroadcaster, myFilter);
		/*
		 * login
		 */
		loginSynchronzedBroadcaster = new LoginSynchronzedBroadcaster();
		IntentFilter loginIntentFilter = new IntentFilter();
		loginIntentFilter.addAction("com.yt.mianzhuang.user.login.react");
		registerReceiver(loginSynchronzedBroadcaster, loginIntentFilter);
		/*
		 * download
		 */

		downloadReceiver = new DownloadReceiver();
		IntentFilter downloadfilter = new IntentFilter();
		// Only the completion action is added to this filter.
		downloadfilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(downloadReceiver, downloadfilter);

		/*
		 * cross notification
		 */
		crossModuleNotification = new CrossModuleNotification();
		IntentFilter crossFilter = new IntentFilter();
		crossFilter.addAction("com.yt.mianzhuang.react.synchronized.cross");
		registerReceiver(crossModuleNotification, crossFilter);

		// The task sends the login id, or an empty string when nobody is logged in, and runs on
		// the thread pool so it does not queue behind other AsyncTasks.
		initTabMenus();
		new RequestMenuTab().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { MianzhuangApp.getInstance().getUserLoginModel() == null ? "" : MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId() });

	}

	/**
	 * Clears everything that identifies the user; used when the server rejects the saved
	 * credentials. Unlike logoutMZ, it sends no broadcasts, removes no push aliases and does not
	 * notify React Native.
	 */
	private void updateOtherPages() {
		SearchDataHolder.isNeedRefreshSearch = true;
		SearchDataHolder.isNeedRefreshMy = true;
		MianzhuangApp.getInstance().setUserLoginModel(null);
		SearchDataHolder.USER_PERMISSION = "";
		SearchDataHolder.selectedYearCode = null;
		SearchDataHolder.comparisonBatches.clear();
		SearchDataHolder.collects.clear();
		SharedPreferencesTools.getInstance(this).saveStringValueForShared("improvementuserModel", "");
		SharedPreferencesTools.getInstance(this).saveStringValueForShared("userLoginId", "");
	}

	@Override
	public void invokeDefaultOnBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		requestRNUpdate();

		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			new AddAliasTask(MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), "mianzhuang").execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private int currentPosition;

	/**
	 * Rebuilds the tab bar from the current menu list and shows the selected tab's fragment. With
	 * openAppConfig, the list is the user's server list or the default, unused slots are hidden
	 * and the selection is clamped. Without it, the default list is used and only the myProduct
	 * tab's hidden flag changes, depending on login and supplier permission. Both branches also
	 * mark search data for refresh.
	 */
	private void initTabMenus() {
		SearchDataHolder.isNeedRefreshSearch = true;
		if (SearchDataHolder.openAppConfig) {
			menulist = MianzhuangApp.getInstance().getUserMenuList();
			if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
				// The batch summary request is only started for a logged-in user, because the task
				// reads the party id from the login model.
				new RequestSummaryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// A missing or empty server list falls back to the built-in default.
			if (menulist == null || menulist.size() == 0) {
				menulist = MianzhuangApp.getInstance().getDefaultMenulist();
			}
			// Slots past the end of the list are hidden; with a three-item list, slots 3 and 4
			// become GONE.
			if (menulist.size() < FrameLayoutArray.length) {
				for (int i = 0; i < FrameLayoutArray.length; i++) {
					if (i >= menulist.size()) {
						FrameLayoutArray[i].setVisibility(View.GONE);
					}
				}
			}

			// Clamp: when isLast is set, or the position lies past a shortened list, the last item
			// is chosen. For example, position 4 on a three-item list becomes 2.
			if (isLast || currentPosition >= menulist.size()) {
				currentPosition = menulist.size() - 1;
			}
			// A null or hidden item at the selected position falls back to the last item's
			// fragment, but the selection flags below still follow currentPosition.
			if (menulist.get(currentPosition) != null && !menulist.get(currentPosition).isHidden()) {
				switchFragment(menulist.get(currentPosition));
			} else {
				switchFragment(menulist.get(menulist.size() - 1));
			}
			// Paints each visible item: the selected one in BLUE and the rest in GREY, with the
			// icon loaded for its selection state. Hidden or null items collapse their slot.
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null && !menulist.get(i).isHidden()) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
					FrameLayoutArray[i].setVisibility(View.VISIBLE);
				} else {
					// isShown is false when an ancestor view is hidden too; in that case the slot
					// is left as it is.
					if (FrameLayoutArray[i].isShown()) {
						FrameLayoutArray[i].setVisibility(View.GONE);
					}
				}
			}

		} else {
			menulist = MianzhuangApp.getInstance().getDefaultMenulist();
			// The myProduct tab is shown only for a logged-in user when the Supplier permission is
			// set; in every other case it is hidden.
			if (MianzhuangPermission.Supplier != null && MianzhuangApp.getInstance().getUserLoginModel() != null) {
				for (int i = 0; i < menulist.size(); i++) {
					if (menulist.get(i).getType().equals("myProduct")) {
						menulist.get(i).setHidden(false);
					}
				}
			} else {
				for (int i = 0; i < menulist.size(); i++) {
					if (menulist.get(i).getType().equals("myProduct")) {
						menulist.get(i).setHidden(true);
					}
				}
			}
			if (menulist.get(currentPosition) != null && !menulist.get(currentPosition).isHidden()) {
				switchFragment(menulist.get(currentPosition));
			} else {
				switchFragment(menulist.get(menulist.size() - 1));
			}
			// Unlike the server branch, hidden items here leave their slot's visibility unchanged.
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null && !menulist.get(i).isHidden()) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
					FrameLayoutArray[i].setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Example: with four tabs and position 3, isLast becomes true, and a later reload to five
		// tabs in the openAppConfig branch selects index 4.
		if (currentPosition == menulist.size() - 1) {
			isLast = true;
		} else {
			isLast = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostPause();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firstFrame:
			currentPosition = 0;
			switchFragment(menulist.get(currentPosition));
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}
			break;
		case R.id.secondFrame:
			currentPosition = 1;
			switchFragment(menulist.get(currentPosition));
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}
			break;
		case R.id.thirdFrame:
			currentPosition = 2;
			switchFragment(menulist.get(currentPosition));
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}
			break;
		case R.id.fourthFrame:
			currentPosition = 3;
			switchFragment(menulist.get(currentPosition));
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}
			break;
		case R.id.fifthFrame:
			currentPosition = 4;
			switchFragment(menulist.get(currentPosition));
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The current tab items in slot order. initTabMenus replaces the list; clicks, receivers,
	 * onStop and compareMenus read it.
	 */
	private List<MenuTabModel> menulist;

	/**
	 * Chooses a local fallback icon by item type, with a selected and an unselected variant for
	 * each. An html item whose label equals the literal text gets its own pair, and unknown types
	 * use the default pair.
	 */
	private void updateImageView(MenuTabModel model, ImageView targetView) {
		if (model.getType().equals("productShelf")) {// wares
			targetView.setImageResource(model.isSelected() ? R.drawable.shelf_selected : R.drawable.shelf_normal);
		} else if (model.getType().equals("html")) {
			if (model.getText().equals("发现")) {
				targetView.setImageResource(model.isSelected() ? R.drawable.icon_faxian_selected : R.drawable.icon_faxian_unselect);
			} else {
				targetView.setImageResource(!model.isSelected() ? R.drawable.t_default_us : R.drawable.t_default_s);
			}
		} else if (model.getType().equals("productSearch")) {
			targetView.setImageResource(model.isSelected() ? R.drawable.t_search_s : R.drawable.t_search_us);
		} else if (model.getType().equals("myProduct")) {
			targetView.setImageResource(model.isSelected() ? R.drawable.t_warehouse_s : R.drawable.t_warehouse_us);
		} else if (model.getType().equals("profile")) {
			targetView.setImageResource(model.isSelected() ? R.drawable.t_user_s : R.drawable.t_user_us);
		} else {
			targetView.setImageResource(!model.isSelected() ? R.drawable.t_default_us : R.drawable.t_default_s);
		}
	}

	/**
	 * Loads the remote icon that matches the item's current selection state. The local icon from
	 * updateImageView is shown when loading starts and again on failure, cancellation or a null
	 * bitmap, so the slot shows a local icon until a downloaded bitmap replaces it.
	 */
	private void loadImage(final MenuTabModel model, final ImageView targetView) {

		ImageLoader.getInstance().displayImage(model.isSelected() ? model.getIconSelected() : model.getIconUnselected(), targetView, MianzhuangApp.option,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						updateImageView(model, targetView);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						updateImageView(model, targetView);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							targetView.setImageBitmap(loadedImage);
						} else {
							updateImageView(model, targetView);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						updateImageView(model, targetView);
					}
				});
	}

	/**
	 * 根据不同的tab显示不同的页面
	 * 
	 * @param model
	 *            底部tab对应的菜单项
	 */
	private synchronized void switchFragment(MenuTabModel model) {

		// The type checks run one after another. An item whose type matches none of the five
		// leaves the current fragment in place. productShelf maps to SearchFragment and
		// productSearch to QualityAnalysisFragment.
		if (model.getType().equals("productShelf")) {// wares
			initSearchFragment();
		}

		if (model.getType().equals("html")) {
			initWebViewFragment(model);
		}

		if (model.getType().equals("productSearch")) {// search
			initQualityFragment();
		}

		if (model.getType().equals("myProduct")) {
			initMyBatchFragment();
		}

		if (model.getType().equals("profile")) {// user
			initUserFragment();
		}

	}

	/**
	 * Builds the fragment once and reuses it. It is replaced only when not already added, so
	 * tapping the visible tab again does not reload it.
	 */
	private void initSearchFragment() {
		if (searchFragment == null) {
			searchFragment = new SearchFragment();
			searchFragment.setNoticeView(searchNoticeView);
		}
		if (!searchFragment.isAdded()) {
			// Every fragment this class shows hides the header tab row.
			headTabLayout.setVisibility(View.GONE);
			replaceFragmentWithSelected(searchFragment);
		}
	}

	/**
	 * URL of the last html tab that was shown; a different URL forces a new WebViewFragment.
	 */
	private String currentUrl;

	/**
	 * Switching between two html tabs with different URLs builds a fresh fragment each time.
	 * Tapping the same tab again re-adds the held fragment only if it has been removed. Example:
	 * tab A with URL x, then tab B with URL y, builds two fragments, and a second tap on B keeps
	 * the current one.
	 */
	private void initWebViewFragment(MenuTabModel model) {
		if (webviewFragment == null) {
			webviewFragment = new WebViewFragment();
		}
		if (!model.getUrl().equals(currentUrl)) {
			currentUrl = model.getUrl();
			webviewFragment = new WebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", model.getUrl());
			bundle.putString("title", model.getText());
			webviewFragment.setArguments(bundle);
			headTabLayout.setVisibility(View.GONE);
			replaceFragmentWithSelected(webviewFragment);
		} else {
			if (!webviewFragment.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putString("url", model.getUrl());
				bundle.putString("title", model.getText());
				webviewFragment.setArguments(bundle);
				headTabLayout.setVisibility(View.GONE);
				replaceFragmentWithSelected(webviewFragment);
			}
		}

	}

	private void initQualityFragment() {
		if (qualityFragment == null) {
			qualityFragment = new QualityAnalysisFragment();
			qualityFragment.setNoticeView(qualityNoticeView);
		}
		if (!qualityFragment.isAdded()) {
			headTabLayout.setVisibility(View.GONE);
			replaceFragmentWithSelected(qualityFragment);
		}

	}

	/**
	 * The real batch fragment needs three things: a login model, a certified status equal to
	 * CERTIFIED in any case, and a non-zero myBatchCount. Any other state shows
	 * MyBatchFackFragment. The count comes from RequestSummaryTask, so this choice can change once
	 * the summary arrives.
	 */
	private void initMyBatchFragment() {
		if (null != MianzhuangApp.getInstance().getUserLoginModel()//
				&& "CERTIFIED".equalsIgnoreCase(MianzhuangApp.getInstance().getUserLoginModel().getCertifiedStatus())//
				&& myBatchCount != 0) {
			if (mybatchFragment == null) {
				mybatchFragment = new MyBatchFragment();
			}
			if (!mybatchFragment.isAdded()) {
				headTabLayout.setVisibility(View.GONE);
				replaceFragmentWithSelected(mybatchFragment);
			}
		} else {
			if (myBatchFackFragment == null) {
				myBatchFackFragment = new MyBatchFackFragment();
			}
			if (!myBatchFackFragment.isAdded()) {
				headTabLayout.setVisibility(View.GONE);
				replaceFragmentWithSelected(myBatchFackFragment);
			}
		}
	}

	private void initUserFragment() {
		if (userFragment == null) {
			userFragment = new UserFragment();
		}
		if (!userFragment.isAdded()) {
			headTabLayout.setVisibility(View.GONE);
			replaceFragmentWithSelected(userFragment);
		}
	}

	/**
	 * commitAllowingStateLoss lets this run from async callbacks after the state has been saved,
	 * without an exception. The replacement may then be lost if the activity is recreated.
	 */
	private void replaceFragmentWithSelected(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.frame_content, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mReactInstanceManager != null) {
			mReactInstanceManager.onHostResume(this, this);
		}

		userLoginId = SharedPreferencesTools.getInstance(this).getValue("userLoginId");
		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			// This alias uses the login id, while onStart registers one under the party id;
			// logoutMZ removes both.
			new AddAliasTask(MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId(), "mianzhuang").execute();

		}
		MobclickAgent.onResume(this);
		// 检查是否更新
		if (!haveShown) {
			checkAppicationUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rootView.unmountReactApplication();
		try {
			unregisterReceiver(crossModuleNotification);
			unregisterReceiver(downloadReceiver);
			unregisterReceiver(loginSynchronzedBroadcaster);
			unregisterReceiver(translateReceiver);
			unregisterReceiver(updateTabReceiver);
			unregisterReceiver(reactSynchronizedBroadcaster);
		} catch (Exception e) {

		}

	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	/**
	 * 两秒内连按两次back键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. If the search sort popup is showing, it is closed; otherwise
		// two presses within 2000 ms finish the activity. Example: a press at 10,000 ms shows the
		// toast. A press at 11,500 ms is 1,500 ms later and finishes; one at 12,500 ms would show
		// the toast again. Other keys go to the superclass.
		boolean rtn = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (searchFragment != null && searchFragment.isVisible() && searchFragment.sortPopupWindow != null && searchFragment.sortPopupWindow.isShowing()) {
				searchFragment.sortPopupWindow.dismiss();
			} else {
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();

				} else {
					finish();
				}
			}
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}

	/**
	 * 请求当前用户的批次统计
	 */
	private final class RequestSummaryTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// An empty value means the request failed or returned nothing, and netclose marks no
			// connection; onPostExecute ignores both.
			String res = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				try {
					// The login model is read again on the worker thread; initTabMenus starts this
					// task only when the model is non-null.
					String ownerQuery = "?" + "ownerId=" + MianzhuangApp.getInstance().getUserLoginModel().getPartyId();

					String url = ServiceAddress.GET_BATCH_SUMMARY + ownerQuery;
					res = CustomHttpClient.getFromWebByHttpClient(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				res = "netclose";
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("netclose") && !TextUtils.isEmpty(result)) {
				try {
					Map<String, Object> resultMap = BatchSummaryParser.parse(result);
					if (resultMap.get("responseMessage").toString().equals("success") && resultMap.get("total") != null) {
						@SuppressWarnings("unchecked")
						Map<String, String> totalMap = (Map<String, String>) resultMap.get("total");
						// Example: 2 available, 0 deactivated and 1 on hold give 3, which selects
						// the real batch fragment.
						myBatchCount = Integer.valueOf(totalMap.get("countAvailable")) + Integer.valueOf(totalMap.get("countDeactivated")) + Integer.valueOf(totalMap.get("countOnhold"));
						// A fragment is swapped only while it is visible. Otherwise
						// initMyBatchFragment picks by the new count on the next switch.
						if (null != MianzhuangApp.getInstance().getUserLoginModel() && myBatchCount != 0) {
							if (myBatchFackFragment != null && myBatchFackFragment.isVisible()) {
								if (mybatchFragment == null) {
									mybatchFragment = new MyBatchFragment();
								}
								replaceFragmentWithSelected(mybatchFragment);
							}

						} else {
							if (mybatchFragment != null && mybatchFragment.isVisible()) {
								if (myBatchFackFragment == null) {
									myBatchFackFragment = new MyBatchFackFragment();
								}
								replaceFragmentWithSelected(myBatchFackFragment);
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 更新tab数据
	 */
	class RequestMenuTab extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the login id or an empty string, and the app version sent is fixed at
			// 3.2. Null is returned on any error, and onPostExecute treats it like an empty reply.
			String res = null;
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_APP_CONFIG + "?userLoginId=" + params[0] + "&deviceType=android&appVersion=3.2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(result)) {
				try {
					List<MenuTabModel> requestedMenuList = MenuListParser.parse(result);
					// Only a non-empty list that differs from menulist is saved under user_menus
					// and applied. In its openAppConfig branch, initTabMenus then reads the new
					// list back through the application object.
					if (requestedMenuList != null && requestedMenuList.size() > 0 && compareMenus(menulist, requestedMenuList)) {
						SharedPreferencesTools.getInstance(MainActivity.this).saveStringValueForShared("user_menus", MianzhuangAppUtils.toGson(requestedMenuList));
						MianzhuangApp.getInstance().setUserMenuList(requestedMenuList);
						initTabMenus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true when the lists differ: the sizes differ, or at some position the text, URL,
	 * either icon or type differs ignoring case. It returns false only when the sizes are equal
	 * and every field matches, so an unchanged list skips the reload.
	 */
	private boolean compareMenus(List<MenuTabModel> oldMenus, List<MenuTabModel> newMenus) {
		boolean same = false;
		if (oldMenus.size() == newMenus.size()) {
			for (int i = 0; i < oldMenus.size(); i++) {
				if (compareItem(oldMenus.get(i).getText(), newMenus.get(i).getText()) || compareItem(oldMenus.get(i).getUrl(), newMenus.get(i).getUrl())
						|| compareItem(oldMenus.get(i).getIconSelected(), newMenus.get(i).getIconSelected()) || compareItem(oldMenus.get(i).getIconUnselected(), newMenus.get(i).getIconUnselected())
						|| compareItem(oldMenus.get(i).getType(), newMenus.get(i).getType())) {
					return true;
				}
			}

		} else {
			return true;
		}
		return same;
	}

	/**
	 * True when the two values differ ignoring case, where null matches only null. Examples: null
	 * and null give false, null and a value give true, a value and null give true, and Home and
	 * HOME give false.
	 */
	private boolean compareItem(String oldItem, String newItem) {
		return (oldItem == null && newItem != null) || (oldItem != null && !oldItem.equalsIgnoreCase(newItem));
	}

	/**
	 * 请求用户未读消息
	 */

	class RequestMessagesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when offline, logged out, without a party id, or on error; onPostExecute
			// skips an empty result.
			String s = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && !TextUtils.isEmpty(MianzhuangApp.getInstance().getUserLoginModel().getPartyId())) {
					StringBuffer requestParams = new StringBuffer();
					// start=0 and rows=0 are sent with the party id; only the unreadNumFound total
					// is read from the reply.
					requestParams.append("?").append("partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId()).append("&start=0").append("&rows=0");
					try {
						s = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_USER_MESSAGE_LIST + requestParams.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (!jsonObject.isNull("responseMessage") && !jsonObject.getString("responseMessage").equals("error")) {
						// The chat count is only refreshed while the chat client is connected;
						// otherwise it keeps its previous value.
						SearchDataHolder.unreadMessageCount = jsonObject.getInt("unreadNumFound");
						if (EMChatManager.getInstance().isConnected()) {
							SearchDataHolder.unreadChatCount = EMChatManager.getInstance().getUnreadMsgsCount();
						}
						// Each fragment that exists gets an empty message 0 on its updateHandler
						// so it can redraw its counts.
						if (searchFragment != null) {
							searchFragment.updateHandler.sendEmptyMessage(0);
						}
						if (userFragment != null) {
							userFragment.updateHandler.sendEmptyMessage(0);
						}
						if (mybatchFragment != null) {
							mybatchFragment.updateHandler.sendEmptyMessage(0);
						}
						if (webviewFragment != null) {
							webviewFragment.updateHandler.sendEmptyMessage(0);
						}
						if (qualityFragment != null) {
							qualityFragment.updateHandler.sendEmptyMessage(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 更新比较
	 */
	public static class RequestComparison extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// As a static class, the task reaches connMgr and activityInstance through the
			// activity's static fields. An empty result means offline or a failed request.
			String s = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				StringBuffer buffer = new StringBuffer();
				// The query starts with & and is appended directly to COLLECTION_QUERY. The
				// comparison, shop cart and favourites tasks differ only in this usage value.
				buffer.append("&appVersion=").append("3.2").append("&deviceType=").append("android").append("&usage=compare");

				// Party id and login id are added only for a logged-in user, while the uuid from
				// preferences is sent as clientId in every case.
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
					buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				}

				String queryComStr = buffer.toString() + "&clientId=" + SharedPreferencesTools.getInstance(activityInstance).getValue("uuid");
				try {
					s = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY + queryComStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("")) {
				try {
					// The shared list is cleared before parsing, so a reply that fails to parse
					// leaves it empty.
					SearchDataHolder.comparisonBatches.clear();
					JSONObject object = new JSONObject(result);
					// Items are read from the response array only when result is absent or null.
					if (object.isNull("result")) {
						JSONArray array = object.getJSONArray("response");
						for (int i = 0; i < array.length(); i++) {
							JSONObject batchObject = array.getJSONObject(i);
							BatchModel batchModel = new BatchModel();
							if (!batchObject.isNull("productId_s")) {
								// productId_s fills both the batch number and the product id.
								batchModel.setBatchNo((batchObject.getString("productId_s")));
								batchModel.setProductId((batchObject.getString("productId_s")));
							}
							if (!batchObject.isNull("ownerName_s")) {
								batchModel.setOwnerName((batchObject.getString("ownerName_s")));
							}
							if (!batchObject.isNull("inventoryStatusId_s")) {
								batchModel.setInventorySatus((batchObject.getString("inventoryStatusId_s")));
							}
							if (!batchObject.isNull("warehouseName_s")) {
								batchModel.setWareHouseName((batchObject.getString("warehouseName_s")));
							}
							if (!batchObject.isNull("cottonType_zh")) {
								batchModel.setCottonType(batchObject.getString("cottonType_zh"));
							}
							if (!batchObject.isNull("defaultPrice")) {
								batchModel.setDefaultPrice(batchObject.getDouble("defaultPrice"));
							}
							if (!batchObject.isNull("weightPublic_d")) {
								batchModel.setWeightPublic(batchObject.getDouble("weightPublic_d"));
							}
							if (!batchObject.isNull("weightGross_d")) {
								batchModel.setWeightGross(batchObject.getDouble("weightGross_d"));
							}
							if (!batchObject.isNull("percentWet_d")) {
								batchModel.setPrecentWet(batchObject.getDouble("percentWet_d"));
							}
							if (!batchObject.isNull("priceType_s")) {
								batchModel.setPrizeType(batchObject.getString("priceType_s"));
							}
							// Quality fields go into a BatchSummary attached to the batch.
							// percentDust_d is the exception and is set on the batch itself.
							BatchSummary summary = new BatchSummary();
							if (!batchObject.isNull("percentDust_d")) {
								batchModel.setPercentDust(batchObject.getDouble("percentDust_d"));
							}
							if (!batchObject.isNull("description")) {
								summary.setQualityFlag(batchObject.getString("description"));
							}
							if (!batchObject.isNull("mainColorLevel_s")) {
								summary.setMainColorLevel(batchObject.getString("mainColorLevel_s"));
							}
							if (!batchObject.isNull("pctAvgStrength_d")) {
								summary.setPctAvgStrength(batchObject.getDouble("pctAvgStrength_d"));
							}
							if (!batchObject.isNull("avgMicronaireValue_d")) {
								summary.setAvgMicronaireValue(batchObject.getDouble("avgMicronaireValue_d"));
							}
							if (!batchObject.isNull("avgLength_d")) {
								summary.setAvgLength(batchObject.getDouble("avgLength_d"));
							}

							batchModel.setSummary(summary);
							SearchDataHolder.comparisonBatches.add(batchModel);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Both broadcasts go out for every non-empty reply, including one whose parsing
				// threw.
				Intent intent = new Intent();
				intent.setAction("com.yt.mianzhuang.comparison.update");
				activityInstance.sendBroadcast(intent);

				Intent updateDataAndView = new Intent();
				updateDataAndView.setAction("com.yt.mianzhuang.viewanddata.update");
				activityInstance.sendBroadcast(updateDataAndView);
			}

		}

	}

	/**
	 * 购物车
	 */
	public static class RequestShopcart extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Same request as RequestComparison, with usage=shopCart.
			String s = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("&appVersion=").append("3.2").append("&deviceType=").append("android").append("&usage=shopCart");
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
					buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				}
				String queryCollectStr = buffer.toString() + "&clientId=" + SharedPreferencesTools.getInstance(activityInstance).getValue("uuid");
				try {
					s = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY + queryCollectStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					// Parsed before the shared list is cleared, so an answer that can't be parsed leaves it.
					List<BatchModel> parsed = BatchParser.collectionParse(result);
					SearchDataHolder.shopcartlist.clear();
					SearchDataHolder.shopcartlist.addAll(parsed);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * 收藏
	 */
	public static class RequestCollect extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Same request as RequestComparison, with usage=favor.
			String s = "";
			networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("&appVersion=").append("3.2").append("&deviceType=").append("android").append("&usage=favor");
				if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
					buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				}
				String queryCollectStr = buffer.toString() + "&clientId=" + SharedPreferencesTools.getInstance(activityInstance).getValue("uuid");
				try {
					s = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY + queryCollectStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				try {
					// Parsed before clearing, as in RequestShopcart, so a reply that throws keeps
					// the previous favourites.
					List<BatchModel> parsed = BatchParser.collectionParse(result);
					SearchDataHolder.collects.clear();
					SearchDataHolder.collects.addAll(parsed);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * receiver for translation among the tabs
	 */
	class TranslateBroadcaster extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Moves to the next tab and repaints. The broadcast carries no target, so each one
			// advances by exactly one position.
			currentPosition++;
			switchFragment(menulist.get(currentPosition));

			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i) != null) {
					if (i == currentPosition) {
						menulist.get(i).setSelected(true);
					} else {
						menulist.get(i).setSelected(false);
					}
					loadImage(menulist.get(i), ImageViewArray[i]);
					TextViewArray[i].setText(menulist.get(i).getText());
					TextViewArray[i].setTextColor(menulist.get(i).isSelected() ? Color.parseColor(BLUE) : Color.parseColor(GREY));
				}
			}

		}

	}

	/**
	 * 广播更新data和view
	 */
	class UpdateTabBroadcaster extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the menu and the four user data lists in parallel on the thread pool, so
			// their results arrive in no fixed order.
			new RequestMenuTab().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { MianzhuangApp.getInstance().getUserLoginModel() == null ? "" : MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId() });
			new RequestComparison().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestCollect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}

	/**
	 * Only acts when a login model exists. It reloads the menu as a guest, clears the shared state
	 * and the saved login, and tells React Native userDidLogout. The tab.update broadcast then
	 * starts UpdateTabBroadcaster's refresh in this same activity.
	 */
	public void logoutMZ() {
		if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
			if (MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId() != null) {
				try {
					// Removes the login-id alias added in onResume; the next task removes the
					// party-id alias added in onStart. RemoveAliasTask captures the party id in
					// its constructor, so both tasks are built before the model is set to null.
					new RemoveAliasTask(MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId(), "mianzhuang").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			new RemoveAliasTask(MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), "mianzhuang").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestMenuTab().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
			SearchDataHolder.isNeedRefreshSearch = true;
			SearchDataHolder.isNeedRefreshMy = true;
			MianzhuangApp.getInstance().setUserLoginModel(null);
			SearchDataHolder.USER_PERMISSION = "";
			SearchDataHolder.selectedYearCode = null;
			SearchDataHolder.comparisonBatches.clear();
			SearchDataHolder.collects.clear();
			// Skipped when React Native has no current context yet.
			if (mReactInstanceManager.getCurrentReactContext() != null) {
				mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("userDidLogout", new WritableNativeMap());
			}
			SharedPreferencesTools.getInstance(MainActivity.activityInstance).saveStringValueForShared("improvementuserModel", "");
			SharedPreferencesTools.getInstance(MainActivity.activityInstance).saveStringValueForShared("userLoginId", "");

			Intent intent = new Intent();
			intent.setAction("com.yt.mianzhuang.tab.update");
			Intent compUpdateIntent = new Intent();
			compUpdateIntent.setAction("com.yt.mianzhuang.comparison.update");
			activityInstance.sendBroadcast(intent);
			activityInstance.sendBroadcast(compUpdateIntent);
			// With openAppConfig, one more menu request goes out. The model is already null, so
			// this request also sends an empty login id.
			if (SearchDataHolder.openAppConfig) {
				new RequestMenuTab().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new String[] { MianzhuangApp.getInstance().getUserLoginModel() == null ? "" : MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId() });
			}
			logoutEasemob();
		}

	}

	/**
	 * Removes a push alias and the party-id tag captured at construction, then re-enables push. It
	 * reports true in every case, and errors are only printed.
	 */
	public static class RemoveAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;
		String partyId;

		public RemoveAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
			partyId = MianzhuangApp.getInstance().getUserLoginModel() == null ? null : MianzhuangApp.getInstance().getUserLoginModel().getPartyId();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mPushAgent.getTagManager().delete(partyId);
				mPushAgent.removeAlias(alias, aliasType);
				mPushAgent.enable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

	/**
	 * Tags the device with the current party id and adds the alias. The result is addAlias's
	 * answer, or false if anything threw.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean b = false;
			try {
				// The party id is read on the worker thread, so it depends on the login model
				// still being set when the task runs.
				mPushAgent.getTagManager().add(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
				b = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

	/**
	 * Starts the same four data refreshes as UpdateTabBroadcaster, without the menu reload.
	 */
	class LoginBroadcaster extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			new RequestComparison().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestCollect().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			new RequestShopcart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}

	}

	class LoginSynchronzedBroadcaster extends BroadcastReceiver {
		/**
		 * Tells React Native that a user has logged in, through the current React context.
		 */
		public void onReceive(Context context, Intent intent) {
			mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("userDidLogin", new WritableNativeMap());
		}
	}

	class ReactSynchronizedBroadcaster extends BroadcastReceiver {
		/**
		 * A logout requested from the React side goes through the full logoutMZ path.
		 */
		public void onReceive(Context context, Intent intent) {
			logoutMZ();
		}
	}

	class CrossModuleNotification extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Forwards the eventName and eventBody string extras unchanged to JS as a
			// crossModuleNotification event.
			WritableMap data = new WritableNativeMap();
			data.putString("eventName", intent.getStringExtra("eventName"));
			data.putString("eventBody", intent.getStringExtra("eventBody"));
			mReactInstanceManager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("crossModuleNotification", data);
		}
	}

	private static void logoutEasemob() {
		// Logs out of the chat client, passing true through; the callbacks ignore the outcome.
		EaseMobHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
			}
		});

	}

	/*
	 * RN UPDATE
	 */
	private void requestRNUpdate() {

		// Posts the native package version, plus the stored currentVersion as hash when one exists
		// in the update preferences. The reply goes to rnUpdateHandler.
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageVersion", "3.2");
		// currentVersion
		SharedPreferences sharedPreferences = getSharedPreferences("update", MODE_PRIVATE);
		String currentVersion = sharedPreferences.getString("currentVersion", "");
		if (!StringUtils.isEmpty(currentVersion)) {
			params.put("hash", currentVersion);
		}

		new HttpPostRequest("http://update.reactnative.cn/api/checkUpdate/YOUR_APP_KEY", params, rnUpdateHandler, Boolean.FALSE, "", "",
				"application/x-www-form-urlencoded", "").start();
	}

	/**
	 * On OK with the update flag set, mounts the RNHotUpdate React component into rootView. On 404
	 * there is no update and it only logs; other statuses are ignored.
	 */
	private Handler rnUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MianzhuangConstants.HTTP_STATUS_OK:
				try {
					System.out.println(msg.obj);
					RNUpdateModel rnUpdateModel = MianzhuangAppUtils.fromGson((String) msg.obj, RNUpdateModel.class);
					if (rnUpdateModel != null && rnUpdateModel.isUpdate()) {
						rootView.startReactApplication(mReactInstanceManager, "RNHotUpdate", null);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MianzhuangConstants.HTTP_STATUS_NOTFOUND:
				System.out.println("#####NO UPDATE NEEDED!");
				break;
			}
		}
	};

	/*
	 * DOWNLOAD
	 */
	class DownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On completion, looks up the finished download by its id, using 0 when the extra is
			// missing. If the local file is a package with this app's name and the same
			// signatures, it opens the system installer and finishes the activity.
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
				DownloadManager.Query query = new DownloadManager.Query();
				long downloadid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				query.setFilterById(downloadid);
				Cursor c = downloadManager.query(query);
				if (c.moveToFirst()) {
					String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					if (filename != null && isSignedLikeThisApp(filename)) {
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installIntent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
						MainActivity.this.startActivity(installIntent);
						MainActivity.this.finish();
					}
				}
				// The cursor is closed whether or not moveToFirst found a row.
				c.close();
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
				long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
				downloadManager.remove(ids);
				Toast.makeText(context, "已经取消下载", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Reads the signatures from the archive and compares them with the installed app's. It returns
	 * false when the file cannot be parsed, carries no signatures, or this package cannot be
	 * found. Otherwise it returns true only when the package names match and both signature arrays
	 * are equal element by element, in the same order.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName) && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 检查是否有版本更新
	 */
	private void checkAppicationUpdate() {
		// The dialog is shown only when needShowUpdate equals YES in any case. The content view is
		// set after show() because an AlertDialog installs its own content when first shown, which
		// would replace a view set earlier.
		if (SearchDataHolder.needShowUpdate != null && SearchDataHolder.needShowUpdate.equalsIgnoreCase("YES")) {
			myDialog = new AlertDialog.Builder(this).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.app_update);
			myDialog.getWindow().findViewById(R.id.sure_exit).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 使用系统的下载器
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://downloads.example/ecommerce/android/app.apk"));
					request.setVisibleInDownloadsUi(true);
					DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					manager.enqueue(request);
					myDialog.dismiss();
				}

			});
			((TextView) myDialog.getWindow().findViewById(R.id.showMessage)).setText("示例App新版已正式上线，等您来体验");
			myDialog.getWindow().findViewById(R.id.cannel_exit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
				}
			});
		}
		// Set even when no dialog was shown, so onResume runs this check once per activity
		// instance.
		haveShown = true;
	}

	AlertDialog myDialog;
	private boolean haveShown = false;
}
