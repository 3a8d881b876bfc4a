/*
 * Binds a list of sort options to rows that show each option's content, mark the selected one with
 * an icon and blue text, and in store mode also show its code. Rows are recycled through a
 * ViewHolder, and reused rows are reset before they are bound again.
 */
package com.yt.mianzhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.SortTypeModel;

import java.util.List;

@SuppressLint({ "NewApi", "InflateParams" })
public class SortTypeAdapter extends BaseAdapter {

	private Context context;

	private List<SortTypeModel> sorttypelist;

	// When true, every option except the one coded "all" shows its code next to its content.
	private boolean isStore = false;

	/**
	 * 初始化构造方法
	 * 
	 * @param context
	 * @param sorttypelist
	 */
	public SortTypeAdapter(Context context, List<SortTypeModel> sorttypelist) {
		this.context = context;
		this.sorttypelist = sorttypelist;
	}

	/**
	 * 初始化构建方法
	 * 
	 * @param context
	 * @param sorttypelist
	 * @param isStore
	 */
	public SortTypeAdapter(Context context, List<SortTypeModel> sorttypelist, boolean isStore) {
		this.context = context;
		this.sorttypelist = sorttypelist;
		this.isStore = isStore;

	}

	@Override
	public int getCount() {
		return sorttypelist == null ? 0 : sorttypelist.size();
	}

	@Override
	public SortTypeModel getItem(int position) {
		return sorttypelist == null ? null : sorttypelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when there is no list, otherwise the position itself.
		return sorttypelist == null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag is inflated afresh, since the holder can only be read from
		// the tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sorttype, null);
			holder = new ViewHolder();
			holder.selectImg = (ImageView) convertView.findViewById(R.id.image_selected);
			holder.codeTxt = (TextView) convertView.findViewById(R.id.text_code);
			holder.contentTxt = (TextView) convertView.findViewById(R.id.text_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resetting is needed because codeTxt is only ever made visible below. Without it, a
			// row reused from a store entry would keep showing a stale code.
			holder.contentTxt.setText(null);
			holder.selectImg.setVisibility(View.GONE);
			holder.codeTxt.setVisibility(View.GONE);
		}

		// In store mode every option's code must be non-null, since equals is called on it.
		if (isStore && !sorttypelist.get(position).getCode().equals("all")) {
			holder.codeTxt.setVisibility(View.VISIBLE);
			holder.codeTxt.setText(sorttypelist.get(position).getCode());
		}

		holder.contentTxt.setText(sorttypelist.get(position).getContent());

		if (sorttypelist.get(position).isSelected()) {
			holder.selectImg.setVisibility(View.VISIBLE);
			holder.contentTxt.setTextColor(context.getResources().getColor(R.color.yt_tab_text_blue));
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in the layout for unselected rows.
			holder.selectImg.setVisibility(View.INVISIBLE);
			holder.contentTxt.setTextColor(context.getResources().getColor(R.color.yt_tab_text_grey));
		}

		// The code is also exposed as the row text's content description.
		holder.contentTxt.setContentDescription(sorttypelist.get(position).getCode());

		return convertView;
	}

	class ViewHolder {
		TextView contentTxt;
		ImageView selectImg;
		TextView codeTxt;
	}

}
