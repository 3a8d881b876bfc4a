/*
 * Reuses SearchFragment's list with the shared quality filter, its own filter key and
 * QualityBatchAdapter rows, and hides the filter button.
 */
package com.yt.mianzhuang.main.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yt.mianzhuang.MainActivity;
import com.yt.mianzhuang.adapter.QualityBatchAdapter;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.FilterCondition;

import java.util.List;

/**
 * 质量查询：与货架相同的列表，按 MainActivity.qualityFilterCondition 查询，以质量指标显示批次，没有筛选页。
 */
public class QualityAnalysisFragment extends SearchFragment {

	@Override
	protected FilterCondition getFilterCondition() {
		return MainActivity.qualityFilterCondition;
	}

	@Override
	protected String getFilterKey() {
		return "qualityfilterString";
	}

	@Override
	protected BaseAdapter createAdapter(List<BatchModel> batchList) {
		return new QualityBatchAdapter(getActivity(), batchList, null);
	}

	@Override
	protected void initFilterButton(TextView filterBtn) {
		// GONE removes the button from the layout, so this screen offers no way to change the
		// filter.
		filterBtn.setVisibility(View.GONE);
	}
}
