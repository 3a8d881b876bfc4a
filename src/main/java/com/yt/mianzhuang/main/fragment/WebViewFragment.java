/*
 * Shows a title and a web page taken from the fragment arguments "title" and "url", with
 * JavaScript turned on. The arguments must be set with both keys before the view is created.
 */
package com.yt.mianzhuang.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.yt.mianzhuang.R;

/**
 * 网页类型的 tab：以参数 title 为标题，显示参数 url 的页面。
 */
public class WebViewFragment extends Fragment {

	/** 消息 0：未读数已更新，本页不显示未读数。 */
	public Handler updateHandler = new Handler();

	private View contentView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_webview, null);
		((TextView) contentView.findViewById(R.id.titleTxt)).setText(getArguments().getString("title"));
		WebView webView = (WebView) contentView.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return contentView;
	}
}
