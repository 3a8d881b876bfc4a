/*
 * Shows the detail of one cotton bundle, named by the "bundleNo" intent extra, as a
 * pull-to-refresh list whose header holds the bundle's quality fields and whose rows are its
 * batches. onCreate builds the views, then starts RequestBundleTask once; each later pull from the
 * top starts another. The task fetches the bundle detail on the thread-pool executor, then on the
 * UI thread parses it, fills the header and refills batchlist in place. The adapter is built on
 * the first successful reply and shares batchlist, so later replies only notify it.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.adapter.QualityBatchAdapter;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.parser.BundleParser;
import com.yt.mianzhuang.utils.DateUtils;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The lint suppression covers inflating the header with a null parent in onCreate.
 */
@SuppressLint("InflateParams")
public class BundleDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView backBtn, title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView batchListView;
	private QualityBatchAdapter adapter;
	/**
	 * The adapter holds this same list instance, so replies refill it with clear and addAll rather
	 * than reassigning it, or the adapter would keep showing the old list.
	 */
	private List<BatchModel> batchlist = new ArrayList<BatchModel>();
	private BatchModel selectedBundle;
	private TextView typeTxt, processTimeTxt, batchNumberTxt, packageNumberTxt, sumWeightTxt, companyStorageTxt,
			onSellTimeTxt, moistureRegainTxt, impurityTxt, colorlevelTxt, lengthAverageTxt, miclayerTxt,
			fibreStrengthTxt, pctLengthTxt, rdPercentTxt, bPlusTxt;
	private String bundleNo;
	private View loadingBar;
	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bundledetail);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		batchListView = mPullRefreshListView.getRefreshableView();
		bundleNo = getIntent().getStringExtra("bundleNo");
		// There is no parent here because the header is attached through addHeaderView, not
		// through the layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_bundledetail, null);
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("捆号 " + bundleNo);
		loadingBar = findViewById(R.id.loading);
		typeTxt = (TextView) headerView.findViewById(R.id.typeTxt);
		processTimeTxt = (TextView) headerView.findViewById(R.id.processTimeTxt);
		batchNumberTxt = (TextView) headerView.findViewById(R.id.batchNumberTxt);
		packageNumberTxt = (TextView) headerView.findViewById(R.id.packageNumberTxt);
		sumWeightTxt = (TextView) headerView.findViewById(R.id.sumWeightTxt);
		companyStorageTxt = (TextView) headerView.findViewById(R.id.companyStorageTxt);
		onSellTimeTxt = (TextView) headerView.findViewById(R.id.onSellTimeTxt);
		moistureRegainTxt = (TextView) headerView.findViewById(R.id.moistureRegainTxt);
		impurityTxt = (TextView) headerView.findViewById(R.id.impurityTxt);
		colorlevelTxt = (TextView) headerView.findViewById(R.id.colorlevelTxt);
		lengthAverageTxt = (TextView) headerView.findViewById(R.id.lengthAverageTxt);
		fibreStrengthTxt = (TextView) headerView.findViewById(R.id.fibreStrengthTxt);
		pctLengthTxt = (TextView) headerView.findViewById(R.id.pctLengthTxt);
		rdPercentTxt = (TextView) headerView.findViewById(R.id.rdPercentTxt);
		bPlusTxt = (TextView) headerView.findViewById(R.id.bPlusTxt);
		miclayerTxt = (TextView) headerView.findViewById(R.id.miclayerTxt);
		// The header is added here, before the adapter is set in onPostExecute; older ListView
		// versions require headers to be added before setAdapter.
		batchListView.addHeaderView(headerView);

		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.yt_pull_loading));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.yt_pull_loading));
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.yt_pull_loading));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the top reloads the bundle.
				if (mPullRefreshListView.isHeaderShown()) {
					new RequestBundleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// This is the first load; the full-screen loading bar stays visible until the reply
		// arrives.
		new RequestBundleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		default:
			break;
		}
	}

	private class RequestBundleTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// On any exception the empty string is returned, and onPostExecute hands it to the
			// parser unchanged.
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_BUNDLE_DETAIL + "?batchNo="
						+ bundleNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stopping the refresh indicator and hiding the loading bar come before parsing, so
			// both stop even when the reply is bad.
			mPullRefreshListView.onRefreshComplete();
			if (loadingBar.isShown()) {
				loadingBar.setVisibility(View.GONE);
			}
			try {
				Map<String, Object> resultMap = BundleParser.parse(result);
				// Any responseMessage other than "success" only shows a toast; the header and list
				// keep what an earlier reply put there.
				if (!resultMap.get("responseMessage").toString().equals("success")) {
					Toast.makeText(BundleDetailActivity.this, R.string.yt_exception_bundlefind, Toast.LENGTH_LONG)
							.show();
				} else {
					selectedBundle = (BatchModel) resultMap.get("bundle");
					typeTxt.setText("国储" + selectedBundle.getDisplayType());
					packageNumberTxt.setText(String.valueOf(selectedBundle.getPackageSize()));
					sumWeightTxt.setText(String.valueOf(selectedBundle.getWeightPublic()) + "吨");
					companyStorageTxt.setText(selectedBundle.getCompanyStorage());
					// The two-digit year code gets a century prefix, e.g. a year code of 15 shows
					// "2015".
					processTimeTxt.setText("20" + selectedBundle.getYearCode());
					// When there is no release date, the field keeps its previous text.
					if (selectedBundle.getReleaseDate() != null) {
						onSellTimeTxt.setText(DateUtils.getDateStringFromTime(selectedBundle.getReleaseDate()));
					}
					// A zero value counts as missing and shows the dash placeholder, e.g. 0.0
					// shows the placeholder and 8.5 shows "8.5"; the same rule holds for impurity.
					if (selectedBundle.getPrecentWet() == 0) {
						moistureRegainTxt.setText("——");
					} else {
						moistureRegainTxt.setText(String.valueOf(selectedBundle.getPrecentWet()));
					}
					if (selectedBundle.getPercentDust() == 0) {
						impurityTxt.setText("——");
					} else {
						impurityTxt.setText(String.valueOf(selectedBundle.getPercentDust()));
					}
					// When there is no summary, every summary-based field shows the placeholder.
					// The numeric summary fields below also show it for zero or negative values.
					colorlevelTxt.setText(selectedBundle.getSummary() != null ? selectedBundle.getSummary()
							.getMainColorLevel() : "——");
					if (selectedBundle.getSummary() != null && selectedBundle.getSummary().getAvgLength() > 0) {
						lengthAverageTxt.setText(String.valueOf(selectedBundle.getSummary().getAvgLength()));
					} else {
						lengthAverageTxt.setText("——");
					}
					miclayerTxt.setText(selectedBundle.getSummary() != null ? selectedBundle.getSummary()
							.getMainMicronaireLevel() : "——");
					if (selectedBundle.getSummary() != null && selectedBundle.getSummary().getPctAvgStrength() > 0) {
						fibreStrengthTxt.setText(String.valueOf(selectedBundle.getSummary().getPctAvgStrength()));
					} else {
						fibreStrengthTxt.setText("——");
					}
					if (selectedBundle.getSummary() != null && selectedBundle.getSummary().getPctAvgLength() > 0) {
						pctLengthTxt.setText(String.valueOf(selectedBundle.getSummary().getPctAvgLength()));
					} else {
						pctLengthTxt.setText("——");
					}
					if (selectedBundle.getSummary() != null && selectedBundle.getSummary().getPctAvgRd() > 0) {
						rdPercentTxt.setText(String.valueOf(selectedBundle.getSummary().getPctAvgRd()));
					} else {
						rdPercentTxt.setText("——");
					}
					if (selectedBundle.getSummary() != null && selectedBundle.getSummary().getPctAvgPlusB() > 0) {
						bPlusTxt.setText(String.valueOf(selectedBundle.getSummary().getPctAvgPlusB()));
					} else {
						bPlusTxt.setText("——");
					}

					// The batch count in the header is the size of the returned batch list. A null
					// list shows "0" and empties the rows.
					if (selectedBundle.getBatchlist() != null) {
						batchNumberTxt.setText(String.valueOf(selectedBundle.getBatchlist().size()));
						batchlist.clear();
						batchlist.addAll(selectedBundle.getBatchlist());
					} else {
						batchNumberTxt.setText("0");
						batchlist.clear();
					}
					// The adapter is created only on the first successful reply; later replies
					// reuse it and just notify it.
					if (adapter == null) {
						adapter = new QualityBatchAdapter(BundleDetailActivity.this, batchlist, null);
						batchListView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(BundleDetailActivity.this, R.string.yt_exception_jsonexception, Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
		}
	}
}
