/*
 * Lets the user pick a warehouse from a merged local list or from server search results, returning
 * its name and id with result code 200. At creation the local list combines warehouse history with
 * locally held warehouses, skipping duplicates, and is shown as the initial rows. Typing restarts
 * a 1-second timer on mHandler that runs mFilterTask, which posts the current text to the search
 * service in RequestStoreList and refills searchWareHouselist in place. The clear icon restores
 * the local rows. The create button opens a dialog that returns a typed Chinese name with no id.
 */
package com.yt.mianzhuang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.adapter.WareHouseAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.parser.WarehouseParser;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**	仓库查询Activity
 */
public class WareHouseSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The merged local entries, left unchanged after onCreate so the clear icon can restore them.
	 */
	private List<WarehouseModel> localdatalist = new ArrayList<WarehouseModel>();
	/**
	 * The list the adapter wraps; it is always refilled in place so the adapter's reference stays
	 * valid.
	 */
	private List<WarehouseModel> searchWareHouselist=new ArrayList<WarehouseModel>();
	private ListView listView;
	private WareHouseAdapter adapter;
	public static final int CODE_RESULT_WAREHOUSE=200;
	private NetManager netManager;
	private EditText autoQueryEditText;
	private ImageView clearIcon;
	private String autoQueryStr;
	private View loadingBar;
	private TextView resultTypeTxt;
	private TextView createBtn;
	private TextView notice_nodata;
	private TextView resultNoticeTxt;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warehousesearch);
		netManager=new NetManager(this);
		
		//初始化视图
		loadingBar=findViewById(R.id.loading);
		// The search-related views start hidden and appear only once the query field has text.
		loadingBar.setVisibility(View.GONE);
		notice_nodata=(TextView)findViewById(R.id.notice_nodata);
		resultTypeTxt=(TextView)findViewById(R.id.resultTypeTxt);
		resultNoticeTxt=(TextView)findViewById(R.id.resultNoticeTxt);
		createBtn=(TextView)findViewById(R.id.createBtn);
		createBtn.setOnClickListener(this);
		clearIcon=(ImageView)findViewById(R.id.clearIcon);
		resultNoticeTxt.setVisibility(View.GONE);
		createBtn.setVisibility(View.GONE);
		clearIcon.setVisibility(View.GONE);
		clearIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text runs the empty branch of afterTextChanged, which resets the
				// labels; the rows are restored from the local list here.
				autoQueryEditText.setText("");
				searchWareHouselist.clear();
				searchWareHouselist.addAll(localdatalist);
				if(adapter!=null)adapter.notifyDataSetChanged();
			}
		});
		autoQueryEditText=(EditText)findViewById(R.id.query);
		autoQueryEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				autoQueryStr=s.toString();
				// With empty text the pending search is cancelled, the header returns to the
				// history label, and the create and notice views are hidden.
				if(TextUtils.isEmpty(autoQueryStr)){
					mHandler.removeCallbacks(mFilterTask);
					resultTypeTxt.setText(R.string.yt_historyrecord);
					resultNoticeTxt.setVisibility(View.GONE);
					createBtn.setVisibility(View.GONE);
					clearIcon.setVisibility(View.GONE);
					notice_nodata.setVisibility(View.GONE);
				}else{
					autoQueryStr=s.toString();
					// Each keystroke cancels and reposts the task, so only text left unchanged for
					// 1000 ms is searched.
					mHandler.removeCallbacks(mFilterTask);
					mHandler.postDelayed(mFilterTask, 1000);
					clearIcon.setVisibility(View.VISIBLE);
					resultNoticeTxt.setVisibility(View.VISIBLE);
					createBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		TextView backBtn=(TextView)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		listView=(ListView)findViewById(R.id.companyList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent data=new Intent();
				// The position indexes searchWareHouselist, the same list the adapter renders.
				data.putExtra("selectedWareHouseName", searchWareHouselist.get(position).getFacilityName());
				data.putExtra("selectedWareHouseId", searchWareHouselist.get(position).getFacilityId());
				setResult(CODE_RESULT_WAREHOUSE,data);
				finish();
			}

		});

		localdatalist.clear();
		// History entries come first, then local entries not already present; contains uses
		// WarehouseModel's equals, so a duplicate is skipped only as that method defines equality.
		localdatalist.addAll(BatchUploadActivity.warehouseHistoryList);
		for (WarehouseModel warehouseModel:SearchDataHolder.localWarehouselist){
			if(!localdatalist.contains(warehouseModel)){
				localdatalist.add(warehouseModel);
			}
		}


		resultTypeTxt.setText(R.string.yt_historyrecord);
		searchWareHouselist.clear();
		searchWareHouselist.addAll(localdatalist);

		if(adapter==null){
			adapter=new WareHouseAdapter(WareHouseSearchActivity.this, searchWareHouselist);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createBtn:
			// The dialog's input starts with the current query so the user can edit the searched
			// name.
			final EditText inputWarehouse=new EditText(this);//获取默认的仓库简称
			inputWarehouse.setText(autoQueryEditText.getText());
			inputWarehouse.setLines(3);	//设置外部输入框的默认行数
			inputWarehouse.setGravity(Gravity.TOP);//设置从顶部开始输入
			AlertDialog.Builder factoryBuilder=new AlertDialog.Builder(this);
			factoryBuilder.setTitle(R.string.yt_notice_inputwarehouse).setView(inputWarehouse)
			.setNegativeButton(R.string.yt_cancel, null);
			factoryBuilder.setPositiveButton(R.string.yt_create, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(!TextUtils.isEmpty(inputWarehouse.getText())){
						// The regex accepts only one or more characters in the range U+4E00 to
						// U+9FA5; any letter, digit or space makes it fail.
						if(inputWarehouse.getText().toString().matches("[\\u4e00-\\u9fa5]+")){
							Intent data=new Intent();
							// Only the name is returned, so the caller finds no
							// selectedWareHouseId extra for a created warehouse.
							data.putExtra("selectedWareHouseName", inputWarehouse.getText().toString());
							setResult(CODE_RESULT_WAREHOUSE,data);
							finish();
						}else{
							Toast.makeText(WareHouseSearchActivity.this, "仓库名称只能是中文", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(WareHouseSearchActivity.this, "仓库名称不能为空", Toast.LENGTH_SHORT).show();
					}
				}});
			factoryBuilder.show();
			break;
		case R.id.backBtn:
			finish();
			break;

		}
	}

	/**
	 * Handler used to post the delayed search task
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what=msg.what;
		}
	};

	/**
	 * Filter  worker
	 */
	Runnable mFilterTask=new Runnable()
	{
		public void run()
		{

			if(!loadingBar.isShown()){
				loadingBar.setVisibility(View.VISIBLE);
			}
			// The text is read when the timer fires and passed to the task, so the background work
			// uses that snapshot.
			new RequestStoreList().execute(autoQueryEditText.getText().toString());
		}
	};



	@Override
	public void onDestroy() {
		// Removing the queued search keeps it from starting after destruction.
		mHandler.removeCallbacks(mFilterTask);
		super.onDestroy();
	}

	private class RequestStoreList extends AsyncTask<String, Void, String>{
		/**
		 * Each run creates a new RequestStoreList, so this buffer starts empty and appends never
		 * accumulate across searches.
		 */
		StringBuffer clientInfo=new StringBuffer();
		@Override
		protected String doInBackground(String... params) {
			String res;
			if(netManager.isOpenNetwork() || netManager.isOpenWifi()){
				JSONObject jsonroot=new JSONObject();
				try {
					jsonroot.put("warehouseNameList", new String[]{params[0]});
				} catch (JSONException e) {
					e.printStackTrace();
					// A null return leads onPostExecute to show the disconnected toast.
					return null;
				}
				// The header ends up as ";version=3.2;deviceType=android;clientId=" followed by
				// the stored uuid.
				clientInfo.append(";version="+"3.2").append(";deviceType="+"android").append(";clientId="+SharedPreferencesTools.getInstance(WareHouseSearchActivity.this).getValue("uuid"));
				// The body is built by hand, with JSONObject.quote escaping the name; e.g. 北京
				// gives {"warehouseNameList":["北京"]}. The access token comes from the login model.
				res=HttpTools.execute(ServiceAddress.SEARCH_WAREHOUSE_PROMOTE, "{\"warehouseNameList\":["+JSONObject.quote(params[0])+"]}",clientInfo.toString(),MianzhuangApp.getInstance().getUserLoginModel().getAccessToken());
			}else{
				res="netclose";
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			// The loading bar is hidden for every outcome before the result is examined.
			loadingBar.setVisibility(View.GONE);
			if(result==null||result.equals("netclose")){
				Toast.makeText(WareHouseSearchActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
			}else{
				try {
					SparseArray<Object> resultMap=WarehouseParser.searchListParse(result);
					// A null list under key 1 counts as failure and keeps the current rows; an
					// empty non-null list replaces them and shows the no-data notice.
					if(resultMap.get(1)!=null){
						searchWareHouselist.clear();
						searchWareHouselist.addAll((ArrayList<WarehouseModel>)resultMap.get(1));
						// The header switches from the history label to the search-result label
						// once server results are shown.
						resultTypeTxt.setText(R.string.yt_searchresult);
						if(adapter==null){
							adapter=new WareHouseAdapter(WareHouseSearchActivity.this, searchWareHouselist);
							listView.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					    if(!searchWareHouselist.isEmpty()){
                           notice_nodata.setVisibility(View.GONE);
                        }else{
                           notice_nodata.setVisibility(View.VISIBLE);
                        }
					}else{
						Toast.makeText(WareHouseSearchActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(WareHouseSearchActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
}
