/*
 * Shows the logged-in owner's batch summary. onCreateView inflates the layout and starts an
 * AsyncTask that requests the summary for the user's party id. BatchSummaryParser turns the reply
 * into a map, and its total, guochu, feiguochu, producer and area entries become clickable rows.
 * Each row opens MyBatchlistActivity with a type plus party and status extras. Rows are rebuilt on
 * every successful load; nothing changes when the request fails or the fragment is detached.
 */
package com.yt.mianzhuang.main.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.MyBatchlistActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.model.view.MyBatchViewModel;
import com.yt.mianzhuang.parser.BatchSummaryParser;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.List;
import java.util.Map;

/**
 * 我的批次：货主的批次统计，按状态、国储/非国储、生产方和仓库分行，点一行打开对应的批次列表。
 */
public class MyBatchFragment extends Fragment {

	/** 消息 0：未读数已更新，本页不显示未读数。 */
	public Handler updateHandler = new Handler();

	private View contentView;
	private LinearLayout summaryLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_mybatch, null);
		summaryLayout = (LinearLayout) contentView.findViewById(R.id.summaryLayout);
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queueing behind them on the default serial executor.
		new RequestSummaryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return contentView;
	}

	/**
	 * 一行统计。type 1、2 为国储棉、非国储棉，3 为生产方，4 为仓库，MyBatchlistActivity 按它预选条件。
	 */
	private void addRow(String name, int count, final int type, final String partyID, final String partyName, final String inventoryStatusId) {
		// Inflated against summaryLayout with attachToRoot false, so its layout params apply; the
		// row is added explicitly at the end.
		TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_row, summaryLayout, false);
		row.setText(getString(R.string.yt_mybatch_summary_row, name, count));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyBatchlistActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("partyID", partyID);
				intent.putExtra("partyName", partyName);
				intent.putExtra("inventoryStatusId", inventoryStatusId);
				startActivity(intent);
			}
		});
		summaryLayout.addView(row);
	}

	private static int countOf(Map<String, String> counts) {
		// Sums the three counts parsed from strings: "3", "1" and "0" give 4. A missing or
		// non-numeric count throws, which stops row building and leaves the rows already added.
		return Integer.valueOf(counts.get("countAvailable")) + Integer.valueOf(counts.get("countDeactivated"))
				+ Integer.valueOf(counts.get("countOnhold"));
	}

	private static int countOf(WarehouseModel model) {
		// The same three-part sum, taken from the model's counters.
		return model.getActiveCount() + model.getDeactiveCount() + model.getHoldCount();
	}

	private class RequestSummaryTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				// The user is read on the background thread; with nobody logged in this throws,
				// the exception is logged and "" is returned.
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_BATCH_SUMMARY + "?ownerId="
						+ MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// An empty result means the request failed; the isAdded check avoids calling getString
			// and getActivity after the fragment is detached.
			if (TextUtils.isEmpty(result) || !isAdded()) {
				return;
			}
			try {
				Map<String, Object> resultMap = BatchSummaryParser.parse(result);
				// Old rows are removed only after parsing succeeds, so a reply that fails to parse
				// keeps the previous rows.
				summaryLayout.removeAllViews();
				Map<String, String> total = (Map<String, String>) resultMap.get("total");
				if (total != null) {
					// Status rows use type 0 with a status id and no party, so the list is
					// filtered by status alone.
					addRow(getString(R.string.yt_mybatch_status_available), Integer.valueOf(total.get("countAvailable")), 0, null, null, "INV_AVAILABLE");
					addRow(getString(R.string.yt_mybatch_status_deactivated), Integer.valueOf(total.get("countDeactivated")), 0, null, null, "INV_DEACTIVATED");
					addRow(getString(R.string.yt_mybatch_status_onhold), Integer.valueOf(total.get("countOnhold")), 0, null, null, "INV_ON_HOLD");
				}
				if (resultMap.get("guochu") != null) {
					// Type 1 and 2 rows pass an empty status string rather than null.
					addRow(getString(R.string.yt_mybatch_guochu), countOf((Map<String, String>) resultMap.get("guochu")), 1, null, null, "");
				}
				if (resultMap.get("feiguochu") != null) {
					addRow(getString(R.string.yt_mybatch_feiguochu), countOf((Map<String, String>) resultMap.get("feiguochu")), 2, null, null, "");
				}
				if (resultMap.get("producer") != null) {
					for (WarehouseModel producer : (List<WarehouseModel>) resultMap.get("producer")) {
						// Producer rows pass the facility id as partyID and the facility name as
						// partyName.
						addRow(producer.getFacilityName(), countOf(producer), 3,
								producer.getFacilityId(), producer.getFacilityName(), "");
					}
				}
				if (resultMap.get("area") != null) {
					for (MyBatchViewModel area : (List<MyBatchViewModel>) resultMap.get("area")) {
						// Areas with no warehouse list add no rows.
						if (area.getWareHouses() == null) {
							continue;
						}
						// 批次列表按仓库名称筛选
						for (WarehouseModel house : area.getWareHouses()) {
							// The label joins the area and warehouse names with a space, e.g.
							// "North WH1"; partyID and partyName both carry the warehouse name.
							addRow(area.getName() + " " + house.getFacilityName(), countOf(house), 4,
									house.getFacilityName(), house.getFacilityName(), "");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
