/*
 * Binds a list of BatchModel records to rows of the item_warehouse_child layout, showing a 1-based
 * sequence number, product id, inventory status badge, price-type badge, warehouse name, quality
 * flag and price. A tap on a row goes to one listener and a long press to the other, both given
 * the row view and its position. Rows are recycled with a ViewHolder kept in the view's tag. A
 * recycled row is first reset to default badges and empty text, then rebound, so a field the new
 * batch leaves unset does not keep the previous batch's value.
 */
package com.yt.mianzhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.model.BatchModel;

import java.util.ArrayList;
import java.util.List;

public class LocalBatchAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list, which is used directly with no copy; the
     * row count and row contents follow that list.
     */
    List<BatchModel> localBatches=new ArrayList<>();
    Context context;
    /**
     * Called on a normal tap of a row.
     */
    UpdateLocalDataStatusListener dataUpdatelistener;
    /**
     * Called on a long press of a row.
     */
    UpdateLocalDataStatusListener statusListener;

    /**
     * Callback shared by both listeners: receives the row's root view and its index in
     * localBatches.
     */
    public interface UpdateLocalDataStatusListener {
        public void  updateData(View view, int selectedChildPosition);
    }

    public LocalBatchAdapter(Context context, List<BatchModel> localBatches, UpdateLocalDataStatusListener dataUpdatelistener, UpdateLocalDataStatusListener statusListener) {
        this.localBatches = localBatches;
        this.context = context;
        this.dataUpdatelistener = dataUpdatelistener;
        this.statusListener = statusListener;
    }

    @Override
    public int getCount() {
        return localBatches.size();
    }

    @Override
    public Object getItem(int position) {
        return localBatches.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{
        TextView seqTxt;
        TextView batchTxt;
        public TextView inventoryStatus;//批次状态 在售 已经售完
        public TextView priceType; //毛重 净重
        public TextView wareHouseName;
        public TextView priceTxt;
        TextView qualityTxt;
        RelativeLayout itemLayout;
    }

    @Override
    public View getView(int position , View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a tag is inflated fresh like a missing one, so the else branch
        // only runs on views that carry a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_warehouse_child, null);

            holder = new ViewHolder();

            holder.seqTxt = (TextView) convertView.findViewById(R.id.item_warehouse_child_seq);
            holder.batchTxt = (TextView) convertView.findViewById(R.id.item_warehouse_child_batchID);
            holder.inventoryStatus = (TextView) convertView.findViewById(R.id.item_warehouse_child_status);
            holder.priceType = (TextView) convertView.findViewById(R.id.item_warehouse_child_weight);
            holder.wareHouseName = (TextView) convertView.findViewById(R.id.item_warehouse_child_title);
            holder.qualityTxt = (TextView) convertView.findViewById(R.id.item_warehouse_child_qualityvalue);
            holder.priceTxt = (TextView) convertView.findViewById(R.id.item_warehouse_child_pricevalue);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Reset before rebinding to empty text, the inactive status badge and the net-weight
            // badge. A branch below that sets nothing, such as an inventory status that is neither
            // deactivated, available nor empty, leaves these defaults showing.
            holder.seqTxt.setText(null);
            holder.batchTxt.setText(null);
            switchStatus(false, holder.inventoryStatus);
            switchWeight(true, holder.priceType);
            holder.wareHouseName.setText(null);
            holder.qualityTxt.setText(null);
            holder.priceTxt.setText(null);
        }
        BatchModel batch = localBatches.get(position);
        // Copied into final locals so the anonymous listeners capture the position and row view
        // current at bind time; each rebind installs new listeners with the new position.
        final int selectedChildPosition = position;
        final View holderView = convertView;
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                statusListener.updateData(holderView,selectedChildPosition);
                // Returning true consumes the long press, so no tap follows on release
                // and dataUpdatelistener is not called.
                return true;
            }
        });
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataUpdatelistener.updateData(holderView,selectedChildPosition);
            }
        });
        // Displayed numbers start at 1, e.g. position 0 shows "1".
        holder.seqTxt.setText(String.valueOf(position+1));
        holder.batchTxt.setText(batch.getProductId());
        // The string "INV_DEACTIVATED" selects the grey inactive badge and the INV_AVAILABLE enum
        // name the green active badge; a null or empty status shows the grey unknown label.
        if("INV_DEACTIVATED".equals(batch.getInventorySatus())) {
            switchStatus(false, holder.inventoryStatus);
        } else if (batch.getInventorySatus() != null && batch.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
            switchStatus(true, holder.inventoryStatus);
        } else if(batch.getInventorySatus() == null || batch.getInventorySatus().isEmpty()){
            holder.inventoryStatus.setText(context.getString(R.string.yt_batchedit_unknown));
            holder.inventoryStatus.setBackground(context.getResources().getDrawable(R.drawable.status_backgroud_grey));
        }
        // GROSS shows the rough-weight label on green and PUBLIC the net-weight label on orange; a
        // null or any other price type shows "待定" on grey.
        if (batch.getPrizeType() != null && PriceType.GROSS.toString().equals(batch.getPrizeType())) {
            switchWeight(false, holder.priceType);
        } else if (batch.getPrizeType() != null && PriceType.PUBLIC.toString().equals(batch.getPrizeType())) {
            switchWeight(true, holder.priceType);
        } else {
        	holder.priceType.setText("待定");
        	holder.priceType.setBackgroundResource(R.drawable.status_backgroud_grey);
        }
        holder.wareHouseName.setText(batch.getWareHouseName());
        // getSummary() is dereferenced without a check, so every bound batch needs a non-null
        // summary.
        holder.qualityTxt.setText(batch.getSummary().getQualityFlag());
        String price =String.valueOf(batch.getDefaultPrice());
        // A price whose string form is exactly "0.0", as a zero double prints, shows the
        // face-price string instead; e.g. 0.0 gives that label while 12.5 shows "12.5".
        holder.priceTxt.setText(price.equals("0.0") ? context.getString(R.string.yt_product_price_face) : price);

        return convertView;
    }

    /**
     * Sets the status badge: true gives the active text on green, false the inactive text on grey;
     * also used to reset recycled rows.
     */
    private void switchStatus(boolean status, TextView statusTxt) {
        if (status) {
            statusTxt.setText(R.string.yt_product_status_active);
            statusTxt.setBackgroundResource(R.drawable.status_backgroud_green);

        } else {
            statusTxt.setText(R.string.yt_product_status_deactive);
            statusTxt.setBackgroundResource(R.drawable.status_backgroud_grey);
        }
    }
    /**
     * Sets the weight badge: true gives the net-weight text on orange, false the rough-weight text
     * on green; the true case also serves as the reset state.
     */
    private void switchWeight(boolean isNetWeight, TextView weightTxt) {
        if (isNetWeight) {
            weightTxt.setText(R.string.yt_product_weight_net);
            weightTxt.setBackgroundResource(R.drawable.status_backgroud_orange);
        } else {
            weightTxt.setText(R.string.yt_product_weight_rough);
            weightTxt.setBackgroundResource(R.drawable.status_backgroud_green);
        }
    }
}
