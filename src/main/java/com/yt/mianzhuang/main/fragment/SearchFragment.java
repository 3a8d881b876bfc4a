/*
 * Shows a paged, sortable and filterable list of batches whose query comes from the shared filter
 * condition that MainActivity holds statically. requestBatches writes the start offset into that
 * condition and launches RequestBatchTask with the generated query string. The task's
 * onPostExecute either replaces batchList or appends to it depending on that offset, then stores
 * the total in numFound and refreshes the notice text. Pull-to-refresh, a sort choice and a return
 * from the filter screen all reload from offset 0, while reaching the last row loads the next
 * page. The notice view comes from setNoticeView and must be set before onCreateView runs.
 */
package com.yt.mianzhuang.main.fragment;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yt.mianzhuang.BatchFilterActivity;
import com.yt.mianzhuang.MainActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.adapter.BatchAdapter;
import com.yt.mianzhuang.adapter.SortTypeAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.FilterCondition;
import com.yt.mianzhuang.model.FilterModel;
import com.yt.mianzhuang.model.SortTypeModel;
import com.yt.mianzhuang.parser.BatchParser;
import com.yt.mianzhuang.utils.SharedPreferencesTools;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 货架：按 MainActivity.filterCondition 查询在售批次，可排序、筛选，滑到最后一项时加载下一页。
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the filter screen; onActivityResult reloads when it sees this code,
	 * whatever the result code.
	 */
	private static final int REQUEST_FILTER = 1;

	/**
	 * String resources that hold the sort codes; entry i is paired with entry i of the
	 * yt_sorttype_names array, so that array needs at least as many entries as this one.
	 */
	private static final int[] SORT_CODES = { R.string.yt_sorttype_item1, R.string.yt_sorttype_item2, R.string.yt_sorttype_item3,
			R.string.yt_sorttype_item4, R.string.yt_sorttype_item5, R.string.yt_sorttype_item6, R.string.yt_sorttype_item7,
			R.string.yt_sorttype_item8 };

	/**
	 * A new popup is built on every tap of the sort button; the item click handler dismisses the
	 * current instance.
	 */
	public PopupWindow sortPopupWindow;

	/** 消息 0：未读数已更新，本页不显示未读数。 */
	public Handler updateHandler = new Handler();

	private View contentView;
	private View noticeView;
	private TextView sortBtn;
	private PullToRefreshListView batchListView;
	private BaseAdapter batchAdapter;
	/**
	 * Shared with the adapter made by createAdapter, so it is changed in place and never
	 * reassigned; notifyDataSetChanged must follow each change.
	 */
	private List<BatchModel> batchList = new ArrayList<BatchModel>();
	/**
	 * Total hit count the server reports for the current query, compared with batchList.size() to
	 * decide whether another page exists.
	 */
	private int numFound;
	/**
	 * Set when a request starts and cleared as soon as its reply arrives, whether it succeeded or
	 * not, so a failed page can be retried by scrolling again.
	 */
	private boolean isLoading;

	public void setNoticeView(View noticeView) {
		this.noticeView = noticeView;
	}

	/**
	 * Overridable source of the condition; every query, offset and sort change goes through the
	 * returned object, which is shared with MainActivity.
	 */
	protected FilterCondition getFilterCondition() {
		return MainActivity.filterCondition;
	}

	/** 保存本页筛选条件的 pref 键，MainActivity 启动时读取。 */
	protected String getFilterKey() {
		return "searchfilterString";
	}

	/**
	 * Hook for subclasses; the returned adapter must read from the given list, since rows are
	 * added to and cleared from that same list.
	 */
	protected BaseAdapter createAdapter(List<BatchModel> batchList) {
		return new BatchAdapter(getActivity(), batchList, null);
	}

	/** 货架页可打开筛选页，先取得产地的下级区域。 */
	protected void initFilterButton(TextView filterBtn) {
		filterBtn.setOnClickListener(this);
		// The sub-area map is static, so it is fetched once per process; if the fetch fails the
		// map stays empty and the next call here tries again.
		if (SearchDataHolder.subAddresses.isEmpty()) {
			new RequestSubAddressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_search, null);
		sortBtn = (TextView) contentView.findViewById(R.id.sortBtn);
		sortBtn.setOnClickListener(this);
		initFilterButton((TextView) contentView.findViewById(R.id.filterBtn));
		// 提示栏由 MainActivity 创建，切回本页时先从旧的界面上取下
		if (noticeView.getParent() != null) {
			((ViewGroup) noticeView.getParent()).removeView(noticeView);
		}
		((ViewGroup) contentView.findViewById(R.id.noticeLayout)).addView(noticeView);
		batchListView = (PullToRefreshListView) contentView.findViewById(R.id.batchList);
		batchAdapter = createAdapter(batchList);
		batchListView.setAdapter(batchAdapter);
		batchListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: with numFound 45 and 40 rows loaded, the request asks for offset 40;
				// once 45 rows are in, 45 < 45 fails and no further request is made. The isLoading
				// check blocks a second request while one is still running.
				if (!isLoading && batchList.size() < numFound) {
					requestBatches(batchList.size());
				}
			}
		});
		batchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh restarts from the first row, and the reply clears the list
				// because start is 0.
				requestBatches(0);
			}
		});
		// First load each time the view is created, including when the user returns to this tab.
		requestBatches(0);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sortBtn:
			showSortPopupWindow();
			break;
		case R.id.filterBtn:
			startActivityForResult(new Intent(getActivity(), BatchFilterActivity.class), REQUEST_FILTER);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen edits the shared condition directly, so a fresh query from offset 0
		// picks up its changes.
		if (requestCode == REQUEST_FILTER) {
			requestBatches(0);
		}
	}

	/**
	 * The offset goes into the shared condition before the query string is built, so
	 * generateQueryStr includes it; onPostExecute reads it back to choose between replacing and
	 * appending.
	 */
	private void requestBatches(int start) {
		isLoading = true;
		getFilterCondition().setStart(start);
		new RequestBatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				ServiceAddress.BATCH_QUERY + getFilterCondition().generateQueryStr(getActivity()));
	}

	private void updateNotice() {
		// Number of filter criteria in use; above zero the notice shows both that count and
		// numFound, otherwise numFound alone.
		int count = getFilterCondition().getQueryCount();
		TextView noticeTxt = (TextView) noticeView.findViewById(R.id.noticeTxt);
		noticeTxt.setText(count > 0 ? getString(R.string.yt_filter_notice_selected, count, numFound)
				: getString(R.string.yt_filter_notice, numFound));
	}

	private void showSortPopupWindow() {
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_sort, null);
		ListView sortTypeLv = (ListView) popView.findViewById(R.id.sort_list_sortType);
		final List<SortTypeModel> sortTypes = new ArrayList<SortTypeModel>();
		String[] names = getResources().getStringArray(R.array.yt_sorttype_names);
		for (int i = 0; i < SORT_CODES.length; i++) {
			String code = getString(SORT_CODES[i]);
			// Marks the row whose code equals the condition's current sort, so the adapter can
			// show it as chosen.
			sortTypes.add(new SortTypeModel(code, names[i], code.equals(getFilterCondition().getBatchSort())));
		}
		sortTypeLv.setAdapter(new SortTypeAdapter(getActivity(), sortTypes));
		sortTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				getFilterCondition().setBatchSort(sortTypes.get(position).getCode());
				// The whole condition, not just the sort, is saved as JSON under the page's pref
				// key, so MainActivity can restore it on the next start.
				SharedPreferencesTools.getInstance(getActivity()).saveStringValueForShared(getFilterKey(),
						new Gson().toJson(getFilterCondition()));
				sortPopupWindow.dismiss();
				// Reloads from offset 0 because the order of every earlier page has changed.
				requestBatches(0);
			}
		});
		// Focusable and full width; together with the background drawable set below, a touch
		// outside the popup closes it.
		sortPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sortPopupWindow.setBackgroundDrawable(new PaintDrawable());
		sortPopupWindow.showAsDropDown(sortBtn);
	}

	/**
	 * 查询批次，start 为 0 时替换列表，否则接在后面。
	 */
	private class RequestBatchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays empty when the request throws, and onPostExecute treats that as nothing to
			// show.
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(String result) {
			// Cleared before any early return, so a failure or a detached fragment does not block
			// later requests; the refresh spinner is stopped in every case.
			isLoading = false;
			batchListView.onRefreshComplete();
			// The isAdded check stops a reply that arrives after the fragment has left its
			// activity from touching views or resources.
			if (TextUtils.isEmpty(result) || !isAdded()) {
				return;
			}
			try {
				SparseArray<Object> resultArray = BatchParser.listParse(result);
				// The parser's slots are read as 0 for the status, 1 for the total as text and 2
				// for the batch list; any status other than "success" leaves the list as it was.
				if ("success".equals(resultArray.get(0))) {
					// Reads the offset this request set in requestBatches; 0 means a new query, so
					// earlier rows are dropped before the new ones are added.
					if (getFilterCondition().getStart() == 0) {
						batchList.clear();
					}
					batchList.addAll((List<BatchModel>) resultArray.get(2));
					// A non-numeric total throws here and is caught below, after the rows have
					// been added but before the adapter is notified.
					numFound = Integer.parseInt((String) resultArray.get(1));
					batchAdapter.notifyDataSetChanged();
					updateNotice();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 产地及其下级区域，筛选页的产地选项即由此而来。
	 */
	private class RequestSubAddressTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			try {
				res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.SUBADDRESS_QUERY + "appVersion=3.2&deviceType=android");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				return;
			}
			try {
				// Expects an object under "response" whose keys are area names and whose values
				// are arrays of sub-area names.
				JSONObject areas = new JSONObject(result).getJSONObject("response");
				for (Iterator<String> it = areas.keys(); it.hasNext();) {
					String area = it.next();
					JSONArray names = areas.getJSONArray(area);
					List<FilterModel> subAddresses = new ArrayList<FilterModel>();
					for (int i = 0; i < names.length(); i++) {
						// Only the display value is set; the code and the selection flag keep
						// their defaults.
						FilterModel subAddress = new FilterModel();
						subAddress.setFilterValue(names.getString(i));
						subAddresses.add(subAddress);
					}
					// Stored per area in the static holder; if an error occurs part way through,
					// the areas already stored are kept.
					SearchDataHolder.subAddresses.put(area, subAddresses);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
