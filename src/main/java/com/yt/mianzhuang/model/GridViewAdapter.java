/*
 * Adapts a list of FilterModel options to grid cells, showing each option's filter value and
 * colouring the cell by its selected state. The adapter keeps the caller's list reference rather
 * than a copy, so changes to that list appear once the adapter is notified and redrawn.
 */
package com.yt.mianzhuang.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

    private Context        mContext;
    private LayoutInflater mInflater;
    private List<FilterModel>  list;

    public GridViewAdapter(Context context, List<FilterModel> mdatas) {
        this.mContext = context;
        this.list = mdatas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.color_level_item, null);
            viewHolder = new ViewHolder();
            viewHolder.colorLeverView = (TextView) convertView.findViewById(R.id.color_level);
            viewHolder.backGroud = (RelativeLayout) convertView.findViewById(R.id.item_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.colorLeverView.setText(list.get(position).getFilterValue());
        // The content description repeats the value so accessibility services read the option
        // aloud.
        viewHolder.colorLeverView.setContentDescription(list.get(position).getFilterValue());
        
        if (list.get(position).isFilterStatus()) {
            convertView.setBackgroundResource(R.color.yt_tab_text_blue);
            viewHolder.colorLeverView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundResource(R.color.yt_tab_background);
            viewHolder.colorLeverView.setTextColor(Color.parseColor("#000000"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView colorLeverView;
        RelativeLayout backGroud;
    }

}
