/*
 * Shows the warehouses tied to the logged-in party and lets the user pick one, returning its name
 * and id to the caller with result code 200. On creation it loads a default list by party id
 * through RequestDefaultStoreTask. Typing restarts a 1-second timer on mHandler that runs
 * mFilterTask, which performs a pinyin wildcard search through RequestStoreList; emptying the
 * field schedules defaultTask to reload the default list instead. Both tasks refill the shared
 * companies list on the main thread and then notify the single CompanyAdapter.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.yt.mianzhuang.adapter.CompanyAdapter;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.CompanyModel;
import com.yt.mianzhuang.parser.AreaParser;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WareHouseListActivity extends BaseActivity {

    /**
     * The adapter wraps this exact list object, so both tasks clear and refill it in place;
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private List<CompanyModel> companies=new ArrayList<CompanyModel>();
    private ListView listView;
    private CompanyAdapter adapter;
    public static final int CODE_RESULT_WAREHOUSE=200;
    private NetManager netManager;
    private EditText autoQueryEditText;
    private ImageView clearIcon;
    /**
     * Latest non-empty query text, read by RequestStoreList when it builds the search URL.
     */
    private String autoQueryStr;
    private View loadingBar;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warehouselist);
        netManager=new NetManager(this);
        loadingBar=findViewById(R.id.loading);
        clearIcon=(ImageView)findViewById(R.id.clearIcon);
        clearIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which schedules defaultTask, so the
				// list cleared here is refilled about a second later when a party id exists.
				autoQueryEditText.setText("");
				companies.clear();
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
					if(autoQueryStr==null||autoQueryStr.isEmpty()){
						mHandler.removeCallbacks(mFilterTask);
						mHandler.postDelayed(defaultTask, 1000);
						clearIcon.setVisibility(View.GONE);
					}else{
						autoQueryStr=s.toString();
						// Removing both pending runnables before posting gives a debounce: each
						// keystroke restarts the 1000 ms wait, so quickly typing "bj" sends one
						// query for "bj".
						mHandler.removeCallbacks(mFilterTask);
						mHandler.removeCallbacks(defaultTask);
						mHandler.postDelayed(mFilterTask, 1000);
						clearIcon.setVisibility(View.VISIBLE);
					}
				}
	    	});
	    LinearLayout backBtnView=(LinearLayout)findViewById(R.id.backBtn);
	     backBtnView.setOnClickListener(new View.OnClickListener(){
	    	 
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
				// The position indexes companies directly, which matches the row order because the
				// adapter was built on this same list.
				data.putExtra("selectedWareHouseName", companies.get(position).getFacilityName());
				data.putExtra("selectedWareHouseId", companies.get(position).getFacilityId());
				setResult(CODE_RESULT_WAREHOUSE,data);
				finish();
			}
		
		});
		
		// The first load happens only when a login model with a party id exists; otherwise the
		// list stays empty until the user types.
		if(MianzhuangApp.getInstance().getUserLoginModel()!=null&&MianzhuangApp.getInstance().getUserLoginModel().getPartyId()!=null){
			
			if(!loadingBar.isShown()){
				loadingBar.setVisibility(View.VISIBLE);
			}
			companies.clear();
	        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
	        // AsyncTasks rather than queueing on the serial default executor.
	        new RequestDefaultStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping queued runnables stops a debounced query from starting after the activity is
		// gone.
		mHandler.removeCallbacks(mFilterTask);
		mHandler.removeCallbacks(defaultTask);
		super.onDestroy();
	}
	//请求默认库房信息
	class RequestDefaultStoreTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Starting from an empty string means a failed request returns "", which onPostExecute
			// ignores without changing the list.
			String res="";
			if(netManager.isOpenNetwork() || netManager.isOpenWifi()){
				try {
					res=CustomHttpClient.getFromWebByHttpClient(ServiceAddress.FINDAREAWAREHOUSE_MYBATCH+"?ownerId="+params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// The "netclose" marker tells onPostExecute to show the disconnected toast instead
				// of parsing.
				res="netclose";
			}
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			if(loadingBar.isShown())loadingBar.setVisibility(View.GONE);
			if(result.equals("netclose")){
				Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
			}else{
				// Empty or "{}" responses are ignored silently, leaving the current rows in place.
				if(!TextUtils.isEmpty(result)&&!result.equals("{}")){
					try {
						SparseArray<Object> resultMap=AreaParser.companyParse(result);
						// The parser's result holds a status string under key 0 and the company
						// list under key 1; a null list leaves the just-cleared list empty.
						if(resultMap.get(0).equals("success")){
							companies.clear();
							if(resultMap.get(1)!=null)companies.addAll((List<CompanyModel>)resultMap.get(1));
							// The adapter is created on the first successful result; later results
							// only notify it.
							if(adapter==null){
								adapter=new CompanyAdapter(WareHouseListActivity.this, companies);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}else{
							Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
			
	}
	
	  /**
	   * Handler used to post the delayed query tasks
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
			// Runs on the main thread through mHandler after a second without typing, so it may
			// touch views and start an AsyncTask.
			public void run()
			{
				if(!loadingBar.isShown()){
					loadingBar.setVisibility(View.VISIBLE);
				}
				new RequestStoreList().execute();
			}
		};
			
		
		Runnable defaultTask=new Runnable()
		{
			public void run()
			{
				// Login state is checked again when the timer fires, because the user may no
				// longer have a party id.
				if(MianzhuangApp.getInstance().getUserLoginModel()==null||MianzhuangApp.getInstance().getUserLoginModel().getPartyId()==null)return;
				if(!loadingBar.isShown()){
					loadingBar.setVisibility(View.VISIBLE);
				}
				new RequestDefaultStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			}
		};
			
		
		private class RequestStoreList extends AsyncTask<Void, Void, String>{

			@Override
			protected String doInBackground(Void... params) {
				String res;
				if(netManager.isOpenNetwork() || netManager.isOpenWifi()){
					// The query is wrapped in asterisks for a wildcard pinyin match, e.g. "bj"
					// becomes "pinyin=*bj*".
					res=HttpTools.requestByGet(ServiceAddress.WAREHOUSE_QUERY+"pinyin=*"+autoQueryStr+"*");
				}else{
					res="netclose";
				}
				return res;
			}
			@Override
			protected void onPostExecute(String result) {
				if(loadingBar.isShown())loadingBar.setVisibility(View.GONE);
				if(result.equals("netclose")){
					Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
				}else{
					JSONObject jsonObject;
					try {
						jsonObject=new JSONObject(result);
						// Only a responseMessage of "success" replaces the list; any other value
						// shows a toast and keeps the current rows.
						if(jsonObject.getString("responseMessage").equals("success")){
							companies.clear();
							// When numFound is 0 the list stays cleared, so the user sees an empty
							// result; otherwise each element maps to one CompanyModel with three
							// string fields.
							if(jsonObject.getInt("numFound")>0){
								JSONArray array=jsonObject.getJSONArray("response");
								for(int i=0;i<array.length();i++){
									JSONObject object=array.getJSONObject(i);
									CompanyModel company=new CompanyModel();
									company.setBusinessObjectType(object.getString("businessObjectType"));
									company.setFacilityId(object.getString("facilityId"));
									company.setFacilityName(object.getString("facilityName"));
									companies.add(company);
								}
							}
							
							if(adapter==null){
							adapter=new CompanyAdapter(WareHouseListActivity.this, companies);
				            listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						
						}else{
							Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
						}
						
						
					} catch (JSONException e) {
					
						// Malformed JSON gets its own toast, separate from the one for an
						// unsuccessful response.
						Toast.makeText(WareHouseListActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_SHORT).show();
					}
				   
				}
			}
				
		}
}
