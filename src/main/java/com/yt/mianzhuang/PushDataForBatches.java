/*
 * Shows the batches attached to one push message: a header block with the message's title, push
 * time, subtitle and type tag, with a list of batch rows below it. onCreate builds the header,
 * wires the list and back button, reads msgId from the launching intent and starts
 * RequestBatchListSummary only when msgId is non-blank. That task fetches JSON off the UI thread.
 * On the UI thread it parses the message and each batch into models, appends them to the batches
 * list the adapter was built with, fills the header views and notifies the adapter. Tapping a
 * batch row stores its model in SearchDataHolder and opens the React Native batch detail screen.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.mianzhuang.adapter.PushBatchesAdapter;
import com.yt.mianzhuang.constants.SearchDataHolder;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.model.BatchSummary;
import com.yt.mianzhuang.model.MianzhuangMessage;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.DateUtils;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDataForBatches extends BaseActivity {
    private ListView batchListview;
    private String msgId;
    private TextView titleView;
    private TextView pushTimeView;
    private TextView subTitleView;
    private TextView messageTypeView;
    /**
     * Stays null until the response parse reaches the message object, so every header update below
     * checks it for null first.
     */
    private MianzhuangMessage messageModel;
    /**
     * Rows are only ever appended here, in onPostExecute. The click handler indexes into the same
     * list, so its order must match the rows the adapter shows.
     */
    List<BatchModel> batches =new ArrayList<BatchModel>();
    View topView;

    PushBatchesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_batch_data);
        // Inflated without a parent because addHeaderView below attaches it to the list; the
        // header's text views are found on this view, not on the activity.
        topView = LayoutInflater.from(this).inflate(R.layout.push_batch_item_top, null);
        titleView = (TextView) topView.findViewById(R.id.title);
        pushTimeView = (TextView) topView.findViewById(R.id.dateTime);
        subTitleView = (TextView) topView.findViewById(R.id.subTitle);
        messageTypeView = (TextView) topView.findViewById(R.id.messageType);
        batchListview = (ListView) findViewById(R.id.batchList);
        // The header takes list position 0, so every data row's position is one more than its
        // index in batches.
        batchListview.addHeaderView(topView);
        batchListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Position 0 is the header and does nothing. Position 3, for example, maps to
                // batches.get(2).
                if (position != 0) {
                    // The whole selected model is stored in the shared static holder before
                    // launching, while the bundle carries only the batch number.
                    SearchDataHolder.currentSelectedModel = batches.get(position - 1);
                    Intent goDtailPage = new Intent(PushDataForBatches.this, RNCommonActivity.class);
                    Bundle bundle = new Bundle();
                    // The "productId" extra gets the batch number; the parser below also sets the
                    // model's product id from the same "batchNo" key, so the two always match.
                    bundle.putString("productId", batches.get(position - 1).getBatchNo());
                    // Tells RNCommonActivity which React Native component to render, here the
                    // batch detail page.
                    bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
                    goDtailPage.putExtras(bundle);
                    startActivity(goDtailPage);
                }
            }
        });
        // May be null when the intent has no such extra; the check further down guards the request
        // against that.
        msgId = getIntent().getStringExtra("msgId");
        // The adapter is created with the still-empty list, so the screen first shows only the
        // header until the task fills batches and calls notifyDataSetChanged.
        adapter  = new PushBatchesAdapter(batches, PushDataForBatches.this);
        batchListview.setAdapter(adapter);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushDataForBatches.this.finish();
            }
        });

        // With a missing or blank msgId no request is made, so the header keeps its layout
        // defaults and the list stays empty.
        if (msgId != null && !msgId.trim().isEmpty()) {
            new RequestBatchListSummary().execute();
        }
    }

    /**
     * doInBackground runs on a worker thread and only builds the URL and fetches text.
     * onPostExecute runs on the main thread, so it can touch the views and the outer batches list
     * and messageModel directly.
     */
    private class RequestBatchListSummary extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            StringBuffer requestParams = new StringBuffer();
            // With msgId "42" this gives "?msgId=42". Adding a party id of "P1" below makes it
            // "?msgId=42&partyId=P1".
            requestParams.append("?").append("msgId=").append(msgId);
            // partyId is sent only when a login model exists and its party id is non-null and
            // non-empty; otherwise the request carries msgId alone.
            if (MianzhuangApp.getInstance().getUserLoginModel() != null && MianzhuangApp.getInstance().getUserLoginModel().getPartyId() != null && !MianzhuangApp.getInstance().getUserLoginModel().getPartyId().isEmpty()) {
                requestParams.append("&partyId=").append(MianzhuangApp.getInstance().getUserLoginModel().getPartyId());
            }
            // Starts as an empty string, so a failed fetch returns "" rather than null. The
            // JSONObject constructor then throws in onPostExecute, the catch logs it, and only
            // notifyDataSetChanged has any effect.
            String res = "";
            try {
                res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_BATCHES_MESSAGE + requestParams.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            // Any JSONException, including one from a missing required key, lands in the catch
            // below. Batches appended before the failure stay in the list, and the header code
            // after the catch still runs with whatever messageModel holds by then.
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                // A missing or JSON-null responseMessage also takes the else branch, not just the
                // literal "error".
                if (!jsonObject.isNull("responseMessage") && !jsonObject.getString("responseMessage").equals("error")) {
                    JSONObject responseObject = jsonObject.getJSONObject("response");
                    JSONArray batchesObject = responseObject.getJSONArray("batches");
                    JSONObject messageObject = responseObject.getJSONObject("message");
                    // Created before its fields are read, so if a later getter throws,
                    // messageModel is non-null with some fields unset; the null checks on each
                    // field below cover that.
                    messageModel = new MianzhuangMessage();
                    messageModel.setId(messageObject.getInt("id"));
                    messageModel.setMessageType(messageObject.getString("messageType"));
                    messageModel.setReadInd(messageObject.getString("isRead"));
                    messageModel.setTitle(messageObject.getString("title"));
                    messageModel.setSubTitle(messageObject.getString("subtitle"));
                    // pushTime is a nested object; only its "time" string is kept here, and it is
                    // formatted for display when the header is filled.
                    JSONObject timeObject = messageObject.getJSONObject("pushTime");
                    messageModel.setDateTime(timeObject.getString("time"));
                    messageModel.setTypeName(messageObject.getString("messageTypeDescription"));
                    // An empty "batches" array skips the loop, leaving the list unchanged while
                    // the header is still filled.
                    for (int i = 0; i < batchesObject.length(); i++) {
                        JSONObject batchObject = batchesObject.getJSONObject(i);
                        BatchModel model = new BatchModel();
                        // Fields read with plain getString/getDouble are required: if one is
                        // absent, a JSONException stops the parse of this batch and every later
                        // one.
                        model.setProductId(batchObject.getString("batchNo"));
                        model.setOwnerName(batchObject.getString("ownerName"));
                        model.setBatchNo(batchObject.getString("batchNo"));
                        model.setOwnerId(batchObject.getString("ownerId"));
                        model.setInventorySatus(batchObject.getString("inventoryStatusId"));
                        model.setWareHouseName(batchObject.getString("warehouseName"));
                        model.setWareHouseId(batchObject.getString("warehouseId"));
                        model.setCompanyProduce(batchObject.getString("companyProduce"));
                        model.setCompanyStorage(batchObject.getString("companyStorage"));
                        model.setCompanyCheck(batchObject.getString("companyCheck"));
                        model.setCottonType(batchObject.getString("cottonType"));
                        model.setDefaultPrice(batchObject.getDouble("defaultPrice"));
                        // getString turns a JSON boolean into "true" or "false", so the check only
                        // skips an empty string. getBoolean then accepts either a boolean or a
                        // "true"/"false" string in any case. A missing key throws here.
                        if (!batchObject.getString("isChecked").isEmpty()) {
                            model.setChecked(batchObject.getBoolean("isChecked"));
                        }

                        model.setWeightPublic(batchObject.getDouble("weightPublic"));
                        model.setWeightGross(batchObject.getDouble("weightGross"));
                        model.setWeightScale(batchObject.getDouble("weightScale"));
                        model.setWeightTare(batchObject.getDouble("weightTare"));

                        // isNull is true for both an absent key and JSON null, so each optional
                        // field below keeps the model's default in either case.
                        if (!batchObject.isNull("weightNetPackage")) {
                            model.setWeightNetPackage(batchObject.getDouble("weightNetPackage"));
                        }

                        if (!batchObject.isNull("packageSize")) {
                            model.setPackageSize(batchObject.getInt("packageSize"));
                        }
                        if (!batchObject.isNull("percentWet")) {
                            model.setPrecentWet(batchObject.getDouble("percentWet"));
                        }

                        if (!batchObject.isNull("weightNoPackage")) {
                            // getInt truncates a fractional JSON number, so 12.7 is stored as 12.
                            model.setWeightNoPackage(batchObject.getInt("weightNoPackage"));
                        }

                        if (!batchObject.isNull("weightTruck")) {
                            model.setWeightTrunk(batchObject.getDouble("weightTruck"));
                        }
                        if (!batchObject.isNull("priceType")) {
                            model.setPrizeType(batchObject.getString("priceType"));
                        }
                        if (!batchObject.isNull("checkDate")) {
                            // checkDate is another nested object whose "time" string is stored
                            // raw, unlike pushTime, which is formatted only for the header.
                            JSONObject checkDateObject = batchObject.getJSONObject("checkDate");
                            model.setCheckDate(checkDateObject.getString("time"));
                        }

                        // Collects the quality statistics for this batch. It is filled by the
                        // guarded reads below and attached to the model just before the model is
                        // appended.
                        BatchSummary summary = new BatchSummary();

                        // Although it sits among the summary reads, percentDust is stored on the
                        // model, not on the summary.
                        if (!batchObject.isNull("percentDust")) {
                            model.setPercentDust(batchObject.getDouble("percentDust"));
                        }

                        if (!batchObject.isNull("description")) {
                            // The "description" key is stored as the summary's quality flag.
                            summary.setQualityFlag(batchObject.getString("description"));
                        }

                        if (!batchObject.isNull("yellowLevel1")) {
                            summary.setYellowLevel1(batchObject.getDouble("yellowLevel1"));
                        }

                        if (!batchObject.isNull("yellowLevel2")) {
                            summary.setYellowLevel2(batchObject.getDouble("yellowLevel2"));
                        }

                        if (!batchObject.isNull("whiteLevel1")) {
                            summary.setWhiteLevel1(batchObject.getDouble("whiteLevel1"));
                        }

                        if (!batchObject.isNull("whiteLevel2")) {
                            summary.setWhiteLevel2(batchObject.getDouble("whiteLevel2"));
                        }

                        if (!batchObject.isNull("whiteLevel3")) {
                            summary.setWhiteLevel3(batchObject.getDouble("whiteLevel3"));
                        }
                        if (!batchObject.isNull("whiteLevel4")) {
                            summary.setWhiteLevel4(batchObject.getDouble("whiteLevel4"));
                        }

                        if (!batchObject.isNull("whiteLevel5")) {
                            summary.setWhiteLevel5(batchObject.getDouble("whiteLevel5"));
                        }

                        if (!batchObject.isNull("lightYelLevel1")) {
                            summary.setLightYelLevel1(batchObject.getDouble("lightYelLevel1"));
                        }

                        if (!batchObject.isNull("lightYelLevel2")) {
                            summary.setLightYelLevel2(batchObject.getDouble("lightYelLevel2"));
                        }

                        if (!batchObject.isNull("lightYelLevel3")) {
                            summary.setLightYelLevel3(batchObject.getDouble("lightYelLevel3"));
                        }

                        // Each length bucket from mm25 to mm32 is guarded on its own, so a
                        // response may carry any subset of them.
                        if (!batchObject.isNull("mm25Length")) {
                            summary.setMm25Length(batchObject.getDouble("mm25Length"));
                        }

                        if (!batchObject.isNull("mm26Length")) {
                            summary.setMm26Length(batchObject.getDouble("mm26Length"));
                        }

                        if (!batchObject.isNull("mm27Length")) {
                            summary.setMm27Length(batchObject.getDouble("mm27Length"));
                        }

                        if (!batchObject.isNull("mm28Length")) {
                            summary.setMm28Length(batchObject.getDouble("mm28Length"));
                        }

                        if (!batchObject.isNull("mm29Length")) {
                            summary.setMm29Length(batchObject.getDouble("mm29Length"));
                        }

                        if (!batchObject.isNull("mm30Length")) {
                            summary.setMm30Length(batchObject.getDouble("mm30Length"));
                        }

                        if (!batchObject.isNull("mm31Length")) {
                            summary.setMm31Length(batchObject.getDouble("mm31Length"));
                        }

                        if (!batchObject.isNull("mm32Length")) {
                            summary.setMm32Length(batchObject.getDouble("mm32Length"));
                        }

                        if (!batchObject.isNull("pctMaxLength")) {
                            summary.setPctMaxLength(batchObject.getDouble("pctMaxLength"));
                        }
                        if (!batchObject.isNull("numberChecked")) {
                            // numberChecked is read as an int, so a fractional value is truncated
                            // like weightNoPackage.
                            summary.setNumberChecked(batchObject.getInt("numberChecked"));
                        }
                        if (!batchObject.isNull("pctAvgPlusB")) {
                            summary.setPctAvgPlusB(batchObject.getDouble("pctAvgPlusB"));
                        }
                        if (!batchObject.isNull("micronaireLevelC2")) {
                            summary.setMicronaireLevelC2(batchObject.getDouble("micronaireLevelC2"));
                        }
                        if (!batchObject.isNull("micronaireLevelC1")) {
                            summary.setMicronaireLevelC1(batchObject.getDouble("micronaireLevelC1"));
                        }
                        if (!batchObject.isNull("micronaireLevelA")) {
                            summary.setMicronaireLevelA(batchObject.getDouble("micronaireLevelA"));
                        }
                        if (!batchObject.isNull("micronaireLevelB1")) {
                            summary.setMicronaireLevelB1(batchObject.getDouble("micronaireLevelB1"));
                        }
                        if (!batchObject.isNull("micronaireLevelB2")) {
                            summary.setMicronaireLevelB2(batchObject.getDouble("micronaireLevelB2"));
                        }

                        if (!batchObject.isNull("pctMaxStrength")) {
                            summary.setPctMaxStrength(batchObject.getDouble("pctMaxStrength"));
                        }
                        if (!batchObject.isNull("mainColorLevel")) {
                            // Read as a string, unlike the numeric level fields around it.
                            summary.setMainColorLevel(batchObject.getString("mainColorLevel"));
                        }
                        if (!batchObject.isNull("numberProduce")) {
                            summary.setNumberProduce(batchObject.getInt("numberProduce"));
                        }

                        if (!batchObject.isNull("percentAvgWet")) {
                            summary.setPercentAvgWet(batchObject.getDouble("percentAvgWet"));
                        }
                        if (!batchObject.isNull("lessDtyLevel1")) {
                            summary.setLessDtyLevel1(batchObject.getDouble("lessDtyLevel1"));
                        }
                        if (!batchObject.isNull("lessDtyLevel2")) {
                            summary.setLessDtyLevel2(batchObject.getDouble("lessDtyLevel2"));
                        }

                        if (!batchObject.isNull("lessDtyLevel3")) {
                            summary.setLessDtyLevel3(batchObject.getDouble("lessDtyLevel3"));
                        }
                        if (!batchObject.isNull("pctAvgRd")) {
                            summary.setPctAvgRd(batchObject.getDouble("pctAvgRd"));
                        }

                        if (!batchObject.isNull("pctAvgStrength")) {
                            summary.setPctAvgStrength(batchObject.getDouble("pctAvgStrength"));
                        }
                        if (!batchObject.isNull("qtySumNet")) {
                            summary.setQtySumNet(batchObject.getDouble("qtySumNet"));
                        }
                        if (!batchObject.isNull("avgMicronaireValue")) {
                            summary.setAvgMicronaireValue(batchObject.getDouble("avgMicronaireValue"));
                        }

                        if (!batchObject.isNull("pctMinStrength")) {
                            summary.setPctMinStrength(batchObject.getDouble("pctMinStrength"));
                        }
                        if (!batchObject.isNull("mainMicronaireLevel")) {
                            summary.setMainMicronaireLevel(batchObject.getString("mainMicronaireLevel"));
                        }

                        if (!batchObject.isNull("pctMinLength")) {
                            summary.setPctMinLength(batchObject.getDouble("pctMinLength"));
                        }
                        if (!batchObject.isNull("mainLengthLevel")) {
                            // mainLengthLevel is read as a double, while mainColorLevel and
                            // mainMicronaireLevel are read as strings.
                            summary.setMainLengthLevel(batchObject.getDouble("mainLengthLevel"));
                        }

                        if (!batchObject.isNull("avgLength")) {
                            summary.setAvgLength(batchObject.getDouble("avgLength"));
                        }

                        if (!batchObject.isNull("pctAvgLength")) {
                            summary.setPctAvgLength(batchObject.getDouble("pctAvgLength"));
                        }

                        // The comparison, favourite and cart flags come from local
                        // SearchDataHolder state keyed by batch number, not from the response.
                        // They are only ever set to true here; otherwise the model keeps its
                        // default.
                        boolean inComparison = SearchDataHolder.checkComparisonStatus(model.getBatchNo());
                        if (inComparison) {
                            model.setHasAddComparison(true);
                        }

                        boolean inCollected = SearchDataHolder.hasCollected(model.getBatchNo());
                        if (inCollected) {
                            model.setHasAddFav(true);
                        }

                        boolean inShopcart = SearchDataHolder.hasShopCart(model.getBatchNo());
                        if (inShopcart) {
                            model.setHasAddShopcart(true);
                        }

                        // A batch is appended only after all of its required reads succeed, so the
                        // list never gets a half-parsed row.
                        model.setSummary(summary);
                        batches.add(model);
                    }
                } else {
                    // an error response leaves the header and list untouched
                    return;
                }

            } catch (Exception ex) {
                // Logging is the only handling. Whatever was parsed before the failure is still
                // shown by the code below.
                ex.printStackTrace();
            }
            // The header updates run after a successful parse or after a caught exception, but not
            // after the error-response return, which skips them and the adapter notify.
            if (messageModel != null && messageModel.getTitle() != null) {
                titleView.setText(messageModel.getTitle());
            }



            if (messageModel != null && messageModel.getDateTime()!= null) {
                // The raw push time string is converted for display by DateUtils before it is
                // shown.
                pushTimeView.setText(DateUtils.getDateStringFromTime(messageModel.getDateTime()));
            }

            // Only the types "BATCH" and "HTML" set the tag's text and background; any other type
            // leaves messageTypeView as the layout defines it.
            if (messageModel != null && messageModel.getMessageType() != null && messageModel.getMessageType().equals("BATCH")) {
                messageTypeView.setText(messageModel.getTypeName());
                messageTypeView.setBackground(getResources().getDrawable(R.drawable.round_background));
            } else if (messageModel !=null && messageModel.getMessageType() != null && messageModel.getMessageType().equals("HTML")) {
                messageTypeView.setBackground(getResources().getDrawable(R.drawable.html_type_round));
                messageTypeView.setText(messageModel.getTypeName());
            }

            if (messageModel != null && messageModel.getSubTitle() != null) {
                subTitleView.setText(messageModel.getSubTitle());
            }
            // Makes the list pick up the rows appended to batches; this runs on the main thread
            // because onPostExecute does.
            adapter.notifyDataSetChanged();

        }
    }
}
