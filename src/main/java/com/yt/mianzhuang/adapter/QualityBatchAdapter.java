/*
 * Binds a list of BatchModel items to list rows that show quality figures and either bundle or
 * single-batch details, and sends taps to different screens. The two constructors set two modes.
 * Browsing mode has a long-press callback, and a tap opens a detail page. Search-picking mode
 * carries the batch numbers already picked, hands the tapped batch to BatchEditForSearchActivity
 * and finishes the host activity. fromSource is set after construction through setFromSource; it
 * decides whether warehouse and owner are shown, and which source label the detail page receives.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.yt.mianzhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.yt.mianzhuang.BatchEditForSearchActivity;
import com.yt.mianzhuang.BundleDetailActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

import java.util.List;

/**
 * 批次的适配器
 */
@SuppressLint("InflateParams")
public class QualityBatchAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied. getCount and getItem treat null as empty, and getView reads
	 * it directly; this works because the list view only asks for positions below getCount.
	 */
	private List<BatchModel> batchModels;

	/**
	 * Must be an Activity rather than a plain Context because the click handler calls finish and
	 * startActivityForResult on it.
	 */
	private Activity context;

	/**
	 * Null in search mode, so the long-press handler checks it before calling.
	 */
	private OnLongClickCallback callback;

	// 数据页面来源
	private String fromSource;

	/**
	 * When true, a tap hands the batch to BatchEditForSearchActivity instead of opening a detail
	 * page.
	 */
	private boolean isSearchFlag = false;

	/**
	 * Batch numbers already picked in search mode. A tap is refused when the row's batch number
	 * appears as a substring of this text, and an empty value skips the check.
	 */
	private String batchNos = "";

	/**
	 * Receives the model of a long-pressed row, but only for non-bundle rows.
	 */
	public interface OnLongClickCallback {
		public void onLongClick(BatchModel batchModel);
	}

	/**
	 * Browsing mode: isSearchFlag stays false and batchNos stays empty, so taps open detail pages.
	 */
	public QualityBatchAdapter(Activity context, List<BatchModel> batchModels, OnLongClickCallback callback) {
		this.context = context;
		this.batchModels = batchModels;
		this.callback = callback;
	}

	/**
	 * Search-picking mode, which has no long-press callback.
	 */
	public QualityBatchAdapter(Activity context, List<BatchModel> batchModels, boolean isSearchFlag, String batchNos) {
		this.context = context;
		this.batchModels = batchModels;
		this.callback = null;
		this.isSearchFlag = isSearchFlag;
		this.batchNos = batchNos;
	}

	@Override
	public int getCount() {
		return batchModels == null ? 0 : batchModels.size();
	}

	@Override
	public BatchModel getItem(int position) {
		return batchModels == null ? null : batchModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return batchModels == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BatchModel model = batchModels.get(position);
		ViewHolder viewHolder;
		// Inflates only when no recycled view is offered. The holder stored in the tag spares
		// repeated findViewById lookups on reused rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.batch_quality_item, null);
			viewHolder = new ViewHolder();
			viewHolder.batchNo = (TextView) convertView.findViewById(R.id.batchNo);
			viewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
			viewHolder.produceName = (TextView) convertView.findViewById(R.id.produceName);
			viewHolder.storageName = (TextView) convertView.findViewById(R.id.storageName);
			viewHolder.bundleNoTag = (TextView) convertView.findViewById(R.id.bundleNoTag);// bundleNo
			viewHolder.bundleNoTxt = (TextView) convertView.findViewById(R.id.bundleNoTxt);
			viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);
			viewHolder.bundleIcon = (ImageView) convertView.findViewById(R.id.bundleIcon);
			viewHolder.categoryIcon = (ImageView) convertView.findViewById(R.id.categoryIcon);
			viewHolder.cottonType = (TextView) convertView.findViewById(R.id.cottonType);
			viewHolder.colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
			viewHolder.cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
			viewHolder.avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
			viewHolder.pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
			viewHolder.percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgDust);
			viewHolder.qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
			viewHolder.moistureRegain = (TextView) convertView.findViewById(R.id.percentAvgWet);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Example: a bundle with batch size 3 and package size 120 shows "3批 120包", and a single
		// batch with package size 40 shows "40包".
		StringBuffer buffer = new StringBuffer();
		if (model.isBundle()) {
			buffer.append(model.getBatchSizeInBundle() + "批 " + model.getPackageSize() + "包");
		} else {
			buffer.append(model.getPackageSize() + "包");
		}
		if (buffer.toString().isEmpty()) {
			viewHolder.qualityFlag.setVisibility(View.GONE);
		} else {
			viewHolder.qualityFlag.setVisibility(View.VISIBLE);
			viewHolder.qualityFlag.setText(buffer.toString());
		}

		viewHolder.batchNo.setText(model.getBatchNo());
		viewHolder.produceName.setText(context.getString(R.string.yt_batch_item_companyProduce,
				model.getCompanyProduce()));
		viewHolder.bundleIcon.setVisibility(model.isBundle() ? View.VISIBLE : View.GONE);

		// 是否是捆包，若是则不显示货主、产地、存储、捆包号等内容
		if (model.isBundle()) {
			// Rows are recycled, so the fields hidden here are made visible again in the other
			// branch when a single batch reuses a bundle's row.
			viewHolder.bundleNoTag.setVisibility(View.GONE);
			viewHolder.bundleNoTxt.setVisibility(View.GONE);
			viewHolder.typeTxt.setVisibility(View.GONE);
			viewHolder.produceName.setVisibility(View.GONE);
			viewHolder.storageName.setVisibility(View.GONE);
			viewHolder.ownerName.setVisibility(View.GONE);
		} else {
			viewHolder.produceName.setVisibility(View.VISIBLE);
			viewHolder.ownerName.setVisibility(View.VISIBLE);
			viewHolder.storageName.setVisibility(View.VISIBLE);
			viewHolder.colorLevel.setVisibility(View.VISIBLE);
			viewHolder.ownerName.setText(context.getString(R.string.yt_batch_item_owner, model.getOwnerName()));

			// 根据库存状态显示仓库或存储
			if (model.getInventorySatus() != null && model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
				viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_warehouse,
						model.getWareHouseName()));
			} else {
				viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_companystorage,
						model.getCompanyStorage()));
			}
			if (!TextUtils.isEmpty(model.getBundleNo())) {
				viewHolder.bundleNoTag.setVisibility(View.VISIBLE);
				viewHolder.bundleNoTxt.setVisibility(View.VISIBLE);
				viewHolder.typeTxt.setVisibility(View.VISIBLE);
				viewHolder.bundleNoTxt.setText(model.getBundleNo());

				// The type label needs both a bundle number and a type. getType is tested, but
				// getDisplayType is what is shown.
				if (!TextUtils.isEmpty(model.getType())) {
					viewHolder.typeTxt.setVisibility(View.VISIBLE);
					viewHolder.typeTxt.setText(model.getDisplayType());
				} else {
					viewHolder.typeTxt.setVisibility(View.GONE);
				}

			} else {
				viewHolder.typeTxt.setVisibility(View.GONE);
				viewHolder.bundleNoTag.setVisibility(View.GONE);
				viewHolder.bundleNoTxt.setVisibility(View.GONE);
			}
		}

		// 非质量查询来源且为可用库存时显示仓库和货主，否则显示公司存储并隐藏货主
		if (Source.QUALITY_SEARCH.getSourceCode().equals(fromSource) || model.getInventorySatus() == null
				|| !model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
			// Runs after the bundle branch, so the storage text and owner visibility set here are
			// what the row ends with. Example: fromSource "quality_search" always hides the owner
			// and shows company storage, even for available inventory. Other sources show the
			// warehouse, and the owner for non-bundle rows, only when the status equals
			// INV_AVAILABLE.
			viewHolder.ownerName.setVisibility(View.GONE);
			viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_companystorage,
					model.getCompanyStorage()));
		} else {
			viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_warehouse, model.getWareHouseName()));
			viewHolder.ownerName.setVisibility(model.isBundle() ? View.GONE : View.VISIBLE);
		}

		// Only a category of exactly "国储棉" gets the icon and the green batch number. The else
		// branch resets the color to black because a recycled row may still carry the green.
		if (!TextUtils.isEmpty(model.getCategory()) && model.getCategory().equals("国储棉")) {
			viewHolder.categoryIcon.setVisibility(View.VISIBLE);
			viewHolder.batchNo.setTextColor(Color.parseColor("#7dc37f"));
		} else {
			viewHolder.categoryIcon.setVisibility(View.GONE);
			viewHolder.batchNo.setTextColor(context.getResources().getColor(R.color.black));
		}

		// 主体颜色级及色率
		if (!TextUtils.isEmpty(model.getSummary().getMainColorLevel())
				&& !model.getSummary().getMainColorLevel().equals("无")) {
			// Appends the color-level percentage detail after a space. An empty level or "无" shows
			// "无主体" instead.
			viewHolder.colorLevel.setText(model.getSummary().getMainColorLevel() + " " + model.getColorLevelPctDetail());
		} else {
			viewHolder.colorLevel.setText("无主体");
		}

		// Each numeric figure below shows " - " when it is zero or negative, so a zero value is
		// never displayed as a number.
		if (model.getSummary().getAvgLength() > 0) {
			viewHolder.cottonLength.setText(String.valueOf(model.getSummary().getAvgLength()));
		} else {
			viewHolder.cottonLength.setText(" - ");
		}
		if (model.getCottonType() != null && !model.getCottonType().trim().isEmpty()) {
			viewHolder.cottonType.setVisibility(View.VISIBLE);
			viewHolder.cottonType.setText(model.getCottonType());
		} else {
			viewHolder.cottonType.setVisibility(View.GONE);
		}
		if (model.getSummary().getAvgMicronaireValue() > 0) {
			viewHolder.avgMicronaireValue.setText(String.valueOf(model.getSummary().getAvgMicronaireValue()));
		} else {
			viewHolder.avgMicronaireValue.setText(" - ");
		}

		if (model.getSummary().getPctAvgStrength() > 0) {
			viewHolder.pctAvgStrength.setText(String.valueOf(model.getSummary().getPctAvgStrength()));
		} else {
			viewHolder.pctAvgStrength.setText(" - ");
		}
		if (model.getPercentDust() > 0.0) {
			viewHolder.percentAvgWet.setText(String.valueOf(model.getPercentDust()));
		} else {
			viewHolder.percentAvgWet.setText(" - ");
		}
		if (model.getPrecentWet() > 0.0) {
			viewHolder.moistureRegain.setText(String.valueOf(model.getPrecentWet()));
		} else {
			viewHolder.moistureRegain.setText(" - ");
		}

		// Listeners are set again on every bind. This replaces those of the recycled view, so each
		// closure captures this row's model.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSearchFlag) {
					// An empty batchNos skips the duplicate check. Both accepted paths pass the
					// model as "selectedBatchModel" and finish the current activity.
					if (!TextUtils.isEmpty(batchNos)) {
						if (!batchNos.contains(model.getBatchNo())) {
							Intent intent = new Intent(context, BatchEditForSearchActivity.class);
							intent.putExtra("selectedBatchModel", model);
							context.startActivity(intent);
							context.finish();
						} else {
							Toast.makeText(context, "不能重复添加批次", Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intent = new Intent(context, BatchEditForSearchActivity.class);
						intent.putExtra("selectedBatchModel", model);
						context.startActivity(intent);
						context.finish();
					}
				} else {
					if (!model.isBundle()) {// 不是捆包 就可以详情
						Intent intent = new Intent(context, RNCommonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("productId", model.getProductId());
						// The source label is sent only when fromSource is set. An unknown code is
						// sent as "" rather than null.
						if (!StringUtils.isEmpty(fromSource)) {
							String source = Source.getSourceName(fromSource);
							if (source == null) {
								source = "";
							}
							bundle.putString("source", source);
						}
						bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
						intent.putExtras(bundle);
						// The model is also stored in a static SearchDataHolder field, state
						// shared outside this adapter. Request code 201 tags the result that
						// returns to the host activity.
						SearchDataHolder.currentSelectedModel = model;
						context.startActivityForResult(intent, 201);
					} else {
						Intent intent = new Intent(context, BundleDetailActivity.class);
						// For bundles the batch number itself is passed as the bundle number.
						intent.putExtra("bundleNo", model.getBatchNo());
						context.startActivity(intent);
					}
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (callback != null && !model.isBundle()) {// 不是捆包才响应长按，否则不响应
					callback.onLongClick(model);
				}
				// Returns true even when nothing runs, which consumes the long press so no click
				// follows it.
				return true;
			}
		});
		return convertView;
	}

	public class ViewHolder {
		public TextView batchNo;
		public TextView ownerName;
		public TextView produceName;
		public TextView storageName;

		public TextView bundleNoTag;
		public TextView bundleNoTxt;

		public TextView typeTxt;
		public ImageView bundleIcon; // 是否是捆包
		public ImageView categoryIcon; // 是否是国储棉
		public TextView cottonType;
		public TextView colorLevel; // 色率
		public TextView cottonLength;
		public TextView avgMicronaireValue;
		public TextView pctAvgStrength;
		public TextView percentAvgWet;
		public TextView qualityFlag; // 批数/包数
		public TextView moistureRegain;
	}

	public String getFromSource() {
		return fromSource;
	}

	public void setFromSource(String fromSource) {
		this.fromSource = fromSource;
	}

	/**
	 * 目前界面的枚举值
	 */
	public static enum Source {
		// 质量查询模块
		QUALITY_SEARCH("quality_search", "质量查询"),
		// 棉庄货架模块
		STORAGE_RACKS("storage_racks", "棉庄货架");

		private Source(String sourceCode, String sourceName) {
			this.sourceCode = sourceCode;
			this.sourceName = sourceName;
		}

		private String sourceCode;
		private String sourceName;

		/**
		 * Linear search over the constants by code. Returns null for an unknown or null code.
		 */
		public static String getSourceName(String code) {
			for (Source c : Source.values()) {
				if (c.getSourceCode().equals(code)) {
					return c.getSourceName();
				}
			}
			return null;
		}

		public String getSourceCode() {
			return sourceCode;
		}

		/**
		 * Enum constants are single shared instances, so these setters change the values seen by
		 * every user of the constant.
		 */
		public void setSourceCode(String sourceCode) {
			this.sourceCode = sourceCode;
		}

		public String getSourceName() {
			return sourceName;
		}

		public void setSourceName(String sourceName) {
			this.sourceName = sourceName;
		}
	}
}
