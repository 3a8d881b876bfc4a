/*
 * Shows the detail of one apply request, named by the "requestNumber" intent extra. onCreate binds
 * the views and starts RequestApplyDetailTask, which fetches the detail over HTTP on a background
 * thread. On the UI thread, onPostExecute parses the reply with ApplyParser into currentApply and
 * fills the header rows. It then fills a list of batch cards and two image grids through
 * initBatchList and initGridLayout. currentApply must be set before initBatchList runs, because
 * each card reads its status. networkInfo, captured once in onCreate, decides whether the
 * background request is attempted at all.
 */
package com.yt.mianzhuang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.model.ApplyBatchModel;
import com.yt.mianzhuang.model.ApplyFile;
import com.yt.mianzhuang.model.ApplyModel;
import com.yt.mianzhuang.parser.ApplyParser;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.List;

import org.json.JSONException;

/**
 * Lint suppression for InflateParams, because initBatchList and initGridLayout inflate item
 * layouts with a null root before adding them to their containers.
 */
@SuppressLint("InflateParams")
public class BatchApplyDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView       backBtn;
    private TextView       applyNoTxt;
    private TextView       statusTxt;
    private TextView       applyTimeTxt;
    private TextView       finishTimeTxt;

    private TextView       remarkTag;
    private TextView       remarkTxt;
    private TextView       serverlineTxt;
    private TableRow       applyTimeRow;
    private TableRow       finishTimeRow;
    private TableRow       remarkRow;
    private LinearLayout   batchContainer;
    private TextView       batch_nodata;
    private TextView       batchPicTag;

    //Images Layout
    private GridLayout     pictrueLayout;
    private GridLayout     certificateLayout;
    private TextView       certify_nodata;
    /**
     * Kept only long enough to read the active network once in onCreate.
     */
    private ConnectivityManager connMgr;
    /**
     * Snapshot of the active network taken in onCreate; doInBackground checks this same object
     * rather than querying connectivity again.
     */
    private NetworkInfo networkInfo;
    private WindowManager  wm;
    /**
     * Held in a field so the anonymous choose listener can dismiss it; a new dialog replaces it on
     * every tap of the service line.
     */
    private CommonChooseDialog confirmDialog;

    /**
     * Null until onPostExecute parses a reply; initBatchList reads currentApply.status, so it must
     * only run after the parse.
     */
    private ApplyModel currentApply;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applydetail);
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once here, so the request decision reflects connectivity at the time the screen was
        // created.
        networkInfo = connMgr.getActiveNetworkInfo();
        wm = getWindowManager();
        initView();
        // Runs on the shared thread pool rather than the default serial executor; the extra
        // becomes params[0] and is appended to the request URL.
        new RequestApplyDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                getIntent().getStringExtra("requestNumber"));
    }

    /******
     * Init Widgets
     ****/
    private void initView() {
        backBtn = (TextView) findViewById(R.id.backBtn);
        applyNoTxt = (TextView) findViewById(R.id.applyNoTxt);
        statusTxt = (TextView) findViewById(R.id.statusTxt);
        applyTimeTxt = (TextView) findViewById(R.id.applyTimeTxt);
        finishTimeTxt = (TextView) findViewById(R.id.finishTimeTxt);
        finishTimeRow = (TableRow) findViewById(R.id.finishTimeRow);
        applyTimeRow = (TableRow) findViewById(R.id.finishTimeRow);
        remarkRow = (TableRow) findViewById(R.id.remarkRow);
        remarkTxt = (TextView) findViewById(R.id.remarkTxt);
        remarkTag = (TextView) findViewById(R.id.remarkTag);

        serverlineTxt = (TextView) findViewById(R.id.serverlineTxt);
        // Parsed as HTML so the line break and the coloured font tag render inside the single
        // TextView.
        serverlineTxt.setText(Html.fromHtml("如果您有疑问，请立即联系我们的客服<br/><font color=\"#0b89e1\">400 1234 567</font>"));
        batchContainer = (LinearLayout) findViewById(R.id.batchContainer);
        batch_nodata = (TextView) findViewById(R.id.batch_nodata);
        batchPicTag = (TextView) findViewById(R.id.batchPicTag);

        //Images Layout
        pictrueLayout = (GridLayout) findViewById(R.id.pictrueLayout);
        certificateLayout = (GridLayout) findViewById(R.id.certificateLayout);
        certify_nodata = (TextView) findViewById(R.id.certify_nodata);

        backBtn.setOnClickListener(this);
        // Only these two views react to taps; every other view id falls to the default branch of
        // onClick.
        serverlineTxt.setOnClickListener(this);
    }

    /**********
     * Listener Event
     *************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case  R.id.backBtn:
            finish();
            break;
        case R.id.serverlineTxt:
            // A fresh dialog is built on each tap; both of its buttons dismiss it, and only the
            // confirm button goes on to place the call.
            confirmDialog = new CommonChooseDialog(this, R.style.MyDialogStyle,
                    new CommonChooseDialog.ChooseListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.cannel_exit:
                                    confirmDialog.dismiss();
                                    break;
                                case R.id.sure_exit:
                                    confirmDialog.dismiss();
                                    // ACTION_CALL dials immediately rather than opening the
                                    // dialer, which on Android needs the CALL_PHONE permission to
                                    // be granted.
                                    Intent action = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
                                    BatchApplyDetailActivity.this.startActivity(action);
                                    break;
                            }
                        }
                    }, getString(R.string.yt_batchedit_callonService_notice));
            MianzhuangAppUtils.displayDialog(confirmDialog);
            break;
        default:
            break;
        }
    }

    /**************
     * Initialization
     ****************/
    private void initBatchList(List<ApplyBatchModel> batchList) {
        // Inflates one card per batch and appends it to batchContainer; nothing here clears
        // earlier cards, so each call adds to what is already shown.
        for (final ApplyBatchModel model : batchList) {
            View convertView = LayoutInflater.from(this).inflate(R.layout.item_apply_batch, null);
            TextView batchNo = (TextView) convertView.findViewById(R.id.batchNo);
            TextView bundleNoTag = (TextView) convertView.findViewById(R.id.bundleNoTag);
            TextView bundleNoTxt = (TextView) convertView.findViewById(R.id.bundleNoTxt);
            ImageView categoryImg = (ImageView) convertView.findViewById(R.id.categoryImg);
            TextView typeTxt = (TextView) convertView.findViewById(R.id.typeTxt);
            TextView status = (TextView) convertView.findViewById(R.id.status);

            TextView produceName = (TextView) convertView.findViewById(R.id.produceName);
            TextView storageName = (TextView) convertView.findViewById(R.id.storageName);
            TextView qualityFlag = (TextView) convertView.findViewById(R.id.qualityFlag);
            TextView defaultPriceTag = (TextView) convertView.findViewById(R.id.defaultPriceTag);
            TextView defaultPrice = (TextView) convertView.findViewById(R.id.defaultPrice);

            TextView cottonType = (TextView) convertView.findViewById(R.id.cottonType);
            TextView colorLevel = (TextView) convertView.findViewById(R.id.colorLevel);
            TextView cottonLength = (TextView) convertView.findViewById(R.id.cottonLength);
            TextView avgMicronaireValue = (TextView) convertView.findViewById(R.id.avgMicronaireValue);
            TextView moistureRegain = (TextView) convertView.findViewById(R.id.percentAvgWet);
            TextView pctAvgStrength = (TextView) convertView.findViewById(R.id.pctAvgStrength);
            TextView percentAvgWet = (TextView) convertView.findViewById(R.id.percentAvgDust);
            TextView priceType = (TextView) convertView.findViewById(R.id.priceType);
            TextView batchRemarkTxt = (TextView) convertView.findViewById(R.id.remark);
            TextView batchRemarkTag = (TextView) convertView.findViewById(R.id.remarkTag);

            batchNo.setText(model.getBatchNo());
            produceName.setText(getString(R.string.yt_batch_item_companyProduce,
                    model.getCompanyProduce()));
            storageName.setText(getString(R.string.yt_batch_item_warehouse, model.getRequestWarehouseName()));
            // An empty main colour level, or the fixed no-main-level literal from the server, both
            // show the same fixed label followed by the percentage detail.
            if (TextUtils.isEmpty(model.getSummary().getMainColorLevel()) ||
                    model.getSummary().getMainColorLevel().equals("无主体")) {
                colorLevel.setText("无主体  " + model.getColorLevelPctDetail());
            } else {
                colorLevel.setText(model.getSummary().getMainColorLevel() +
                        model.getColorLevelPctDetail());
            }
            // A zero or negative average length shows blank spaces, while the other metrics below
            // use " - " for the same case.
            if (model.getSummary().getAvgLength() > 0) {
                cottonLength.setText(String.valueOf(model.getSummary().getAvgLength()));
            } else {
                cottonLength.setText("  ");
            }

            cottonType.setText(model.getCottonType());
            qualityFlag.setText(model.getPackageSize() + "包");

            // While the whole apply is INPROGRESS, per-batch status and remarks are not shown;
            // INVISIBLE keeps the status slot's space in the layout, while GONE collapses the
            // remark views.
            if (currentApply.status.equals("INPROGRESS")) {
                status.setVisibility(View.INVISIBLE);
                batchRemarkTxt.setVisibility(View.GONE);
                batchRemarkTag.setVisibility(View.GONE);
            } else {
                batchRemarkTxt.setVisibility(View.VISIBLE);
                batchRemarkTag.setVisibility(View.VISIBLE);
                status.setText(model.getHandleStatusDisplay());
                // Handle status text containing the same failure marker noted beside the ALL_FAIL
                // branch turns red; any other status text is shown green.
                if (model.getHandleStatusDisplay().contains("未通过")) {
                    status.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                } else {
                    status.setTextColor(getResources().getColor(R.color.status_green));
                }
            }
            // Each quality metric shows its value only when positive; zero or negative values
            // display " - ".
            if (model.getSummary().getAvgMicronaireValue() > 0) {
                avgMicronaireValue.setText(String.valueOf(model.getSummary().getAvgMicronaireValue()));
            } else {
                avgMicronaireValue.setText(" - ");
            }
            if (model.getSummary().getPctAvgStrength() > 0) {
                pctAvgStrength.setText(String.valueOf(model.getSummary().getPctAvgStrength()));
            } else {
                pctAvgStrength.setText(" - ");
            }
            // The view held in moistureRegain shows getPrecentWet, and the view held in
            // percentAvgWet shows getPercentDust.
            if (model.getPrecentWet() > 0) {
                moistureRegain.setText(String.valueOf(model.getPrecentWet()));
            } else {
                moistureRegain.setText(" - ");
            }
            if (model.getPercentDust() > 0) {
                percentAvgWet.setText(String.valueOf(model.getPercentDust()));

            } else {
                percentAvgWet.setText(" - ");
            }

            // A request price of exactly 0 means no fixed price: the bargain text is shown and the
            // unit and price tag are cleared. For example, 15000 shows as " 15000" with the unit
            // visible.
            if (model.getRequestPrice() == 0) {
                defaultPrice.setText(getResources().getString(R.string.yt_product_price_bargain));
                priceType.setVisibility(View.GONE);
                defaultPriceTag.setText(null);
            } else {
                defaultPrice.setText(" " + String.valueOf(model.getRequestPrice()));
                priceType.setVisibility(View.VISIBLE);
                defaultPriceTag.setText(R.string.yt_defaultprice);
            }

            // A null or empty price type gives the plain per-ton unit, while GROSS or PUBLIC add a
            // weight qualifier. Any other value leaves the unit text untouched from the layout.
            if (model.getRequestPriceType() == null || model.getRequestPriceType().isEmpty()) {
                priceType.setText("元/吨");
            } else {
                if (model.getRequestPriceType().equals(PriceType.GROSS.toString())) {
                    priceType.setText("元/吨 毛重");
                } else if (model.getRequestPriceType().equals(PriceType.PUBLIC.toString())) {
                    priceType.setText("元/吨 公重");
                }
            }

            // Only the one category literal shows the category icon and turns the batch number
            // green; every other category, including empty, keeps it black.
            if (!TextUtils.isEmpty(model.getCategory()) && (model.getCategory().equals("国储棉"))) {
                categoryImg.setVisibility(View.VISIBLE);
                batchNo.setTextColor(Color.parseColor("#7dc37f"));
            } else{
                categoryImg.setVisibility(View.GONE);
                batchNo.setTextColor(getResources().getColor(R.color.black));
            }

            // Bundle number and type views appear only when a bundle number exists; the type
            // additionally needs a non-empty getType, though the text shown comes from
            // getDisplayType.
            if (!TextUtils.isEmpty(model.getBundleNo())) {
                bundleNoTag.setVisibility(View.VISIBLE);
                bundleNoTxt.setVisibility(View.VISIBLE);
                typeTxt.setVisibility(View.VISIBLE);
                bundleNoTxt.setText(model.getBundleNo());
                if (!TextUtils.isEmpty(model.getType())) {
                    typeTxt.setVisibility(View.VISIBLE);
                    typeTxt.setText(model.getDisplayType());
                } else {
                    typeTxt.setVisibility(View.GONE);
                }
            } else {
                typeTxt.setVisibility(View.GONE);
                bundleNoTag.setVisibility(View.GONE);
                bundleNoTxt.setVisibility(View.GONE);
            }

            batchRemarkTxt.setText(model.getHandleRemark());
            batchContainer.addView(convertView);
            // Set on every iteration, so the container is visible as soon as at least one card has
            // been added.
            batchContainer.setVisibility(View.VISIBLE);

        }
    }

    //Image Layout
    private void initGridLayout(List<ApplyFile> picList, GridLayout layout) {
        // Adds one cell per file to the given grid; EXCEL entries get a fixed centred icon, and
        // everything else is loaded asynchronously from model.path.
        for ( final ApplyFile model : picList) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.item_imagegrid, null);
            final ImageView image = (ImageView) itemView.findViewById(R.id.act_add_gallery_icon);
            if (model.type.equals("EXCEL")) {
                image.setImageResource(R.drawable.icon_excel_2);
                image.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                ImageLoader.getInstance().displayImage(model.path, image, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The tap-to-view listener is attached only after a successful load, so
                        // images that fail or are cancelled stay untappable.
                        image.setImageBitmap(loadedImage);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent= new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                // Hands the file path to any app that can view images; the path
                                // string is parsed as a URI.
                                intent.setDataAndType(Uri.parse(model.path), "image/*");
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Each cell is half the screen width minus 18 pixels, with a height of 3/5 of the full
            // width, in integer arithmetic. On a 1080-pixel-wide display that gives 522 by 648,
            // since 1080 * 3 is evaluated before dividing by 5.
            params.width = wm.getDefaultDisplay().getWidth()/2 - 18;
            params.height = wm.getDefaultDisplay().getWidth() * 3/5;
            itemView.setLayoutParams(params);
            layout.addView(itemView);
        }
    }

    /**************
     * AsyncTask Request Apply Detail Info
     *************/
    final class RequestApplyDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The result uses three cases: the response body on success, null when the request
            // throws, and the literal "netclose" when no connected network was seen.
            String result = "";
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                try {
                    // The URL is the app's current base URL plus the products path and the request
                    // number from params[0].
                    result = CustomHttpClient.getFromWebByHttpClient(MianzhuangApp.getInstance()
                            .getCurrentBaseUrl() + "/api/product-app/products/properties/" + params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
            } else {
                // This is the sentinel onPostExecute compares against to show the disconnected
                // message.
                result = "netclose";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // TextUtils.isEmpty covers both the null from a thrown request and an empty response
            // body, and both show the generic network error.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(BatchApplyDetailActivity.this, R.string.yt_exception_networkexception,
                        Toast.LENGTH_SHORT).show();
            } else if (result.equals("netclose")) {
                Toast.makeText(BatchApplyDetailActivity.this, R.string.yt_exception_networkdisconnect,
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Parsing happens here on the UI thread; a JSONException jumps to the catch
                    // below, so none of the fields after it are filled.
                    currentApply = ApplyParser.detailparse(result);
                    applyNoTxt.setText(currentApply.applyNoDisplay);
                    applyTimeTxt.setText(currentApply.applyTime);
                    statusTxt.setText(currentApply.statusDisPlay);
                    // INPROGRESS hides the finish time and remark rows. ALL_FAIL shows them with
                    // one status colour, and any other status shows them with the blue colour.
                    if (currentApply.status.equals("INPROGRESS")) {
                        statusTxt.setText(currentApply.statusDisPlay);
                        finishTimeRow.setVisibility(View.GONE);
                        remarkRow.setVisibility(View.GONE);
                        statusTxt.setTextColor(getResources().getColor(R.color.status_green));
                    } else if (currentApply.status.equals("ALL_FAIL")) {//未通过
                        statusTxt.setText(currentApply.statusDisPlay);
                        finishTimeRow.setVisibility(View.VISIBLE);
                        finishTimeTxt.setText(currentApply.finishTime);
                        remarkRow.setVisibility(View.VISIBLE);
                        remarkTxt.setText(currentApply.remark);
                        statusTxt.setTextColor(getResources().getColor(R.color.block_column_2));
                    } else {
                        statusTxt.setTextColor(getResources().getColor(R.color.defaultprice_blue));
                        statusTxt.setText(currentApply.statusDisPlay);
                        finishTimeRow.setVisibility(View.VISIBLE);
                        finishTimeTxt.setText(currentApply.finishTime);
                        remarkRow.setVisibility(View.VISIBLE);
                        remarkTxt.setText(currentApply.remark);
                    }

                    // A null or empty batch list shows the no-data text instead of the container;
                    // otherwise cards are built from the parsed list.
                    if (null != currentApply.batchList && !currentApply.batchList.isEmpty()) {
                        batchContainer.setVisibility(View.VISIBLE);
                        batch_nodata.setVisibility(View.GONE);
                        initBatchList(currentApply.batchList);
                    } else {
                        batchContainer.setVisibility(View.GONE);
                        batch_nodata.setVisibility(View.VISIBLE);
                    }

                    // With no pictures the whole picture section, tag included, is hidden;
                    // certificates below show a no-data text instead.
                    if (null != currentApply.picList && !currentApply.picList.isEmpty()) {
                        batchPicTag.setVisibility(View.VISIBLE);
                        pictrueLayout.setVisibility(View.VISIBLE);
                        initGridLayout(currentApply.picList, pictrueLayout);
                    } else {
                        batchPicTag.setVisibility(View.GONE);
                        pictrueLayout.setVisibility(View.GONE);
                    }

                    // Certificates go through the same grid builder as pictures, so EXCEL files
                    // also get the fixed icon here.
                    if (null != currentApply.certificateList && !currentApply.certificateList.isEmpty()) {
                        certificateLayout.setVisibility(View.VISIBLE);
                        certify_nodata.setVisibility(View.GONE);
                        initGridLayout(currentApply.certificateList, certificateLayout);
                    } else {
                        certificateLayout.setVisibility(View.GONE);
                        certify_nodata.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed shows the same toast as a failed request, so
                    // the two cases look identical to the user.
                    e.printStackTrace();
                    Toast.makeText(BatchApplyDetailActivity.this, R.string.yt_exception_networkexception,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
