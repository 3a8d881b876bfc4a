/*
 * Lets the user pick a destination warehouse for one or more products, sends the move to the
 * server as a batch update, and returns the chosen warehouse to the caller. On creation it reads
 * the product ids, the bulk flag and, outside bulk mode, the current warehouse id from the intent,
 * then loads the owner's default warehouse list. Typing in the query box schedules a pinyin search
 * one second later, and emptying it schedules the default list instead. Both background tasks
 * refill the shared warehouselist that the adapter shows. A tapped row becomes selectedModel,
 * which the submit request and updateHandler both read.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ta.utdid2.android.utils.StringUtils;
import com.yt.mianzhuang.adapter.MoveHouseAdapter;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.http.HttpPutRequest;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.improvement.BatchUpdateModel;
import com.yt.mianzhuang.model.improvement.message.ErrorMessage;
import com.yt.mianzhuang.parser.AreaParser;
import com.yt.mianzhuang.parser.WarehouseParser;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.NetManager;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * 修改移库
 */
public class MoveHouseActivity extends BaseActivity implements View.OnClickListener {

    private TextView backTxt, submitTxt;
    private ListView warehouseListView;
    private ImageView clearIcon;
    private EditText autoQueryEditText;
    private ConnectivityManager connMgr;
    private NetworkInfo networkInfo;
    private NetManager netManager;
    private MoveHouseAdapter adapter;
    private List<WarehouseModel> warehouselist = new ArrayList<WarehouseModel>();
    private String warehouseID, productID;
    private String autoQueryStr;
    private WarehouseModel selectedModel = null;
    private View loadingBar;
    private boolean bulkOperation = false;

    /**
     * Used to post the delayed search runnables on the main thread; its handleMessage only reads
     * the message code and acts on nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Reads autoQueryStr when it runs, not when it is posted, so the search uses the latest text
     * typed before the one-second delay ends.
     */
    Runnable mFilterTask = new Runnable() {

        @Override
        public void run() {
            if (!loadingBar.isShown())
                loadingBar.setVisibility(View.VISIBLE);
            new SearchWarehouseTask().execute();
        }
    };

