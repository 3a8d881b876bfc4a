/*
 * Binds a list of BatchModel entries to rows of the batch_item layout, showing the batch number,
 * owner, producer, warehouse, quality summary figures, package count, price and bid state. getView
 * inflates a row only when no recycled view is offered, caches its views in a ViewHolder stored as
 * the view's tag, and refills every field on each call so a recycled row keeps no values from its
 * previous batch. Tapping a row puts the model in SearchDataHolder.currentSelectedModel and starts
 * RNCommonActivity for the batch detail component with request code 201. Long-pressing a
 * non-bundle row passes its model to the OnLongClickCallback given at construction.
 */
package com.yt.mianzhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.mianzhuang.R;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Silences the lint warnings for inflating rows without a parent view and for building a
 * SimpleDateFormat without a locale.
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class BatchAdapter extends BaseAdapter {

    SimpleDateFormat                  sdFormat = new SimpleDateFormat("yyyy-mm-dd");
    // Held as an Activity rather than a plain Context because row taps call startActivityForResult
    // on it, so the detail page reports back to this activity.
    Activity                          context;
    // The list is held by reference. getCount reports 0 for a null list, so the framework never
    // asks getView for a row, and getView can read the list without a null check.
    List<BatchModel>                  batchModels;
    // May be null, in which case rows get no long-click listener at all.
    OnLongClickCallback callback;

    public BatchAdapter(Activity context, List<BatchModel> batchModels, OnLongClickCallback callback) {
        this.batchModels = batchModels;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return (batchModels == null) ? 0 : batchModels.size();
    }

    @Override
    public Object getItem(int position) {
        return batchModels == null ? null : batchModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; -1 is returned only when there is no list.
        return batchModels == null ? -1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Final so the click listeners created below can capture it; each call binds fresh
        // listeners to the model now shown in the row.
        final BatchModel model = batchModels.get(position);
        // Only a new row is inflated and has its views looked up; a recycled convertView reuses
        // the holder from its tag. This is why every view must be set on every path below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.batch_item, null);
            viewHolder = new ViewHolder();
            viewHolder.distance = (TextView) convertView.findViewById(R.id.distance);
            viewHolder.batchNo = (TextView) convertView.findViewById(R.id.batchNo);
            viewHolder.bundleNoTag = (TextView) convertView.findViewById(R.id.bundleNoTag);
            viewHolder.bundleNoTxt = (TextView) convertView.findViewById(R.id.bundleNoTxt);

            viewHolder.categoryImg = (ImageView) convertView.findViewById(R.id.categoryImg);

            viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
            viewHolder.produceName = (TextView) convertView.findViewById(R.id.produceName);
            viewHolder.storageName = (TextView) convertView.findViewById(R.id.storageName);
            viewHolder.qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
            viewHolder.defaultPriceTag = (TextView) convertView.findViewById(R.id.defaultPriceTag);
            viewHolder.defaultPrice = (TextView) convertView.findViewById(R.id.defaultPrice);
            viewHolder.cottonType = (TextView) convertView.findViewById(R.id.cottonType);
            viewHolder.releaseTime = (TextView) convertView.findViewById(R.id.updateTime);
            viewHolder.colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
            viewHolder.cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
            viewHolder.avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
            viewHolder.pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
            // percentAvgWet shows the dust value, moistureRegain shows the wet value
            viewHolder.percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgDust);
            viewHolder.priceType = (TextView) convertView.findViewById(R.id.priceType);
            viewHolder.moistureRegain = (TextView) convertView.findViewById(R.id.percentAvgWet);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The header has three forms. Bundle rows hide the bundle number, type and owner.
        // Non-bundle rows with a bundle number show it, and show the type (as getDisplayType) only
        // when getType is non-empty. All other rows hide the bundle number and type.
        if (model.isBundle()) {
            viewHolder.bundleNoTag.setVisibility(TextView.GONE);
            viewHolder.bundleNoTxt.setVisibility(TextView.GONE);
            viewHolder.typeTxt.setVisibility(TextView.GONE);
            viewHolder.ownerName.setVisibility(TextView.GONE);
        } else if (!TextUtils.isEmpty(model.getBundleNo())) {
            viewHolder.bundleNoTag.setVisibility(TextView.VISIBLE);
            viewHolder.bundleNoTxt.setVisibility(TextView.VISIBLE);
            viewHolder.typeTxt.setVisibility(TextView.VISIBLE);
            viewHolder.bundleNoTxt.setText(model.getBundleNo());
            if (!TextUtils.isEmpty(model.getType())) {
                viewHolder.typeTxt.setVisibility(TextView.VISIBLE);
                viewHolder.typeTxt.setText(model.getDisplayType());
            } else {
                viewHolder.typeTxt.setVisibility(TextView.GONE);
            }
        } else {
            viewHolder.typeTxt.setVisibility(TextView.GONE);
            viewHolder.bundleNoTag.setVisibility(TextView.GONE);
            viewHolder.bundleNoTxt.setVisibility(TextView.GONE);
        }

        viewHolder.batchNo.setText(model.getBatchNo());
        viewHolder.ownerName.setText(context.getString(R.string.yt_batch_item_owner, model.getOwnerName()));
        // Resets owner visibility from isBundle alone, so a non-bundle row that was recycled from
        // a bundle row shows the owner again.
        viewHolder.ownerName.setVisibility(model.isBundle() ? TextView.GONE : TextView.VISIBLE);
        viewHolder.produceName.setText(context.getString(R.string.yt_batch_item_companyProduce, model.getCompanyProduce()));
        viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_warehouse, model.getWareHouseName()));

        // Every model must carry a summary, since getSummary() is read without a null check. A
        // missing main colour level, or the literal 无, falls back to the 无主体 prefix. Either way,
        // the per-level percentage detail follows.
        if (TextUtils.isEmpty(model.getSummary().getMainColorLevel()) || model.getSummary().getMainColorLevel().equals("无")) {
            viewHolder.colorLevel.setText("无主体 " + " " + model.getColorLevelPctDetail());
        } else {
            viewHolder.colorLevel.setText(model.getSummary().getMainColorLevel() + " " + model.getColorLevelPctDetail());
        }

        // Zero or negative values count as missing and show as " - ". For example, 28.5 prints as
        // 28.5 and 0.0 prints as " - ". Micronaire, strength, dust and wet below follow the same
        // rule.
        if (model.getSummary().getAvgLength() > 0f) {
            viewHolder.cottonLength.setText(String.valueOf(model.getSummary().getAvgLength()));
        } else {
            viewHolder.cottonLength.setText(" - ");
        }

        viewHolder.cottonType.setText(model.getCottonType());

        // Bundle rows show the batch count and the bale count: 3 batches and 120 bales give "3批
        // 120包". Other rows show only "120包".
        StringBuffer packageSizeBuffer = new StringBuffer();

        if (model.isBundle()) {
            packageSizeBuffer.append(model.getBatchSizeInBundle() + "批" + " " + model.getPackageSize() + "包");
        } else {
            packageSizeBuffer.append(model.getPackageSize() + "包");
        }

        // qualityFlag carries the package-size text and is hidden only when that text is empty.
        if (packageSizeBuffer.toString().isEmpty()) {
            viewHolder.qualityFlag.setVisibility(View.GONE);
        } else {
            viewHolder.qualityFlag.setVisibility(View.VISIBLE);
            viewHolder.qualityFlag.setText(packageSizeBuffer.toString());
        }

        // The price update time goes through DateUtils into the yt_releaseTime template. Without a
        // time the text is cleared, so a recycled row does not keep the previous date.
        if (!TextUtils.isEmpty(model.getDefaultPriceLastUpdateTime())) {
            viewHolder.releaseTime.setText(context.getString(R.string.yt_releaseTime, DateUtils.getDateStringFromTime(model.getDefaultPriceLastUpdateTime())));
        } else {
            viewHolder.releaseTime.setText(null);
        }

        if (model.getSummary().getAvgMicronaireValue() > 0f) {
            viewHolder.avgMicronaireValue.setText(String.valueOf(model.getSummary().getAvgMicronaireValue()));
        } else {
            viewHolder.avgMicronaireValue.setText(" - ");
        }

        if (model.getSummary().getPctAvgStrength() > 0f) {
            viewHolder.pctAvgStrength.setText(String.valueOf(model.getSummary().getPctAvgStrength()));
        } else {
            viewHolder.pctAvgStrength.setText(" - ");
        }

        if (model.getPercentDust() > 0f) {
            viewHolder.percentAvgWet.setText(String.valueOf(model.getPercentDust()));
        } else {
            viewHolder.percentAvgWet.setText(" - ");
        }

        if (model.getPrecentWet() > 0f) {
            viewHolder.moistureRegain.setText(String.valueOf(model.getPrecentWet()));
        } else {
            viewHolder.moistureRegain.setText(" - ");
        }

        // Uses INVISIBLE rather than GONE, so the row keeps its layout space when there is no
        // distance.
        if (!TextUtils.isEmpty(model.distance)) {
            viewHolder.distance.setVisibility(View.VISIBLE);
            viewHolder.distance.setText(context.getString(R.string.yt_distance, model.distance));
        } else {
            viewHolder.distance.setVisibility(View.INVISIBLE);
        }

        // A price of exactly zero means there is no fixed price: the bargain text is shown, the
        // unit is hidden and the tag is cleared. Otherwise the price is truncated to an int with a
        // leading space, so 15890.7 shows as " 15890".
        if (model.getDefaultPrice() == 0f) {
            viewHolder.defaultPrice.setText(context.getResources().getString(R.string.yt_product_price_bargain));
            viewHolder.priceType.setVisibility(View.GONE);
            viewHolder.defaultPriceTag.setText(null);
        } else {
            viewHolder.defaultPrice.setText(" " + String.valueOf((int) model.getDefaultPrice()));
            viewHolder.priceType.setVisibility(View.VISIBLE);
            viewHolder.defaultPriceTag.setText(R.string.yt_defaultprice);
        }

        // The bid state is compared with the localized yt_product_biddone string itself. Any other
        // value, including null, is shown as waiting with orange styling.
        if (model.state != null && model.state.equals(context.getString(R.string.yt_product_biddone))) {
            viewHolder.status.setText(context.getResources().getString(R.string.yt_product_biddone));
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.defaultprice_blue));
            viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_batchitem_biddone));
        } else {
            viewHolder.status.setText(context.getResources().getString(R.string.yt_product_bidwait));
            viewHolder.status.setTextColor(context.getResources().getColor(R.color.defaultprice_orange));
            viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.bg_batchitem_bidwait));
        }
        // The unit text follows the price type. GROSS and PUBLIC get their weight qualifiers, and
        // a missing or empty type gets the bare unit. A non-empty type that matches neither leaves
        // the text the view already had.
        if (model.getPrizeType() != null && !model.getPrizeType().isEmpty()) {
            if (model.getPrizeType().equals(PriceType.GROSS.toString())) {
                viewHolder.priceType.setText("元/吨 毛重");
            } else if (model.getPrizeType().equals(PriceType.PUBLIC.toString())) {
                viewHolder.priceType.setText("元/吨 公重");
            }
        } else {
            viewHolder.priceType.setText("元/吨");
        }

        // Opens the React Native host on the batch detail component, with the batch number as
        // productId and 货架 as the source. The model is also placed in the static
        // SearchDataHolder.currentSelectedModel before the activity starts.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RNCommonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productId", model.getBatchNo());
                bundle.putString("source", "货架");
                bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
                intent.putExtras(bundle);
                SearchDataHolder.currentSelectedModel = model;
                context.startActivityForResult(intent, 201);
            }
        });

        if (callback != null) {
            // Every long press is consumed by returning true, but only non-bundle models reach the
            // callback.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (model.isBundle()) {
                        return true;
                    }

                    callback.onLongClick(model);
                    return true;
                }
            });
        }

        // Rows whose category equals the yt_guochumian_yes string get the category icon and a
        // green batch number. All other rows hide the icon and go back to black, which also resets
        // recycled rows.
        if (!TextUtils.isEmpty(model.getCategory()) && model.getCategory().equals(context.getString(R.string.yt_guochumian_yes))) {
            viewHolder.categoryImg.setVisibility(View.VISIBLE);
            viewHolder.batchNo.setTextColor(Color.parseColor("#7dc37f"));
        } else {
            viewHolder.categoryImg.setVisibility(View.GONE);
            viewHolder.batchNo.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    // Receives the model of a long-pressed non-bundle row.
    public interface OnLongClickCallback {
        void onLongClick(BatchModel model);
    }

    // Caches a row's views so findViewById runs only once for each inflated row.
    public final class ViewHolder {

        public TextView  distance;
        public TextView  batchNo;
        public TextView  bundleNoTag;
        public TextView  bundleNoTxt;
        public ImageView categoryImg;
        public TextView  typeTxt;
        public TextView  status;
        public TextView  ownerName;
        public TextView  produceName;
        public TextView  storageName;
        public TextView  colorLevel;
        public TextView  qualityFlag;
        public TextView  percentAvgWet;
        public TextView  cottonLength;
        public TextView  releaseTime;
        public TextView  defaultPrice;
        public TextView  defaultPriceTag;
        public TextView  pctAvgStrength;
        public TextView  cottonType;
        public TextView  avgMicronaireValue;
        public TextView  priceType;
        public TextView  moistureRegain;
    }

}
