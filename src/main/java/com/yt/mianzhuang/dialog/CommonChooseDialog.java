/*
 * Confirmation dialog that shows a message from the caller with cancel and confirm areas and
 * forwards each click on either to a ChooseListener. The message is kept from the constructor and
 * put into the text view in onCreate; the dialog does not dismiss itself.
 */
package com.yt.mianzhuang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;

/** 系统中提示框的dialog */
public class CommonChooseDialog extends Dialog implements View.OnClickListener {
	private ChooseListener listener;
	public CommonChooseDialog(Context context) {
		super(context);
	}
	Context context;
	private RelativeLayout cannel_exit;
	private RelativeLayout sure_exit;
	private String messageTips;
	TextView showMessageView;
	/**
	 * The theme styles the dialog, and the message and listener are stored here for onCreate and
	 * onClick to use.
	 */
	public CommonChooseDialog(Context context, int theme,
			ChooseListener listener, String messageTips) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
		this.messageTips = messageTips;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonchoose);
		showMessageView = (TextView) findViewById(R.id.showMessage);
		showMessageView.setText(messageTips);

		cannel_exit = (RelativeLayout) findViewById(R.id.cannel_exit);
		sure_exit = (RelativeLayout) findViewById(R.id.sure_exit);

		cannel_exit.setOnClickListener(this);
		sure_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The listener tells cancel from confirm by comparing v.getId() with R.id.cannel_exit and
		// R.id.sure_exit.
		listener.onClick(v);
	}
	
	public interface ChooseListener {
		void onClick(View v);
	}

}
