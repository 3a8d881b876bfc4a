/*
 * Renders each BatchModel of the user's batch list as a row showing quality figures, price, stock
 * status and action buttons, and routes row actions to an ItemOperateListener. getView reuses a
 * ViewHolder stored on the row under a layout-id key. It then refills every view from the model on
 * each call, because recycled rows keep whatever the previous item set. The isOpen flag, set
 * through openBulkOperation, switches rows between two modes. In bulk-selection mode a tap toggles
 * the model's selection flag. In normal mode a tap opens the batch detail page through the hosting
 * activity, which waits for a result.
 */
package com.yt.mianzhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.mianzhuang.MyBatchlistActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.DateUtils;

import java.util.List;

/**
 * Rows are inflated with no parent view, and this annotation turns off Lint's warning about that.
 */
@SuppressLint("InflateParams")
public class MyBatchListAdapter extends BaseAdapter {

	/**
	 * Host activity, used for inflating, for string and drawable lookups, and for starting the
	 * detail page with startActivityForResult, which is why it is typed as MyBatchlistActivity
	 * rather than a plain Context.
	 */
	MyBatchlistActivity context;
	/**
	 * The caller's own list: every getView call reads from it, and a row tap in bulk mode writes
	 * selection flags back into its models.
	 */
	List<BatchModel> batchlist;
	/**
	 * Bulk-selection mode flag. getView reads it when binding a row, and each row's tap listener
	 * reads it at tap time, so a tap follows the current mode even on a row drawn before the mode
	 * changed.
	 */
	boolean isOpen = false;
	/**
	 * Receives move, share, price, status and selection actions, with the row position or the
	 * model.
	 */
	ItemOperateListener listener;

	public MyBatchListAdapter(MyBatchlistActivity context, List<BatchModel> batchlist, ItemOperateListener listener) {
		this.context = context;
		this.batchlist = batchlist;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields an empty list instead of an exception.
		return batchlist == null ? 0 : batchlist.size();
	}

	@Override
	public BatchModel getItem(int position) {
		return batchlist == null ? null : batchlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes when items before it are added or
		// removed.
		return batchlist == null ? -1 : position;
	}

