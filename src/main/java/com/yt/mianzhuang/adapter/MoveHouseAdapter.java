/*
 * Lists WarehouseModel entries as CheckableLayout rows titled with each warehouse's facility name,
 * treating a null list as empty.
 */
package com.yt.mianzhuang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.WarehouseModel;
import com.yt.mianzhuang.widget.CheckableLayout;

import java.util.List;

public class MoveHouseAdapter extends BaseAdapter {
	private Activity context;
	private List<WarehouseModel> warehouselist;

	public MoveHouseAdapter(Activity context, List<WarehouseModel> warehouselist) {
		this.context = context;
		this.warehouselist = warehouselist;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows; getItem and getItemId return null and -1 for that case.
		return warehouselist == null ? 0 : warehouselist.size();
	}

	@Override
	public Object getItem(int position) {
		return warehouselist == null ? null : warehouselist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return warehouselist == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is looked up under the item_movehouse tag key; when none is found, a new
		// CheckableLayout built in code becomes the row, with no layout inflated.
		if (convertView == null || convertView.getTag(R.layout.item_movehouse) == null) {
			holder = new ViewHolder();
			holder.layout = new CheckableLayout(context);
		} else {
			holder = (ViewHolder) convertView.getTag(R.layout.item_movehouse);
		}

		// The row's title is the facility name of the warehouse at this position.
		holder.layout.setTitle(warehouselist.get(position).getFacilityName());

		return holder.layout;
	}

	private class ViewHolder {
		CheckableLayout layout;
	}
}
