/*
 * Shows up to four cotton batches side by side in a 23-row comparison table, and lets the user
 * remove a batch from the comparison, toggle it as a favourite or toggle it in the shopping cart.
 * On creation RequestComparison downloads the compared batches on a background thread and rebuilds
 * SearchDataHolder.comparisonBatches. prepareData then turns batch i into column V(i+1) of one
 * ComparisonModel per row, and CompareAdapter renders those rows. Rows 20, 21 and 22 show icons
 * instead of text. Their click handlers store a URL, a usage and a product id in activity fields
 * and then create a RequestOpFav, which copies those fields and reports back by swapping icons and
 * updating SearchDataHolder. A touch listener and per-row scroll listeners make each row's
 * horizontal scroller follow the header's.
 */
package com.yt.mianzhuang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.ComparisonModel;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;
import com.yt.mianzhuang.widget.mutiplescollerview.InterceptScrollContainer;
import com.yt.mianzhuang.widget.mutiplescollerview.MyHScrollView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchCompareActivity extends BaseActivity implements OnClickListener
{
    /**
     * Header row; its horizontalScrollView1 drives the horizontal offset of every list row through
     * OnScrollChangedListenerImp.
     */
    private RelativeLayout      mHead;
    private CompareAdapter      myAdapter;
    private TextView            txtBack;
    private NetworkInfo         networkInfo;
    /**
     * Formats prices with no fraction digits and no grouping. For example, 1234.6 becomes "1235"
     * under DecimalFormat's default half-even rounding.
     */
    private DecimalFormat       df = new DecimalFormat("#####0");
    /**
     * One model per table row, rebuilt by prepareData. The order in which prepareData adds rows
     * fixes which index is the collection, shopcart and delete row.
     */
    private List<ComparisonModel> comparisons = new ArrayList<ComparisonModel>();
    /**
     * Favourite icons of the four columns, captured whenever row POSITION_COLLECTION is bound, so
     * RequestOpFav can change one icon directly by column number.
     */
    private ImageView[]          collectionImages = new ImageView[4];
    /**
     * Shopping-cart icons of the four columns, captured when row POSITION_SHOPCART is bound and
     * updated by RequestOpFav.
     */
    private ImageView[]          shopcartImages = new ImageView[4];
    /**
     * ListView holding all comparison rows below the header.
     */
    private ListView             hscrollview;
    /**
     * Row indexes of the three icon rows. They must match the 21st, 22nd and 23rd rows added in
     * prepareData, which are counted from zero as 20, 21 and 22.
     */
    private static final int     POSITION_COLLECTION = 20;
    private static final int	 POSITION_SHOPCART = 21;
    private static final int     POSITION_DELETE = 22;
    /**
     * Progress overlay shown while a favourite or cart request runs, and hidden in
     * RequestOpFav.onPostExecute or when login is required instead.
     */
    private View           loadingView;
    /**
     * Endpoint for the next RequestOpFav: ServiceAddress.ADD_FAV or REMOVE_FAV. The task copies it
     * at construction, so it must be set before the task is created.
     */
    private String		   requestURL;
    /**
     * Usage sent with the next RequestOpFav: "compare", "favor" or "shopCart". It selects the
     * branch in RequestOpFav.onPostExecute.
     */
    private String		   businessOp;
    /**
     * Product id sent with the next RequestOpFav; click handlers set it to the clicked batch's
     * number.
     */
    private String		   deletedProductId;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison);
        // 监控网络
        new NetManager(this);
        // Read once here. RequestComparison tests this snapshot rather than querying connectivity
        // again when it runs.
        networkInfo = MainActivity.connMgr.getActiveNetworkInfo();
        mHead = (RelativeLayout) findViewById(R.id.head);
        txtBack = ((TextView) findViewById(R.id.txtBack));
        loadingView = findViewById(R.id.loading);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        
        // Runs on the thread-pool executor, so the load does not wait behind tasks on AsyncTask's
        // serial executor. Its result is applied on the main thread after onCreate returns, so the
        // list and listeners set below already exist.
        new RequestComparison().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The same kind of listener goes on the header and on the list, so a horizontal drag on
        // either is forwarded to the header scroller.
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        hscrollview = (ListView) findViewById(R.id.hscrollview);
        hscrollview.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        
        txtBack.setOnClickListener(this);
    }
    
    /**
     * 数据准备
     */
    private void prepareData(){
    	// prepareData runs again after every removal, so the list is emptied first; without this
    	// the 23 rows would be appended again and the icon-row indexes would no longer match.
    	comparisons.clear();
    	// The second constructor argument is never read in this file; rows are addressed only by
    	// their position in comparisons.
    	ComparisonModel batchNoModel = new ComparisonModel(this.getString(R.string.message_menu_batches), "batchNo");
    	comparisons.add(batchNoModel);
    	ComparisonModel categoryModel = new ComparisonModel(this.getString(R.string.yt_batchedit_type), "category");
    	comparisons.add(categoryModel);
    	ComparisonModel productYearModel = new ComparisonModel(this.getString(R.string.yt_batchedit_productYear), "productYear");
    	comparisons.add(productYearModel);
    	ComparisonModel qualityModel = new ComparisonModel(this.getString(R.string.yt_batchedit_qualitytag), "quality");
    	comparisons.add(qualityModel);
    	
    	// This label is a literal string, unlike the other labels, which come from resources.
    	ComparisonModel companyStorageModel = new ComparisonModel("公检仓库", "companyStorage");
    	comparisons.add(companyStorageModel);
    	ComparisonModel produceModel = new ComparisonModel(this.getString(R.string.yt_processingPlant), "produce");
    	comparisons.add(produceModel);
    	ComparisonModel cottonTypeModel = new ComparisonModel(this.getString(R.string.yt_cottonType), "cottonType");
    	comparisons.add(cottonTypeModel);
    	ComparisonModel colorLevelModel = new ComparisonModel(this.getString(R.string.yt_colorLevel), "colorLevel");
    	comparisons.add(colorLevelModel);
    	ComparisonModel lengthModel = new ComparisonModel(this.getString(R.string.yt_length), "length");
    	comparisons.add(lengthModel);
    	ComparisonModel lengthAndGoodModel = new ComparisonModel(this.getString(R.string.yt_uniformity), "lengthAndGoodModel");
    	comparisons.add(lengthAndGoodModel);
    	
    	ComparisonModel micValueModel = new ComparisonModel(this.getString(R.string.yt_micValue), "micValueModel");
    	comparisons.add(micValueModel);
    	
    	ComparisonModel pctModel = new ComparisonModel(this.getString(R.string.yt_fibreStrength), "pctModel");
    	comparisons.add(pctModel);
    	ComparisonModel wetModel = new ComparisonModel(this.getString(R.string.yt_moistureRegain), "wetModel");
    	comparisons.add(wetModel);
    	ComparisonModel percentDustModel = new ComparisonModel(this.getString(R.string.yt_impurity), "percentDust");
    	comparisons.add(percentDustModel);
    	ComparisonModel weightPublicModel = new ComparisonModel(this.getString(R.string.yt_product_weight_net), "weightPublic");
    	comparisons.add(weightPublicModel);
    	ComparisonModel weightGrossModel = new ComparisonModel(this.getString(R.string.yt_product_weight_rough), "weightGross");
    	comparisons.add(weightGrossModel);
    	ComparisonModel settleTypeModel = new ComparisonModel(this.getString(R.string.yt_batchedit_settletype), "settleType");
    	comparisons.add(settleTypeModel);
    	// The per-ton price, per-batch price and status rows reuse the "settleType" key. This is
    	// harmless here, since getView picks rows by index and never by key.
    	ComparisonModel perTPriceModel = new ComparisonModel(this.getString(R.string.yt_pricePerTon), "settleType");
    	comparisons.add(perTPriceModel);
    	ComparisonModel perBPriceModel = new ComparisonModel(this.getString(R.string.yt_pricePerBatch), "settleType");
    	comparisons.add(perBPriceModel);
    	ComparisonModel statusModel = new ComparisonModel(this.getString(R.string.yt_batchedit_status), "settleType");
    	comparisons.add(statusModel);
    	// The last three rows are drawn as icons by getView (favourite, cart, remove), not from
    	// their text values.
    	ComparisonModel collectionModel = new ComparisonModel(this.getString(R.string.yt_collect), "collection");
    	comparisons.add(collectionModel);
    	ComparisonModel shopcartModel = new ComparisonModel(this.getString(R.string.yt_shopcart), "shopcart");
    	comparisons.add(shopcartModel);
    	ComparisonModel deleteModel = new ComparisonModel(this.getString(R.string.yt_removeCompare), "deleteModel");
    	comparisons.add(deleteModel);
    	
    	// One block per column. The block for column n runs only when at least n batches exist, so
    	// with two batches, columns V3 and V4 stay unset on these freshly built models.
    	if(SearchDataHolder.comparisonBatches.size() >= 1){
    		batchNoModel.setV1(SearchDataHolder.comparisonBatches.get(0).getBatchNo());
    		// Batches whose category is "国储棉" show "国储" + production area + "棉". Otherwise, when
    		// an area exists, only area + "棉" is shown. With neither, the cell is left unset.
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(0).getCategory()) 
    				&& SearchDataHolder.comparisonBatches.get(0).getCategory().equals("国储棉")){
    			categoryModel.setV1("国储"+SearchDataHolder.comparisonBatches.get(0).getAreaProduce()+"棉");
    		}else if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(0).getAreaProduce())){
    			categoryModel.setV1(SearchDataHolder.comparisonBatches.get(0).getAreaProduce()+"棉");
    		}
    		// A two-digit year code is prefixed with "20", so "15" shows as "2015". An empty code
    		// leaves the cell unset.
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(0).getYearCode())){
				productYearModel.setV1("20"+SearchDataHolder.comparisonBatches.get(0).getYearCode());
			}
    		// getSummary() is never null for batches loaded by RequestComparison, which always
    		// attaches a BatchSummary before adding the batch.
    		qualityModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getQualityFlag());
    		// Storage and processing plant are shown in both branches; only the price cells depend
    		// on the batch being available.
    		if(SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			companyStorageModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCompanyStorage());
    			produceModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCompanyProduce());
    			// A zero default price shows the price-face text in both price rows. The per-batch
    			// cell may still be replaced below when the price type is gross or public.
    			if (SearchDataHolder.comparisonBatches.get(0).getDefaultPrice() == 0) {
    				perTPriceModel.setV1(getString(R.string.yt_product_price_face));
    				perBPriceModel.setV1(getString(R.string.yt_product_price_face));
    			} else {
    				// For available batches with a nonzero price, the per-ton cell is the default
    				// price without decimals, for example 15000.0 → "15000". The per-batch cell is
    				// filled only by the price-type block below.
    				perTPriceModel.setV1(df.format(SearchDataHolder.comparisonBatches.get(0).getDefaultPrice()));
    			}
    		}else{
    			// Unavailable batches get "-" for both prices, whatever their price type.
    			perBPriceModel.setV1("-");
    			perTPriceModel.setV1("-");
    			companyStorageModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCompanyStorage());
    			produceModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCompanyProduce());
    		}
    		cottonTypeModel.setV1(SearchDataHolder.comparisonBatches.get(0).getCottonType());
    		colorLevelModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getMainColorLevel());
    		// Numeric summary values are shown through String.valueOf, so a double such as 28.0
    		// appears as "28.0", not formatted by df.
    		lengthModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getAvgLength()));
    		lengthAndGoodModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getPctAvgLength()));
    		micValueModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getAvgMicronaireValue()));
    		pctModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getSummary().getPctAvgStrength()));
    		wetModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getPrecentWet()));
    		percentDustModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getPercentDust()));
    		weightPublicModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getWeightPublic()));
    		weightGrossModel.setV1(String.valueOf(SearchDataHolder.comparisonBatches.get(0).getWeightGross()));
    		// A missing or empty price type shows the unknown text. A type other than GROSS or
    		// PUBLIC leaves both this cell and the per-batch price unset.
    		if(null == SearchDataHolder.comparisonBatches.get(0).getPrizeType() || SearchDataHolder.comparisonBatches.get(0).getPrizeType().isEmpty()){//计价方式
    			settleTypeModel.setV1(getString(R.string.yt_batchedit_unknown));
    		} else {
    			// Gross pricing: the per-batch price is default price × gross weight, computed
    			// only for available batches.
    			if(SearchDataHolder.comparisonBatches.get(0).getPrizeType().equals(PriceType.GROSS.toString())){//毛加
    				settleTypeModel.setV1(getString(R.string.yt_product_weight_rough));
    				if (null != SearchDataHolder.comparisonBatches.get(0).getInventorySatus() && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					// new BigDecimal(double) keeps the exact binary value of each double. The
    					// product is then rounded by df, for example price 15000 × weight 21.5 →
    					// 322500 → "322500".
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(0).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(0).getWeightGross());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV1(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV1("-");
    				}
    			}else if(SearchDataHolder.comparisonBatches.get(0).getPrizeType().equals(PriceType.PUBLIC.toString())){//公加
    				// Public (net) pricing uses the public weight instead, for example 15000 ×
    				// 20.2 → "303000" after df rounds away the tiny binary error.
    				settleTypeModel.setV1(getString(R.string.yt_product_weight_net));
    				if (null != SearchDataHolder.comparisonBatches.get(0).getInventorySatus() && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(0).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(0).getWeightPublic());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV1(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV1("-");
    				}
    			}
    		}
    		// These three rows are rendered as icons by getView, so the values written here are
    		// not displayed; only column 1 receives them.
    		collectionModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getQualityFlag());
    		shopcartModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getQualityFlag());
    		deleteModel.setV1(SearchDataHolder.comparisonBatches.get(0).getSummary().getQualityFlag());
    		// Only an available batch shows the active text. Deactivated, on-hold, unknown and
    		// null statuses all show "-".
    		if(SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())){
    			statusModel.setV1("-");
    		}else if(SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			statusModel.setV1(getString(R.string.yt_product_status_active));
    		}else if(SearchDataHolder.comparisonBatches.get(0).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(0).getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())){
    			statusModel.setV1("-");
    			
    		}else{
    			statusModel.setV1("-");
    		}
    	}
    	
    	
    	// Same mapping as the first column, applied to the second batch and written to V2.
    	if(SearchDataHolder.comparisonBatches.size() >= 2){
    		batchNoModel.setV2(SearchDataHolder.comparisonBatches.get(1).getBatchNo());
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(1).getCategory()) 
    				&& SearchDataHolder.comparisonBatches.get(1).getCategory().equals("国储棉")){
    			categoryModel.setV2("国储"+SearchDataHolder.comparisonBatches.get(1).getAreaProduce()+"棉");
    		}else if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(1).getAreaProduce())){
    			categoryModel.setV2(SearchDataHolder.comparisonBatches.get(1).getAreaProduce()+"棉");
    		}
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(1).getYearCode())){
				productYearModel.setV2("20"+SearchDataHolder.comparisonBatches.get(1).getYearCode());
			}
    		qualityModel.setV2(SearchDataHolder.comparisonBatches.get(1).getSummary().getQualityFlag());
    		
    		// As in the first column, storage and plant are copied whatever the status; only price
    		// cells differ.
    		if(SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    			companyStorageModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCompanyStorage());
    			produceModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCompanyProduce());
    			if (SearchDataHolder.comparisonBatches.get(1).getDefaultPrice() == 0) {
    				perTPriceModel.setV2(getString(R.string.yt_product_price_face));
    				perBPriceModel.setV2(getString(R.string.yt_product_price_face));
    			} else {
    				perTPriceModel.setV2(df.format(SearchDataHolder.comparisonBatches.get(1).getDefaultPrice()));
    			}
    		}else{
    			perBPriceModel.setV2("-");
    			perTPriceModel.setV2("-");
    			companyStorageModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCompanyStorage());
    			produceModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCompanyProduce());
    		}
    		cottonTypeModel.setV2(SearchDataHolder.comparisonBatches.get(1).getCottonType());
    		colorLevelModel.setV2(SearchDataHolder.comparisonBatches.get(1).getSummary().getMainColorLevel());
    		lengthModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getAvgLength()));
    		lengthAndGoodModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getPctAvgLength()));
    		micValueModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getAvgMicronaireValue()));
    		pctModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getSummary().getPctAvgStrength()));
    		wetModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getPrecentWet()));
    		percentDustModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getPercentDust()));
    		weightPublicModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getWeightPublic()));
    		weightGrossModel.setV2(String.valueOf(SearchDataHolder.comparisonBatches.get(1).getWeightGross()));
    		// Price type for column 2. It overwrites the per-batch cell set by the availability
    		// block, even after the zero-price case.
    		if(null == SearchDataHolder.comparisonBatches.get(1).getPrizeType() || SearchDataHolder.comparisonBatches.get(1).getPrizeType().isEmpty()){//计价方式
    			settleTypeModel.setV2(getString(R.string.yt_batchedit_unknown));
    		} else {
    			if(SearchDataHolder.comparisonBatches.get(1).getPrizeType().equals(PriceType.GROSS.toString())){//毛加
    				settleTypeModel.setV2(getString(R.string.yt_product_weight_rough));
    				if (null != SearchDataHolder.comparisonBatches.get(1).getInventorySatus() && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(1).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(1).getWeightGross());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV2(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV2("-");
    				}
    			}else if(SearchDataHolder.comparisonBatches.get(1).getPrizeType().equals(PriceType.PUBLIC.toString())){//公加
    				settleTypeModel.setV2(getString(R.string.yt_product_weight_net));
    				if (null != SearchDataHolder.comparisonBatches.get(1).getInventorySatus() && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(1).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(1).getWeightPublic());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV2(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV2("-");
    				}
    			}
    		}
    		if(SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())){
    			statusModel.setV2("-");
    		}else if(SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			statusModel.setV2(getString(R.string.yt_product_status_active));
    		}else if(SearchDataHolder.comparisonBatches.get(1).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(1).getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())){
    			statusModel.setV2("-");
    			
    		}else{
    			statusModel.setV2("-");
    		}
    	}
    	
    	// Third column. Here the status cell is filled before the price-type block. The order is
    	// immaterial because the two blocks write different rows.
    	if(SearchDataHolder.comparisonBatches.size() >= 3){
    		batchNoModel.setV3(SearchDataHolder.comparisonBatches.get(2).getBatchNo());
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(2).getCategory()) 
    				&& SearchDataHolder.comparisonBatches.get(2).getCategory().equals("国储棉")){
    			categoryModel.setV3("国储"+SearchDataHolder.comparisonBatches.get(2).getAreaProduce()+"棉");
    		}else if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(2).getAreaProduce())){
    			categoryModel.setV3(SearchDataHolder.comparisonBatches.get(2).getAreaProduce()+"棉");
    		}
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(2).getYearCode())){
				productYearModel.setV3("20"+SearchDataHolder.comparisonBatches.get(2).getYearCode());
			}
    		qualityModel.setV3(SearchDataHolder.comparisonBatches.get(2).getSummary().getQualityFlag());
    		// Plant and storage are copied in both branches; only the price cells depend on
    		// availability.
    		if(SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    			produceModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCompanyProduce());
    			companyStorageModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCompanyStorage());
    			if (SearchDataHolder.comparisonBatches.get(2).getDefaultPrice() == 0) {
    				perTPriceModel.setV3(getString(R.string.yt_product_price_face));
    				perBPriceModel.setV3(getString(R.string.yt_product_price_face));
    			} else {
    				perTPriceModel.setV3(df.format(SearchDataHolder.comparisonBatches.get(2).getDefaultPrice()));
    			}
    		}else {
    			perBPriceModel.setV3("-");
    			perTPriceModel.setV3("-");
    			produceModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCompanyProduce());
    			companyStorageModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCompanyStorage());
    		}
    		cottonTypeModel.setV3(SearchDataHolder.comparisonBatches.get(2).getCottonType());
    		colorLevelModel.setV3(SearchDataHolder.comparisonBatches.get(2).getSummary().getMainColorLevel());
    		lengthModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getAvgLength()));
    		lengthAndGoodModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getPctAvgLength()));
    		micValueModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getAvgMicronaireValue()));
    		pctModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getSummary().getPctAvgStrength()));
    		wetModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getPrecentWet()));
    		percentDustModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getPercentDust()));
    		weightPublicModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getWeightPublic()));
    		weightGrossModel.setV3(String.valueOf(SearchDataHolder.comparisonBatches.get(2).getWeightGross()));
    		if(SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())){
    			statusModel.setV3("-");
    		}else if(SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			statusModel.setV3(getString(R.string.yt_product_status_active));
    		}else if(SearchDataHolder.comparisonBatches.get(2).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())){
    			statusModel.setV3("-");
    			
    		}else{
    			statusModel.setV3("-");
    		}
    		// Gross or public price type fills the settle-type text and, for available batches,
    		// the per-batch price as price × matching weight.
    		if(null == SearchDataHolder.comparisonBatches.get(2).getPrizeType() || SearchDataHolder.comparisonBatches.get(2).getPrizeType().isEmpty()){//计价方式
    			settleTypeModel.setV3(getString(R.string.yt_batchedit_unknown));
    		} else {
    			if(SearchDataHolder.comparisonBatches.get(2).getPrizeType().equals(PriceType.GROSS.toString())){//毛加
    				settleTypeModel.setV3(getString(R.string.yt_product_weight_rough));
    				if (null != SearchDataHolder.comparisonBatches.get(2).getInventorySatus() && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(2).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(2).getWeightGross());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV3(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV3("-");
    				}
    			}else if(SearchDataHolder.comparisonBatches.get(2).getPrizeType().equals(PriceType.PUBLIC.toString())){//公加
    				settleTypeModel.setV3(getString(R.string.yt_product_weight_net));
    				if (null != SearchDataHolder.comparisonBatches.get(2).getInventorySatus() && SearchDataHolder.comparisonBatches.get(2).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(2).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(2).getWeightPublic());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV3(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV3("-");
    				}
    			}
    		}
    	}
    	// Fourth and last column; a fifth batch, if present, is never shown.
    	if(SearchDataHolder.comparisonBatches.size() >= 4){
    		batchNoModel.setV4(SearchDataHolder.comparisonBatches.get(3).getBatchNo());
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(3).getCategory()) 
    				&& SearchDataHolder.comparisonBatches.get(3).getCategory().equals("国储棉")){
    			categoryModel.setV4("国储"+SearchDataHolder.comparisonBatches.get(3).getAreaProduce()+"棉");
    		}else if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(3).getAreaProduce())){
    			categoryModel.setV4(SearchDataHolder.comparisonBatches.get(3).getAreaProduce()+"棉");
    		}
    		if(!TextUtils.isEmpty(SearchDataHolder.comparisonBatches.get(3).getYearCode())){
				productYearModel.setV4("20"+SearchDataHolder.comparisonBatches.get(3).getYearCode());
			}
    		qualityModel.setV4(SearchDataHolder.comparisonBatches.get(3).getSummary().getQualityFlag());
    		// Availability again controls only the two price cells; storage and plant are shown
    		// either way.
    		if(SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			produceModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCompanyProduce());
    			companyStorageModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCompanyStorage());
    			if (SearchDataHolder.comparisonBatches.get(3).getDefaultPrice() == 0) {
    				perTPriceModel.setV4(getString(R.string.yt_product_price_face));
    				perBPriceModel.setV4(getString(R.string.yt_product_price_face));
    			} else {
    				perTPriceModel.setV4(df.format(SearchDataHolder.comparisonBatches.get(3).getDefaultPrice()));
    			}
    		}else {
    			perBPriceModel.setV4("-");
    			perTPriceModel.setV4("-");
    			produceModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCompanyProduce());
    			companyStorageModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCompanyStorage());
    		}
    		cottonTypeModel.setV4(SearchDataHolder.comparisonBatches.get(3).getCottonType());
    		colorLevelModel.setV4(SearchDataHolder.comparisonBatches.get(3).getSummary().getMainColorLevel());
    		lengthModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getAvgLength()));
    		lengthAndGoodModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getPctAvgLength()));
    		micValueModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getAvgMicronaireValue()));
    		pctModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getSummary().getPctAvgStrength()));
    		wetModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getPrecentWet()));
    		percentDustModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getPercentDust()));
    		weightPublicModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getWeightPublic()));
    		weightGrossModel.setV4(String.valueOf(SearchDataHolder.comparisonBatches.get(3).getWeightGross()));
    		
    		if(SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())){
    			statusModel.setV4("-");
    		}else if(SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())){
    			statusModel.setV4(getString(R.string.yt_product_status_active));
    		}else if(SearchDataHolder.comparisonBatches.get(3).getInventorySatus() != null && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())){
    			statusModel.setV4("-");
    			
    		}else{
    			statusModel.setV4("-");
    		}
    		// Same settle-type and per-batch price rules as the other columns, written to V4.
    		if(null == SearchDataHolder.comparisonBatches.get(3).getPrizeType() || SearchDataHolder.comparisonBatches.get(3).getPrizeType().isEmpty()){//计价方式
    			settleTypeModel.setV4(getString(R.string.yt_batchedit_unknown));
    		} else {
	    			if(SearchDataHolder.comparisonBatches.get(3).getPrizeType().equals(PriceType.GROSS.toString())){//毛加
	    				settleTypeModel.setV4(getString(R.string.yt_product_weight_rough));
	    				if (null != SearchDataHolder.comparisonBatches.get(3).getInventorySatus() && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
	    					
	    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(3).getDefaultPrice());
	    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(3).getWeightGross());
	    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
	    					perBPriceModel.setV4(df.format(priceANDweight));
	    					
	    				}else {
	    					perBPriceModel.setV4("-");
	    				}
    			}else if(SearchDataHolder.comparisonBatches.get(3).getPrizeType().equals(PriceType.PUBLIC.toString())){//公加
    				settleTypeModel.setV4(getString(R.string.yt_product_weight_net));
    				if (null != SearchDataHolder.comparisonBatches.get(3).getInventorySatus() && SearchDataHolder.comparisonBatches.get(3).getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
    					
    					BigDecimal priceDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(3).getDefaultPrice());
    					BigDecimal weightDecimal = new BigDecimal(SearchDataHolder.comparisonBatches.get(3).getWeightPublic());
    					BigDecimal priceANDweight = priceDecimal.multiply(weightDecimal);
    					perBPriceModel.setV4(df.format(priceANDweight));
    					
    				}else {
    					perBPriceModel.setV4("-");
    				}
    			}
    			
    		}
    	}
        
    }
    
	@Override
	public void onClick(View v) {
		
		// Only the back text is registered with this listener; it closes the comparison screen.
		switch (v.getId()) {
		case R.id.txtBack:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 添加超链接
	 * @param value 
	 * @param view
	 */
	private void addLinkFunction(final String value, TextView view){
		// Blank values, "-" and "*" stay plain text. Any other value, in practice the batch number
		// on row 0, becomes a link.
		if(null != value  && !value.trim().isEmpty() && !"-".equals(value) && !"*".equals(value)){
			System.out.println("FLAG IS #### "+view.getPaint().getFlags());
			// setFlags replaces every paint flag with just the underline flag; disableUnderLine
			// later restores a fixed set of flags.
			view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			view.setTextColor(getResources().getColor(R.color.btn_blue_normal));
			// The captured value is sent as "productId" to the React Native host, together with
			// the batch-detail component definition.
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(BatchCompareActivity.this, RNCommonActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("productId", value);
					bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * 判断是否可用
	 * @param model
	 * @return
	 */
	private boolean isInventoryAvailable(BatchModel model){
		// True only when the status string equals INV_AVAILABLE; a null status counts as
		// unavailable.
		return null != model.getInventorySatus() && model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString());
	}
	
	/**
	 * Recycled row views may come from row 0, so non-link rows reset colour and paint flags before
	 * their text is set.
	 */
	private void disableUnderLine(TextView view){
		view.setTextColor(getResources().getColor(R.color.black));
		view.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | Paint.EMBEDDED_BITMAP_TEXT_FLAG);
	}

	/**
	 * 请求对比数据
	 * 
	 */
	final class RequestComparison extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// An empty string is returned when there is no usable network or the request throws.
			// onPostExecute treats an empty result as a network error.
			String json = "";
			// 先检测手机的网络是否可用
			if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
				StringBuffer buffer = new StringBuffer();
				// The query string begins with "&" and is appended directly to
				// ServiceAddress.COLLECTION_QUERY; usage=compare requests the comparison list.
				buffer.append("&appVersion=").append("3.2").append("&deviceType=")
						.append("android").append("&usage=compare");
				// User identifiers are added only when a login model with a party id exists.
				// Anonymous users are identified by clientId alone.
				if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
					if (MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
						buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
						buffer.append("&userLoginId="
								+ MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
					}
				}
				// The client id comes from the stored "uuid" preference.
				String queryComStr = buffer.toString() + "&clientId="
						+ SharedPreferencesTools.getInstance(BatchCompareActivity.this).getValue("uuid");
				try {
					// Runs on the background thread. Any exception is printed and leaves json
					// empty.
					json = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.COLLECTION_QUERY + queryComStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty body shows the network-error toast and leaves both the table and the shared
			// batch list untouched.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(BatchCompareActivity.this, R.string.yt_exception_networkexception,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// The shared list is cleared before parsing, so on a parse error it holds only
					// the batches read before the failure.
					SearchDataHolder.comparisonBatches.clear();
					JSONObject object = new JSONObject(result);
					// The batch array is read only when "result" is absent or JSON null. With any
					// other "result" the list stays empty and the table shows no batch values.
					if(object.isNull("result")){
						JSONArray array = object.getJSONArray("response");
						for (int i = 0; i < array.length(); i++) {
							JSONObject batchObject = array.getJSONObject(i);
							BatchModel batchModel = new BatchModel();
							// The product id doubles as the batch number. The remove, favourite
							// and cart handlers send this number as productId.
							if (!batchObject.isNull("productId_s")) {
								batchModel.setBatchNo(batchObject.getString("productId_s"));
								batchModel.setProductId(batchObject.getString("productId_s"));
							}
							if (!batchObject.isNull("category_s")) {
								batchModel.setCategory(batchObject.getString("category_s"));
							}
							if (!batchObject.isNull("areaProduce_s")) {
								batchModel.setAreaProduce(batchObject.getString("areaProduce_s"));
							}
							if (!batchObject.isNull("yearCode_s")) {
								batchModel.setYearCode(batchObject.getString("yearCode_s"));
							}
							if (!batchObject.isNull("ownerName_s")) {
								batchModel.setOwnerName(batchObject.getString("ownerName_s"));
							}
							if (!batchObject.isNull("inventoryStatusId_s")) {
								batchModel.setInventorySatus(batchObject.getString("inventoryStatusId_s"));
							}
							if (!batchObject.isNull("warehouseName_s")) {
								batchModel.setWareHouseName(batchObject.getString("warehouseName_s"));
							}
							if (!batchObject.isNull("cottonType_zh")) {
								batchModel.setCottonType(batchObject.getString("cottonType_zh"));
							}
							if (!batchObject.isNull("companyProduce_zh")) {
								batchModel.setCompanyProduce(batchObject.getString("companyProduce_zh"));
							}
							if (!batchObject.isNull("companyStorage_zh")) {
								batchModel.setCompanyStorage(batchObject.getString("companyStorage_zh"));
							}
							// Absent or null numeric fields are skipped, so the model keeps its
							// own defaults for them.
							if (!batchObject.isNull("defaultPrice")) {
								batchModel.setDefaultPrice(batchObject.getDouble("defaultPrice"));
							}
							if (!batchObject.isNull("weightPublic_d")) {
								batchModel.setWeightPublic(batchObject.getDouble("weightPublic_d"));
							}
							if (!batchObject.isNull("weightGross_d")) {
								batchModel.setWeightGross(batchObject.getDouble("weightGross_d"));
							}
							if (!batchObject.isNull("percentWet_d")) {
								batchModel.setPrecentWet(batchObject.getDouble("percentWet_d"));
							}
							if (!batchObject.isNull("priceType_s")) {
								batchModel.setPrizeType(batchObject.getString("priceType_s"));
							}
							// A summary is created for every batch even when no summary field is
							// present, which keeps getSummary() non-null for prepareData.
							BatchSummary summary = new BatchSummary();
							if (!batchObject.isNull("percentDust_d")) {
								batchModel.setPercentDust(batchObject.getDouble("percentDust_d"));
							}
							// The "description" field becomes the quality flag shown on row 3.
							if (!batchObject.isNull("description")) {
								summary.setQualityFlag(batchObject.getString("description"));
							}
							if (!batchObject.isNull("mainColorLevel_s")) {
								summary.setMainColorLevel(batchObject.getString("mainColorLevel_s"));
							}
							if (!batchObject.isNull("pctAvgLength_d")) {
								summary.setPctAvgLength(batchObject.getDouble("pctAvgLength_d"));
							}
							if (!batchObject.isNull("pctAvgStrength_d")) {
								summary.setPctAvgStrength(batchObject.getDouble("pctAvgStrength_d"));
							}
							if (!batchObject.isNull("avgMicronaireValue_d")) {
								summary.setAvgMicronaireValue(batchObject.getDouble("avgMicronaireValue_d"));
							}
							if (!batchObject.isNull("avgLength_d")) {
								summary.setAvgLength(batchObject.getDouble("avgLength_d"));
							}
							// Only "Y", in any case, sets the flag. Other values leave the model's
							// default, which the favourite click handler later reads.
							if (!batchObject.isNull("isInFavor")) {
								if(batchObject.getString("isInFavor").equalsIgnoreCase("Y")){
									batchModel.setHasAddFav(true);
								}
							}
							if (!batchObject.isNull("isInShopCart")) {
								if(batchObject.getString("isInShopCart").equalsIgnoreCase("Y")){
									batchModel.setHasAddShopcart(true);
								}
							}
							batchModel.setSummary(summary);
							SearchDataHolder.comparisonBatches.add(batchModel);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BatchCompareActivity.this, R.string.yt_exception_networkexception,
							Toast.LENGTH_SHORT).show();
				}
				// The table is rebuilt from the freshly parsed list, and a new adapter replaces
				// any previous one.
				prepareData();
				myAdapter = new CompareAdapter(BatchCompareActivity.this, R.layout.item, comparisons);
				hscrollview.setAdapter(myAdapter);
				// Announces that the comparison list changed; receivers are outside this file.
				Intent intent = new Intent();
				intent.setAction("com.yt.mianzhuang.comparison.update");
				sendBroadcast(intent);
				
				/**
				 * 更新数据与视图
				 */
				Intent updateDataAndView = new Intent();
				// A second broadcast asking listeners to refresh their data and views.
				updateDataAndView.setAction("com.yt.mianzhuang.viewanddata.update");
				sendBroadcast(updateDataAndView);
			}
		}
		
		
		
	}

	// 多个HorizontalScrollView 滚动到一起,这是容器的的触屏监听事件
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// The header's scroll view is looked up on every touch rather than cached.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			// Feeds the same motion event to the header scroller, whose scroll changes then move
			// every row through OnScrollChangedListenerImp.
			headSrcrollView.onTouchEvent(arg1);
			// Returning false leaves the event unconsumed, so the list still scrolls vertically
			// and the header still gets its normal handling.
			return false;
		}
	}

	// Adapter
	class CompareAdapter extends BaseAdapter {
		/**
		 * Row inflater, row layout id and the shared comparisons list. The adapter reads the list
		 * directly, so prepareData followed by notifyDataSetChanged refreshes it.
		 */
		LayoutInflater  mInflater;
		int             id_row_layout;
		public List<MyHScrollView> mScrollViewList = new ArrayList<MyHScrollView>();
		List<ComparisonModel> comparisonValues;
		public CompareAdapter(Context context, int id_row_layout, List<ComparisonModel> comparisons) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.comparisonValues = comparisons;
		}

		@Override
		public int getCount() {
			// One row per ComparisonModel, 23 after prepareData.
			return comparisonValues.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView reads comparisonValues by position itself, so this accessor is not relied on
			// here.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Caches the label, the four value texts and the four icons of one row layout. txt2 to
		 * txt5 and img2 to img5 are columns 1 to 4.
		 */
		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView             txt1;
			TextView             txt2;
			TextView             txt3;
			TextView             txt4;
			TextView             txt5;
			RelativeLayout       itemLayout;
			LinearLayout         containerItem;
			InterceptScrollContainer scroollContainter;
			ImageView			img2;
			ImageView			img3;
			ImageView			img4;
			ImageView			img5;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Position equals the row index in prepareData's order; this is what lets the POSITION
			// constants select the icon rows.
			final ComparisonModel model = comparisonValues.get(position);
			ViewHolder holder;
			// New row views are inflated with a null parent and wired once. Recycled views reuse
			// their holder and keep the scroll listener registered at creation.
			if (convertView == null) {
				synchronized (BatchCompareActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.txt1 = (TextView) convertView.findViewById(R.id.batchNoLabel);
					holder.txt2 = (TextView) convertView.findViewById(R.id.batchNoOne);
					holder.txt3 = (TextView) convertView.findViewById(R.id.batchNoTwo);
					holder.txt4 = (TextView) convertView.findViewById(R.id.batchNoThree);
					holder.txt5 = (TextView) convertView.findViewById(R.id.batchNoFour);
					holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
					holder.containerItem=(LinearLayout)convertView.findViewById(R.id.containerItem);
					holder.img2 = (ImageView) convertView.findViewById(R.id.batchNoOneIcon);
					holder.img3 = (ImageView) convertView.findViewById(R.id.batchNoTwoIcon);
					holder.img4 = (ImageView) convertView.findViewById(R.id.batchNoThreeIcon);
					holder.img5 = (ImageView) convertView.findViewById(R.id.batchNoFourIcon);
					// Each inflated row adds one listener to the header scroller, so the header
					// pushes its offset to every row view created so far.
					MyHScrollView headSrcrollView = (MyHScrollView) mHead.findViewById(R.id.horizontalScrollView1);
					headSrcrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(scrollView1));

					convertView.setTag(holder);
				}

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The row's scroll container is looked up again on each bind, and its flag is set each
			// time because recycled views move between positions.
			holder.scroollContainter = (InterceptScrollContainer) convertView.findViewById(R.id.scroollContainter);
			// Rows 0 to 17 get true and the rest false. Row 0 is switched back to false just
			// below.
			holder.scroollContainter.setmIsScrolling(position < 18 ? true:false);

			//数据准备
			if (position < POSITION_COLLECTION) {
				// Only the batch-number row gets links, one per column, each opening that batch's
				// detail page.
				if(position == 0){
					addLinkFunction(model.getV1(), holder.txt2);
					addLinkFunction(model.getV2(), holder.txt3);
					addLinkFunction(model.getV3(), holder.txt4);
					addLinkFunction(model.getV4(), holder.txt5);
					holder.scroollContainter.setmIsScrolling(false);
				} else {
					// Other text rows clear any link styling a recycled row-0 view might carry.
					disableUnderLine(holder.txt2);
					disableUnderLine(holder.txt3);
					disableUnderLine(holder.txt4);
					disableUnderLine(holder.txt5);
				}
				// Null values set empty text, so columns without a batch appear blank in text
				// rows.
				holder.txt2.setText(model.getV1());
				holder.txt3.setText(model.getV2());
				holder.txt4.setText(model.getV3());
				holder.txt5.setText(model.getV4());
				
				// A recycled view from an icon row may still show its icons and hide its texts, so
				// every text row restores the text layout.
				holder.img2.setVisibility(View.GONE);
				holder.img3.setVisibility(View.GONE);
				holder.img4.setVisibility(View.GONE);
				holder.img5.setVisibility(View.GONE);
				holder.txt2.setVisibility(View.VISIBLE);
				holder.txt3.setVisibility(View.VISIBLE);
				holder.txt4.setVisibility(View.VISIBLE);
				holder.txt5.setVisibility(View.VISIBLE);
			} else if (position == POSITION_DELETE) {
				if(SearchDataHolder.comparisonBatches.size() >= 1){
					holder .img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					holder.img2.setImageResource(R.drawable.remove);
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
				// The handler reads the batch from the icon's tag, which is reset on every bind,
				// so after a removal the icons point at the shifted batches.
				holder.img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							BatchModel removedModel = (BatchModel) v.getTag();
							if(null != removedModel){
								// The batch is dropped from the shared list and its number
								// recorded as changed before the server answers. The table is
								// redrawn right away without it.
								SearchDataHolder.comparisonUpdateNos.add(removedModel.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(removedModel);
								// The fields must be set before the task is constructed, because
								// RequestOpFav copies them in its field initialisers; setting them
								// afterwards would send the previous request's values.
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = removedModel.getBatchNo();
								// Column 0 is passed along, though the "compare" result branch
								// does not use the column.
								new RequestOpFav().execute(removedModel,0);
								// Rebuilds all rows from the shortened list. With three batches
								// left, column 4 falls back to unset text and "-" icons.
								prepareData();
								CompareAdapter.this.notifyDataSetChanged();
								
								// Same broadcast as after loading, so other screens learn the
								// comparison set shrank.
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								sendBroadcast(intent);
							}
							
						}
					});
				} else {
					// No batch in this column: the cell shows "-" in place of the remove icon.
					holder.txt2.setText("-");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				
				// The remaining columns repeat the same remove logic for batches 2 to 4, passing
				// column numbers 1 to 3.
				if(SearchDataHolder.comparisonBatches.size() >= 2){
					holder .img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					holder.img3.setImageResource(R.drawable.remove);
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder.img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							BatchModel removedModel = (BatchModel) v.getTag();
							if(null != removedModel){
								SearchDataHolder.comparisonUpdateNos.add(removedModel.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(removedModel);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = removedModel.getBatchNo();
								new RequestOpFav().execute(removedModel,1);
								prepareData();
								CompareAdapter.this.notifyDataSetChanged();
								
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								sendBroadcast(intent);
							}
							
						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("-");
				}
				if(SearchDataHolder.comparisonBatches.size() >= 3){
					holder .img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					holder.img4.setImageResource(R.drawable.remove);
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder.img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							BatchModel removedModel = (BatchModel) v.getTag();
							if(null != removedModel){
								SearchDataHolder.comparisonUpdateNos.add(removedModel.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(removedModel);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = removedModel.getBatchNo();
								new RequestOpFav().execute(removedModel,2);
								prepareData();
								CompareAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								sendBroadcast(intent);
							}
						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("-");
				}
				// Fourth column: the image tag and handler refer to comparisonBatches.get(3).
				if(SearchDataHolder.comparisonBatches.size() >= 4){
					holder .img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					holder.img5.setImageResource(R.drawable.remove);
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.GONE);
					holder.img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							BatchModel removedModel = (BatchModel) v.getTag();
							if(null != removedModel){
								SearchDataHolder.comparisonUpdateNos.add(removedModel.getBatchNo());
								SearchDataHolder.comparisonBatches.remove(removedModel);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "compare";
								deletedProductId = removedModel.getBatchNo();
								new RequestOpFav().execute(removedModel,3);
								prepareData();
								CompareAdapter.this.notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("com.yt.mianzhuang.comparison.update");
								sendBroadcast(intent);
							}
						}
					});
				} else {
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
					holder.txt5.setText("-");
				}
			} else if(position == POSITION_COLLECTION){
				// Stores this row's icons so RequestOpFav can later update column n through
				// collectionImages[n]; entries stay null until this row has been bound.
				collectionImages[0] = holder.img2;
				collectionImages[1] = holder.img3;
				collectionImages[2] = holder.img4;
				collectionImages[3] = holder.img5;
				// Each column from 1 to 4 gets an icon only when its batch exists, otherwise "-".
				if(SearchDataHolder.comparisonBatches.size() >= 1){
					holder .img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					if(SearchDataHolder.hasCollected(SearchDataHolder.comparisonBatches.get(0).getBatchNo())){
						holder.img2.setImageResource(R.drawable.favorite_added);
					} else {
						holder.img2.setImageResource(R.drawable.addtofavorite);
					}
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					holder .img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The overlay appears first; every path below either starts a request,
							// whose onPostExecute hides it, or hides it itself before opening
							// login.
							loadingView.setVisibility(View.VISIBLE);
							// Marks in the shared holder that the favourite change came from the
							// comparison screen.
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							// Already a favourite: the model flag is cleared before the request,
							// and the icon changes only after the server confirms.
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,0);
							} else {
								// Adding needs a logged-in user id. Without one the overlay is
								// hidden and the login screen opens, and no request is sent.
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "favor";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,0);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					// No batch in column 1: the favourite cell shows "-".
					holder.txt2.setText("-");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				// Columns 2 to 4 repeat the favourite logic with column numbers 1 to 3.
				if(SearchDataHolder.comparisonBatches.size() >= 2){
					holder .img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					if(SearchDataHolder.hasCollected(SearchDataHolder.comparisonBatches.get(1).getBatchNo())){
						holder.img3.setImageResource(R.drawable.favorite_added);
					} else {
						holder.img3.setImageResource(R.drawable.addtofavorite);
					}
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder .img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,1);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "favor";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,1);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("-");
				}
				// Third column's favourite icon and handler, bound to comparisonBatches.get(2).
				if(SearchDataHolder.comparisonBatches.size() >= 3){
					holder .img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					if(SearchDataHolder.hasCollected(SearchDataHolder.comparisonBatches.get(2).getBatchNo())){
						holder.img4.setImageResource(R.drawable.favorite_added);
					} else {
						holder.img4.setImageResource(R.drawable.addtofavorite);
					}
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder .img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,2);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "favor";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,2);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("-");
				}
				// Fourth column's favourite icon and handler, bound to comparisonBatches.get(3).
				if(SearchDataHolder.comparisonBatches.size() >= 4){
					holder .img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					if(SearchDataHolder.hasCollected(SearchDataHolder.comparisonBatches.get(3).getBatchNo())){
						holder.img5.setImageResource(R.drawable.favorite_added);
					} else {
						holder.img5.setImageResource(R.drawable.addtofavorite);
					}
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.GONE);
					holder .img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddFav()) {
								bacthModel.setHasAddFav(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "favor";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,3);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "favor";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,3);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.txt5.setText("-");
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
				}
			} else if(position == POSITION_SHOPCART){
				// Cart icons are captured the same way as favourite icons, for RequestOpFav's
				// "shopCart" branch.
				shopcartImages[0] = holder.img2;
				shopcartImages[1] = holder.img3;
				shopcartImages[2] = holder.img4;
				shopcartImages[3] = holder.img5;
				if(SearchDataHolder.comparisonBatches.size() >= 1 && isInventoryAvailable(SearchDataHolder.comparisonBatches.get(0))){
					holder .img2.setTag(SearchDataHolder.comparisonBatches.get(0));
					// The icon state comes from SearchDataHolder.hasShopCart. The click decides
					// from the model's isHasAddShopcart flag.
					if(SearchDataHolder.hasShopCart(SearchDataHolder.comparisonBatches.get(0).getBatchNo())){
						holder.img2.setImageResource(R.drawable.t_shoppingcart_s);
					} else {
						holder.img2.setImageResource(R.drawable.t_shoppingcart_us);
					}
					holder.img2.setVisibility(View.VISIBLE);
					holder.txt2.setVisibility(View.GONE);
					holder .img2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddShopcart()) {
								bacthModel.setHasAddShopcart(false);
								// Cart changes use the same ADD_FAV and REMOVE_FAV endpoints as
								// favourites; only the usage "shopCart" tells the server and
								// onPostExecute apart.
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "shopCart";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,0);
							} else {
								// Adding to the cart needs a logged-in user id; otherwise the
								// overlay is hidden and login opens.
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "shopCart";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,0);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					// Missing or unavailable batches leave an empty cell rather than "-".
					holder.txt2.setText("");
					holder.img2.setVisibility(View.GONE);
					holder.txt2.setVisibility(View.VISIBLE);
				}
				// Columns 2 to 4 repeat the cart logic with column numbers 1 to 3.
				if(SearchDataHolder.comparisonBatches.size() >= 2 && isInventoryAvailable(SearchDataHolder.comparisonBatches.get(1))){
					holder .img3.setTag(SearchDataHolder.comparisonBatches.get(1));
					if(SearchDataHolder.hasShopCart(SearchDataHolder.comparisonBatches.get(1).getBatchNo())){
						holder.img3.setImageResource(R.drawable.t_shoppingcart_s);
					} else {
						holder.img3.setImageResource(R.drawable.t_shoppingcart_us);
					}
					holder.img3.setVisibility(View.VISIBLE);
					holder.txt3.setVisibility(View.GONE);
					holder .img3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddShopcart()) {
								bacthModel.setHasAddShopcart(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "shopCart";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,1);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "shopCart";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,1);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.img3.setVisibility(View.GONE);
					holder.txt3.setVisibility(View.VISIBLE);
					holder.txt3.setText("");
				}
				// Third column's cart icon, shown only if that batch is available.
				if(SearchDataHolder.comparisonBatches.size() >= 3 && isInventoryAvailable(SearchDataHolder.comparisonBatches.get(2))){
					holder .img4.setTag(SearchDataHolder.comparisonBatches.get(2));
					if(SearchDataHolder.hasShopCart(SearchDataHolder.comparisonBatches.get(2).getBatchNo())){
						holder.img4.setImageResource(R.drawable.t_shoppingcart_s);
					} else {
						holder.img4.setImageResource(R.drawable.t_shoppingcart_us);
					}
					holder.img4.setVisibility(View.VISIBLE);
					holder.txt4.setVisibility(View.GONE);
					holder .img4.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddShopcart()) {
								bacthModel.setHasAddShopcart(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "shopCart";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,2);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "shopCart";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,2);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.img4.setVisibility(View.GONE);
					holder.txt4.setVisibility(View.VISIBLE);
					holder.txt4.setText("");
				}
				// Fourth column's cart icon, shown only if that batch is available.
				if(SearchDataHolder.comparisonBatches.size() >= 4 && isInventoryAvailable(SearchDataHolder.comparisonBatches.get(3))){
					holder .img5.setTag(SearchDataHolder.comparisonBatches.get(3));
					if(SearchDataHolder.hasShopCart(SearchDataHolder.comparisonBatches.get(3).getBatchNo())){
						holder.img5.setImageResource(R.drawable.t_shoppingcart_s);
					} else {
						holder.img5.setImageResource(R.drawable.t_shoppingcart_us);
					}
					holder.img5.setVisibility(View.VISIBLE);
					holder.txt5.setVisibility(View.GONE);
					holder .img5.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadingView.setVisibility(View.VISIBLE);
							SearchDataHolder.isFromComparison = true;
							BatchModel bacthModel = (BatchModel) v.getTag();
							if (bacthModel.isHasAddShopcart()) {
								bacthModel.setHasAddShopcart(false);
								requestURL = ServiceAddress.REMOVE_FAV;
								businessOp = "shopCart";
								deletedProductId = bacthModel.getBatchNo();
								new RequestOpFav().execute(bacthModel,3);
							} else {
								if(null != MianzhuangApp.getInstance().getUserLoginModel() && null != MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId()){
									requestURL = ServiceAddress.ADD_FAV;
									businessOp = "shopCart";
									deletedProductId = bacthModel.getBatchNo();
									new RequestOpFav().execute(bacthModel,3);
								} else {
									loadingView.setVisibility(View.GONE);
									Intent intent = new Intent(BatchCompareActivity.this, ZhuangLoginActivity.class);
									startActivity(intent);
								}
							}
						}
					});
				} else {
					holder.txt5.setText("");
					holder.img5.setVisibility(View.GONE);
					holder.txt5.setVisibility(View.VISIBLE);
				}
			}
			
			
			// The label is set for every row, icon rows included.
			holder.txt1.setText(model.getLabel());

			// Rows alternate white and #f9f9f9 by index: row 0 is white and row 3 is light grey.
			// All three views are painted so a recycled row never keeps its previous shade.
			if (position % 2 == 0) {
				holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.txt1.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.containerItem.setBackgroundColor(Color.parseColor("#ffffff"));
	        } else {
	        	holder.itemLayout.setBackgroundColor(Color.parseColor("#f9f9f9"));
	        	holder.txt1.setBackgroundColor(Color.parseColor("#f9f9f9"));
	        	holder.containerItem.setBackgroundColor(Color.parseColor("#f9f9f9"));
	        }
			return convertView;
		}

		// 行内滚动跟随表头滚动
		class OnScrollChangedListenerImp implements MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			/**
			 * Holds one row's scroll view, which follows the header.
			 */
			public OnScrollChangedListenerImp(MyHScrollView scrollView) {
				mScrollViewArg = scrollView;
			}

			/**
			 * Called when the header scrolls; the row animates to the same offset, so all rows
			 * stay aligned with the header columns.
			 */
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * 收藏/取消收藏中的操作(ADD_FAV/REMOVE_FAV) Private class
	 *
	 */
	final class RequestOpFav extends AsyncTask<Object, Void, String> {
		/**
		 * params[0] is the BatchModel and params[1] the column index from 0 to 3; parsing through
		 * toString accepts a boxed Integer. The URL, usage and product id are not taken from the
		 * parameters. They are copied from the activity fields requestURL, businessOp and
		 * deletedProductId when the task is created, so those fields must be set before the task
		 * is constructed.
		 */
		BatchModel selectedBatchModel;
		/**
		 * Column 0 to 3 of the clicked icon, used to index collectionImages or shopcartImages in
		 * onPostExecute.
		 */
		int columnNumber;
		/**
		 * These initialisers run when the task is constructed on the main thread, which freezes
		 * the values for this task even if another click changes the activity fields later.
		 */
		private final String requestURL = BatchCompareActivity.this.requestURL;
		private final String businessOp = BatchCompareActivity.this.businessOp;
		private final String deletedProductId = BatchCompareActivity.this.deletedProductId;
		@Override
		protected String doInBackground(Object... params) {
			// Empty when the request throws; onPostExecute then shows the network-error toast.
			String url = "";
			StringBuffer buffer = new StringBuffer();
			selectedBatchModel = (BatchModel) params[0];
			columnNumber = Integer.parseInt(params[1].toString());
			// The client id here comes from the application's client info, whereas
			// RequestComparison reads the stored uuid preference. The query begins without "&" and
			// is appended directly to the copied endpoint.
			buffer.append("clientId=").append(MianzhuangApp.getInstance().getClientInfo().getClientId())
			.append("&productId=").append(deletedProductId)
			.append("&appVersion=").append("3.2")
			.append("&deviceType=").append("android")
			.append("&usage="+ businessOp);
			// Party and login ids are added only for a logged-in user with a party id.
			if (MianzhuangApp.getInstance().getUserLoginModel() != null) {
				if (null != MianzhuangApp.getInstance().getUserLoginModel().getPartyId()) {
					buffer.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
					buffer.append("&userLoginId=" + MianzhuangApp.getInstance().getUserLoginModel().getUserLoginId());
				} 
			}
			
			try {
				// The body is returned unparsed; interpretation happens on the main thread in
				// onPostExecute.
				url = CustomHttpClient.getFromWebByHttpClient(requestURL + buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The overlay is hidden on every outcome, including network failure.
			loadingView.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject jsonroot = new JSONObject(result);
					// A missing or null "result" key ends handling silently, with no toast.
					if (!jsonroot.isNull("result")) {
						// The operation is identified by businessOp and by whether requestURL
						// contains ADD_FAV or REMOVE_FAV, both as copied when the task was created.
						if(businessOp.equals("compare")){
							// Only result 1 counts as success; any other value shows the server's
							// "message" text.
							if(jsonroot.getInt("result") == 1){
								if(requestURL.contains(ServiceAddress.ADD_FAV)){
									selectedBatchModel.setHasAddComparison(true);
									if(SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel.setHasAddComparison(true);
									// A successful add to the comparison undoes the changed mark
									// and appends the batch to the shared list.
									SearchDataHolder.comparisonUpdateNos.remove(selectedBatchModel.getBatchNo());
									SearchDataHolder.comparisonBatches.add(selectedBatchModel);
								} else if(requestURL.contains(ServiceAddress.REMOVE_FAV)){
									selectedBatchModel.setHasAddComparison(false);
									if(SearchDataHolder.currentSelectedModel != null)
										SearchDataHolder.currentSelectedModel.setHasAddComparison(false);
									// A confirmed removal records the batch number again and asks
									// the holder to drop the batch. The click handler already
									// removed the same model from the list.
									SearchDataHolder.comparisonUpdateNos.add(selectedBatchModel.getBatchNo());
									SearchDataHolder.removeComparisonBatch(selectedBatchModel);
								}
							} else {
								Toast.makeText(BatchCompareActivity.this, jsonroot.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} else if(businessOp.equals("favor")){
							// Favourite success updates the icon captured for this column, the
							// shared collects list and the model flag.
							if(jsonroot.getInt("result") == 1){
								if(requestURL.contains(ServiceAddress.REMOVE_FAV)){
									// Removed: the icon returns to the add-favourite image, and
									// the holder drops the batch number from its collections.
									collectionImages[columnNumber].setImageResource(R.drawable.addtofavorite);
									SearchDataHolder.removeCollectionModel(selectedBatchModel.getBatchNo());
									selectedBatchModel.setHasAddFav(false);
								} else if(requestURL.contains(ServiceAddress.ADD_FAV)){
									// Added: the icon switches to the added image, and the batch
									// is appended to SearchDataHolder.collects.
									collectionImages[columnNumber].setImageResource(R.drawable.favorite_added);
									SearchDataHolder.collects.add(selectedBatchModel);
									selectedBatchModel.setHasAddFav(true);
								}
							} else {
								Toast.makeText(BatchCompareActivity.this, jsonroot.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} else if(businessOp.equals("shopCart")){
							// Cart success mirrors the favourite branch, using shopcartImages and
							// SearchDataHolder.shopcartlist.
							if(jsonroot.getInt("result") == 1){
								if(requestURL.contains(ServiceAddress.REMOVE_FAV)){
									// Removed from the cart: the icon returns to the unselected
									// image, and the holder drops the batch number.
									shopcartImages[columnNumber].setImageResource(R.drawable.t_shoppingcart_us);
									selectedBatchModel.setHasAddShopcart(false);
									SearchDataHolder.removeShopCartModel(selectedBatchModel.getBatchNo());
								} else if(requestURL.contains(ServiceAddress.ADD_FAV)){
									// Added to the cart: the icon switches to the selected image,
									// and the batch is appended to the shared cart list.
									shopcartImages[columnNumber].setImageResource(R.drawable.t_shoppingcart_s);
									SearchDataHolder.shopcartlist.add(selectedBatchModel);
									selectedBatchModel.setHasAddShopcart(true);
								}
							} else {
								Toast.makeText(BatchCompareActivity.this, jsonroot.getString("message"), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// An empty body means the request failed or returned nothing, and a generic
				// network-error toast is shown.
				Toast.makeText(BatchCompareActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
			}
		}

	}
}
