/*
 * Lists the user's batch publish applications ten rows at a time with pull-to-refresh. Pulling
 * down reloads from the first row, pulling up asks for the next page, and a broadcast on
 * "com.yt.mianzhuang.apply.refresh" also reloads from the start. Each RequestApplyTask copies the
 * current index as its start when it is created, fetches that page in the background, and on the
 * UI thread drops its result if index has moved since. Failed or empty later pages step index back
 * one page, so the next pull-up asks for the same rows again. Without a logged-in party id the
 * page opens the login screen instead.
 */
package com.yt.mianzhuang;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.BatchApplyAdapter;
import com.yt.mianzhuang.model.ApplyModel;
import com.yt.mianzhuang.parser.ApplyParser;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 批次发布申请列表
 */
public class BatchPublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private TextView backBtn;
    /**
     * 新建申请按钮
     */
    private Button applyBtn;
    /**
     * 申请列表
     */
    private PullToRefreshListView applyListView;
    /**
     * Created on the first non-empty list and kept. Later pages only notify it, since it wraps
     * dataArray itself.
     */
    private BatchApplyAdapter adapter;
    /**
     * Backing list shared with the adapter. A page starting at 0 replaces its contents, and later
     * pages append.
     */
    private List<ApplyModel> dataArray;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private RefreshReceiver receiver;
    /**
     * 数据加载view
     */
    private View loadingView;
    /**
     * 没有数据提示
     */
    private TextView nodataNotice;
    private ConnectivityManager connMgr;
    private NetworkInfo networkInfo;
    /**
     * Page size, sent as row and used as the step for index.
     */
    private int offset = 10;
    /**
     * Start row of the newest requested page. Tasks compare their own start against it to tell
     * whether their result is still wanted.
     */
    private int index = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publishapply);
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read here, and again by each request before it runs.
        networkInfo = connMgr.getActiveNetworkInfo();
        dataArray = new ArrayList<>();
        receiver = new RefreshReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("com.yt.mianzhuang.apply.refresh");
        registerReceiver(receiver, refreshFilter);
        initView();
        // The receiver is already registered here, so the finish() path still relies on onDestroy
        // to unregister it.
        if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null) {
            new RequestApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadingView.setVisibility(View.GONE);
            Intent intent1 = new Intent(this, ZhuangLoginActivity.class);
            startActivity(intent1);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initView() {
        backBtn = (TextView) findViewById(R.id.backBtn);
        applyBtn = (Button) findViewById(R.id.applyBtn);
        loadingView = findViewById(R.id.loading);
        nodataNotice = (TextView) findViewById(R.id.nodataNotice);
        applyListView = (PullToRefreshListView) findViewById(R.id.applyListView);
        applyListView.setMode(PullToRefreshBase.Mode.BOTH);
        applyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // index must change before the task is built, since the task copies it into start
                // when constructed.
                index = 0;
                new RequestApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Example: from the first page index goes from 0 to 10, so the task asks for
                // start=10&row=10.
                index += offset;
                new RequestApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        applyListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent detailIntent = new Intent(BatchPublishActivity.this, BatchApplyDetailActivity.class);
                // Row positions are one ahead of dataArray, so position - 1 picks the clicked
                // item.
                detailIntent.putExtra("requestNumber", dataArray.get(position - 1).applyNo);
                BatchPublishActivity.this.startActivity(detailIntent);
            }
        });
        backBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn: {
                this.finish();
                break;
            }
            case R.id.applyBtn: {
                Intent uploadIntent = new Intent(this, batchApplyGuideActivity.class);
                startActivity(uploadIntent);
                break;
            }
            default:
                break;

        }
    }

    //广播接收者内部类
    final class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same order as the pull-down: reset index first, then build the task.
            index = 0;
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            new RequestApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    final class RequestApplyTask extends AsyncTask<Void, Void, String> {
        /**
         * Copied on the UI thread when the task is constructed, so later changes to index do not
         * change which page this task loads.
         */
        private final int start = index;

        private void restorePage() {
            // Example: a failed page with start 20 sets index to 10, so the next pull-up requests
            // 20 again. A failed first page leaves index at 0.
            if (start > 0) {
                index = start - offset;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String res = null;
            networkInfo = connMgr.getActiveNetworkInfo();
            // "netclose" marks a missing connection so onPostExecute can tell it apart from a
            // failed request, which leaves res null.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                try {
                    res = CustomHttpClient.getFromWebByHttpClient(MianzhuangApp.getInstance().getCurrentBaseUrl() + "/api/product-app/products/properties?requestPartyId=" + MianzhuangApp.getInstance().
                            getUserLoginModel().getPartyId() + "&start=" + start + "&row=" + offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                res = "netclose";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The refresh indicator and loading view are cleared even for a result that is then
            // dropped.
            applyListView.onRefreshComplete();
            loadingView.setVisibility(View.GONE);
            // Example: a pull-up to 10 still running when a pull-down resets index to 0 has its
            // late page discarded rather than appended.
            if (start != index) {
                return;
            }
            if (TextUtils.isEmpty(result)) {
                //网络异常
                restorePage();
                Toast.makeText(BatchPublishActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
            } else {
                if (result.equals("netclose")) {
                    //连接断开
                    restorePage();
                    Toast.makeText(BatchPublishActivity.this, R.string.yt_exception_networkdisconnect, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        List<ApplyModel> resultArray = ApplyParser.listParse(result);
                        // An empty page steps index back but still runs the code below. So a first
                        // page that returns nothing clears the list and shows the no-data notice.
                        if (resultArray.isEmpty()) {
                            restorePage();
                        }
                        if (start == 0) {
                            dataArray.clear();
                        }
                        dataArray.addAll(resultArray);
                        // When the list ends up empty, the notice is shown, and an existing
                        // adapter is told so that old rows disappear.
                        if (dataArray.isEmpty()) {
                            nodataNotice.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            nodataNotice.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new BatchApplyAdapter(BatchPublishActivity.this, dataArray);
                                applyListView.getRefreshableView().setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure keeps the rows already shown and steps index back, as a
                        // network failure does.
                        e.printStackTrace();
                        restorePage();
                        Toast.makeText(BatchPublishActivity.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
