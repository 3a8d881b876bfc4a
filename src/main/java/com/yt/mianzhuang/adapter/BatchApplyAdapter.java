/*
 * Shows a list of ApplyModel entries in rows of the item_apply_child layout, with the visible
 * fields and the status colour chosen by each entry's status. getView keeps each row's views in a
 * ChildViewHolder, stored as a tag keyed by the layout id, and refills them on every call.
 */
package com.yt.mianzhuang.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.ApplyModel;

import java.util.List;

public class BatchApplyAdapter extends BaseAdapter{
	
	private Activity context;
	private List<ApplyModel> dataArray;
	
	public BatchApplyAdapter(Activity context,List<ApplyModel> dataArray){
		this.context = context;
		this.dataArray = dataArray;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no empty fallback.
		return dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns fixed values, so code that needs an entry reads it from the list given to the
		// constructor.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		final ApplyModel model = dataArray.get(position);
		// A recycled row is reused only if it carries a holder under this layout's key. Any other
		// view is replaced by a newly inflated row.
		if (convertView != null && convertView.getTag(R.layout.item_apply_child) != null) {
			holder = (ChildViewHolder) convertView.getTag(R.layout.item_apply_child);
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_child, null);
			holder = new ChildViewHolder();
			holder.applyNoTxt = (TextView) convertView.findViewById(R.id.applyNoTxt);//提货单号
			holder.statusTxt = (TextView) convertView.findViewById(R.id.statusTxt);//状态
			holder.applyTimeTxt = (TextView) convertView.findViewById(R.id.applyTimeTxt);//申请时间
			holder.finishTimeTxt = (TextView) convertView.findViewById(R.id.finishTimeTxt);//完成时间
			holder.remarkTxt = (TextView) convertView.findViewById(R.id.remarkTxt);
			holder.remarkTag = (TextView) convertView.findViewById(R.id.remarkTag);
			convertView.setTag(R.layout.item_apply_child, holder);
		}
		// Every model must carry a status, since it is read without a null check. INPROGRESS hides
		// the finish time and remark and uses green. ALL_FAIL and every other status show both
		// fields and differ only in text colour.
		if(model.status.equals("INPROGRESS")){
			holder.statusTxt.setText(model.statusDisPlay);
			holder.finishTimeTxt.setVisibility(TextView.GONE);
			holder.remarkTag.setVisibility(TextView.GONE);
			holder.remarkTxt.setVisibility(TextView.GONE);
			holder.statusTxt.setTextColor(context.getResources().getColor(R.color.status_green));
		}else if(model.status.equals("ALL_FAIL")){
			holder.statusTxt.setText(model.statusDisPlay);
			holder.finishTimeTxt.setVisibility(TextView.VISIBLE);
			holder.finishTimeTxt.setText(context.getString(R.string.yt_finishTime,model.finishTime));
			holder.remarkTag.setVisibility(TextView.VISIBLE);
			holder.remarkTxt.setVisibility(TextView.VISIBLE);
			holder.remarkTxt.setText(model.remark);
			holder.statusTxt.setTextColor(context.getResources().getColor(R.color.block_column_2));
		}else{
			holder.statusTxt.setTextColor(context.getResources().getColor(R.color.defaultprice_blue));
			holder.statusTxt.setText(model.statusDisPlay);
			holder.finishTimeTxt.setVisibility(TextView.VISIBLE);
			holder.finishTimeTxt.setText(context.getString(R.string.yt_finishTime,model.finishTime));
			holder.remarkTag.setVisibility(TextView.VISIBLE);
			holder.remarkTxt.setVisibility(TextView.VISIBLE);
			holder.remarkTxt.setText(model.remark);
		}
 		holder.applyNoTxt.setText(model.applyNo);
		holder.applyTimeTxt.setText(context.getString(R.string.yt_applyTime,model.applyTime));//申请时间
		return convertView;
	}
		
	final class ChildViewHolder{
		private TextView applyNoTxt;
		private TextView statusTxt;
		private TextView applyTimeTxt;
		private TextView finishTimeTxt;
		private TextView remarkTxt;
		private TextView remarkTag;

	}

}
