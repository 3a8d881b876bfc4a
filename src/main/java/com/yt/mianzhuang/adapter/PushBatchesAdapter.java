/*
 * Lists batch summaries as read-only rows, one per BatchModel, with no click handling. getView
 * inflates a row once and keeps its views in a ViewHolder set as the row's tag. On every call it
 * rewrites the batch number, warehouse, quality figures and price from the model at that position.
 * The numeric fields go through one shared DecimalFormat, so each shows two decimal places.
 */
package com.yt.mianzhuang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.BatchModel;

import java.text.DecimalFormat;
import java.util.List;

public class PushBatchesAdapter extends BaseAdapter {
	/**
	 * The pattern keeps two fixed decimals and at least one integer digit: 28.5 gives "28.50", 0
	 * gives "0.00" and 3.456 rounds to "3.46".
	 */
	DecimalFormat df = new DecimalFormat("#####0.00");
	List<BatchModel> batches;
	Context context;

	public PushBatchesAdapter(List<BatchModel> batches, Context context) {
		this.batches = batches;
		this.context = context;
	}

	@Override
	public int getCount() {
		return batches.size();
	}

	@Override
	public Object getItem(int position) {
		return batches.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row is assumed to carry this adapter's holder as its plain tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.push_batchsummary_item, null);
			viewHolder = new ViewHolder();
			viewHolder.batchNo = (TextView) convertView.findViewById(R.id.batchNo);
			viewHolder.storageName = (TextView) convertView.findViewById(R.id.storageName);
			viewHolder.qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
			viewHolder.defaultPrice = (TextView) convertView.findViewById(R.id.defaultPrice);
			viewHolder.cottonType = (TextView) convertView.findViewById(R.id.cottonType);
			viewHolder.cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
			viewHolder.avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
			viewHolder.pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
			viewHolder.colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
			viewHolder.percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgWet);
			viewHolder.percentAvgDust = (TextView) convertView.findViewById(R.id.percentAvgDust);
			viewHolder.qtySumPublic = (TextView) convertView.findViewById(R.id.qtySumPublic);
			convertView.setTag(viewHolder); // 将Holder存储到convertView中
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 直接从convertView中取出Holder
		}
		BatchModel model = batches.get(position);
		viewHolder.batchNo.setText(model.getBatchNo());
		viewHolder.cottonLength.setText(df.format(model.getSummary().getAvgLength()));
		viewHolder.cottonType.setText(model.getCottonType());
		viewHolder.storageName.setText(model.getWareHouseName());
		// The quality flag view is hidden when the summary has no flag and shown again otherwise,
		// since a recycled row may have hidden it.
		if (TextUtils.isEmpty(model.getSummary().getQualityFlag())) {
			viewHolder.qualityFlag.setVisibility(View.GONE);
		} else {
			viewHolder.qualityFlag.setVisibility(View.VISIBLE);
			viewHolder.qualityFlag.setText(model.getSummary().getQualityFlag());
		}
		viewHolder.avgMicronaireValue.setText(df.format(model.getSummary().getAvgMicronaireValue()));
		viewHolder.colorLevel.setText(model.getSummary().getMainColorLevel());
		viewHolder.pctAvgStrength.setText(df.format(model.getSummary().getPctAvgStrength()));
		viewHolder.percentAvgWet.setText(df.format(model.getPrecentWet()));
		viewHolder.percentAvgDust.setText(df.format(model.getPercentDust()));
		// A zero price shows the face-price text instead of "0.00".
		if (model.getDefaultPrice() == 0) {
			viewHolder.defaultPrice.setText(context.getResources().getString(R.string.yt_product_price_face));
		} else {
			viewHolder.defaultPrice.setText(df.format(model.getDefaultPrice()));
		}
		return convertView;
	}

	/**
	 * holder类
	 */
	static class ViewHolder {
		TextView batchNo;
		TextView storageName;
		TextView qualityFlag;
		TextView defaultPrice;
		TextView cottonType;
		TextView avgMicronaireValue;
		TextView colorLevel;
		TextView cottonLength;
		TextView percentAvgWet;
		TextView percentAvgDust;
		TextView produceName;
		TextView qtySumPublic;
		TextView pctAvgStrength;
	}

}
