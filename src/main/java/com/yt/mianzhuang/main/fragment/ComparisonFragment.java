/*
 * Shows up to four cotton batches from SearchDataHolder.comparisonBatches side by side in a
 * scrolling table, with one attribute per row and one batch per column. prepareData turns the
 * shared batch list into 19 ComparisonModel rows of display strings, and MyAdapter renders them:
 * the first 17 as text, the last two as icon buttons that favorite a batch or remove it from the
 * comparison. Horizontal scrolling is kept in step by sending touches on the header or the list to
 * the header's scroll view, whose scroll changes are mirrored onto every row's scroll view. Icon
 * clicks update SearchDataHolder, stage parameters in three fragment fields and start a
 * RequestOpFav. Removals also rebuild the rows and broadcast an update action.
 */
package com.yt.mianzhuang.main.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.ComparisonModel;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.CollectionModel;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.mutiplescollerview.InterceptScrollContainer;
import com.yt.mianzhuang.widget.mutiplescollerview.MyHScrollView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one root view for the fragment's lifetime; onCreateView can run many times, and each run
 * refreshes the row data before returning that same view.
 */
@SuppressLint("NewApi")
public class ComparisonFragment extends Fragment {
	/**
	 * The attribute list; each list item is one table row whose cells scroll horizontally together
	 * with the header.
	 */
	ListView						hscrollview;
	MyAdapter						myAdapter;
	/**
	 * Header row; its horizontalScrollView1 is the single source of horizontal scroll position for
	 * all rows.
	 */
	RelativeLayout					mHead;
	LinearLayout					main;
	/**
	 * Cached root view, inflated only on the first onCreateView call and reused afterwards.
	 */
	View							view;
	/**
	 * Two fixed decimals with no grouping, e.g. 15000.5 formats as "15000.50". Because the integer
	 * part is all '#', 0.5 formats as ".50". Rounding is DecimalFormat's default HALF_EVEN.
	 */
	DecimalFormat					df			= new DecimalFormat("#####.00");
	/**
	 * Row models shared by reference with MyAdapter; prepareData clears and refills this same list
	 * rather than replacing it, so the adapter's reference stays current.
	 */
	List<ComparisonModel>			comparisons	= new ArrayList<ComparisonModel>();

