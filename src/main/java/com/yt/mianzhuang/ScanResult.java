/*
 * Shows what is known about a scanned package code. It reads the code and optional coordinates
 * from the intent, shows a loading view and fetches scan information on a background task. If the
 * response names a batch, it opens the batch detail page and closes itself. Otherwise it builds a
 * ScanModel from the codeInfo and checkData parts of the response and fills the package fields. It
 * then fills the check-result fields, or shows a no-data label when there is no usable check
 * record. scanModel is shared between that result step and the batch-number click handler.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.BatchPackage;
import com.yt.mianzhuang.model.CodeInfo;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.model.ScanModel;
import com.yt.mianzhuang.reactnative.RNCommonActivity;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import org.json.JSONObject;

public class ScanResult extends BaseActivity {

    private TextView noPublicDataLabel;
    private TextView qrCode;
    private TextView batchNo;
    private TextView producer;
    private TextView cottonType;
    private TextView weightNetPackage;
    private TextView precentWet;
    private TextView seedLevel;
    private TextView stackNo;
    private TextView productLine;
    private TextView serialNumber;
    private TextView checkData;
    private TextView colorLevel;
    private TextView quality;
    private TextView lengthLevel;
    private TextView micronaireValue;
    private TextView micronaireLevel;
    private TextView micronaireValueLevel;
    private TextView percentRd;
    private TextView plusB;
    private TextView length;
    private TextView percentLength;
    private TextView percentStrength;
    private TextView packageNum;
    private LinearLayout publicData;
    /**
     * Null until onPostExecute builds it from a response that has no batch number; the click
     * handler checks for null because a tap can come before the result or after an error.
     */
    private ScanModel scanModel;
    private View loadingBar;
    /**
     * Reused to turn the codeInfo and checkData JSON strings into model objects.
     */
    private Gson gson = new Gson();
    private String requestedQRCode;
    double latitude;
    double lontitude;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result);
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.backBtn);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestedQRCode = this.getIntent().getStringExtra("requestedQRCode");
        // Both coordinates default to 0 when the extra is missing, and the request sends a
        // location only when both are non-zero.
        latitude = this.getIntent().getDoubleExtra("latitude", 0);
        lontitude = this.getIntent().getDoubleExtra("lontitude", 0);
        initView();
        loadingBar = findViewById(R.id.loading);
        // The loading view stays up until onPostExecute hides it, whatever the outcome.
        if (!loadingBar.isShown()) {
            loadingBar.setVisibility(View.VISIBLE);
        }

        RequestScanInfo requestScanInfoTask = new RequestScanInfo();
        // The thread-pool executor runs this task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        requestScanInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initView() {
        batchNo = (TextView) this.findViewById(R.id.batchNo);
        batchNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a received, non-empty batch number opens the detail page. A tap after the
                // no-data fallback or before any result does nothing.
                if (scanModel != null && scanModel.getBatchNo() != null && !scanModel.getBatchNo().isEmpty()) {
                    Intent intent = new Intent(ScanResult.this, RNCommonActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", scanModel.getBatchNo());
                    // productId carries the batch number, and the definition names the batch
                    // detail component that RNCommonActivity loads.
                    bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        noPublicDataLabel = (TextView) this.findViewById(R.id.noPublicDataLabel);
        publicData = (LinearLayout) this.findViewById(R.id.publicData);
        qrCode = (TextView) this.findViewById(R.id.qrCode);
        checkData = (TextView) this.findViewById(R.id.checkData);
        producer = (TextView) this.findViewById(R.id.producer);
        cottonType = (TextView) this.findViewById(R.id.cottonType);
        weightNetPackage = (TextView) this.findViewById(R.id.weightNetPackage);
        precentWet = (TextView) this.findViewById(R.id.precentWet);
        seedLevel = (TextView) this.findViewById(R.id.seedLevel);
        stackNo = (TextView) this.findViewById(R.id.stackNo);
        productLine = (TextView) this.findViewById(R.id.productLine);
        serialNumber = (TextView) this.findViewById(R.id.serialNumber);
        packageNum = (TextView) this.findViewById(R.id.packageNum);
        colorLevel = (TextView) this.findViewById(R.id.colorLevel);
        quality = (TextView) this.findViewById(R.id.quality);
        lengthLevel = (TextView) this.findViewById(R.id.lengthLevel);
        micronaireValue = (TextView) this.findViewById(R.id.micronaireValue);
        micronaireLevel = (TextView) this.findViewById(R.id.micronaireLevel);
        micronaireValueLevel = (TextView) this.findViewById(R.id.micronaireValueLevel);
        percentRd = (TextView) this.findViewById(R.id.percentRd);
        plusB = (TextView) this.findViewById(R.id.plusB);
        length = (TextView) this.findViewById(R.id.length);
        percentLength = (TextView) this.findViewById(R.id.percentLength);
        percentStrength = (TextView) this.findViewById(R.id.percentStrength);

    }

    /**
     * Copies each non-null field of the package's code info, plus the scanned code and batch
     * number, into its view; absent values keep whatever the layout already shows.
     */
    private void initCodeInfo() {
        CodeInfo codeInfo = scanModel.getPackageInfo();
        if (codeInfo.getProduceDate() != null)
            checkData.setText(codeInfo.getProduceDate());
        if (codeInfo.getCompanyProducer() != null)
            producer.setText(codeInfo.getCompanyProducer());
        if (codeInfo.getCotType() != null)
            cottonType.setText(codeInfo.getCotType());
        if (codeInfo.getNetWeight() != null)
            weightNetPackage.setText(codeInfo.getNetWeight());
        if (codeInfo.getPercentWet() != null)
            precentWet.setText(codeInfo.getPercentWet() + "%");
        if (codeInfo.getSeedLevel() != null)
            seedLevel.setText(codeInfo.getSeedLevel());
        if (codeInfo.getStackNo() != null)
            stackNo.setText(codeInfo.getStackNo());
        if (codeInfo.getProductLine() != null)
            productLine.setText(codeInfo.getProductLine());
        if (codeInfo.getSerialNumber() != null)
            serialNumber.setText(codeInfo.getSerialNumber());

        if (scanModel.getQrCode() != null)
            qrCode.setText(scanModel.getQrCode());

        // initCheckData or the fallback in onPostExecute may overwrite this text with the no-data
        // label, because both run after this method.
        if (scanModel.getBatchNo() != null)
            batchNo.setText(scanModel.getBatchNo());

    }

    /**
     * Three cases: no check record, a record with nothing usable, or a record whose values fill
     * the check views.
     */
    private void initCheckData() {
        BatchPackage packageInfo = scanModel.getBatchPackage();
        if (packageInfo == null) {
            noPublicDataLabel.setVisibility(View.VISIBLE);
            publicData.setVisibility(View.GONE);
            batchNo.setText("暂无公检批次信息");
        } else if (isEmpty(packageInfo.getColorLevel()) && isEmpty(packageInfo.getQuality())
                && isEmpty(packageInfo.getLengthLevel()) && isEmpty(packageInfo.getMicronaireLevel())
                && isEmpty(packageInfo.getMicronaireValueLevel()) && packageInfo.getPercentRd() <= 0.0
                && packageInfo.getPlusB() <= 0.0 && packageInfo.getLength() <= 0.0
                && packageInfo.getPercentLength() <= 0.0 && packageInfo.getPercentStrength() <= 0.0) {
            // Reached when every text grade is null or blank and every numeric reading is zero or
            // negative, for example a record whose fields all come back as defaults. It is handled
            // like a missing record.
            noPublicDataLabel.setVisibility(View.VISIBLE);
            batchNo.setText("暂无公检批次信息");
            publicData.setVisibility(View.GONE);
        } else {

            if (packageInfo.getColorLevel() != null)
                colorLevel.setText(packageInfo.getColorLevel());
            if (packageInfo.getQuality() != null)
                quality.setText(packageInfo.getQuality());
            if (packageInfo.getLengthLevel() != null)
                lengthLevel.setText(packageInfo.getLengthLevel());
            if (packageInfo.getMicronaireLevel() != null)
                micronaireLevel.setText(packageInfo.getMicronaireLevel());
            if (packageInfo.getMicronaireValueLevel() != null)
                micronaireValueLevel.setText(packageInfo.getMicronaireValueLevel());
            // Written even when zero, unlike packageNum, which stays blank for a sequence of 0.
            micronaireValue.setText(String.valueOf(packageInfo.getMicronaireValue()));
            if (packageInfo.getPackageSeq() != 0)
                packageNum.setText(String.valueOf(packageInfo.getPackageSeq()));
            // A percentRd of 75.2 shows as 75.2%; percentLength is formatted the same way.
            percentRd.setText(String.valueOf(packageInfo.getPercentRd()) + "%");
            plusB.setText(String.valueOf(packageInfo.getPlusB()));
            length.setText(String.valueOf(packageInfo.getLength()));
            percentLength.setText(String.valueOf(packageInfo.getPercentLength()) + "%");
            // The strength reading gets the cN/tex unit appended, so 29.5 shows as 29.5cN/tex.
            percentStrength.setText(String.valueOf(packageInfo.getPercentStrength()) + "cN/tex");
        }
    }

    /**
     * Null or whitespace-only counts as empty, so a grade of "  " is treated as missing.
     */
    private boolean isEmpty(String str) {
        return null == str || str.trim().isEmpty();
    }

    /**
     * Fetches the scan information off the main thread and applies it on the main thread.
     */
    private class RequestScanInfo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {

            StringBuffer buffer = new StringBuffer();
            // The app version and device type are fixed values, and the scanned code is sent as
            // packageNo.
            buffer.append("clientId=").append(MianzhuangApp.getInstance().getClientInfo().getClientId()).append("&appVersion=")
                    .append("3.2").append("&deviceType=").append("android")
                    .append("&packageNo=" + requestedQRCode);
            // Latitude comes first, so 31.2 and 121.5 give &location=31.2,121.5.
            if (lontitude != 0 && latitude != 0)
                buffer.append("&location=" + latitude + "," + lontitude);

            String res = "";

            // Any exception is printed and leaves res empty, which onPostExecute reports as a
            // network exception.
            try {
                res = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.QUERY_SCANINFO + buffer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {

            if (loadingBar.isShown()) {
                loadingBar.setVisibility(View.GONE);
            }
            try {
                // An empty body has no JSON to parse, so only the network notice is shown and no
                // views are filled.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(ScanResult.this, R.string.yt_exception_networkexception, Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject json = new JSONObject(result);
                    if (!json.isNull("response")) {

                        JSONObject response = json.getJSONObject("response");
                        // When the response names a batch, the detail page takes over and this
                        // screen finishes without filling any views.
                        if (!response.isNull("batchNo") && !TextUtils.isEmpty(response.getString("batchNo"))) {
                            Intent intent = new Intent(ScanResult.this, RNCommonActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("productId", response.getString("batchNo"));
                            bundle.putSerializable("rnDefinition", new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                            ScanResult.this.finish();
                            return;
                        } else {
                            // Otherwise the screen is filled here from a new model keyed by the
                            // scanned code.
                            scanModel = new ScanModel();
                            scanModel.setQrCode(requestedQRCode);
                            scanModel.setBatchNo(response.getString("batchNo"));
                        }

                        if (!response.isNull("codeInfo")) {
                            // The nested object is read back as a string and parsed by Gson into
                            // the model type.
                            CodeInfo codeInfo = gson.fromJson(response.getString("codeInfo"), CodeInfo.class);
                            scanModel.setPackageInfo(codeInfo);
                        }

                        if (!response.isNull("checkData")) {

                            BatchPackage checkData = gson.fromJson(response.getString("checkData"), BatchPackage.class);
                            scanModel.setBatchPackage(checkData);
                        }
                    } else {
                        // Without a response object, scanModel stays null and no fields are
                        // filled. A body that also lacks errorMessage throws here and ends in the
                        // scan-failure notice below.
                        String errorMessage = json.getString("errorMessage");
                        Toast.makeText(ScanResult.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    // Package fields are filled first, then check data or the no-data label, so
                    // the label is what ends up in the batch-number view when there is no check
                    // record.
                    if (scanModel != null) {
                        initCodeInfo();
                        if (scanModel.getBatchPackage() != null) {
                            initCheckData();
                        } else {
                            noPublicDataLabel.setVisibility(View.VISIBLE);
                            publicData.setVisibility(View.GONE);
                            batchNo.setText("暂无公检批次信息");
                        }

                    }

                }

            } catch (Exception e) {
                // Any JSON or parsing error in the steps above ends here and shows the
                // scan-failure notice.
                Toast.makeText(ScanResult.this, R.string.yt_exception_scanfailure, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

}
