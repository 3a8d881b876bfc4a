package com.yt.mianzhuang.easemob.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.yt.mianzhuang.BaseActivity;

/**
 * 与一个聊天用户（extra userId）的会话界面，标题为 extra titleName；extra selectedBatch 是所谈的批次。
 */
public class ChatActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView titleView = new TextView(this);
		titleView.setTextSize(18);
		titleView.setPadding(20, 20, 20, 20);
		titleView.setText(getIntent().getStringExtra("titleName"));
		setContentView(titleView);
	}
}