	/**
	 * Staging fields for the next RequestOpFav: each click handler sets all three, then creates
	 * the task, which copies them.
	 */
	private String					requestURL;
	private String					businessOp;
	private String					deletedProductId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the cached-view check so that returning to this fragment shows the current
		// comparisonBatches, including changes made elsewhere.
		prepareData();
		// The header and list are wired, and the adapter created, only once; later calls reuse
		// these objects with the refreshed comparisons list.
		if (view == null) {
			view = inflater.inflate(R.layout.comparison, null);
			mHead = (RelativeLayout)view.findViewById(R.id.head);
			// 解决headView 不滚动
			mHead.setFocusable(true);
			mHead.setClickable(true);
			// Header and list get separate listener instances, but both forward events to the same
			// header scroll view.
			mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			hscrollview = (ListView)view.findViewById(R.id.hscrollview);
			hscrollview.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
			// The adapter receives the comparisons list itself, so later prepareData calls change
			// what it shows without creating a new adapter.
			myAdapter = new MyAdapter(getActivity(), R.layout.item, comparisons);
			hscrollview.setAdapter(myAdapter);

		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，否则会发生这个rootView已经有parent的错误。
		ViewGroup parent = (ViewGroup)view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Rebuilds every row from scratch. Rows not reached by the size checks below keep whatever
	 * defaults a new ComparisonModel has, so removing a batch clears its old column.
	 */
	private void prepareData() {
		// Clearing, rather than reassigning, keeps the list object the adapter reads.
		comparisons.clear();
		// Row order is fixed and getView depends on it by index: positions 0–16 are the text rows
		// through status, 17 is the favorite row and 18 the delete row. Adding, removing or
		// reordering rows means changing the position checks in getView to match.
		ComparisonModel batchNoModel = new ComparisonModel("批次", "batchNo");
		comparisons.add(batchNoModel);
		ComparisonModel qualityModel = new ComparisonModel("质量标识", "quality");
		comparisons.add(qualityModel);
		ComparisonModel ownerModel = new ComparisonModel("货权人", "owner");
		comparisons.add(ownerModel);
		ComparisonModel cottonTypeModel = new ComparisonModel("棉花类型", "cottonType");
		comparisons.add(cottonTypeModel);
		ComparisonModel colorLevelModel = new ComparisonModel("颜色级", "colorLevel");
		comparisons.add(colorLevelModel);
		ComparisonModel lengthModel = new ComparisonModel("长度", "length");
		comparisons.add(lengthModel);
		ComparisonModel lengthAndGoodModel = new ComparisonModel("长整齐度", "lengthAndGoodModel");
		comparisons.add(lengthAndGoodModel);
		ComparisonModel micValueModel = new ComparisonModel("马克隆值", "micValueModel");
		comparisons.add(micValueModel);

		ComparisonModel pctModel = new ComparisonModel("断裂比强度", "pctModel");
		comparisons.add(pctModel);

		ComparisonModel wetModel = new ComparisonModel("回潮率", "wetModel");
		comparisons.add(wetModel);

		ComparisonModel percentDustModel = new ComparisonModel("含杂率", "percentDust");
		comparisons.add(percentDustModel);

		ComparisonModel weightPublicModel = new ComparisonModel("公重", "weightPublic");
		comparisons.add(weightPublicModel);
		ComparisonModel weightGrossModel = new ComparisonModel("毛重", "weightGross");
		comparisons.add(weightGrossModel);
		ComparisonModel settleTypeModel = new ComparisonModel("结算类型", "settleType");
		comparisons.add(settleTypeModel);

		ComparisonModel perTPriceModel = new ComparisonModel("每吨价格", "settleType");
		comparisons.add(perTPriceModel);

		ComparisonModel perBPriceModel = new ComparisonModel("每批价格", "settleType");
		comparisons.add(perBPriceModel);
		ComparisonModel statusModel = new ComparisonModel("状态", "settleType");
		comparisons.add(statusModel);

		ComparisonModel collectionModel = new ComparisonModel("收藏", "collection");
		comparisons.add(collectionModel);
		ComparisonModel deleteModel = new ComparisonModel("删除", "deleteModel");
		comparisons.add(deleteModel);

		// Each block fills one column from one list index: index 0 goes to V1, index 1 to V2, and
		// so on. With two batches, only V1 and V2 are set. Only indexes 0 to 3 are read, so
		// batches past the fourth do not appear.
		if (SearchDataHolder.comparisonBatches.size() >= 1) {
			batchNoModel.setV1(SearchDataHolder.comparisonBatches.get(0).getBatchNo());
			// Every shown batch must return a non-null getSummary(); the quality, color, length,
			// micronaire and strength rows all read from it.
			qualityModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getQualityFlag());
			ownerModel.setV1(SearchDataHolder.comparisonBatches.get(0).getOwnerName());
			cottonTypeModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCottonType());
			colorLevelModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getMainColorLevel());
			lengthModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getAvgLength()));
			lengthAndGoodModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary()
					.getPctAvgLength()));
			micValueModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary()
					.getAvgMicronaireValue()));
			pctModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getPctAvgRd()));

			// Numeric fields go through String.valueOf, so they show Java's default number text
			// rather than the df format used for prices.
			wetModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getPrecentWet()));
			percentDustModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getPercentDust()));
			weightPublicModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getWeightPublic()));
			weightGrossModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getWeightGross()));

			// A null or empty price type gives "未知". GROSS and PUBLIC map to the gross-weight and
			// public-weight labels. Any other non-empty value leaves V1 unset on this new model.
			if (SearchDataHolder.comparisonBatches.get(0).getPrizeType() != null
					&& !SearchDataHolder.comparisonBatches.get(0).getPrizeType().isEmpty()) {
				if (SearchDataHolder.comparisonBatches.get(0).getPrizeType().equals(PriceType.GROSS.toString())) {
					settleTypeModel.setV1("毛重");
				} else if (SearchDataHolder.comparisonBatches.get(0).getPrizeType().equals(PriceType.PUBLIC.toString())) {
					settleTypeModel.setV1("公重");
				}
			} else {
				settleTypeModel.setV1("未知");
			}

			// An exact zero default price shows the negotiable text in both price rows instead of
			// a number.
			if (SearchDataHolder.comparisonBatches.get(0).getDefaultPrice() == 0.00) {
				perTPriceModel.setV1("面议");
				perBPriceModel.setV1("面议");
			} else {
				// The per-ton row shows the default price formatted by df.
				perTPriceModel.setV1(df.format(SearchDataHolder.comparisonBatches.get(0).getDefaultPrice()));
				// The per-batch price is the per-ton price times 50: a default price of 15000.5
				// gives 750025, shown as "750025.00". new BigDecimal(double) keeps the double's
				// exact binary value, and df rounds the product to two places.
				BigDecimal price = new BigDecimal(SearchDataHolder.comparisonBatches.get(0).getDefaultPrice());
				BigDecimal multiplier = new BigDecimal(50);
				BigDecimal total = price.multiply(multiplier);
				perBPriceModel.setV1(df.format(total));
			}
			// Inventory status maps INV_DEACTIVATED, INV_AVAILABLE and INV_ON_HOLD to sold, unsold
			// and pending. A null or unmatched status gives "未知".
			if (SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(0).getInventorySatus()
							.equals(InventoryStatus.INV_DEACTIVATED.toString())) {
				statusModel.setV1("已售");
			} else if (SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(0).getInventorySatus()
							.equals(InventoryStatus.INV_AVAILABLE.toString())) {
				statusModel.setV1("未售");
			} else if (SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(0).getInventorySatus()
							.equals(InventoryStatus.INV_ON_HOLD.toString())) {
				statusModel.setV1("待定");
			} else {
				statusModel.setV1("未知");
			}

		}
		// Second column, same mapping as the first but written to V2; the price block comes before
		// the settle type here, which changes nothing since the two blocks set different rows.
		if (SearchDataHolder.comparisonBatches.size() >= 2) {
			batchNoModel.setV2(SearchDataHolder.comparisonBatches.get(1).getBatchNo());
			qualityModel.setV2(SearchDataHolder.comparisonBatches.get(1).getSummary().getQualityFlag());
			ownerModel.setV2(SearchDataHolder.comparisonBatches.get(1).getOwnerName());
			cottonTypeModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCottonType());
			colorLevelModel.setV2(SearchDataHolder.comparisonBatches.get(1).getSummary().getMainColorLevel());
			lengthModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getAvgLength()));
			lengthAndGoodModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary()
					.getPctAvgLength()));
			micValueModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary()
					.getAvgMicronaireValue()));
			pctModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getPctAvgRd()));

			wetModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getPrecentWet()));
			percentDustModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getPercentDust()));
			weightPublicModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getWeightPublic()));
			weightGrossModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getWeightGross()));

			if (SearchDataHolder.comparisonBatches.get(1).getDefaultPrice() == 0.00) {
				perTPriceModel.setV2("面议");
				perBPriceModel.setV2("面议");
			} else {
				perTPriceModel.setV2(df.format(SearchDataHolder.comparisonBatches.get(1).getDefaultPrice()));
				BigDecimal price = new BigDecimal(SearchDataHolder.comparisonBatches.get(1).getDefaultPrice());
				BigDecimal multiplier = new BigDecimal(50);
				BigDecimal total = price.multiply(multiplier);
				perBPriceModel.setV2(df.format(total));
			}
			if (SearchDataHolder.comparisonBatches.get(1).getPrizeType() != null
					&& !SearchDataHolder.comparisonBatches.get(1).getPrizeType().isEmpty()) {
				if (SearchDataHolder.comparisonBatches.get(1).getPrizeType().equals(PriceType.GROSS.toString())) {
					settleTypeModel.setV2("毛重");
				} else if (SearchDataHolder.comparisonBatches.get(1).getPrizeType().equals(PriceType.PUBLIC.toString())) {
					settleTypeModel.setV2("公重");
				}
			} else {
				settleTypeModel.setV2("未知");
			}
			if (SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(1).getInventorySatus()
							.equals(InventoryStatus.INV_DEACTIVATED.toString())) {
				statusModel.setV2("已售");
			} else if (SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(1).getInventorySatus()
							.equals(InventoryStatus.INV_AVAILABLE.toString())) {
				statusModel.setV2("未售");
			} else if (SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(1).getInventorySatus()
							.equals(InventoryStatus.INV_ON_HOLD.toString())) {
				statusModel.setV2("待定");
			} else {
				statusModel.setV2("未知");
			}

		}
		// Third column, same mapping written to V3.
		if (SearchDataHolder.comparisonBatches.size() >= 3) {
			batchNoModel.setV3(SearchDataHolder.comparisonBatches.get(2).getBatchNo());
			qualityModel.setV3(SearchDataHolder.comparisonBatches.get(2).getSummary().getQualityFlag());
			ownerModel.setV3(SearchDataHolder.comparisonBatches.get(2).getOwnerName());
			cottonTypeModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCottonType());
			colorLevelModel.setV3(SearchDataHolder.comparisonBatches.get(2).getSummary().getMainColorLevel());
			lengthModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getAvgLength()));
			lengthAndGoodModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary()
					.getPctAvgLength()));
			micValueModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary()
					.getAvgMicronaireValue()));
			pctModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getPctAvgRd()));

			wetModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getPrecentWet()));
			percentDustModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getPercentDust()));
			weightPublicModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getWeightPublic()));
			weightGrossModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getWeightGross()));
			if (SearchDataHolder.comparisonBatches.get(2).getDefaultPrice() == 0.00) {
				perTPriceModel.setV3("面议");
				perBPriceModel.setV3("面议");
			} else {
				perTPriceModel.setV3(df.format(SearchDataHolder.comparisonBatches.get(2).getDefaultPrice()));
				BigDecimal price = new BigDecimal(SearchDataHolder.comparisonBatches.get(2).getDefaultPrice());
				BigDecimal multiplier = new BigDecimal(50);
				BigDecimal total = price.multiply(multiplier);
				perBPriceModel.setV3(df.format(total));
			}
			if (SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(2).getInventorySatus()
							.equals(InventoryStatus.INV_DEACTIVATED.toString())) {
				statusModel.setV3("已售");
			} else if (SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(2).getInventorySatus()
							.equals(InventoryStatus.INV_AVAILABLE.toString())) {
				statusModel.setV3("未售");
			} else if (SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(2).getInventorySatus()
							.equals(InventoryStatus.INV_ON_HOLD.toString())) {
				statusModel.setV3("待定");
			} else {
				statusModel.setV3("未知");
			}
			if (SearchDataHolder.comparisonBatches.get(2).getPrizeType() != null
					&& !SearchDataHolder.comparisonBatches.get(2).getPrizeType().isEmpty()) {
				if (SearchDataHolder.comparisonBatches.get(2).getPrizeType().equals(PriceType.GROSS.toString())) {
					settleTypeModel.setV3("毛重");
				} else if (SearchDataHolder.comparisonBatches.get(2).getPrizeType().equals(PriceType.PUBLIC.toString())) {
					settleTypeModel.setV3("公重");
				}
			} else {
				settleTypeModel.setV3("未知");
			}

		}
		// Fourth and last column, same mapping written to V4.
		if (SearchDataHolder.comparisonBatches.size() >= 4) {
			batchNoModel.setV4(SearchDataHolder.comparisonBatches.get(3).getBatchNo());
			qualityModel.setV4(SearchDataHolder.comparisonBatches.get(3).getSummary().getQualityFlag());
			ownerModel.setV4(SearchDataHolder.comparisonBatches.get(3).getOwnerName());
			cottonTypeModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCottonType());
			colorLevelModel.setV4(SearchDataHolder.comparisonBatches.get(3).getSummary().getMainColorLevel());
			lengthModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getAvgLength()));
			lengthAndGoodModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary()
					.getPctAvgLength()));
			micValueModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary()
					.getAvgMicronaireValue()));
			pctModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getPctAvgRd()));
			wetModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getPrecentWet()));
			percentDustModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getPercentDust()));
			weightPublicModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getWeightPublic()));
			weightGrossModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getWeightGross()));
			if (SearchDataHolder.comparisonBatches.get(3).getDefaultPrice() == 0.00) {
				perTPriceModel.setV4("面议");
				perBPriceModel.setV4("面议");
			} else {
				perTPriceModel.setV4(df.format(SearchDataHolder.comparisonBatches.get(3).getDefaultPrice()));
				BigDecimal price = new BigDecimal(SearchDataHolder.comparisonBatches.get(3).getDefaultPrice());
				BigDecimal multiplier = new BigDecimal(50);
				BigDecimal total = price.multiply(multiplier);
				perBPriceModel.setV4(df.format(total));
			}
			if (SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(3).getInventorySatus()
							.equals(InventoryStatus.INV_DEACTIVATED.toString())) {
				statusModel.setV4("已售");
			} else if (SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(3).getInventorySatus()
							.equals(InventoryStatus.INV_AVAILABLE.toString())) {
				statusModel.setV4("未售");
			} else if (SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null
					&& SearchDataHolder.comparisonBatches.get(3).getInventorySatus()
							.equals(InventoryStatus.INV_ON_HOLD.toString())) {
				statusModel.setV4("待定");
			} else {
				statusModel.setV4("未知");
			}
			if (SearchDataHolder.comparisonBatches.get(3).getPrizeType() != null
					&& !SearchDataHolder.comparisonBatches.get(3).getPrizeType().isEmpty()) {
				if (SearchDataHolder.comparisonBatches.get(3).getPrizeType().equals(PriceType.GROSS.toString())) {
					settleTypeModel.setV4("毛重");
				} else if (SearchDataHolder.comparisonBatches.get(3).getPrizeType().equals(PriceType.PUBLIC.toString())) {
					settleTypeModel.setV4("公重");
				}
			} else {
				settleTypeModel.setV4("未知");
			}

		}
	}

	/**
	 * Forwards every touch on the header or the list to the header's horizontal scroll view. The
	 * header then scrolls, and its scroll listeners move the rows.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Looked up on each event from the header layout, not cached.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView)mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the touched view still handles it
			// normally, for example vertical list scrolling or icon clicks.
			return false;
		}
	}

	/**
	 * Binds ComparisonModel rows to a fixed row layout with one label cell and four batch cells.
	 * Each batch cell holds a TextView and an ImageView, and only one of the pair is made visible.
	 */
	public class MyAdapter extends BaseAdapter {
		int					id_row_layout;
		LayoutInflater		mInflater;
		public List<MyHScrollView>	mScrollViewList		= new ArrayList<MyHScrollView>();
		List<ComparisonModel>	comparisonValues	= null;

		/**
		 * The id parameter is the row layout to inflate; the list is kept by reference, not
		 * copied.
		 */
		public MyAdapter(Context context, int id, List<ComparisonModel> comparisons) {
			super();
			this.id_row_layout = id;
			mInflater = LayoutInflater.from(context);
			this.comparisonValues = comparisons;
		}

		@Override
		public int getCount() {
			// Always the number of rows prepareData built, 19, whatever the number of batches;
			// empty batch columns are handled per cell.
			return comparisonValues.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			// The model is taken by position from the shared list, so after prepareData and
			// notifyDataSetChanged each row reads the rebuilt data.
			final ComparisonModel model = comparisonValues.get(position);
			// A new row gets a ViewHolder and registers its own scroll view with the header, so
			// header scrolling is mirrored onto it. Recycled rows reuse both the holder and that
			// registration.
			if (convertView == null) {
				synchronized (ComparisonFragment.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView svContent = (MyHScrollView)convertView.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = svContent;
					holder.txt1 = (TextView)convertView.findViewById(R.id.batchNoLabel);
					holder.txt2 = (TextView)convertView.findViewById(R.id.batchNoOne);
					holder.txt3 = (TextView)convertView.findViewById(R.id.batchNoTwo);
					holder.txt4 = (TextView)convertView.findViewById(R.id.batchNoThree);
					holder.txt5 = (TextView)convertView.findViewById(R.id.batchNoFour);
					holder.img2 = (ImageView)convertView.findViewById(R.id.batchNoOneIcon);
					holder.img3 = (ImageView)convertView.findViewById(R.id.batchNoTwoIcon);
					holder.img4 = (ImageView)convertView.findViewById(R.id.batchNoThreeIcon);
					holder.img5 = (ImageView)convertView.findViewById(R.id.batchNoFourIcon);
					MyHScrollView headSrcrollView = (MyHScrollView)ComparisonFragment.this.mHead
							.findViewById(R.id.horizontalScrollView1);
					// Each inflated row adds one listener bound to its own scroll view; recycled
					// rows do not add another.
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(svContent));

					convertView.setTag(holder);
				}

			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Looked up on every bind, recycled or not, and stored in the holder before use.
			holder.scroollContainter = (InterceptScrollContainer)convertView.findViewById(R.id.scroollContainter);
			// Text rows get true and the two icon rows get false; the flag is set on every bind
			// because a recycled view may have been either kind before.
			if (position < 17) {
				holder.scroollContainter.setmIsScrolling(true);
			} else {
				holder.scroollContainter.setmIsScrolling(false);
			}
			holder.txt1.setText(model.getLabel());

			// Text rows must hide all four icons and show all four texts, because a recycled view
			// may come from an icon row with the opposite visibility.
			if (position < 17) {
				holder.txt2.setText(model.getV1());
				holder.txt3.setText(model.getV2());
				holder.txt4.setText(model.getV3());
				holder.txt5.setText(model.getV4());
				holder.img2.setVisibility(View.GONE);
				holder.img3.setVisibility(View.GONE);
				holder.img4.setVisibility(View.GONE);
				holder.img5.setVisibility(View.GONE);
				holder.txt2.setVisibility(View.VISIBLE);
				holder.txt3.setVisibility(View.VISIBLE);
				holder.txt4.setVisibility(View.VISIBLE);
				holder.txt5.setVisibility(View.VISIBLE);
			} else if (position == 18) {
				// Column 1 exists only when at least one batch is compared; the same size
				// threshold pattern repeats for columns 2 to 4 with 2, 3 and 4.
				if (SearchDataHolder.comparisonBatches.size() >= 1) {
					holder.img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					holder.img2.setImageResource(R.drawable.remove);
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					holder.img2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The batch comes from the clicked view's tag, which this bind just
							// set, so a recycled icon acts on the batch it currently shows.
							BatchModel model = (BatchModel)arg0.getTag();
							if (model != null) {
								// Records the batch number in comparisonUpdateNos before removing
								// it, so other screens can tell which batches left the comparison.
								SearchDataHolder.comparisonUpdateNos.add(model.getBatchNo());
								// List.remove(Object) removes the first element equal to the
								// tagged batch; the remaining batches shift left by one index.
								SearchDataHolder.comparisonBatches.remove(model);
								// RequestOpFav copies requestURL, businessOp and deletedProductId
								// when it is created, so all three must be set before it. Usage
								// "compare" marks a removal from the comparison list.
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = model.getBatchNo();
								new RequestOpFav().execute();
								// Must run after the removal so the columns are rebuilt from the
								// shortened list. With three batches, removing the second makes
								// the former third the second column, and the icon rows then show
								// "*" in column three.
								prepareData();
								MyAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								// Tells other components that the comparison list changed; the
								// action string must match what their receivers register for.
								getActivity().sendBroadcast(intent);
							}

						}
					});
				} else {
					holder.txt2.setText("*");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				// Column 2: same remove behaviour as column 1, bound to index 1.
				if (SearchDataHolder.comparisonBatches.size() >= 2) {
					holder.img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					holder.img3.setImageResource(R.drawable.remove);
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder.img3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel model = (BatchModel)arg0.getTag();

							if (model != null) {
								SearchDataHolder.comparisonUpdateNos.add(model.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(model);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = model.getBatchNo();

								new RequestOpFav().execute();
								prepareData();
								MyAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								getActivity().sendBroadcast(intent);
							}
						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("*");
				}
				// Column 3: same remove behaviour, bound to index 2.
				if (SearchDataHolder.comparisonBatches.size() >= 3) {
					holder.img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					holder.img4.setImageResource(R.drawable.remove);
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder.img4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel model = (BatchModel)arg0.getTag();
							if (model != null) {
								SearchDataHolder.comparisonUpdateNos.add(model.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(model);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = model.getBatchNo();

								new RequestOpFav().execute();
								prepareData();
								MyAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								getActivity().sendBroadcast(intent);
							}

						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("*");
				}
				// Column 4: same remove behaviour, bound to index 3.
				if (SearchDataHolder.comparisonBatches.size() >= 4) {
					holder.img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					holder.img5.setImageResource(R.drawable.remove);
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.GONE);
					holder.img5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel model = (BatchModel)arg0.getTag();
							if (model != null) {
								SearchDataHolder.comparisonUpdateNos.add(model.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(model);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = model.getBatchNo();

								new RequestOpFav().execute();
								prepareData();
								MyAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								getActivity().sendBroadcast(intent);
							}
						}
					});
				} else {
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
					holder.txt5.setText("*");
				}
			} else if (position == 17) {
				if (SearchDataHolder.comparisonBatches.size() >= 1) {
					holder.img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					holder.img2.setImageResource(R.drawable.addtofavorite);
					// The icon is chosen from the batch's current flag on every bind, so a
					// recycled view shows the right state.
					if (SearchDataHolder.comparisonBatches.get(0).isHasAddFav()) {
						holder.img2.setImageResource(R.drawable.addtofavorite_added);
					} else {
						holder.img2.setImageResource(R.drawable.addtofavorite);
					}
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					holder.img2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Set before either branch, so the flag is raised whether the tap adds
							// or removes a favorite.
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel)arg0.getTag();
							ImageView addFavImage = (ImageView)arg0;
							// The local flag decides the request: a favorited batch sends
							// REMOVE_FAV, otherwise ADD_FAV. Both use usage "favor" and the batch
							// number as the product id.
							if (bacthModel.isHasAddFav()) {
								// The flag, icon and shared lists change immediately after the
								// task starts; they do not depend on how the request ends.
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();

								// Queues the batch number in collectionUpdateNos and drops the
								// matching entry from the shared collection through
								// removeCollectionModel.
								SearchDataHolder.collectionUpdateNos.add(bacthModel.getBatchNo());
								addFavImage.setImageResource(R.drawable.addtofavorite);
								SearchDataHolder.removeCollectionModel(bacthModel.getBatchNo());
							} else {
								requestURL = ServiceAddress.ADD_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute();
								bacthModel.setHasAddFav(true);

								addFavImage.setImageResource(R.drawable.addtofavorite_added);
								// Builds a collection entry from this batch's fields, so the
								// favorites list shows it without reloading; the description is
								// the batch's quality flag from its summary.
								CollectionModel addedModel = new CollectionModel();
								addedModel.setCottonType(bacthModel.getCottonType());
								addedModel.setDescription(bacthModel.getSummary().getQualityFlag());
								addedModel.setInventoryStatusId(bacthModel.getInventorySatus());
								addedModel.setPriceType(bacthModel.getPrizeType());
								addedModel.setProductId(bacthModel.getBatchNo());
								addedModel.setPrice(bacthModel.getDefaultPrice());
								addedModel.setWarehouseName(bacthModel.getWareHouseName());
								addedModel.setWeightGross(String.valueOf(bacthModel.getWeightGross()));

								// Appended without checking for an entry with the same product id;
								// the isHasAddFav check above is what keeps a second add from
								// happening from this screen.
								SearchDataHolder.collects.add(addedModel);

							}
						}
					});
				} else {
					holder.txt2.setText("*");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				// Column 2: same favorite toggle, bound to index 1.
				if (SearchDataHolder.comparisonBatches.size() >= 2) {
					holder.img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					if (SearchDataHolder.comparisonBatches.get(1).isHasAddFav()) {
						holder.img3.setImageResource(R.drawable.addtofavorite_added);
					} else {
						holder.img3.setImageResource(R.drawable.addtofavorite);
					}
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder.img3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel)arg0.getTag();
							ImageView addFavImage = (ImageView)arg0;
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute();
								SearchDataHolder.collectionUpdateNos.add(bacthModel.getBatchNo());
								addFavImage.setImageResource(R.drawable.addtofavorite);
								SearchDataHolder.removeCollectionModel(bacthModel.getBatchNo());
							} else {
								requestURL = ServiceAddress.ADD_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();
								bacthModel.setHasAddFav(true);

								addFavImage.setImageResource(R.drawable.addtofavorite_added);
								CollectionModel addedModel = new CollectionModel();
								addedModel.setCottonType(bacthModel.getCottonType());
								addedModel.setDescription(bacthModel.getSummary().getQualityFlag());
								addedModel.setInventoryStatusId(bacthModel.getInventorySatus());
								addedModel.setPriceType(bacthModel.getPrizeType());
								addedModel.setProductId(bacthModel.getBatchNo());
								addedModel.setPrice(bacthModel.getDefaultPrice());
								addedModel.setWarehouseName(bacthModel.getWareHouseName());
								addedModel.setWeightGross(String.valueOf(bacthModel.getWeightGross()));

								SearchDataHolder.collects.add(addedModel);

							}
						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("*");
				}
				// Column 3: same favorite toggle, bound to index 2.
				if (SearchDataHolder.comparisonBatches.size() >= 3) {
					holder.img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					if (SearchDataHolder.comparisonBatches.get(2).isHasAddFav()) {
						holder.img4.setImageResource(R.drawable.addtofavorite_added);
					} else {
						holder.img4.setImageResource(R.drawable.addtofavorite);
					}
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder.img4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel)arg0.getTag();
							ImageView addFavImage = (ImageView)arg0;
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();

								SearchDataHolder.collectionUpdateNos.add(bacthModel.getBatchNo());
								addFavImage.setImageResource(R.drawable.addtofavorite);
								SearchDataHolder.removeCollectionModel(bacthModel.getBatchNo());
							} else {
								requestURL = ServiceAddress.ADD_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();

								bacthModel.setHasAddFav(true);

								addFavImage.setImageResource(R.drawable.addtofavorite_added);
								CollectionModel addedModel = new CollectionModel();
								addedModel.setCottonType(bacthModel.getCottonType());
								addedModel.setDescription(bacthModel.getSummary().getQualityFlag());
								addedModel.setInventoryStatusId(bacthModel.getInventorySatus());
								addedModel.setPriceType(bacthModel.getPrizeType());
								addedModel.setProductId(bacthModel.getBatchNo());
								addedModel.setPrice(bacthModel.getDefaultPrice());
								addedModel.setWarehouseName(bacthModel.getWareHouseName());
								addedModel.setWeightGross(String.valueOf(bacthModel.getWeightGross()));

								SearchDataHolder.collects.add(addedModel);
							}
						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("*");
				}
				// Column 4: same favorite toggle, bound to index 3.
				if (SearchDataHolder.comparisonBatches.size() >= 4) {
					holder.img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					if (SearchDataHolder.comparisonBatches.get(3).isHasAddFav()) {
						holder.img5.setImageResource(R.drawable.addtofavorite_added);
					} else {
						holder.img5.setImageResource(R.drawable.addtofavorite);
					}
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.GONE);
					holder.img5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel)arg0.getTag();
							ImageView addFavImage = (ImageView)arg0;
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();
								SearchDataHolder.collectionUpdateNos.add(bacthModel.getBatchNo());
								addFavImage.setImageResource(R.drawable.addtofavorite);
								SearchDataHolder.removeCollectionModel(bacthModel.getBatchNo());
							} else {
								requestURL = ServiceAddress.ADD_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();

								new RequestOpFav().execute();
								bacthModel.setHasAddFav(true);

								addFavImage.setImageResource(R.drawable.addtofavorite_added);
								CollectionModel addedModel = new CollectionModel();
								addedModel.setCottonType(bacthModel.getCottonType());
								addedModel.setDescription(bacthModel.getSummary().getQualityFlag());
								addedModel.setInventoryStatusId(bacthModel.getInventorySatus());
								addedModel.setPriceType(bacthModel.getPrizeType());
								addedModel.setProductId(bacthModel.getBatchNo());
								addedModel.setPrice(bacthModel.getDefaultPrice());
								addedModel.setWarehouseName(bacthModel.getWareHouseName());
								addedModel.setWeightGross(String.valueOf(bacthModel.getWeightGross()));

								SearchDataHolder.collects.add(addedModel);
							}
						}
					});
				} else {
					holder.txt5.setText("*");
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
				}
			} else if (position == 19) {
				if (SearchDataHolder.comparisonBatches.size() >= 1) {
					holder.img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					holder.img2.setImageResource(R.drawable.addtoshopping);
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					holder.img2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel bacthModel = (BatchModel)arg0.getTag();

						}
					});
				} else {
					holder.txt2.setText("*");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				if (SearchDataHolder.comparisonBatches.size() >= 2) {
					holder.img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					holder.img3.setImageResource(R.drawable.addtoshopping);
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder.img3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel bacthModel = (BatchModel)arg0.getTag();

						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("*");
				}
				if (SearchDataHolder.comparisonBatches.size() >= 3) {
					holder.img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					holder.img4.setImageResource(R.drawable.addtoshopping);
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder.img4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel bacthModel = (BatchModel)arg0.getTag();

						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("*");
				}
				if (SearchDataHolder.comparisonBatches.size() >= 4) {
					holder.img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					holder.img5.setImageResource(R.drawable.addtoshopping);
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.GONE);
					holder.img5.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							BatchModel bacthModel = (BatchModel)arg0.getTag();

						}
					});
				} else {
					holder.txt5.setText("*");
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
				}
			}

			if (model.getCode().equals("collection")) {

			} else if (model.getCode().equals("shopCartModel")) {

			} else if (model.getCode().equals("deleteModel")) {

			}

			return convertView;
		}

		/**
		 * Holds one row's views: txt1 is the label, txt2–txt5 and img2–img5 are the text and icon
		 * for batch columns 1 to 4.
		 */
		class ViewHolder {
			TextView				txt1;
			TextView				txt2;
			TextView				txt3;
			TextView				txt4;
			TextView				txt5;

			ImageView				img2;
			ImageView				img3;
			ImageView				img4;
			ImageView				img5;

			HorizontalScrollView	scrollView;
			InterceptScrollContainer	scroollContainter;
		}

		/** Mirrors the header's horizontal scroll position onto a row's scroll view. */
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			/**
			 * The row scroll view that follows the header.
			 */
			MyHScrollView	mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Copies the header's new offset, so scrolling the header to x = 240 moves this
				// row to x = 240 as well, keeping all columns aligned.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Sends one favorite or comparison change to the server on a background thread, using the URL,
	 * usage and product id staged in the fragment.
	 */
	class RequestOpFav extends AsyncTask<Void, Void, String> {

		private final String requestURL = ComparisonFragment.this.requestURL;
		private final String businessOp = ComparisonFragment.this.businessOp;
		private final String deletedProductId = ComparisonFragment.this.deletedProductId;

		@Override
		protected String doInBackground(Void... params) {
			// Builds a query such as
			// "clientId=abc&productId=B1&appVersion=1.0&deviceType=android&usage=favor". Values
			// are appended as they are, without encoding.
			StringBuffer buffer = new StringBuffer();
			buffer.append("clientId=").append(SearchDataHolder.clientId).append("&productId=")
					.append(deletedProductId).append("&appVersion=").append("1.0").append("&deviceType=")
					.append("android").append("&usage=" + businessOp);
			// partyId is added only when a user is logged in and has a non-null party id,
			// otherwise the request goes without it.
			if (SearchDataHolder.loginedUserModel != null && SearchDataHolder.loginedUserModel.getPartyId() != null) {
				buffer.append("&partyId=").append(SearchDataHolder.loginedUserModel.getPartyId());
			}
			String res = "";
			try {
				// The query is appended directly to requestURL, with no separator added here.
				res = CustomHttpClient.getFromWebByHttpClient(getActivity(), requestURL + buffer.toString());
			} catch (Exception e) {
				// Any failure is printed and the task returns an empty string instead of throwing.
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
}
