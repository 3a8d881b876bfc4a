/*
 * Edits one batch passed in under "selectedBatchModel": it shows the batch number, warehouse,
 * default price and settlement type with the matching weight. On submit it writes the edited
 * values back into the same model and hands it to BatchUploadActivity. privateTypeFlag carries the
 * chosen type from the radio listener to submit, with true meaning PUBLIC and false meaning GROSS.
 * The warehouse is picked in WareHouseSearchActivity and returned through onActivityResult, and
 * its id is kept until submit. Leaving by the back button or the system back key goes through a
 * confirmation dialog that drops the edits.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.PriceType;
import com.yt.mianzhuang.dialog.CommonChooseDialog;
import com.yt.mianzhuang.model.BatchModel;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;

public class BatchEditForSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private TextView backBtn;
    /**
     * 提交按钮
     */
    private TextView submitBtn;
    /**
     * 基本信息模块
     */
    private TextView batchNoTxt, warehouseTxt;
    private EditText defaultpriceInput;
    private TextView weightInput;
    private RadioGroup priceTypeRadioGroup;
    private RadioButton pricePublicBtn, priceGrossBtn;

    /**
     * Set only by onActivityResult. The id stays null until a warehouse is picked, and submit then
     * keeps the batch's existing id.
     */
    private String selectedWareHouseId, selectedWareHouseName;
    /**
     * The model read from the intent. initView dereferences it, so it must be present; submit
     * changes it in place and forwards it.
     */
    private BatchModel selectedBatch;
    /**
     * 确认离开此页面dialog
     */
    private CommonChooseDialog confirmDialog;

    /**
     * True selects PUBLIC and the public weight, false selects GROSS and the gross weight. It
     * stays false when the saved type is neither, so submit then stores GROSS.
     */
    private boolean privateTypeFlag;
    /**
     * Request code for the warehouse picker, matched in onActivityResult.
     */
    private static final int CODE_WAREHOUSE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchedit);
        selectedBatch = (BatchModel) getIntent().getSerializableExtra("selectedBatchModel");
        initView();
    }

    private void initView() {
        backBtn = (TextView) findViewById(R.id.backBtn);
        submitBtn = (TextView) findViewById(R.id.submitBtn);
        batchNoTxt = (TextView) findViewById(R.id.batchNoTxt);
        warehouseTxt = (TextView) findViewById(R.id.warehouseTxt);
        defaultpriceInput = (EditText) findViewById(R.id.defaultpriceInput);
        weightInput = (TextView) findViewById(R.id.weightInput);
        priceTypeRadioGroup = (RadioGroup) findViewById(R.id.priceTypeRadioGroup);
        pricePublicBtn = (RadioButton) findViewById(R.id.pricePublicBtn);
        priceGrossBtn = (RadioButton) findViewById(R.id.priceGrossBtn);
        backBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        warehouseTxt.setOnClickListener(this);
        // Attached before the saved type is checked further down, so that initial setChecked also
        // runs this listener.
        priceTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.pricePublicBtn:
                        privateTypeFlag = true;
                        weightInput.setText(String.valueOf(selectedBatch.getWeightPublic()));
                        break;
                    case R.id.priceGrossBtn:
                        // For the category equal to R.string.yt_guochumian_yes, choosing gross is
                        // refused. Re-checking the public button re-enters this listener through
                        // the public case, which sets the flag and the public weight, and the
                        // break skips the gross assignments.
                        if (!TextUtils.isEmpty(selectedBatch.getCategory()) && selectedBatch.getCategory().equals(getString(R.string.yt_guochumian_yes))) {
                            pricePublicBtn.setChecked(true);
                            Toast.makeText(BatchEditForSearchActivity.this, "国储棉暂不支持将结算类型改为毛重", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        privateTypeFlag = false;
                        weightInput.setText(String.valueOf(selectedBatch.getWeightGross()));
                        break;
                    default:
                        break;
                }
            }
        });
        //input限制两位小数
        defaultpriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Example: "12.345" has the dot at 2 and three digits after it, so delete(5, 6)
                // drops the "5" and leaves "12.34". One character is removed per change, and only
                // when the dot is not the first character.
                int posDot = temp.indexOf(".");
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });
        batchNoTxt.setText(selectedBatch.getBatchNo());
        warehouseTxt.setText(selectedBatch.getWareHouseName());
        // A price of 0 is shown as an empty field, which submit turns back into 0.0, so an
        // unpriced batch keeps its price unchanged.
        if (selectedBatch.getDefaultPrice() == 0) {
            defaultpriceInput.setText(null);
        } else {
            defaultpriceInput.setText(String.valueOf(selectedBatch.getDefaultPrice()));
        }
        // Both checks read the same value, so at most one branch applies. The weight field then
        // shows the weight that matches the saved type.
        if (!TextUtils.isEmpty(selectedBatch.getPrizeType()) && selectedBatch.getPrizeType().equals(PriceType.GROSS.toString())) {
            privateTypeFlag = false;
            priceGrossBtn.setChecked(true);
            weightInput.setText(String.valueOf(selectedBatch.getWeightGross()));
        }
        if (!TextUtils.isEmpty(selectedBatch.getPrizeType()) && selectedBatch.getPrizeType().equals(PriceType.PUBLIC.toString())) {
            privateTypeFlag = true;
            pricePublicBtn.setChecked(true);
            weightInput.setText(String.valueOf(selectedBatch.getWeightPublic()));
        }
        // Batches in that category get their number drawn in a separate colour.
        if (!TextUtils.isEmpty(selectedBatch.getCategory()) && selectedBatch.getCategory().equals(getString(R.string.yt_guochumian_yes))) {
            batchNoTxt.setTextColor(Color.parseColor("#7dc37f"));
        }
    }

    @Override
    public void onBackPressed() {
        confirmDialog = new CommonChooseDialog(BatchEditForSearchActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cannel_exit:
                        confirmDialog.dismiss();
                        break;
                    // Only this button closes the page from the dialog. Nothing has been written
                    // to selectedBatch at this point.
                    case R.id.sure_exit:
                        confirmDialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }, "离开此页，已编辑的内容不再保存！");
        MianzhuangAppUtils.displayDialog(confirmDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn: {
                // Same confirmation as onBackPressed.
                confirmDialog = new CommonChooseDialog(BatchEditForSearchActivity.this, R.style.MyDialogStyle, new CommonChooseDialog.ChooseListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.cannel_exit:
                                confirmDialog.dismiss();
                                break;
                            case R.id.sure_exit:
                                confirmDialog.dismiss();
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }, "离开此页，已编辑的内容不再保存！");
                MianzhuangAppUtils.displayDialog(confirmDialog);
                break;
            }
            case R.id.submitBtn: {
                // An empty field, or the text "价格可议", is stored as price 0.0. Text that is no
                // number, such as ".", keeps the form open.
                if (TextUtils.isEmpty(defaultpriceInput.getText()) || defaultpriceInput.getText().toString().equals("价格可议")) {
                    selectedBatch.setDefaultPrice(0.0);
                } else {
                    try {
                        selectedBatch.setDefaultPrice(Double.valueOf(defaultpriceInput.getText().toString()));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // The type is taken from the flag, not read from the radio group here.
                selectedBatch.setPrizeType(privateTypeFlag ? PriceType.PUBLIC.toString() : PriceType.GROSS.toString());
                // The weight text was filled from the model, so it is parsed back into the field
                // that matches the current type. The other weight keeps its model value.
                if (!TextUtils.isEmpty(weightInput.getText())) {
                    if (privateTypeFlag) {
                        selectedBatch.setWeightPublic(Double.valueOf(weightInput.getText().toString()));
                    } else {
                        selectedBatch.setWeightGross(Double.valueOf(weightInput.getText().toString()));
                    }
                }
                // Without a pick, the batch keeps its id while the name is rewritten from the
                // shown text, which is then still the original name.
                if (selectedWareHouseId != null) {
                    selectedBatch.setWareHouseId(selectedWareHouseId);
                }
                selectedBatch.setWareHouseName(warehouseTxt.getText().toString());
                Intent saveIntent = new Intent(this, BatchUploadActivity.class);
                // BatchUploadActivity gets the edited model under the key it was read from here,
                // plus a "batch" flag set to true. This page then closes.
                saveIntent.putExtra("batch", true);
                saveIntent.putExtra("selectedBatchModel", selectedBatch);
                startActivity(saveIntent);
                finish();
                break;
            }
            case R.id.warehouseTxt: {
                Intent intent = new Intent(this, WareHouseSearchActivity.class);
                startActivityForResult(intent, CODE_WAREHOUSE);
                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code leave the shown warehouse and the stored id unchanged.
        if (requestCode == CODE_WAREHOUSE && resultCode == WareHouseSearchActivity.CODE_RESULT_WAREHOUSE) {
            selectedWareHouseName = data.getStringExtra("selectedWareHouseName");
            selectedWareHouseId = data.getStringExtra("selectedWareHouseId");
            // An empty name keeps the old text, but the id from the same result is still stored
            // and used on submit.
            if (selectedWareHouseName != null && !selectedWareHouseName.isEmpty()) {
                warehouseTxt.setText(selectedWareHouseName);
            }
        }
    }
}