	/**
	 * Only stores the flag; a row's look changes only when getView runs again for it.
	 */
	public void openBulkOperation(boolean isOpen) {
		this.isOpen = isOpen;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final BatchModel model = batchlist.get(position);
		// A recycled row is reused only if it carries a holder under this key; any other view is
		// inflated afresh, so only views built here are reused.
		if (convertView == null || convertView.getTag(R.layout.item_batchlist_mybatch) == null) {
			// 加载批次条目的布局
			convertView = LayoutInflater.from(context).inflate(R.layout.item_batchlist_mybatch, null);
			// 加载控件
			viewHolder = new ViewHolder();
			viewHolder.batchNo = (TextView) convertView.findViewById(R.id.batchNo);
			viewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
			viewHolder.bundleNoTag = (TextView) convertView.findViewById(R.id.bundleNoTag);
			viewHolder.bundleNoTxt = (TextView) convertView.findViewById(R.id.bundleNoTxt);
			viewHolder.categoryImg = (ImageView) convertView.findViewById(R.id.categoryImg);
			viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.produceName = (TextView) convertView.findViewById(R.id.produceName);
			viewHolder.storageName = (TextView) convertView.findViewById(R.id.storageName);
			viewHolder.qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
			viewHolder.defaultPriceTag = (TextView) convertView.findViewById(R.id.defaultPriceTag);
			viewHolder.defaultPrice = (TextView) convertView.findViewById(R.id.defaultPrice);
			viewHolder.cottonType = (TextView) convertView.findViewById(R.id.cottonType);
			viewHolder.releaseTime = (TextView) convertView.findViewById(R.id.updateTime);
			viewHolder.colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
			viewHolder.cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
			viewHolder.avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
			// Holder field names and view ids differ here: moistureRegain points at the
			// percentAvgWet view and percentAvgWet at the percentAvgDust view; below, they show
			// the wet and dust percentages respectively.
			viewHolder.moistureRegain = (TextView) convertView.findViewById(R.id.percentAvgWet);
			viewHolder.pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
			viewHolder.percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgDust);
			viewHolder.priceType = (TextView) convertView.findViewById(R.id.priceType);
			viewHolder.changeStatusBtn = (TextView) convertView.findViewById(R.id.changeStatus);

			viewHolder.moveWarehouseImg = (ImageView) convertView.findViewById(R.id.moveWarehouseImg);
			viewHolder.changePriceImg = (ImageView) convertView.findViewById(R.id.changePriceImg);
			viewHolder.changeStatusImg = (ImageView) convertView.findViewById(R.id.changeStatusImg);
			viewHolder.selectorImg = (ImageView) convertView.findViewById(R.id.selector);
			viewHolder.itemOptLayout = (LinearLayout) convertView.findViewById(R.id.itemOptLayout);
			viewHolder.moveWarehouseLayout = (LinearLayout) convertView.findViewById(R.id.moveWarehouseLayout);
			viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
			viewHolder.changePriceLayout = (LinearLayout) convertView.findViewById(R.id.changePriceLayout);
			viewHolder.changeStatusLayout = (LinearLayout) convertView.findViewById(R.id.changeStatusLayout);
			
			convertView.setTag(R.layout.item_batchlist_mybatch,viewHolder); // 将Holder存储到convertView中
		} else {
			// 直接从convertView中取出Holder
			viewHolder = (ViewHolder) convertView.getTag(R.layout.item_batchlist_mybatch);
		}
		// Bulk mode shows the check mark and hides the owner line and the per-row action bar;
		// normal mode does the reverse. Both branches set all of these views because a recycled
		// row may come from the other mode.
		if (isOpen) {
			// 批量操作开启
			viewHolder.selectorImg.setVisibility(View.VISIBLE);
			viewHolder.ownerName.setVisibility(View.GONE);
			// The check mark follows the selection flag stored on the model, so a selection
			// survives scrolling and row recycling.
			if (model.isHasSelectedInMyBatch()) {
				viewHolder.selectorImg.setImageResource(R.drawable.icon_selected);
			} else {
				viewHolder.selectorImg.setImageResource(R.drawable.icon_unselect);
			}
			viewHolder.itemOptLayout.setVisibility(View.GONE);
		} else {
			// 批量操作关闭
			viewHolder.ownerName.setVisibility(View.VISIBLE);
			viewHolder.selectorImg.setVisibility(View.GONE);
			viewHolder.itemOptLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.batchNo.setText(model.getBatchNo());// 批次号
		viewHolder.ownerName.setText(context.getString(R.string.yt_batch_item_owner, model.getOwnerName())); //货主
		viewHolder.produceName.setText(context.getString(R.string.yt_batch_item_companyProduce, model.getCompanyProduce())); // 所属厂家
		viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_warehouse, model.getWareHouseName())); // 仓库
		// Main color level followed directly by its percentage detail, e.g. level "31" with detail
		// D gives "31D"; an empty level, or the literal "无主体", falls back to "无主体", two spaces and
		// the detail.
		if (!TextUtils.isEmpty(model.getSummary().getMainColorLevel()) && !model.getSummary().getMainColorLevel().equals("无主体")) {
			viewHolder.colorLevel.setText(model.getSummary().getMainColorLevel()+model.getColorLevelPctDetail());// 颜色等级
		} else {
			viewHolder.colorLevel.setText("无主体" + "  " + model.getColorLevelPctDetail());// 颜色等级
		}
		// A zero or negative average length shows two spaces instead of a number.
		if (model.getSummary().getAvgLength() > 0) {
			viewHolder.cottonLength.setText(String.valueOf(model.getSummary().getAvgLength()));// 长度
		} else {
			viewHolder.cottonLength.setText("  ");// 长度
		}
		viewHolder.cottonType.setText(model.getCottonType());// 品类
		StringBuffer buffer = new StringBuffer();
		// Bundled batches show both counts, e.g. 3 batches and 120 packages give "3批 120包";
		// otherwise only "120包" is shown.
		if (model.isBundle()) {
			buffer.append(model.getBatchSizeInBundle() + "批 " + model.getPackageSize() + "包");
		} else {
			buffer.append(model.getPackageSize() + "包");
		}
		if (buffer.toString().isEmpty()) {
			viewHolder.qualityFlag.setVisibility(View.GONE);// 品质标记
		} else {
			viewHolder.qualityFlag.setVisibility(View.VISIBLE);// 品质标记
			viewHolder.qualityFlag.setText(buffer.toString());
		}
		// The price update time is converted through DateUtils into the release-time string; when
		// there is none, the text is cleared so a recycled row shows nothing.
		if (!TextUtils.isEmpty(model.getDefaultPriceLastUpdateTime())) {
			viewHolder.releaseTime.setText(context.getString(R.string.yt_releaseTime,DateUtils.getDateStringFromTime(model.getDefaultPriceLastUpdateTime())));
		} else {
			viewHolder.releaseTime.setText(null);
		}
		// Zero or negative readings show " - " in place of a number; the same rule applies to
		// strength, wet and dust below.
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
		// The wet percentage goes to the moistureRegain field and the dust percentage to the
		// percentAvgWet field, following the bindings above.
		if (model.getPrecentWet() > 0) {
			viewHolder.moistureRegain.setText(String.valueOf(model.getPrecentWet()));
		} else {
			viewHolder.moistureRegain.setText(" - ");
		}
		if (model.getPercentDust() > 0) {
			viewHolder.percentAvgWet.setText(String.valueOf(model.getPercentDust()));
		} else {
			viewHolder.percentAvgWet.setText(" - ");
		}
		// A zero price shows the bargain text with the unit hidden and the label cleared; any
		// other price is truncated by the int cast, e.g. 15800.75 shows " 15800".
		if (model.getDefaultPrice() == 0) {
			viewHolder.defaultPrice.setText(context.getResources().getString(R.string.yt_product_price_bargain));// 价格
			viewHolder.priceType.setVisibility(View.GONE);
			viewHolder.defaultPriceTag.setText(null);// 价格类型
		} else {
			viewHolder.defaultPrice.setText(" " + String.valueOf((int)model.getDefaultPrice())); // 价格
			viewHolder.priceType.setVisibility(View.VISIBLE);
			viewHolder.defaultPriceTag.setText(R.string.yt_defaultprice);// 价格类型
		}
		// The unit text depends on the price type: GROSS and PUBLIC add their weight basis after
		// "元/吨", and a null or empty type shows plain "元/吨".
		if (model.getPrizeType() != null && !model.getPrizeType().isEmpty()) {
			// 价格类型
			if (model.getPrizeType().equals(PriceType.GROSS.toString())) {
				viewHolder.priceType.setText("元/吨 毛重");
			} else if (model.getPrizeType().equals(PriceType.PUBLIC.toString())) {
				viewHolder.priceType.setText("元/吨 公重");
			}
		} else {
			viewHolder.priceType.setText("元/吨");// 价格
		}

		// Batches of category "国储棉" get the category icon and a green batch number; all others
		// hide the icon and reset the number to black, which recycled rows need.
		if (!TextUtils.isEmpty(model.getCategory()) && model.getCategory().equals("国储棉")) {
			viewHolder.categoryImg.setVisibility(View.VISIBLE);
			viewHolder.batchNo.setTextColor(Color.parseColor("#7dc37f"));
		} else {
			viewHolder.categoryImg.setVisibility(View.GONE);
			viewHolder.batchNo.setTextColor(context.getResources().getColor(R.color.black));
		}
		// The bundle number views appear only when there is a bundle number. Inside them, the type
		// label is shown when getType is non-empty, but its text comes from getDisplayType.
		if(!TextUtils.isEmpty(model.getBundleNo())){
			viewHolder.bundleNoTag.setVisibility(View.VISIBLE);
			viewHolder.bundleNoTxt.setVisibility(View.VISIBLE);
			viewHolder.typeTxt.setVisibility(View.VISIBLE);
			viewHolder.bundleNoTxt.setText(model.getBundleNo());
			if(!TextUtils.isEmpty(model.getType())){
				viewHolder.typeTxt.setVisibility(View.VISIBLE);
				viewHolder.typeTxt.setText(model.getDisplayType());
			}else{
				viewHolder.typeTxt.setVisibility(View.GONE);
			}
		}else{
			viewHolder.typeTxt.setVisibility(View.GONE);
			viewHolder.bundleNoTag.setVisibility(View.GONE);
			viewHolder.bundleNoTxt.setVisibility(View.GONE);
		}
		//设置移库事件
		viewHolder.moveWarehouseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMoveWarehouse(position);
			}
		});
		//设置分享事件
		viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onShare(position);
			}
		});
		//设置修改价格事件
		viewHolder.changePriceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChangePrice(position);
			}
		});
		//设置修改状态事件
		viewHolder.changeStatusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChangeStatus(position);
			}
		});
		// Captured for the tap listener, which updates the check mark in place without waiting for
		// a redraw.
		final ImageView selectorImg=viewHolder.selectorImg;
		//设置长按事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onChangeStatus(position);
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//如果是在批量操作中
				if(isOpen){
					boolean selected= model.isHasSelectedInMyBatch();
					if(selected){
						selectorImg.setImageResource(R.drawable.icon_unselect);
						model.setHasSelectedInMyBatch(false);
						listener.onBatchSelected(false, model);
					}else{
						selectorImg.setImageResource(R.drawable.icon_selected);
						model.setHasSelectedInMyBatch(true);
						listener.onBatchSelected(true, model);
					}
				}
				//否则,是进入批次详情
				else{
					//open the RN Page 
					Intent intent = new Intent(context, RNCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productId", model.getProductId());
					bundle.putString("source", "我的批次");
					bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
					intent.putExtras(bundle);
					context.startActivityForResult(intent, MyBatchlistActivity.RESULTCODE_BATCHDETAIL);
				}
			}
		});
		//库存状态处理
		if(model.getInventorySatus()!=null&&model.getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())){
			viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_deactive));
			viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_deactive));
			viewHolder.changeStatusBtn.setText(R.string.yt_mybatch_changeActive);
			viewHolder.changeStatusImg.setImageResource(R.drawable.icon_active);
		}else if(model.getInventorySatus()!=null&&model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
			viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_active));
			viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_active));
			viewHolder.changeStatusBtn.setText(R.string.yt_mybatch_changeDeactive);
			viewHolder.changeStatusImg.setImageResource(R.drawable.icon_deactive);
		}else if(model.getInventorySatus()==null||model.getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())){
			viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_hold));
			viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_hold));
			viewHolder.changeStatusBtn.setText(R.string.yt_mybatch_changeActive);
			viewHolder.changeStatusImg.setImageResource(R.drawable.icon_active);
		}
		return convertView;
	}
	/**
	 * Callbacks for row actions. The four action methods receive the row's position in the list,
	 * and onBatchSelected receives the model with its new selection state.
	 */
	public interface ItemOperateListener {
		public void onMoveWarehouse(int position);

		public void onChangePrice(int position);

		public void onChangeStatus(int position);

		public void onShare(int position);

		public void onBatchSelected(boolean selected, BatchModel model);
	}
	/**
	 * holder类
	 */
	class ViewHolder {
		TextView batchNo;
		TextView ownerName;

		ImageView categoryImg;
		TextView bundleNoTag;
		TextView bundleNoTxt;
		TextView typeTxt;
		TextView status;
		TextView produceName;
		TextView storageName;
		TextView qualityFlag;
		TextView defaultPriceTag;
		TextView defaultPrice;
		TextView cottonType;
		TextView releaseTime;
		TextView colorLevel;
		TextView cottonLength;
		TextView avgMicronaireValue;
		TextView moistureRegain;
		TextView pctAvgStrength;
		TextView percentAvgWet;
		TextView priceType;
		//操作文字区域
		TextView moveWarehouseBtn;
		TextView shareBtn;
		TextView changePriceBrn;
		TextView changeStatusBtn;
		//操作图标区域
		ImageView moveWarehouseImg;
		ImageView changePriceImg;
		ImageView changeStatusImg;
		//复选框
		ImageView selectorImg;
		//操作区域布局
		LinearLayout itemOptLayout;
		LinearLayout moveWarehouseLayout;
		LinearLayout shareLayout;
		LinearLayout changePriceLayout;
		LinearLayout changeStatusLayout;
	}

}
