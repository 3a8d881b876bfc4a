package com.yt.mianzhuang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.MianzhuangMessage;
import com.yt.mianzhuang.utils.DateUtils;

import java.util.List;

/**
 * Lists messages. A tap or long press on a row is passed to callbackListener with the row
 * position, the mode "SHORT" or "LONG", and the unread-marker view.
 */
public class MessageAdapter extends BaseAdapter {
    Context context;
    List<MianzhuangMessage> messages;
    MessageCallbackListener callbackListener;
    public MessageAdapter(Context mcontext, List<MianzhuangMessage> messages, MessageCallbackListener callbackListener){
        this.context = mcontext;
        this.messages = messages;
        this.callbackListener = callbackListener;
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder{
        TextView statusView;
        TextView titleView;
        TextView subTitleView;
        TextView dateTimeView;
        TextView typeView;
        RelativeLayout fullLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater l = LayoutInflater.from(this.context);
            convertView = l.inflate(R.layout.message_item, null);

            holder = new ViewHolder();
            holder.dateTimeView = (TextView) convertView.findViewById(R.id.dateTime);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.subTitleView = (TextView) convertView.findViewById(R.id.subTitle);
            holder.typeView = (TextView)convertView.findViewById(R.id.messageType);
            holder.fullLayout = (RelativeLayout)convertView.findViewById(R.id.fullLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        MianzhuangMessage message = this.messages.get(position);
        // Each field is set in both branches, so a recycled row never shows the previous message's
        // text.
        if(message.getDateTime() != null)
            holder.dateTimeView.setText(DateUtils.getDateStringFromTime(message.getDateTime()));
        else
            holder.dateTimeView.setText("");

        if(message.getTitle() != null)
            holder.titleView.setText(message.getTitle());
        else
            holder.titleView.setText("");

        // The subtitle is rendered as HTML rather than plain text.
        if(message.getSubTitle() != null)
            holder.subTitleView.setText(Html.fromHtml(message.getSubTitle()));
        else
            holder.subTitleView.setText("");

        // A message with no type name is labelled "消息".
        if(message.getTypeName() != null)
            holder.typeView.setText(message.getTypeName());
        else
            holder.typeView.setText("消息");

        // The unread marker shows only when readInd is exactly "N". A null or any other value
        // hides it.
        if(message.getReadInd() != null && message.getReadInd().equals("N")){
            holder.statusView.setVisibility(View.VISIBLE);
        }else{
            holder.statusView.setVisibility(View.GONE);
        }

        // The type background changes only for "BATCH" and "HTML". Other types leave the
        // background as it is.
        if(message.getMessageType() !=null && message.getMessageType().equals("BATCH")){
            holder.typeView.setBackground(context.getResources().getDrawable(R.drawable.round_background));
        }

        else if(message.getMessageType() != null && message.getMessageType().equals("HTML")){
            holder.typeView.setBackground(context.getResources().getDrawable(R.drawable.html_type_round));
        }

        // The position is stored on statusView, and statusView is stored on the layout, so
        // clickHandler can recover both from the clicked view. Both are set again on each bind so
        // a recycled row reports its current position.
        holder.statusView.setTag(position);
        holder.fullLayout.setTag(holder.statusView);
        holder.fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickHandler(view, "SHORT");
            }
        });
        holder.fullLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                clickHandler(view, "LONG");
                // The long press is consumed, so no "SHORT" callback follows the "LONG" one.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Does nothing when the clicked view has no statusView tag. Otherwise the position is parsed
     * back from the tag set in getView.
     */
    private void clickHandler(View view, String overwriteReadStatus){
        TextView statusView =(TextView)view.getTag();
        if(statusView != null){
            int pos =Integer.valueOf(statusView.getTag().toString()) ;
            callbackListener.click(pos, overwriteReadStatus, statusView);
        }
    }

    public  interface MessageCallbackListener {
        public void click(int position, String overwriteReadStatus, TextView statusView);
    }
}
