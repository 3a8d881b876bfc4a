/*
 * Single-button notice dialog: onCreate shows the message passed to the constructor, and a click
 * on the confirm button calls the listener and then closes the dialog.
 */
package com.yt.mianzhuang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yt.mianzhuang.R;

/** 系统中提示框的dialog */
public class CommonNoticeDialog extends Dialog implements View.OnClickListener {
	private ChooseListener listner;
	/** 共用的消息提示 */
	private TextView showMessageView;
	/** 提示内容 */
	private String messageTips;
	/** 确定按钮 */
	private TextView confirmBtn;

	public CommonNoticeDialog(Context context) {
		super(context);
	}

	public CommonNoticeDialog(Context context, int theme,
			ChooseListener listner, String messageTips) {
		super(context, theme);
		this.listner = listner;
		this.messageTips = messageTips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_notice_dialog);
		showMessageView = (TextView) findViewById(R.id.showMessage);
		showMessageView.setText(messageTips);
		// 确定
		confirmBtn = (TextView) findViewById(R.id.sureBtn);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only sureBtn is registered, and any other id falls through the switch and does nothing.
		switch (v.getId()) {
		// 确定
		case R.id.sureBtn:
			// The listener runs before dismiss, so the dialog is still showing while it runs.
			listner.onClick(v);
			this.dismiss();
			break;
		}
	}

	public interface ChooseListener {
		void onClick(View v);
	}
}