    Runnable defaultTask = new Runnable() {

        @Override
        public void run() {
            if (!loadingBar.isShown())
                loadingBar.setVisibility(View.VISIBLE);
            // Runs on the thread pool executor, while SearchWarehouseTask uses execute(), so a
            // default load does not queue behind a running search.
            new RequestDefaultStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{MianzhuangApp.getInstance().getUserLoginModel().getPartyId()});
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movehouse);
        netManager = new NetManager(this);
        // The network state is read here and again by both search tasks before they request.
        connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);// 设置网络
        networkInfo = connMgr.getActiveNetworkInfo();
        productID = getIntent().getStringExtra("productID");
        // Defaults to false when the extra is absent; in bulk mode warehouseID stays null.
        bulkOperation = getIntent().getBooleanExtra("bulkOperation", false);
        if (!bulkOperation)
            warehouseID = getIntent().getStringExtra("warehouseID");
        // initView must run before the task starts, because the task's onPostExecute uses
        // loadingBar and warehouseListView.
        initView();
        if (!loadingBar.isShown())
            loadingBar.setVisibility(View.VISIBLE);
        new RequestDefaultStoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{MianzhuangApp.getInstance().getUserLoginModel().getPartyId()});
    }

    private void initView() {
        backTxt = (TextView) findViewById(R.id.back);
        submitTxt = (TextView) findViewById(R.id.submit);
        clearIcon = (ImageView) findViewById(R.id.clearIcon);
        warehouseListView = (ListView) findViewById(R.id.warehouseList);
        warehouseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                warehouseListView.requestFocus();
                selectedModel = warehouselist.get(position);
                // The current warehouse cannot be chosen again: submit turns grey and unclickable.
                // In bulk mode warehouseID is null, so equals is false for every row and any row
                // enables submit.
                if (selectedModel.getFacilityId().equals(warehouseID)) {
                    submitTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_grey));
                    submitTxt.setClickable(false);
                } else {
                    submitTxt.setClickable(true);
                    submitTxt.setTextColor(getResources().getColor(R.color.yt_tab_text_blue));
                }
            }
        });
        loadingBar = findViewById(R.id.loading);
        backTxt.setOnClickListener(this);
        submitTxt.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must come after it to keep
        // submit disabled until a row is chosen; requestUpdateWareHouse relies on selectedModel
        // being set.
        submitTxt.setClickable(false);
        clearIcon.setOnClickListener(this);
        autoQueryEditText = (EditText) findViewById(R.id.query);
        autoQueryEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editable.toString never returns null, so only the empty check matters.
                autoQueryStr = s.toString();
                if (autoQueryStr == null || autoQueryStr.isEmpty()) {

                    // Switching between empty and non-empty text cancels the pending task of the
                    // other kind. This stops a stale search from overwriting the default list, and
                    // the reverse.
                    mHandler.removeCallbacks(mFilterTask);
                    mHandler.postDelayed(defaultTask, 1000);
                    clearIcon.setVisibility(View.GONE);
                } else {

                    autoQueryStr = s.toString();
                    mHandler.removeCallbacks(defaultTask);
                    mHandler.postDelayed(mFilterTask, 1000);
                    clearIcon.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                if (!loadingBar.isShown())
                    loadingBar.setVisibility(View.VISIBLE);
                requestUpdateWareHouse();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.clearIcon:
                // Setting empty text fires afterTextChanged, which schedules defaultTask; the list
                // is emptied at once so old results do not show during the one-second wait.
                autoQueryEditText.setText("");
                warehouselist.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * 获取默认仓库数据
     */
    private class RequestDefaultStoreTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request throws, and onPostExecute then only hides the loading
            // bar.
            String res = "";
            networkInfo = connMgr.getActiveNetworkInfo();
            // Both a missing or disconnected active network and NetManager reporting neither
            // mobile data nor Wi-Fi give the "netclose" marker, which onPostExecute turns into a
            // toast.
            if (networkInfo == null || !networkInfo.isAvailable()
                    || !networkInfo.isConnectedOrConnecting()) {
                res = "netclose";
            } else if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
                res = "netclose";
            } else {

                try {
                    // params[0] is the logged-in user's party id, passed as the ownerId query
                    // parameter.
                    res = CustomHttpClient
                            .getFromWebByHttpClient(ServiceAddress.FINDAREAWAREHOUSE_MYBATCH + "?ownerId=" + params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingBar.isShown())
                loadingBar.setVisibility(View.GONE);
            if (result.equals("netclose")) {
                Toast.makeText(MoveHouseActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT)
                        .show();
            } else if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
                try {
                    SparseArray<Object> resultMap = AreaParser.warehouseParse(result);
                    // The parser returns a SparseArray: key 0 holds the status string and key 1
                    // the warehouse list.
                    if (resultMap.get(0).equals("success")) {
                        // 解析成功
                        if (resultMap.get(1) != null) {
                            // The default list replaces the whole list, as a search result does.
                            warehouselist.clear();
                            warehouselist.addAll((List<WarehouseModel>) resultMap.get(1));
                        }
                        // The adapter is created once over warehouselist itself, so later loads
                        // only change that list and call notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = new MoveHouseAdapter(MoveHouseActivity.this, warehouselist);
                            warehouseListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Outside bulk mode, the loop checks the row whose facility id matches the
                        // current warehouse and stops at the first match; if none matches, nothing
                        // is checked.
                        if (!bulkOperation)
                            for (int i = 0; i < warehouselist.size(); i++) {
                                // 定位到当前仓库的位置
                                if (warehouselist.get(i).getFacilityId().equals(warehouseID)) {
                                    warehouseListView.requestFocus();
                                    warehouseListView.setItemChecked(i, true);
                                    break;
                                }
                            }
                    }
                } catch (JSONException e) {
                    Toast.makeText(MoveHouseActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * 根据拼音获取仓库信息
     */
    private class SearchWarehouseTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String res = "";
            networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()
                    || !networkInfo.isConnectedOrConnecting()) {
                res = "netclose";
            } else if (!netManager.isOpenNetwork() && !netManager.isOpenWifi()) {
                res = "netclose";
            } else {
                // The typed text is wrapped in wildcards on both sides, so "bj" becomes
                // "pinyin=*bj*", matching any pinyin containing it.
                res = HttpTools.requestByGet(ServiceAddress.WAREHOUSE_QUERY + "pinyin=*"
                        + autoQueryStr + "*");

            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (loadingBar.isShown())
                loadingBar.setVisibility(View.GONE);
            if (result.equals("netclose")) {
                Toast.makeText(MoveHouseActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {
                    // Unlike the default task, there is no empty-body check here: any result other
                    // than "netclose" goes to the parser, and a JSONException from it shows a
                    // toast.
                    SparseArray<Object> reaultMap = WarehouseParser.listParse(result);
                    if (reaultMap.get(0).equals("success")) {
                        // A successful search replaces the whole list, even with no matches, which
                        // leaves the list empty.
                        warehouselist.clear();
                        warehouselist.addAll((List<WarehouseModel>) reaultMap.get(1));
                        if (adapter == null) {
                            adapter = new MoveHouseAdapter(MoveHouseActivity.this, warehouselist);
                            warehouseListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        if (!bulkOperation)
                            for (int i = 0; i < warehouselist.size(); i++) {
                                // 定位到当前仓库的位置
                                if (warehouselist.get(i).getFacilityId().equals(warehouseID)) {
                                    warehouseListView.requestFocus();
                                    warehouseListView.setItemChecked(i, true);
                                    break;
                                }
                            }
                    }
                } catch (JSONException e) {
                    Toast.makeText(MoveHouseActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * 请求更新仓库
     */
    private void requestUpdateWareHouse() {
        BatchUpdateModel batchUpdateModel = new BatchUpdateModel();
        // productID is a comma-separated id list; empty pieces are skipped, so "a,,b" yields the
        // ids a and b.
        String[] idArray = productID.split(",");
        for (String id : idArray) {
            if (!StringUtils.isEmpty(id))
                batchUpdateModel.getProductIdList().add(id);
        }
        // selectedModel is non-null here only because submit stays unclickable until a row is
        // tapped.
        batchUpdateModel.setWarehouseId(selectedModel.getFacilityId());
        batchUpdateModel.setOwnerId(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
        // The request runs on its own thread and reports its outcome to updateHandler. The body is
        // the Gson form of batchUpdateModel, sent with the user's access token and client info.
        new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<>(), updateHandler, false,
                MianzhuangApp.getInstance().getUserLoginModel().getAccessToken(),
                MianzhuangApp.getInstance().getClientInfo().toString(), "json", MianzhuangAppUtils.toGson(batchUpdateModel)).start();
    }

    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading bar shown by onClick is hidden for every reply, including status codes
            // that no case below handles.
            loadingBar.setVisibility(View.GONE);
            switch (msg.what) {
                // On success, the chosen warehouse's name and id go back to the caller under
                // MyBatchlistActivity's move-house result code.
                case MianzhuangConstants.HTTP_STATUS_OK:
                    Intent intent = new Intent();
                    intent.putExtra("selectedWareHouseName", selectedModel.getFacilityName());
                    intent.putExtra("selectedWareHouseId", selectedModel.getFacilityId());
                    setResult(MyBatchlistActivity.RESULTCODE_MOVEHOUSE, intent);
                    finish();
                    break;
                // This case opens the login screen but does not finish this activity.
                case MianzhuangConstants.HTTP_STATUS_UNAUTHORIZED:// 授权过期
                    Toast.makeText(MoveHouseActivity.this, "登陆授权已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                    Intent intent401 = new Intent(MoveHouseActivity.this, ZhuangLoginActivity.class);
                    startActivity(intent401);
                    break;
                case MianzhuangConstants.ERROR_CODE:// 移库失败

                    Toast.makeText(MoveHouseActivity.this, "未能成功移库，请联系客服！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                // msg.obj carries the server's response body, which is parsed for the message
                // shown in the toast.
                case MianzhuangConstants.HTTP_STATUS_FORBIDEN:// 显示服务器返回的错误信息

                    ErrorMessage errorMessage403 = ErrorMessage.parseFromResponse((String) msg.obj);
                    Toast.makeText(MoveHouseActivity.this, errorMessage403.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };
}
