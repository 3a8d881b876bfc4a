/*
 * Adapter that shows each CompanyModel's facility name as the title of a CheckableLayout row.
 */
package com.yt.mianzhuang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yt.mianzhuang.model.CompanyModel;
import com.yt.mianzhuang.widget.CheckableLayout;

import java.util.List;

/**
 * 仓库列表：每行显示公司（仓库）名称
 */
public class CompanyAdapter extends BaseAdapter {
	private Activity context;
	private List<CompanyModel> companies;

	public CompanyAdapter(Activity context, List<CompanyModel> companies) {
		this.context = context;
		this.companies = companies;
	}

	@Override
	public int getCount() {
		// The list is kept by reference from the constructor, so changes made to it appear after
		// notifyDataSetChanged.
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids follow positions rather than companies.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a CheckableLayout; the title is set every time, so
		// a recycled row never keeps an old name.
		CheckableLayout layout = convertView instanceof CheckableLayout ? (CheckableLayout) convertView
				: new CheckableLayout(context);
		layout.setTitle(companies.get(position).getFacilityName());
		return layout;
	}
}
