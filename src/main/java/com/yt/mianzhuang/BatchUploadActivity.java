/*
 * Collects either batch entries (batch mode, chosen by the "batch" extra) or batch photos with an
 * optional spreadsheet passed in as intent data, together with certificate photos, and sends them
 * to the server as one request. On submit the user confirms, input is locked and a loading dialog
 * is shown. Files then go to Qiniu through uploadToQiniu, whose pendingUploads counter posts
 * message 1000 after the last completion, so create() runs only once every upload key is known.
 * create() posts the request on a worker thread and reports through the handler with 2000 on a
 * non-null response or 3000 otherwise, and both unlock input. The clickable flag, shared by all
 * listeners, blocks gallery taps and deletions while a submission runs.
 */
package com.yt.mianzhuang;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.yt.mianzhuang.adapter.GalleryAdapter;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.dialog.CommonNoticeDialog;
import com.yt.mianzhuang.dto.BatchItemDto;
import com.yt.mianzhuang.dto.FileDataCreationDto;
import com.yt.mianzhuang.dto.ProductPropertyRequestDto;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.GalleryImageEntity;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.parser.WarehouseParser;
import com.yt.mianzhuang.qiniu.QiniuManager;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.widget.MyGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchUploadActivity extends BaseActivity implements View.OnClickListener {
	/*
	 * Constants
	 */
	//批次请求CODE
	private static final int BATCHREQUESTCODE = 200;
	//证书请求CODE
	private static final int CENTIFICATIONEQUESTCODE = 100;
	// 文件选择code
	private static final int FILESELECTCODE = 300;
	/**
	 * Image type given to each gallery entry built from a batch-photo pick in
	 * handleCallBackSelctions.
	 */
	private static final String BATCH_IMAGE_TYPE = "BATCH";
	private static final String CENTIFICATION_IMAGE_TYPE = "CENTIFICATION";
	/**
	 * Prefix joined with each upload key in create() to form the file path sent to the server.
	 */
	private static final String QINIU_PATH = "http://upload-cdn.example/";

	/**
	 * Distinct warehouses of the current batches, rebuilt just before BatchSearchActivity opens;
	 * it is static so other screens can read it, and onCreate clears it so a new instance starts
	 * empty.
	 */
	public static List<WarehouseModel> warehouseHistoryList = new ArrayList<WarehouseModel>();

	private TextView submit;
	private TextView backBtn;
	private TextView callTel;

	/* uploadBatchLayout */
	private RelativeLayout uploadBatchLayout;
	private TextView noticeTag;
	private Button uploadBatchBtn;
	private LinearLayout batchContainer;

	/* uploadPicLayout */
	private RelativeLayout uploadPicLayout;
	private TextView uploadpicBtn;

	/**
	 * Row views added by addBatchItem, newest first; onCreate and onNewIntent scan them by their
	 * batch-number tag to drop a row being replaced.
	 */
	private List<View> batchViewList = new ArrayList<View>();

	/**
	 * Every picked batch-photo path so far, less deleted ones; null until the first pick, and each
	 * new pick rebuilds the batch gallery from it.
	 */
	private ArrayList<String> mSelectPicPath;
	private ArrayList<String> mSelecCertifyPath;

	private MyGridView addBatchImageGalleryView;
	private GalleryAdapter batchImageGalleryAdapter;

	private MyGridView addCentifictionImageGalleryView;
	private GalleryAdapter centificationImageGalleryAdapter;

	// 批次缓存文件
	private List<GalleryImageEntity> batchGalleries = new ArrayList<GalleryImageEntity>();

	// 证书缓存文件
	private List<GalleryImageEntity> centificationGalleries = new ArrayList<GalleryImageEntity>();

	// 添加图片
	private List<GalleryImageEntity> addedPicGalleries = new ArrayList<GalleryImageEntity>();
	private List<GalleryImageEntity> addedcertifyGalleries = new ArrayList<GalleryImageEntity>();

	private CommonChooseDialog confirmDialog;
	private CommonNoticeDialog noticeDialog;

	/**
	 * Header built on each confirmed submit and passed to HttpTools.execute in create().
	 */
	private StringBuffer clientInfo = new StringBuffer();

	/**
	 * Batches to submit, newest first; a batch number appears at most once because a new model
	 * with the same number replaces the old one.
	 */
	private List<BatchModel> batchList = new ArrayList<BatchModel>();

	// 是否批次上传
	private boolean isBatch = false;
	/**
	 * Local path of a spreadsheet received as intent data; once set, later intents cannot replace
	 * it because the checks require it to be null.
	 */
	private String excelPath;
	/**
	 * Random key the spreadsheet was uploaded under, set in uploadToQiniu and read by create().
	 */
	private String excelUploadPath;
	private Uri uri;

	// 上传回调编码
	private static final int BATCH_UPLOAD_CALLBACK = 1002;
	private static final int EXCEL_UPLOAD_CALLBACK = 1001;
	private static final int CENTIFICATION_UPLOAD_CALLBACK = 1003;

	/**
	 * False from a confirmed submit until message 2000 or 3000 arrives; the gallery listeners
	 * check it before acting.
	 */
	private boolean clickable = true;

	// Uploads still running in the current submission.
	private int pendingUploads;

	/**
	 * Runs on the main thread, so view changes requested by the worker in create() and by upload
	 * callbacks happen here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXCEL_UPLOAD_CALLBACK:
				clickable = true;
				submit.setClickable(clickable);
				addBatchImageGalleryView.setClickable(clickable);
				batchImageGalleryAdapter.setItemClikable(clickable);
				addCentifictionImageGalleryView.setClickable(clickable);
				centificationImageGalleryAdapter.setItemClikable(clickable);
				break;
			// Posted by uploadToQiniu once all uploads have finished.
			case 1000:
				// Every upload has completed, so each gallery entry now has its upload key and the
				// request can be built.
				create();
				break;
			// 用户保存成功
			case 2000:
				clickable = true;
				submit.setClickable(clickable);
				addBatchImageGalleryView.setClickable(clickable);
				batchImageGalleryAdapter.setItemClikable(clickable);
				addCentifictionImageGalleryView.setClickable(clickable);
				centificationImageGalleryAdapter.setItemClikable(clickable);
				if (dialog != null) {
					dialog.dismiss();
				}
				// Success dialog that cannot be dismissed without its button, which broadcasts a
				// refresh action, opens BatchPublishActivity and closes this screen.
				noticeDialog = new CommonNoticeDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonNoticeDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setAction("com.yt.mianzhuang.apply.refresh");
						sendBroadcast(intent);
						Intent goIntent = new Intent(BatchUploadActivity.this, BatchPublishActivity.class);
						startActivity(goIntent);
						finish();
					}
				}, "上传货源及凭证成功\n" + "棉庄客服将尽快联系您");
				noticeDialog.setCancelable(false);
				noticeDialog.setCanceledOnTouchOutside(false);
				MianzhuangAppUtils.displayDialog(noticeDialog);
				break;
			// 用户保存失败
			case 3000:
				clickable = true;
				submit.setClickable(clickable);
				addBatchImageGalleryView.setClickable(clickable);
				batchImageGalleryAdapter.setItemClikable(clickable);
				addCentifictionImageGalleryView.setClickable(clickable);
				centificationImageGalleryAdapter.setItemClikable(clickable);
				if (dialog != null) {
					dialog.dismiss();
				}
				// 请求没有发出去或被服务端拒绝：留在本页，已填写的内容可再次提交
				noticeDialog = new CommonNoticeDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonNoticeDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
					}
				}, "提交失败，请检查网络后重试");
				noticeDialog.setCancelable(false);
				noticeDialog.setCanceledOnTouchOutside(false);
				MianzhuangAppUtils.displayDialog(noticeDialog);
				break;
			}
		}
	};
	/**
	 * Loading dialog shown after the submit confirmation; messages 2000 and 3000 dismiss it.
	 */
	private AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batchupload);
		// Clearing the shared lists here makes each new instance start with no batch rows and no
		// warehouse history.
		batchViewList.clear();
		warehouseHistoryList.clear();
		initView();

		// The mode comes from the "batch" extra; without it the screen shows the photo layout.
		isBatch = getIntent().getBooleanExtra("batch", false);
		if ((excelPath == null) && (getIntent().getData() != null) && (getIntent().getData().getPath() != null) && isOutsideAppData(getIntent().getData().getPath())) {
			excelPath = getIntent().getData().getPath();
			uri = getIntent().getData();
			uploadBatchLayout.setVisibility(View.GONE);
			uploadPicLayout.setVisibility(View.VISIBLE);
			batchViewList.clear();
			noticeTag.setText(R.string.yt_applyupload_noticepic);
			updateExcelLayout();
		} else if (isBatch) {
			// Fetches the user's recent warehouses in the background; the result fills
			// SearchDataHolder.localWarehouselist for other search screens.
			new RequestWarehouseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			isBatch = getIntent().getBooleanExtra("batch", false);
			uploadBatchLayout.setVisibility(View.VISIBLE);
			uploadPicLayout.setVisibility(View.GONE);
			noticeTag.setText(R.string.yt_applyupload_noticebatch);

			if (getIntent().getSerializableExtra("selectedBatchModel") != null) {
				// A batch passed on launch is shown at once, replacing any existing entry and row
				// with the same batch number.
				BatchModel model = (BatchModel) getIntent().getSerializableExtra("selectedBatchModel");
				// 移除重复批次
				for (Iterator<BatchModel> it = batchList.iterator(); it.hasNext();) {
					BatchModel batchModel = it.next();
					if (model.getBatchNo().equals(batchModel.getBatchNo())) {
						it.remove();
					}
				}
				// Inserted at index 0 so the newest batch is first in the list, matching the row
				// addBatchItem puts at the top of batchContainer.
				batchList.add(0, model);
				if (!batchViewList.isEmpty()) {
					for (View coontentView : batchViewList) {
						if (coontentView.getTag(R.layout.batch_upload_item).toString().equals(model.getBatchNo())) {
							batchContainer.removeView(coontentView);
						}
					}
				}
				uploadBatchLayout.setVisibility(View.VISIBLE);
				uploadPicLayout.setVisibility(View.GONE);
				addBatchItem(model);
			}
		} else {
			uploadBatchLayout.setVisibility(View.GONE);
			uploadPicLayout.setVisibility(View.VISIBLE);
			batchViewList.clear();
			noticeTag.setText(R.string.yt_applyupload_noticepic);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A spreadsheet opened into a running instance is taken only if none was taken before and
		// its path lies outside the app's own data directory.
		if ((excelPath == null) && (intent.getData() != null) && (intent.getData().getPath() != null) && isOutsideAppData(intent.getData().getPath())) {
			excelPath = intent.getData().getPath();
			uri = intent.getData();
			uploadBatchLayout.setVisibility(View.GONE);
			uploadPicLayout.setVisibility(View.VISIBLE);
			batchViewList.clear();
			noticeTag.setText(R.string.yt_applyupload_noticepic);
			updateExcelLayout();
		} else {
			// The screen stays in photo mode only if neither the new intent nor the current state
			// asks for batch mode, and once batch mode is set it stays on.
			if (!intent.getBooleanExtra("batch", false) && !isBatch) {
				uploadBatchLayout.setVisibility(View.GONE);
				uploadPicLayout.setVisibility(View.VISIBLE);
				batchViewList.clear();
				noticeTag.setText(R.string.yt_applyupload_noticepic);
			} else {
				isBatch = true;
				uploadBatchLayout.setVisibility(View.VISIBLE);
				uploadPicLayout.setVisibility(View.GONE);
				noticeTag.setText(R.string.yt_applyupload_noticebatch);
				if (intent.getSerializableExtra("selectedBatchModel") != null) {
					BatchModel model = (BatchModel) intent.getSerializableExtra("selectedBatchModel");
					// Drops any batch with the same number so that, for example, a re-sent edited
					// batch "B1" replaces the old "B1" instead of appearing twice.
					for (Iterator<BatchModel> it = batchList.iterator(); it.hasNext();) {
						BatchModel batchModel = it.next();
						if (model.getBatchNo().equals(batchModel.getBatchNo())) {
							it.remove();
						}
					}
					batchList.add(0, model);
					// Rows carry their batch number as a tag under the batch_upload_item key, so
					// the old row for the same number is removed from the container.
					if (!batchViewList.isEmpty()) {
						for (View coontentView : batchViewList) {
							if (coontentView.getTag(R.layout.batch_upload_item).toString().equals(model.getBatchNo())) {
								batchContainer.removeView(coontentView);
							}
						}
					}
					uploadBatchLayout.setVisibility(View.VISIBLE);
					uploadPicLayout.setVisibility(View.GONE);
					addBatchItem(model);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves at once only when nothing has been entered; otherwise asks first, because leaving
		// discards the batches and photos.
		if (batchList.isEmpty() && batchGalleries.isEmpty() && centificationGalleries.isEmpty()) {
			super.onBackPressed();
		} else {
			confirmDialog = new CommonChooseDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.sure_exit:
						confirmDialog.dismiss();
						finish();
						break;
					case R.id.cannel_exit:
						// Cancelling also restores input, so an earlier locked state does not stay
						// after the dialog closes.
						clickable = true;
						submit.setClickable(clickable);
						addBatchImageGalleryView.setClickable(clickable);
						batchImageGalleryAdapter.setItemClikable(clickable);
						addCentifictionImageGalleryView.setClickable(clickable);
						centificationImageGalleryAdapter.setItemClikable(clickable);
						confirmDialog.dismiss();
						break;
					}
				}
			}, "离开此页，已填写的内容不再保存！");
			confirmDialog.setCancelable(false);
			confirmDialog.setCanceledOnTouchOutside(false);
			MianzhuangAppUtils.displayDialog(confirmDialog);
		}
	}

	private void initView() {
		noticeTag = (TextView) findViewById(R.id.noticeTag);
		uploadBatchLayout = (RelativeLayout) findViewById(R.id.uploadBatchLayout);
		uploadBatchBtn = (Button) findViewById(R.id.uploadBatchBtn);
		batchContainer = (LinearLayout) findViewById(R.id.batchContainer);
		uploadBatchBtn.setOnClickListener(this);

		uploadPicLayout = (RelativeLayout) findViewById(R.id.uploadPicLayout);
		uploadpicBtn = (TextView) findViewById(R.id.uploadpicBtn);
		uploadpicBtn.setOnClickListener(this);

		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		callTel = (TextView) findViewById(R.id.callTel);
		// The hotline string resource is rendered as HTML before display.
		callTel.setText(Html.fromHtml(getString(R.string.yt_service_hotline)));
		callTel.setOnClickListener(this);

		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBatch) {
					// 批次和excel的情况
					if (batchList.isEmpty()) {
						// Batch mode needs at least one batch; the notice's button restores input.
						noticeDialog = new CommonNoticeDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonNoticeDialog.ChooseListener() {
							@Override
							public void onClick(View view) {
								clickable = true;
								submit.setClickable(clickable);
								addBatchImageGalleryView.setClickable(clickable);
								batchImageGalleryAdapter.setItemClikable(clickable);
								addCentifictionImageGalleryView.setClickable(clickable);
								centificationImageGalleryAdapter.setItemClikable(clickable);
							}
						}, "请至少添加一个批次");
						noticeDialog.setCancelable(false);
						noticeDialog.setCanceledOnTouchOutside(false);
						MianzhuangAppUtils.displayDialog(noticeDialog);
						return;
					}
				} else {
					// 图片的情况
					if (batchGalleries.isEmpty()) {
						// Photo mode needs at least one batch gallery entry, and in spreadsheet
						// mode the "excel" entry counts.
						noticeDialog = new CommonNoticeDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonNoticeDialog.ChooseListener() {
							@Override
							public void onClick(View view) {
								clickable = true;
								submit.setClickable(clickable);
								addBatchImageGalleryView.setClickable(clickable);
								batchImageGalleryAdapter.setItemClikable(clickable);
								addCentifictionImageGalleryView.setClickable(clickable);
								centificationImageGalleryAdapter.setItemClikable(clickable);
							}
						}, "请至少上传一张批次照片");
						noticeDialog.setCancelable(false);
						noticeDialog.setCanceledOnTouchOutside(false);
						MianzhuangAppUtils.displayDialog(noticeDialog);
						return;
					}
				}

				confirmDialog = new CommonChooseDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.sure_exit:
							// A missing login or party id sends the user to the login screen
							// instead of submitting.
							if ((MianzhuangApp.getInstance().getUserLoginModel() != null) && (MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null)) {
								clickable = false;
								submit.setClickable(clickable);
								addBatchImageGalleryView.setClickable(clickable);
								batchImageGalleryAdapter.setItemClikable(clickable);
								addCentifictionImageGalleryView.setClickable(clickable);
								centificationImageGalleryAdapter.setItemClikable(clickable);
								// Reset first so a second submit does not append a second copy;
								// the result reads like
								// "userName=u;roles=r;partyId=p;version=3.2;deviceType=android;clientId=c".
								clientInfo.setLength(0);
								clientInfo.append("userName=").append(SharedPreferencesTools.getInstance(BatchUploadActivity.this).getValue("userName")).append(";roles=" + MianzhuangApp.getInstance().getUserLoginModel().getRoles())
									.append(";partyId=" + MianzhuangApp.getInstance().getUserLoginModel().getPartyId())
									.append(";version=").append("3.2").append(";deviceType=").append("android").append(";clientId=" + SharedPreferencesTools.getInstance(BatchUploadActivity.this).getValue("uuid"));
								// Hides the delete icons on gallery rows while uploading, so
								// entries cannot be removed while their upload keys are still
								// being set.
								disableDeleteAction(addBatchImageGalleryView, batchImageGalleryAdapter);
								disableDeleteAction(addCentifictionImageGalleryView, centificationImageGalleryAdapter);
								confirmDialog.dismiss();
								View dialogView = LayoutInflater.from(BatchUploadActivity.this).inflate(R.layout.customloadingbar2, null);
								dialog = new AlertDialog.Builder(BatchUploadActivity.this).create();
								dialog.show();
								dialog.getWindow().setContentView(dialogView);
								dialog.setCanceledOnTouchOutside(false);
								// In batch mode with no certificate photos there is nothing to
								// upload, so the request is built right away; every other case
								// uploads first and create() follows from message 1000.
								if (isBatch) {
									if (centificationGalleries.isEmpty()) {
										create();
									} else {
										// upload file on qiniu first
										uploadToQiniu();
									}
								} else {
									// upload file on qiniu first
									uploadToQiniu();
								}
							}else {
								Intent intent = new Intent(BatchUploadActivity.this, ZhuangLoginActivity.class);
								startActivity(intent);
							}
							break;
						case R.id.cannel_exit:
							clickable = true;
							submit.setClickable(clickable);
							addBatchImageGalleryView.setClickable(clickable);
							batchImageGalleryAdapter.setItemClikable(clickable);
							addCentifictionImageGalleryView.setClickable(clickable);
							centificationImageGalleryAdapter.setItemClikable(clickable);
							confirmDialog.dismiss();
							break;
						}
					}
				}, "是否确定提交货权确认？");
				confirmDialog.setCancelable(false);
				confirmDialog.setCanceledOnTouchOutside(false);
				MianzhuangAppUtils.displayDialog(confirmDialog);
			}
		});

		addBatchImageGalleryView = (MyGridView) findViewById(R.id.gallery_view);
		addCentifictionImageGalleryView = (MyGridView) findViewById(R.id.centification_gallery_view);

		batchImageGalleryAdapter = new GalleryAdapter(this, batchGalleries, new GalleryAdapter.DeleteListener() {
			@Override
			public void delete(String path) {
				// While a submit is running, deletions are ignored.
				if (clickable) {
					for (GalleryImageEntity entity : batchGalleries) {
						if (path.equals(entity.getPath())) {
							// The loop stops right after the removal; going on iterating a list
							// that was changed inside a for-each would throw
							// ConcurrentModificationException.
							batchGalleries.remove(entity);
							// The next pick rebuilds the gallery from mSelectPicPath, so the path
							// leaves it too.
							mSelectPicPath.remove(path);
							batchImageGalleryAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
		addBatchImageGalleryView.setAdapter(batchImageGalleryAdapter);
		addBatchImageGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickable) {
					if ((position == batchGalleries.size()) && (batchGalleries.size() < 10)) {
						goToSelectionPage(BATCHREQUESTCODE, 9);
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + batchGalleries.get(position).getPath()), "image/*");
						startActivity(intent);
					}
				}
			}
		});

		centificationImageGalleryAdapter = new GalleryAdapter(this, centificationGalleries, new GalleryAdapter.DeleteListener() {
			@Override
			public void delete(String path) {
				if (clickable) {
					for (GalleryImageEntity entity : centificationGalleries) {
						if (path.equals(entity.getPath())) {
							centificationGalleries.remove(entity);
							// Keeps the accumulated certificate paths in step, since the next pick
							// rebuilds this gallery from them.
							mSelecCertifyPath.remove(path);
							centificationImageGalleryAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		});
		addCentifictionImageGalleryView.setAdapter(centificationImageGalleryAdapter);
		addCentifictionImageGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickable) {
					// Same rule as the batch gallery: the position just past the last entry opens
					// the picker, and others open the photo.
					if ((position == centificationGalleries.size()) && (centificationGalleries.size() < 10)) {
						goToSelectionPage(CENTIFICATIONEQUESTCODE, 9);
					} else {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse("file://" + centificationGalleries.get(position).getPath()), "image/*");
						startActivity(intent);
					}
				}
			}
		});
		// Reading the launch data here, during view setup, puts the spreadsheet entry into the
		// batch gallery through updateExcelLayout.
		if ((getIntent().getData() != null) && (getIntent().getData().getPath() != null) && isOutsideAppData(getIntent().getData().getPath())) {
			excelPath = getIntent().getData().getPath();
			uri = getIntent().getData();
		}
		updateExcelLayout();
	}

	/**
	 * Returns true only when the canonical path is neither the app's data directory nor inside it.
	 * With dataDir "/d/app", "/d/app/../app/f" resolves to "/d/app/f" and is rejected, while
	 * "/d/appX/f" passes because the prefix test includes the separator. If either path cannot be
	 * resolved (IOException), the result is false and the path is refused.
	 */
	private boolean isOutsideAppData(String path) {
		try {
			String canonical = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return !(canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Only views that getViewByPosition returns are changed; for a row it returns null for, the
	 * holder is left as it is.
	 */
	private void disableDeleteAction(MyGridView galleryView, GalleryAdapter adapter) {
		for (int i = 0; i < adapter.getGalleries().size(); ++i) {
			final View view = MianzhuangAppUtils.getViewByPosition(i, galleryView);
			if (view != null) {
				GalleryAdapter.ViewHolder viewHolder = (GalleryAdapter.ViewHolder) view.getTag(R.layout.gallery_image_item);
				if ((viewHolder != null) && (viewHolder.deleteIcon != null)) {
					viewHolder.deleteIcon.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds and sends the request on a new thread because HttpTools.execute blocks; results go
	 * back through the handler rather than touching views here.
	 */
	private void create() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// construct bean data first
				Gson gson = new Gson();
				// Each batch becomes an item with source "CUSTOMER"; its price type is set only
				// when prizeType matches GROSS or PUBLIC and is otherwise left unset.
				ProductPropertyRequestDto requestDto = new ProductPropertyRequestDto();
				requestDto.setRequestPartyId(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
				for (BatchModel model : batchList) {
					BatchItemDto batchDto = new BatchItemDto();
					batchDto.setProductId(model.getBatchNo());
					batchDto.setRequestPrice(model.getDefaultPrice());
					batchDto.setWarehouseName(model.getWareHouseName());
					batchDto.setSource("CUSTOMER");
					if (model.getPrizeType().equals(PriceType.GROSS.toString())) {
						batchDto.setRequestPriceType("GROSS");
					} else if (model.getPrizeType().equals(PriceType.PUBLIC.toString())) {
						batchDto.setRequestPriceType("PUBLIC");
					}
					requestDto.getRequestItemCreationList().add(batchDto);
				}
				// construct upload files
				// constract from excel file
				if (excelPath != null) {
					FileDataCreationDto createDto = new FileDataCreationDto();
					createDto.setFileType("EXCEL");
					createDto.setPath(QINIU_PATH + excelUploadPath);
					requestDto.getBatchFileList().add(createDto);
				}
				// construct from batch img
				if (!batchImageGalleryAdapter.getGalleries().isEmpty() && uploadPicLayout.getVisibility() == View.VISIBLE) {
					// Batch photos are sent only when the photo layout is visible; each becomes an
					// "IMAGE" entry with the prefix plus its upload key.
					for (GalleryImageEntity imageEntity : batchImageGalleryAdapter.getGalleries()) {
						// 表格已作为 EXCEL 加入，不再按图片发送
						if (imageEntity.getImageType().equals("excel")) continue;
						FileDataCreationDto createDto = new FileDataCreationDto();
						createDto.setFileType("IMAGE");
						createDto.setPath(QINIU_PATH + imageEntity.getUploadPath());
						requestDto.getBatchFileList().add(createDto);
					}
				} else {
					// Clears the whole batch file list, including any spreadsheet entry added
					// above, so in batch mode with no photos the list is sent as null.
					requestDto.setBatchFileList(null);
				}
				// Certificate photos go into a separate list, which is null when there are none.
				if (!centificationImageGalleryAdapter.getGalleries().isEmpty()) {
					for (GalleryImageEntity imageEntity : centificationImageGalleryAdapter.getGalleries()) {
						FileDataCreationDto createDto = new FileDataCreationDto();
						createDto.setFileType("IMAGE");
						createDto.setPath(QINIU_PATH + imageEntity.getUploadPath());
						requestDto.getCertificationFileList().add(createDto);
					}
				} else {
					requestDto.setCertificationFileList(null);
				}

				// The call counts as a success whenever it returns non-null, and a null return
				// leads to message 3000.
				String res = HttpTools.execute(MianzhuangApp.getInstance().getCurrentBaseUrl() + "/api/product-app/products/properties", gson.toJson(requestDto), clientInfo.toString(),
					MianzhuangApp.getInstance().getUserLoginModel().getAccessToken());
				if (res != null) {
					handler.sendEmptyMessage(2000);
				} else {
					handler.sendEmptyMessage(3000);
				}
			}
		}).start();
	}

	/**
	 * Each file goes up under a fresh random key, a UUID plus ".xlsx" or ".jpg", so uploads from
	 * separate submissions do not share a key. Message 1000 is posted once all uploads have
	 * finished.
	 */
	private void uploadToQiniu() {
		// A missing login or party id redirects to the login screen, as in the submit dialog.
		if ((MianzhuangApp.getInstance().getUserLoginModel() != null) && (MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null)) {
			// A toast is shown when the photo layout is on screen with no spreadsheet and no batch
			// photos.
			if (uploadPicLayout.isShown() && (excelPath == null) && (batchImageGalleryAdapter.getGalleries().isEmpty())) {
				Toast.makeText(BatchUploadActivity.this, "请至少上传一张批次图片", Toast.LENGTH_SHORT).show();
			} else {
				// Starts at 1 rather than 0 as a guard. With a spreadsheet, two batch photos and
				// one certificate photo, the starts raise it to 5 and the four completions bring
				// it back to 1. The final onUploadDone at the end of the method then takes it to
				// 0, so a callback that finishes early cannot reach 0 before every upload has been
				// started.
				pendingUploads = 1;
				if (excelPath != null) {
					String fileKey = UUID.randomUUID().toString() + ".xlsx";
					excelUploadPath = fileKey;
					executUpload(excelPath, fileKey, EXCEL_UPLOAD_CALLBACK, null);
				}
				for (GalleryImageEntity imageEntity : batchImageGalleryAdapter.getGalleries()) {
					// The "excel" entry is skipped because the spreadsheet was sent above from
					// excelPath; entries whose path is null or blank are not uploaded and keep
					// whatever upload key they already had.
					if (!(imageEntity.getImageType().equals("excel"))) {
						if (imageEntity.getPath() == null || imageEntity.getPath().trim().isEmpty()) {
						} else {
							String fileKey = UUID.randomUUID().toString() + ".jpg";
							// set an fileKey (temp), for finding certain image
							// that need update
							imageEntity.setUploadPath(fileKey);
							executUpload(MianzhuangAppUtils.Bitmap2Bytes(imageEntity.getBitmap()), fileKey, BATCH_UPLOAD_CALLBACK, imageEntity);
						}
					}
				}
				for (GalleryImageEntity imageEntity : centificationImageGalleryAdapter.getGalleries()) {
					String fileKey = UUID.randomUUID().toString() + ".jpg";
					// set an fileKey (temp), for finding certain image that
					// need update
					imageEntity.setUploadPath(fileKey);
					executUpload(MianzhuangAppUtils.Bitmap2Bytes(imageEntity.getBitmap()), fileKey, BATCH_UPLOAD_CALLBACK, imageEntity);
				}
				// Releases the initial count of 1; if nothing was uploaded, this alone posts
				// message 1000.
				onUploadDone();
			}
		}else {
			Intent intent = new Intent(BatchUploadActivity.this, ZhuangLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Upload file to Qiniu online using URI local path
	 * 
	 * @param path
	 * @param fileKey
	 */
	private void executUpload(String path, String fileKey, final int callBackCode, final GalleryImageEntity imageEntity) {
		// Counted before put() so a completion that arrives quickly cannot bring the count to zero
		// too soon.
		onUploadStart();
		String token = "YOUR_QINIU_UPLOAD_TOKEN";
		// The callback lowers the count on every completion; info is not read, so the request is
		// built once all callbacks have arrived.
		QiniuManager.getUploadManager().put(path, fileKey, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				//res包含hash、key等信息，具体字段取决于上传策略的设置。
				if (imageEntity != null) {
					imageEntity.setUploadPath(key);
				}
				onUploadDone();
			}
		}, null);
	}

	/**
	 * Upload file to Qiniu online using byte array data
	 * 
	 * @param data
	 * @param fileKey
	 */
	private void executUpload(byte[] data, String fileKey, final int callBackCode, final GalleryImageEntity imageEntity) {
		// Same counting as the path overload, but the content is a byte array made from the
		// entry's bitmap.
		onUploadStart();
		String token = "YOUR_QINIU_UPLOAD_TOKEN";
		QiniuManager.getUploadManager().put(data, fileKey, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject res) {
				// res包含hash、key等信息，具体字段取决于上传策略的设置。
				if (imageEntity != null) {
					imageEntity.setUploadPath(key);
				}
				onUploadDone();
			}
		}, null);
	}

	/**
	 * Puts the spreadsheet at the front of the batch gallery as an entry of type "excel", so it
	 * counts as content for submit and for leaving; when excelPath is empty, nothing changes.
	 */
	private void updateExcelLayout() {
		if (!TextUtils.isEmpty(excelPath)) {
			GalleryImageEntity excelEntity = new GalleryImageEntity();
			excelEntity.setImageType("excel");
			excelEntity.setPath(excelPath);
			batchGalleries.add(0, excelEntity);
			// Builds and attaches the adapter if none exists yet; this adapter's delete listener
			// does not check clickable.
			if (batchImageGalleryAdapter == null) {
				batchImageGalleryAdapter = new GalleryAdapter(this, batchGalleries, new GalleryAdapter.DeleteListener() {
					@Override
					public void delete(String path) {
						for (GalleryImageEntity entity : batchGalleries) {
							if (path.equals(entity.getPath())) {
								batchGalleries.remove(entity);
								mSelectPicPath.remove(path);
								batchImageGalleryAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				});
				addBatchImageGalleryView.setAdapter(batchImageGalleryAdapter);
			}
			batchImageGalleryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Synchronized together with onUploadDone so the loop in uploadToQiniu and the completion
	 * callbacks do not interleave on the shared count.
	 */
	private synchronized void onUploadStart() {
		pendingUploads++;
	}

	private synchronized void onUploadDone() {
		// Only the change that brings the count to exactly 0 posts 1000, so create() is queued
		// once per submission.
		if (--pendingUploads == 0) {
			handler.sendEmptyMessage(1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploadBatchBtn:
			// Builds a comma-separated list of the current batch numbers with a trailing comma,
			// for example "B1,B2,", which is passed to the search screen as "batchNos".
			String s = "";
			warehouseHistoryList.clear();
			for (BatchModel batch : batchList) {
				s += batch.getBatchNo() + ",";
				WarehouseModel model = new WarehouseModel();
				model.setFacilityName(batch.getWareHouseName());
				model.setFacilityId(batch.getWareHouseId());
				// Adds each warehouse once; whether two models count as the same depends on
				// WarehouseModel's equals.
				if (!warehouseHistoryList.contains(model)) {
					warehouseHistoryList.add(model);
				}
			}
			Intent searchIntent = new Intent(BatchUploadActivity.this, BatchSearchActivity.class);
			searchIntent.putExtra("batchNos", s);
			startActivity(searchIntent);
			break;
		case R.id.backBtn:
			// Same leave rule as onBackPressed, but here cancelling only closes the dialog.
			if (batchList.isEmpty() && batchGalleries.isEmpty() && centificationGalleries.isEmpty()) {
				finish();
				break;
			}
			confirmDialog = new CommonChooseDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.sure_exit:
						confirmDialog.dismiss();
						finish();
						break;
					case R.id.cannel_exit:
						confirmDialog.dismiss();
						break;
					}
				}
			}, "离开此页，已填写的内容不再保存！");
			confirmDialog.setCancelable(false);
			confirmDialog.setCanceledOnTouchOutside(false);
			MianzhuangAppUtils.displayDialog(confirmDialog);
			break;
		case R.id.callTel:
			confirmDialog = new CommonChooseDialog(BatchUploadActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.sure_exit:
						confirmDialog.dismiss();
						// Places the call only after the user confirms in the dialog.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
						startActivity(intent);
						break;
					case R.id.cannel_exit:
						confirmDialog.dismiss();
						break;
					}
				}
			}, getString(R.string.yt_batchedit_callonContact_notice) + "400-0000-000");
			confirmDialog.setCancelable(false);
			confirmDialog.setCanceledOnTouchOutside(false);
			MianzhuangAppUtils.displayDialog(confirmDialog);
			break;
		case R.id.uploadpicBtn:
			// Opens the spreadsheet-assistant page in a WebViewActivity.
			Intent openIntent = new Intent(this, WebViewActivity.class);
			openIntent.putExtra("url", ServiceAddress.EXCELASSISTANT);
			startActivity(openIntent);
			break;
		}
	}

	// 去往选择图片页面
	private void goToSelectionPage(int requestCode, int maxImages) {
		// Mode 1, with the camera shown, lets several images be picked at once, up to maxImages.
		int selectedMode = 1;
		boolean showCamera = true;
		Intent intent = new Intent(BatchUploadActivity.this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", showCamera);
		// 最大图片选择数量
		intent.putExtra("max_select_count", maxImages);
		// 设置模式 (多选)
		intent.putExtra("select_count_mode", selectedMode);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled pick leaves both galleries unchanged.
		if ((requestCode == BATCHREQUESTCODE) && (resultCode == RESULT_OK)) {
			handleCallBackSelctions(batchImageGalleryAdapter, data, BATCH_IMAGE_TYPE);
		} else if ((requestCode == CENTIFICATIONEQUESTCODE) && (resultCode == RESULT_OK)) {
			handleCallBackSelctions(centificationImageGalleryAdapter, data, CENTIFICATION_IMAGE_TYPE);
		}
	}

	/**
	 * Paths build up across picks: picking A and B and then C leaves [A, B, C], and the entry list
	 * handed to addNewImages is rebuilt from all three, each tagged with the given type.
	 */
	private void handleCallBackSelctions(GalleryAdapter adapter, Intent data, String type) {
		// 增加图片的情况
		if (adapter == batchImageGalleryAdapter) {
			// Selected paths build up across picks, less the deleted ones. After each pick the entry
			// list is rebuilt from them.
			if (mSelectPicPath == null) {
				// 如果没有则直接赋值
				mSelectPicPath = data.getStringArrayListExtra("select_result");
			} else {
				// 增加多次选择的图片
				mSelectPicPath.addAll(data.getStringArrayListExtra("select_result"));
			}
			// The reused list is cleared so entries from a previous pick are not handed over
			// twice.
			addedPicGalleries.clear();
			for (String imageFilePath : mSelectPicPath) {
				GalleryImageEntity item = new GalleryImageEntity();
				item.setPath(imageFilePath);
				item.setImageType(type);
				addedPicGalleries.add(item);
			}
			batchImageGalleryAdapter.addNewImages(addedPicGalleries);
		}
		// 增加图片的情况
		if (adapter == centificationImageGalleryAdapter) {
			// Same accumulation for certificate photos, kept apart in mSelecCertifyPath.
			if (mSelecCertifyPath == null) {
				// 如果没有则直接赋值
				mSelecCertifyPath = data.getStringArrayListExtra("select_result");
			} else {
				// 增加多次选择的图片
				mSelecCertifyPath.addAll(data.getStringArrayListExtra("select_result"));
			}
			addedcertifyGalleries.clear();
			for (String imageFilePath : mSelecCertifyPath) {
				GalleryImageEntity item = new GalleryImageEntity();
				item.setPath(imageFilePath);
				item.setImageType(type);
				addedcertifyGalleries.add(item);
			}
			centificationImageGalleryAdapter.addNewImages(addedcertifyGalleries);
		}
	}

	/**
	 * 将批次加入列表的第一个位置
	 * 
	 * @param batch
	 */
	private void addBatchItem(final BatchModel batch) {
		// The batch number is stored as a tag under the batch_upload_item key, which is how
		// onCreate and onNewIntent find this row when the batch is replaced.
		final View contentView = LayoutInflater.from(this).inflate(R.layout.batch_upload_item, null);
		contentView.setTag(R.layout.batch_upload_item, batch.getBatchNo());
		TextView deleteBtn = (TextView) contentView.findViewById(R.id.deleteBtn);
		TextView editBtn = (TextView) contentView.findViewById(R.id.editBtn);
		TextView batchNo = (TextView) contentView.findViewById(R.id.batchNo);
		TextView defaultPriceTxt = (TextView) contentView.findViewById(R.id.defaultPriceTxt);
		TextView priceTypeTxt = (TextView) contentView.findViewById(R.id.priceTypeTxt);
		TextView storageName = (TextView) contentView.findViewById(R.id.storageName);

		batchNo.setText(batch.getBatchNo());
		// A price of 0 shows the face-price text, and any other value shows the number with "元",
		// for example 15000 gives "15000元".
		if (batch.getDefaultPrice() == 0) {
			defaultPriceTxt.setText(getString(R.string.yt_product_price_face));
		} else {
			defaultPriceTxt.setText((batch.getDefaultPrice() + "元"));
		}
		// GROSS shows "毛重" and PUBLIC shows "公重"; a null or empty type clears the text, and any
		// other type leaves it unchanged.
		if ((batch.getPrizeType() != null) && !(batch.getPrizeType().isEmpty())) {
			if (batch.getPrizeType().equals(PriceType.GROSS.toString())) {
				priceTypeTxt.setText("毛重");
			} else if (batch.getPrizeType().equals(PriceType.PUBLIC.toString())) {
				priceTypeTxt.setText("公重");
			}
		} else {
			priceTypeTxt.setText("");
		}
		storageName.setText(batch.getWareHouseName());

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting removes the batch from the submitted list and its row from the screen;
				// the view stays in batchViewList.
				batchList.remove(batch);
				batchContainer.removeView(contentView);
			}
		});

		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this batch to BatchEditForSearchActivity under the same
				// "selectedBatchModel" key that onNewIntent reads to replace a row.
				Intent intent = new Intent(BatchUploadActivity.this, BatchEditForSearchActivity.class);
				intent.putExtra("selectedBatchModel", batch);
				startActivity(intent);
			}
		});

		// Index 0 in both places keeps the rows in the same newest-first order as batchList.
		batchViewList.add(0, contentView);
		batchContainer.addView(contentView, 0);
	}

	// 获取最近使用的仓库
	private class RequestWarehouseTask extends AsyncTask<String, Void, String> {
		/**
		 * A header of its own holding only version, device type and client id, separate from the
		 * submit header.
		 */
		StringBuffer clientInfo = new StringBuffer();

		@Override
		protected String doInBackground(String... params) {
			// Any failure during the request leaves "", which onPostExecute treats as a network
			// error.
			String res = "";
			try {
				clientInfo.append(";version=").append("3.2").append(";deviceType=").append("android").append(";clientId=" + SharedPreferencesTools.getInstance(BatchUploadActivity.this).getValue("uuid"));
				res = HttpTools.executeGet(ServiceAddress.SEARCH_WAREHOUSE_RENCENT + MianzhuangApp.getInstance().getUserLoginModel().getPartyId(), clientInfo.toString(), MianzhuangApp.getInstance().getUserLoginModel().getAccessToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result or "{}" shows the disconnect toast; otherwise the list under key 1
			// of the parsed result replaces SearchDataHolder.localWarehouselist. A JSON parse
			// error leaves that list as it was.
			if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
				try {
					SparseArray<Object> resultMap = WarehouseParser.recentListParse(result);
					if (resultMap.get(1) != null) {
						SearchDataHolder.localWarehouselist.clear();
						SearchDataHolder.localWarehouselist.addAll((List<WarehouseModel>) resultMap.get(1));
					}
				} catch (JSONException e) {
				}
			} else {
				Toast.makeText(BatchUploadActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
