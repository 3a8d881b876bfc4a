/*
 * Lists BatchModel entries in the item_batch_submitorder layout, showing the batch number, price,
 * weight for the price type, cotton type and bale count. Each row's views are cached in a
 * ViewHolder, kept as a tag keyed by the layout id. Tapping a row sets
 * SearchDataHolder.currentSelectedModel and starts RNCommonActivity on the batch detail component,
 * with the result sent back to the hosting activity.
 */
package com.yt.mianzhuang.adapter;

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

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

import java.util.List;

public class BatchForOrderAdapter extends BaseAdapter{

	private List<BatchModel> batchlist;
	private Activity context;
	
	public BatchForOrderAdapter(Activity context,List<BatchModel> batchlist){
		this.context = context;
		this.batchlist = batchlist;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no empty fallback.
		return batchlist.size();
	}

	@Override
	public Object getItem(int position) {
		return batchlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final BatchModel model = batchlist.get(position);
		// A recycled row is reused only if it holds a ViewHolder under this layout's key;
		// otherwise a new row is inflated.
		if (convertView != null && convertView.getTag(R.layout.item_batch_submitorder) != null) {
			holder = (ViewHolder) convertView.getTag(R.layout.item_batch_submitorder);
		}else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_submitorder, null);
			holder.batchNoTxt = (TextView) convertView.findViewById(R.id.batchNoTxt);
			holder.packageSizeTxt = (TextView) convertView.findViewById(R.id.packageSizeTxt);
			holder.cottonTypeTxt = (TextView) convertView.findViewById(R.id.cottonTypeTxt);
			holder.defaultPriceTxt = (TextView) convertView.findViewById(R.id.defaultPriceTxt);
			holder.prictTypeTxt = (TextView) convertView.findViewById(R.id.prictTypeTxt);
			holder.weightTxt = (TextView) convertView.findViewById(R.id.weightTxt);
			holder.categoryIcon = (ImageView) convertView.findViewById(R.id.categoryIcon);
			convertView.setTag(R.layout.item_batch_submitorder, holder);
		}
		// Matches the category against the literal 国储棉. Matching rows get the icon and a green
		// batch number. Otherwise the icon is made INVISIBLE, so its column keeps its width.
		if(!TextUtils.isEmpty(model.getCategory()) && model.getCategory().equals("国储棉")){
			holder.categoryIcon.setVisibility(ImageView.VISIBLE);
			holder.batchNoTxt.setTextColor(Color.parseColor("#7dc37f"));
		}else{
			holder.categoryIcon.setVisibility(ImageView.INVISIBLE);
			holder.batchNoTxt.setTextColor(context.getResources().getColor(R.color.black));
		}
		holder.batchNoTxt.setText(model.getBatchNo());
		// A zero price shows the bargain text and hides the unit. Any other price is truncated to
		// an int, so 16000.9 shows as " 16000".
		if(model.getDefaultPrice() == 0f){
			holder.defaultPriceTxt.setText(context.getResources().getString(R.string.yt_product_price_bargain));
			holder.prictTypeTxt.setVisibility(TextView.GONE);
		}else{
			holder.defaultPriceTxt.setText(" "+String.valueOf((int)model.getDefaultPrice()));
			holder.prictTypeTxt.setVisibility(TextView.VISIBLE);
		}
		// GROSS prints getWeightGross with 吨/毛重, and PUBLIC prints getWeightPublic with 吨/公重. The
		// PUBLIC test calls equals on the constant, so a null type falls through to an empty
		// string.
		if(model.getPrizeType() != null && model.getPrizeType().equals(PriceType.GROSS.toString())){
			holder.weightTxt.setText(model.getWeightGross()+"吨/毛重");
		}else if(PriceType.PUBLIC.toString().equals(model.getPrizeType())){
			holder.weightTxt.setText(model.getWeightPublic()+"吨/公重");
		}else{
			holder.weightTxt.setText("");
		}
		holder.cottonTypeTxt.setText(model.getCottonType());
		holder.packageSizeTxt.setText((model.getPackageSize()==0? 0 : model.getPackageSize())+"包");
		
		// Unlike the shelf list, no source extra is sent. The request code 0x0000C9 is 201, the
		// same code BatchAdapter uses.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RNCommonActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("productId", model.getBatchNo());
				bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
				intent.putExtras(bundle);
				SearchDataHolder.currentSelectedModel = model;
				context.startActivityForResult(intent, 0x0000C9);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holds a row's views, looked up once for each inflated row.
	 */
	final class ViewHolder{
		private TextView batchNoTxt;
		private TextView cottonTypeTxt;
		private TextView defaultPriceTxt;
		private TextView weightTxt;
		private TextView packageSizeTxt;
		private TextView prictTypeTxt;
		private ImageView categoryIcon;
	}

}
