package com.yt.mianzhuang.easemob.ui;

import android.os.Bundle;

import com.yt.mianzhuang.BaseActivity;

/**
 * 与一个聊天用户（extra userId）的会话界面，标题为 extra titleName；extra selectedBatch 是所谈的批次。
 * 这些 extra 原样作为 ChatFragment 的参数。
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatFragment chatFragment = new ChatFragment();
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, chatFragment).commit();
	}
}
