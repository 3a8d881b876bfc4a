/*
 * Supplies a fixed five-row list whose rows are inflated from the listview_item layout and show
 * ten text fields, each filled with a "*" placeholder. Rows are recycled through a view holder
 * stored as the row's tag, so the ten findViewById lookups run only when a row is first inflated;
 * item and id are both just the row position.
 */
package com.yt.mianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yt.mianzhuang.R;

public class HorizontalListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    ViewHolder viewHolder=new ViewHolder();

    public HorizontalListViewAdapter(Context context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // The row count is fixed at five and does not depend on any data, so the list always shows
        // five placeholder rows.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        // There is no backing data; the position itself serves as the item, e.g. getItem(3)
        // returns the Integer 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout parameters are not resolved
            // against a parent.
            convertView = mInflater.inflate(R.layout.listview_item, null);
            viewHolder.piCi=(TextView)convertView.findViewById(R.id.pici);
            viewHolder.qualityFlag=(TextView)convertView.findViewById(R.id.quality_flag);
            viewHolder.huoQuanRen=(TextView)convertView.findViewById(R.id.huo_quan_ren);
            viewHolder.cottonType=(TextView)convertView.findViewById(R.id.cotton_type);
            viewHolder.colorLevel=(TextView)convertView.findViewById(R.id.color_level);
            viewHolder.lengthView=(TextView)convertView.findViewById(R.id.length);
            viewHolder.longUniformity=(TextView)convertView.findViewById(R.id.long_uniformity);
            viewHolder.micValue=(TextView)convertView.findViewById(R.id.mic_value);
            viewHolder.fibreStrength=(TextView)convertView.findViewById(R.id.fibre_strength);
            viewHolder.moistureRegain=(TextView)convertView.findViewById(R.id.moisture_regain);
            // Storing the holder as the tag lets the else branch get the views back from a
            // recycled row without looking them up again.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row gets the same "*" text whether it was just inflated or recycled, so all five
        // rows look alike.
        viewHolder.piCi.setText("*");
        viewHolder.qualityFlag.setText("*");
        viewHolder.huoQuanRen.setText("*");
        viewHolder.cottonType.setText("*");
        viewHolder.colorLevel.setText("*");
        viewHolder.lengthView.setText("*");
        viewHolder.longUniformity.setText("*");
        viewHolder.micValue.setText("*");
        viewHolder.fibreStrength.setText("*");
        viewHolder.moistureRegain.setText("*");
        return convertView;
    }

    class ViewHolder {
        TextView piCi;
        TextView qualityFlag;
        TextView huoQuanRen;
        TextView cottonType;
        TextView colorLevel;
        TextView lengthView;
        TextView longUniformity;
        TextView micValue;
        TextView fibreStrength;
        TextView moistureRegain;
    }
}
