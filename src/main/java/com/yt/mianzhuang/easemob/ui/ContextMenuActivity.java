/*
 * Menu for a long-pressed chat message. It reads the message from the intent and hides the copy
 * option for non-text messages. It finishes with result code 1 or 2 so the caller can copy or
 * delete.
 */
package com.yt.mianzhuang.easemob.ui;

import android.os.Bundle;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.yt.mianzhuang.BaseActivity;
import com.yt.mianzhuang.R;

/**
 * 长按一条聊天消息后的菜单：复制（结果码 1，只有文字消息有）和删除（结果码 2）。
 */
public class ContextMenuActivity extends BaseActivity implements View.OnClickListener {

	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.context_menu);
		// The extra is required: without a message, getType throws.
		EMMessage message = (EMMessage) getIntent().getSerializableExtra("message");
		if (message.getType() != EMMessage.Type.TXT) {
			findViewById(R.id.context_menu_copy).setVisibility(View.GONE);
		}
		findViewById(R.id.context_menu_copy).setOnClickListener(this);
		findViewById(R.id.context_menu_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.context_menu_copy:
			setResult(RESULT_CODE_COPY);
			break;
		case R.id.context_menu_delete:
			setResult(RESULT_CODE_DELETE);
			break;
		}
		// A click on any other view sets no result, so the caller sees RESULT_CANCELED.
		finish();
	}
}
