/*
 * Binds a list of BatchModel records to list rows, one collection_item row per batch. getView
 * fills each row's text, colours and visibilities from the batch and its summary, then wires two
 * click handlers: the selector icon toggles a selection flag on the batch itself and notifies the
 * CheckedListner, and the rest of the row opens the React Native batch detail page. The usage
 * string picks which flag the selector reads and writes, "favor" for collection selection and
 * "shopCart" for cart selection. The editable flag widens which cart rows can be selected, and all
 * selection state lives on the BatchModel objects in the caller's list.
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
import com.yt.mianzhuang.constants.InventoryStatus;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy; the selector mutates the BatchModel objects in
     * it, so the caller sees selection changes directly.
     */
    private List<BatchModel> batchlist;

    private Activity context;

    private CheckedListner listner;
    /**
     * Only consulted in "shopCart" mode, where it lets batches that are not available still show
     * and toggle the selector.
     */
    private boolean editable = false;
    /**
     * Expected to be "favor" or "shopCart". Any other value leaves the selector icon untouched at
     * bind time and makes selector taps only call onCheck; a null value throws at the first equals
     * call in getView.
     */
    private String usage;

    public CollectionAdapter(Activity context, List<BatchModel> batchlist, CheckedListner listner, String usage) {
        this.context = context;
        this.batchlist = batchlist;
        this.listner = listner;
        this.usage = usage;
    }

    @Override
    public int getCount() {
        return batchlist.size();
    }

    @Override
    public Object getItem(int position) {
        return batchlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the flag without calling notifyDataSetChanged, so the caller must refresh the list
     * before visible rows show or hide their selectors.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BatchModel model = (BatchModel) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag(R.layout.collection_item) == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collection_item, null);
            viewHolder = new ViewHolder();
            viewHolder.batchNo = (TextView) convertView.findViewById(R.id.batchNo);
            viewHolder.bundleNoTag = (TextView) convertView.findViewById(R.id.bundleNoTag);
            viewHolder.bundleNoTxt = (TextView) convertView.findViewById(R.id.bundleNoTxt);
            viewHolder.categoryImg = (ImageView) convertView.findViewById(R.id.categoryImg);
            viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);
            viewHolder.status = (TextView) convertView.findViewById(R.id.status);
            viewHolder.produceName = (TextView) convertView.findViewById(R.id.produceName);
            viewHolder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
            viewHolder.storageName = (TextView) convertView.findViewById(R.id.storageName);
            viewHolder.qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
            viewHolder.defaultPriceTag = (TextView) convertView.findViewById(R.id.defaultPriceTag);
            viewHolder.defaultPrice = (TextView) convertView.findViewById(R.id.defaultPrice);
            viewHolder.cottonType = (TextView) convertView.findViewById(R.id.cottonType);
            viewHolder.colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
            viewHolder.cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
            viewHolder.avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
            // The moistureRegain holder field is bound to the percentAvgDust view, and below it
            // displays getPercentDust.
            viewHolder.moistureRegain = (TextView) convertView.findViewById(R.id.percentAvgDust);
            viewHolder.pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
            viewHolder.percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgWet);
            viewHolder.priceType = (TextView) convertView.findViewById(R.id.priceType);
            viewHolder.selectorImg = (ImageView) convertView.findViewById(R.id.selector);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.batchNo.setText(model.getBatchNo());
        // Shows the main colour level followed by the per-level detail when a main level exists
        // and does not contain "无"; otherwise the detail is prefixed with "无主体".
        if (!TextUtils.isEmpty(model.getSummary().getMainColorLevel())
                && !model.getSummary().getMainColorLevel().contains("无")) {
            viewHolder.colorLevel.setText(model.getSummary().getMainColorLevel() + model.getColorLevelPctDetail());

        } else {
            viewHolder.colorLevel.setText("无主体" + model.getColorLevelPctDetail());
        }

        // Values of zero or below render as " - " here and in the micronaire, strength, dust and
        // wet fields below, so a missing measurement is not shown as 0.
        if (model.getSummary().getAvgLength() > 0) {
            viewHolder.cottonLength.setText(String.valueOf(model.getSummary().getAvgLength()));
        } else {
            viewHolder.cottonLength.setText(" - ");
        }
        viewHolder.cottonType.setText(model.getCottonType());
        viewHolder.ownerName.setText(context.getString(R.string.yt_batch_item_owner, model.getOwnerName()));
        viewHolder.produceName.setText(context.getString(R.string.yt_batch_item_companyProduce, model.getCompanyProduce()));
        StringBuffer buffer = new StringBuffer();
        // Bundled batches show batch count and package count, e.g. a bundle of 3 batches with 200
        // packages gives "3批 200包", while a single batch shows only "200包".
        if (model.isBundle()) {
            buffer.append(model.getBatchSizeInBundle() + "批" + " " + model.getPackageSize() + "包");
        } else {
            buffer.append(model.getPackageSize() + "包");
        }
        if (buffer.toString().isEmpty()) {
            viewHolder.qualityFlag.setVisibility(View.GONE);
        } else {
            viewHolder.qualityFlag.setVisibility(View.VISIBLE);
            viewHolder.qualityFlag.setText(buffer.toString());
        }

        // A deactivated or available status each gets its own text and background, and a null
        // status is treated as on hold; any other status string sets neither.
        if (model.getInventorySatus() != null && model.getInventorySatus().equals(InventoryStatus.INV_DEACTIVATED.toString())) {
            viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_deactive));
            viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_deactive));
        } else if (model.getInventorySatus() != null && model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
            viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_active));
            viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_active));
        } else if (model.getInventorySatus() == null || model.getInventorySatus().equals(InventoryStatus.INV_ON_HOLD.toString())) {
            viewHolder.status.setText(context.getResources().getString(R.string.yt_product_status_hold));
            viewHolder.status.setBackground(context.getResources().getDrawable(R.drawable.background_hold));
        }

        if (model.getSummary().getAvgMicronaireValue() > 0) {
            viewHolder.avgMicronaireValue.setText(String.valueOf(model.getSummary().getAvgMicronaireValue()));
        } else {
            viewHolder.avgMicronaireValue.setText(" - ");
        }

        if (model.getSummary().getPctAvgStrength() > 0) {
            viewHolder.pctAvgStrength.setText(String.valueOf(model.getSummary().getPctAvgStrength()));
        } else {
            viewHolder.pctAvgStrength.setText(" - ");
        }

        if (model.getPercentDust() > 0) {
            viewHolder.moistureRegain.setText(String.valueOf(model.getPercentDust()));
        } else {
            viewHolder.moistureRegain.setText(" - ");
        }

        if (model.getPrecentWet() > 0) {
            viewHolder.percentAvgWet.setText(String.valueOf(model.getPrecentWet()));
        } else {
            viewHolder.percentAvgWet.setText(" - ");
        }

        // A default price of exactly 0 means no listed price, so the bargain text is shown and the
        // unit label is hidden. Otherwise the price is cast to int, so 12345.8 shows as " 12345".
        if (model.getDefaultPrice() == 0) {
            viewHolder.defaultPrice.setText(context.getResources().getString(R.string.yt_product_price_bargain));
            viewHolder.priceType.setVisibility(View.GONE);
            viewHolder.defaultPriceTag.setText(null);
        } else {
            viewHolder.defaultPrice.setText(" " + String.valueOf((int) model.getDefaultPrice()));
            viewHolder.priceType.setVisibility(View.VISIBLE);
            viewHolder.defaultPriceTag.setText(R.string.yt_defaultprice);
        }

        // GROSS and PUBLIC each pick a unit label that names the weight basis; a null or empty
        // type shows the plain unit, and any other value leaves the label text unset.
        if (model.getPrizeType() != null && !model.getPrizeType().isEmpty()) {
            if (model.getPrizeType().equals(PriceType.GROSS.toString())) {
                viewHolder.priceType.setText("元/吨 毛重");
            } else if (model.getPrizeType().equals(PriceType.PUBLIC.toString())) {
                viewHolder.priceType.setText("元/吨 公重");
            }
        } else {
            viewHolder.priceType.setText("元/吨");
        }

        // Only available batches show owner, price and status. This block runs after the price
        // logic, so it derives the unit label's visibility from the price again instead of forcing
        // it visible. Other statuses show the company storage instead of the warehouse.
        if (model.getInventorySatus() != null && model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
            viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_warehouse, model.getWareHouseName()));
            viewHolder.ownerName.setVisibility(View.VISIBLE);
            viewHolder.defaultPrice.setVisibility(View.VISIBLE);
            viewHolder.defaultPriceTag.setVisibility(View.VISIBLE);
            viewHolder.priceType.setVisibility(model.getDefaultPrice() == 0 ? View.GONE : View.VISIBLE);
            viewHolder.status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.storageName.setText(context.getString(R.string.yt_batch_item_companystorage, model.getCompanyStorage()));
            viewHolder.ownerName.setVisibility(View.GONE);
            viewHolder.defaultPrice.setVisibility(View.GONE);
            viewHolder.defaultPriceTag.setVisibility(View.GONE);
            viewHolder.priceType.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.GONE);
        }


        // Batches whose category equals "国储棉" get the category image and a fixed-colour batch
        // number; all others show a black batch number.
        if (!TextUtils.isEmpty(model.getCategory()) && model.getCategory().equals("国储棉")) {
            viewHolder.categoryImg.setVisibility(View.VISIBLE);
            viewHolder.batchNo.setTextColor(Color.parseColor("#7dc37f"));
        } else {
            viewHolder.categoryImg.setVisibility(View.GONE);
            viewHolder.batchNo.setTextColor(context.getResources().getColor(R.color.black));
        }

        // The bundle number, its tag and the display type appear only for batches that have a
        // bundle number, and the display type is also hidden when it is empty.
        if (!TextUtils.isEmpty(model.getBundleNo())) {
            viewHolder.bundleNoTag.setVisibility(View.VISIBLE);
            viewHolder.bundleNoTxt.setVisibility(View.VISIBLE);
            viewHolder.typeTxt.setVisibility(View.VISIBLE);
            viewHolder.bundleNoTxt.setText(model.getBundleNo());
            if (!TextUtils.isEmpty(model.getDisplayType())) {
                viewHolder.typeTxt.setVisibility(View.VISIBLE);
                viewHolder.typeTxt.setText(model.getDisplayType());
            } else {
                viewHolder.typeTxt.setVisibility(View.GONE);
            }
        } else {
            viewHolder.typeTxt.setVisibility(View.GONE);
            viewHolder.bundleNoTag.setVisibility(View.GONE);
            viewHolder.bundleNoTxt.setVisibility(View.GONE);
        }

        // At bind time the icon only reflects the stored flag; the click handler below is what
        // changes it.
        if (usage.equals("favor")) {
            if (model.isHasSelectedInCollection()) {
                viewHolder.selectorImg.setImageResource(R.drawable.icon_selected);
            } else {
                viewHolder.selectorImg.setImageResource(R.drawable.icon_unselect);
            }
        } else if (usage.equals("shopCart")) {
            // In cart mode the selector is visible for available batches, or for every batch while
            // editable is set.
            if ((model.getInventorySatus() != null && !TextUtils.isEmpty(model.getInventorySatus()) && model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString()))
                    || editable) {
                viewHolder.selectorImg.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selectorImg.setVisibility(View.GONE);
            }
            // The selected icon needs both the cart flag and available status, so a batch flagged
            // as selected that is not available is drawn unselected.
            if (model.isHasSelectedInShopCart() && !TextUtils.isEmpty(model.getInventorySatus()) &&
                    model.getInventorySatus().equals(InventoryStatus.INV_AVAILABLE.toString())) {
                viewHolder.selectorImg.setImageResource(R.drawable.icon_selected);
            } else {
                viewHolder.selectorImg.setImageResource(R.drawable.icon_unselect);
            }
        }

        ImageView selectorImg = viewHolder.selectorImg;
        // A new listener is attached on every bind so it closes over this row's model; the content
        // description is switched together with the icon.
        selectorImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usage.equals("favor")) {
                    if (model.isHasSelectedInCollection()) {
                        selectorImg.setContentDescription("unSelected");
                        selectorImg.setImageResource(R.drawable.icon_unselect);
                        model.setHasSelectedInCollection(false);
                    } else {
                        selectorImg.setContentDescription("hasSelected");
                        selectorImg.setImageResource(R.drawable.icon_selected);
                        model.setHasSelectedInCollection(true);
                    }
                }
                if (usage.equals("shopCart")) {
                    // While editable, any cart row toggles; otherwise only available rows toggle,
                    // and taps on other rows change nothing.
                    if (editable) {
                        if (model.isHasSelectedInShopCart()) {
                            selectorImg.setContentDescription("unSelected");
                            selectorImg.setImageResource(R.drawable.icon_unselect);
                            model.setHasSelectedInShopCart(false);
                        } else {
                            selectorImg.setContentDescription("hasSelected");
                            selectorImg.setImageResource(R.drawable.icon_selected);
                            model.setHasSelectedInShopCart(true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(model.getInventorySatus()) && model.getInventorySatus()
                                .equals(InventoryStatus.INV_AVAILABLE.toString())) {
                            if (model.isHasSelectedInShopCart()) {
                                selectorImg.setContentDescription("unSelected");
                                selectorImg.setImageResource(R.drawable.icon_unselect);
                                model.setHasSelectedInShopCart(false);
                            } else {
                                selectorImg.setContentDescription("hasSelected");
                                selectorImg.setImageResource(R.drawable.icon_selected);
                                model.setHasSelectedInShopCart(true);
                            }
                        }

                    }
                }
                // Called after every tap whether or not a flag changed, so the listener has to
                // read the current flags from the list itself.
                listner.onCheck();
            }
        });

        // Tapping anywhere else on the row opens the React Native host activity on the batch
        // detail component, passing the batch number as productId.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        RNCommonActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productId", model.getBatchNo());
                bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
                intent.putExtras(bundle);
                // Started for a result with request code 205, so the outcome comes back to the
                // hosting activity's onActivityResult.
                context.startActivityForResult(intent, 205);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views; status, defaultPrice and priceType are public, the rest
     * package-private.
     */
    public class ViewHolder {
        TextView batchNo;
        ImageView categoryImg;

        public TextView status;
        TextView produceName;
        TextView qualityFlag;

        TextView bundleNoTag;
        TextView bundleNoTxt;
        TextView typeTxt;


        TextView storageName;
        TextView ownerName;

        TextView cottonType;
        TextView cottonLength;
        TextView colorLevel;
        TextView avgMicronaireValue;
        TextView moistureRegain;
        TextView pctAvgStrength;
        TextView percentAvgWet;
        TextView defaultPriceTag;
        public TextView defaultPrice;
        public TextView priceType;
        ImageView selectorImg;


    }

    /**
     * Notified after each selector tap in either usage mode.
     */
    public interface CheckedListner {
        void onCheck();
    }

}
