/*
 * Builds the account tab: a header with the signed-in user's login id and company name, or a login
 * button, an unread badge, and a menu list loaded from the app configuration. onResume refreshes
 * the header and badge from the app-wide user and the static counters, then starts
 * RequestProfileTask, whose reply rebuilds the menu rows. Each row's tap goes through openItem,
 * which maps the item type to a screen. The badge shows the sum of two static counters in
 * SearchDataHolder; updateMessageUnread only stores one of them, and the badge is redrawn when
 * message 0 reaches updateHandler. Opening messages swaps in MessageListFragment with this
 * fragment as its unread listener.
 */
package com.yt.mianzhuang.main.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.mianzhuang.BatchCollectionActivity;
import com.yt.mianzhuang.BatchCompareActivity;
import com.yt.mianzhuang.BatchPublishActivity;
import com.yt.mianzhuang.FeedbackActivity;
import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.RegisterActivity;
import com.yt.mianzhuang.ShopCartActivity;
import com.yt.mianzhuang.WebViewActivity;
import com.yt.mianzhuang.ZhuangLoginActivity;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.easemob.receiver.UpdateUnreadCallback;
import com.yt.mianzhuang.model.MenuItemModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.parser.MenuItemParser;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.List;

/**
 * 我的：用户和企业名称（未登录时为登录入口）、消息及未读数、应用配置中的个人中心菜单。
 */
public class UserFragment extends Fragment implements View.OnClickListener, UpdateUnreadCallback {

	/** 消息 0：未读数已更新，刷新角标。 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once the fragment is no longer added to its activity.
			if (msg.what == 0 && isAdded()) {
				updateUnread();
			}
		}
	};

	private View contentView;
	private TextView userNameTxt;
	private TextView companyTxt;
	private TextView unreadTxt;
	private View loginBtn;
	private LinearLayout itemsLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_user, null);
		userNameTxt = (TextView) contentView.findViewById(R.id.userNameTxt);
		companyTxt = (TextView) contentView.findViewById(R.id.companyTxt);
		unreadTxt = (TextView) contentView.findViewById(R.id.unreadTxt);
		loginBtn = contentView.findViewById(R.id.loginBtn);
		itemsLayout = (LinearLayout) contentView.findViewById(R.id.itemsLayout);
		loginBtn.setOnClickListener(this);
		contentView.findViewById(R.id.messageLayout).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserLoginModel user = MianzhuangApp.getInstance().getUserLoginModel();
		// Runs on every resume, so a login or logout made elsewhere shows when the tab is seen
		// again.
		userNameTxt.setText(user == null ? getString(R.string.yt_user_notlogin) : user.getUserLoginId());
		companyTxt.setText(user == null ? "" : user.getPartyName());
		loginBtn.setVisibility(user == null ? View.VISIBLE : View.GONE);
		updateUnread();
		// The login id is empty when nobody is signed in, which sends an empty userLoginId
		// parameter.
		new RequestProfileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user == null ? "" : user.getUserLoginId());
	}

	private void updateUnread() {
		// Example: 2 unread messages and 3 unread chats show 5; at 0 the badge is hidden.
		int unread = SearchDataHolder.unreadMessageCount + SearchDataHolder.unreadChatCount;
		unreadTxt.setText(String.valueOf(unread));
		unreadTxt.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateMessageUnread(int unreadMessage) {
		// Only the counter changes here; the badge is redrawn by updateUnread, called from
		// onResume or when updateHandler receives message 0.
		SearchDataHolder.unreadMessageCount = unreadMessage;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			startActivity(new Intent(getActivity(), ZhuangLoginActivity.class));
			break;
		case R.id.messageLayout:
			// Messages need a signed-in user; without one, the login screen opens instead.
			if (MianzhuangApp.getInstance().getUserLoginModel() == null) {
				startActivity(new Intent(getActivity(), ZhuangLoginActivity.class));
			} else {
				MessageListFragment messageListFragment = new MessageListFragment();
				messageListFragment.setUpdateUnreadListner(this);
				// Replaces whatever is in frame_content; allowing state loss lets the tap work
				// even after the activity has saved its state, but this change is lost if that
				// state is later restored.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, messageListFragment)
						.commitAllowingStateLoss();
			}
			break;
		}
	}

	/**
	 * 按类型打开与 RN 的 openNativeViewController 相同的页面，其它类型打开其 url。
	 */
	private void openItem(MenuItemModel item) {
		Intent intent;
		// The login check comes first, so for a signed-out user an item that needs auth opens
		// login whatever its type. Types are matched ignoring case, and an unknown type with an
		// empty url does nothing.
		if (item.needAuth && MianzhuangApp.getInstance().getUserLoginModel() == null) {
			intent = new Intent(getActivity(), ZhuangLoginActivity.class);
		} else if ("mySell".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), BatchPublishActivity.class);
		} else if ("favorite".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), BatchCollectionActivity.class);
		} else if ("comparison".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), BatchCompareActivity.class);
		} else if ("shoppingCart".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), ShopCartActivity.class);
		} else if ("feedBack".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), FeedbackActivity.class);
		} else if ("signup".equalsIgnoreCase(item.type)) {
			intent = new Intent(getActivity(), RegisterActivity.class);
		} else if (!TextUtils.isEmpty(item.url)) {
			intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", item.url);
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * 应用配置中的个人中心菜单，每组的菜单项依次列出。
	 */
	private class RequestProfileTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = "";
			try {
				// The parameters are joined without encoding, so the login id is sent as it
				// stands.
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_APP_CONFIG + "?userLoginId=" + params[0]
						+ "&deviceType=android&appVersion=3.2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result) || !isAdded()) {
				return;
			}
			try {
				SparseArray<Object> profileConfig = MenuItemParser.parse(result);
				// Rows are rebuilt from scratch on each reply, so repeated resumes do not
				// duplicate them.
				itemsLayout.removeAllViews();
				for (int i = 0; i < profileConfig.size(); i++) {
					// Slot 0 of the parsed config is skipped; every other slot is a group whose
					// items are listed in order.
					if (profileConfig.keyAt(i) == 0) {
						continue;
					}
					for (final MenuItemModel item : (List<MenuItemModel>) profileConfig.valueAt(i)) {
						// Inflated against itemsLayout without attaching, so the row gets that
						// parent's layout params before addView.
						TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_row, itemsLayout, false);
						row.setText(item.title);
						row.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openItem(item);
							}
						});
						itemsLayout.addView(row);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
