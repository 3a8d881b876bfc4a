/*
 * Guides a signed-in user toward batch applications. onCreate sends anyone without a party id to
 * ZhuangLoginActivity and finishes; otherwise initView binds the rows and buttons to this
 * activity's single click handler. The two upload rows open BatchUploadActivity with a batch flag,
 * the service text opens a confirm dialog that can place a call, and the certify button opens a
 * web page.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;

public class batchApplyGuideActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView backBtn;
	private RelativeLayout uploadCertifyLayout;
	private RelativeLayout uploadPicLayout;
	private RelativeLayout uploadBatchLayout;
	private TextView uploadCertifyBtn;
	private TextView mianzhuangService;
	private CommonChooseDialog confirmDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyguide);

		// A missing model and a model without a party id both count as signed out; finishing here
		// means this guide is not shown again after login unless reopened.
		if (MianzhuangApp.getInstance().getUserLoginModel() == null
				|| MianzhuangApp.getInstance().getUserLoginModel()
						.getPartyId() == null) {

			Intent intent = new Intent(this,ZhuangLoginActivity.class);
			startActivity(intent);
			finish();
			
		} else {
			initView();
		}
	}

	private void initView() {
		backBtn = (TextView) findViewById(R.id.backBtn);
		uploadCertifyLayout = (RelativeLayout) findViewById(R.id.uploadCertifyLayout);
		uploadPicLayout = (RelativeLayout) findViewById(R.id.uploadPicLayout);
		uploadBatchLayout = (RelativeLayout) findViewById(R.id.uploadBatchLayout);
		uploadCertifyBtn = (TextView) findViewById(R.id.uploadCertifyBtn);
		mianzhuangService = (TextView) findViewById(R.id.mianzhuangService);
		// Html.fromHtml lets one TextView show the line break and the coloured number.
		mianzhuangService
				.setText(Html
						.fromHtml("如果您有疑问，请立即联系我们的客服<br/><font color=\"#0b89e1\">400 0000 000</font>"));
		backBtn.setOnClickListener(this);
		uploadBatchLayout.setOnClickListener(this);
		uploadPicLayout.setOnClickListener(this);
		mianzhuangService.setOnClickListener(this);
		uploadCertifyBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.uploadBatchLayout:
			// Both upload rows open the same activity; the boolean batch extra, true here and
			// false for the picture row, is what distinguishes them.
			Intent batchApplyIntent = new Intent(this, BatchUploadActivity.class);
			batchApplyIntent.putExtra("batch",true);
			startActivity(batchApplyIntent);
			break;
		case R.id.uploadPicLayout:
			Intent applyIntent = new Intent(this, BatchUploadActivity.class);
			applyIntent.putExtra("batch",false);
			startActivity(applyIntent);
			break;
		case R.id.mianzhuangService:
			// The dialog is kept in a field so its own listener can dismiss it; only the confirm
			// button dials, and ACTION_CALL places the call directly instead of opening the
			// dialer.
			confirmDialog = new CommonChooseDialog(this,
					R.style.MyDialogStyle,
					new CommonChooseDialog.ChooseListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.cannel_exit:
								confirmDialog.dismiss();
								break;
							case R.id.sure_exit:
								confirmDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:400 0000 000"));
								startActivity(intent);
								break;
							}
						}
					}, getString(R.string.yt_batchedit_callonService_notice));
			MianzhuangAppUtils.displayDialog(confirmDialog);
			break;
		case R.id.uploadCertifyBtn:
			// The page address comes from ServiceAddress.ASSISTANT and is passed under the url
			// extra.
			Intent openIntent = new Intent(this, WebViewActivity.class);
			openIntent.putExtra("url", ServiceAddress.ASSISTANT);
			startActivity(openIntent);
			break;
		}
	}
}
