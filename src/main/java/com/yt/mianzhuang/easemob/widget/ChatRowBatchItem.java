package com.yt.mianzhuang.easemob.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.PriceType;

/**
 *
 * 聊天界面中条码数据显示的类
 */
@SuppressLint("InflateParams")
public class ChatRowBatchItem extends EaseChatRow {

	private TextView batchNo;                  //批次号
	private TextView cottonType;             //品种
    private TextView avgMicronaireValue; //马值
    private TextView pctAvgStrength;     //强力
    private TextView cottonLength;       //长度
    private TextView percentAvgWet;      //回潮
    private TextView defaultPrice;       //价格
    private TextView priceType;          //价格单位
    private TextView sendLink;           //发送链接
    private TextView storageName;        //站库
	
	public ChatRowBatchItem(Context context, EMMessage message, int position,  BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onInflatView() {
        inflater.inflate(R.layout.item_chat_batch, this);
	}

	@Override
	protected void onFindViewById() {
		batchNo = ((TextView) findViewById(R.id.item_chat_batchNo));
        cottonType = (TextView)findViewById(R.id.item_chat_cottonType);
        avgMicronaireValue = (TextView)findViewById(R.id.item_chat_avgMicronaireValue);
        pctAvgStrength = (TextView)findViewById(R.id.item_chat_pctAvgStrength);
        cottonLength = (TextView)findViewById(R.id.item_chat_cottonLength);
        percentAvgWet = (TextView)findViewById(R.id.item_chat_percentAvgWet);
        defaultPrice = (TextView)findViewById(R.id.item_chat_defaultPrice);
        priceType = (TextView)findViewById(R.id.item_chat_priceType);
        storageName = (TextView)findViewById(R.id.item_chat_storageName);
        sendLink = ((TextView) findViewById(R.id.item_chat_sendlink));
	}

	@Override
	protected void onUpdateView() {

	}

	@Override
	protected void onSetUpView() {
        //只处理显示条码的数据类型
        if(message.getBooleanAttribute("showbatch", false)){
            // A missing attribute yields null, and the TextView then shows empty text.
            batchNo.setText(message.getStringAttribute("batchNo", null));
            cottonType.setText(message.getStringAttribute("cottonType", null));
            avgMicronaireValue.setText(message.getStringAttribute("avgMicronaireValue", null));
            pctAvgStrength.setText(message.getStringAttribute("pctAvgStrength", null));
            cottonLength.setText(message.getStringAttribute("cottonLength", null));
            percentAvgWet.setText(message.getStringAttribute("percentAvgWet", null));

            String priceTypeStr = message.getStringAttribute("priceType",null);

            // A missing defaultPrice reads as 0, so any value below 1 (missing, 0 or negative)
            // shows the face-price label instead of a number.
            if(message.getIntAttribute("defaultPrice", 0) < 1){
                defaultPrice.setText(getResources().getString(R.string.yt_product_price_face));
                //面价则无价格类型的文字描述
                priceType.setVisibility(View.GONE);
            }else{
                // Only reached when the price is at least 1, so the default here is never used.
                // For example, 15000 shows "15000" with a unit.
                defaultPrice.setText(String.valueOf(message.getIntAttribute("defaultPrice", 1)));
                priceType.setVisibility(View.VISIBLE);
                // GROSS and PUBLIC pick the rough or net weight unit. Any other non-empty value
                // leaves the unit text as it was. Empty or missing shows just "元".
                if(priceTypeStr != null && !priceTypeStr.isEmpty()){
                    if(priceTypeStr.equals(PriceType.GROSS.toString())){
                        priceType.setText("元/" + context.getString(R.string.yt_product_weight_rough));
                    }else if(priceTypeStr.equals(PriceType.PUBLIC.toString())){
                        priceType.setText("元/" + context.getString(R.string.yt_product_weight_net));
                    }
                }else{
                    priceType.setText("元");
                }
            }

            storageName.setText(message.getStringAttribute("storageName", null));
        }
	}

	@Override
	protected void onBubbleClick() {
        Log.e("onBubbleClick", "onBubbleClick");
	}

}
