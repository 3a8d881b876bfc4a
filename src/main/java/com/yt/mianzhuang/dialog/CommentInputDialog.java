/*
 * Dialog that shows an input field with cancel and confirm areas and passes every click on either
 * area to a ChooseListener. The layout is loaded in onCreate, so its views exist only once the
 * dialog is shown, and the dialog never dismisses itself, leaving that to the listener.
 */
package com.yt.mianzhuang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.yt.mianzhuang.R;

/** 评论输入的dialog */
public class CommentInputDialog extends Dialog implements View.OnClickListener {
	private ChooseListener listener;
	Context context;
	private RelativeLayout cannel_exit;
	private RelativeLayout sure_exit;
	private EditText contentInput;


	public CommentInputDialog(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores the context and the listener that onClick calls.
	 */
	public CommentInputDialog(Context context, int theme,
			ChooseListener listener) {
		super(context, theme);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_input_dialog);
		contentInput = (EditText) findViewById(R.id.showMessage);

		cannel_exit = (RelativeLayout) findViewById(R.id.cannel_exit);
		sure_exit = (RelativeLayout) findViewById(R.id.sure_exit);

		cannel_exit.setOnClickListener(this);
		sure_exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both areas arrive here, and the listener tells them apart by v.getId().
		listener.onClick(v);
	}
	
	public interface ChooseListener {
		String onClick(View v);
	}

}
