/*
 * Edits an order's consignee details: company name, contact person, phone, province and address.
 * The form is prefilled from intent extras, checked on save, and the values are returned with
 * RESULT_OK under the same extra keys they were read from. The province is not typed: it is picked
 * from a popup list built from MianzhuangConstants.provinceStrs, and the screen behind the popup
 * is dimmed while it is open.
 */
package com.yt.mianzhuang;

import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yt.mianzhuang.constants.MianzhuangConstants;

import cz.msebera.android.httpclient.util.TextUtils;

public class OrderSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView backBtn, saveBtn, consignProvinceTxt, consignProvinceBtn;
    private EditText consignAddressInput, consignPersonInput, companyNameInput, consignPhoneInput;
    private PopupWindow selectPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordersetting);
        initView();
    }

    private void initView() {
        backBtn = (TextView) findViewById(R.id.backBtn);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
        consignProvinceTxt = (TextView) findViewById(R.id.consignProvinceTxt);
        consignProvinceBtn = (TextView) findViewById(R.id.consignProvinceBtn);
        consignAddressInput = (EditText) findViewById(R.id.consignAddressInput);
        consignPersonInput = (EditText) findViewById(R.id.consignPersonInput);
        companyNameInput = (EditText) findViewById(R.id.companyNameInput);
        consignPhoneInput = (EditText) findViewById(R.id.consignPhoneInput);

        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        consignProvinceBtn.setOnClickListener(this);

        // These extra keys match the ones written on save, so the caller reads back the same keys
        // it sent; a missing extra leaves its field empty.
        companyNameInput.setText(getIntent().getStringExtra("companyName"));
        consignPersonInput.setText(getIntent().getStringExtra("consignPerson"));
        consignPhoneInput.setText(getIntent().getStringExtra("consignPhone"));
        consignProvinceTxt.setText(getIntent().getStringExtra("consignProvince"));
        consignAddressInput.setText(getIntent().getStringExtra("consignAddress"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.saveBtn:
                // The checks run in a fixed order, and the first one that fails shows its toast
                // and breaks out, so only one problem is reported per tap.
                if(TextUtils.isEmpty(companyNameInput.getText())){
                    Toast.makeText(this, "企业名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(consignPersonInput.getText())){
                    Toast.makeText(this, "收货人不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(consignPhoneInput.getText())){
                    Toast.makeText(this, "联系手机不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the character count is checked, so a 10-character entry is rejected and any
                // 11 characters pass.
                if (consignPhoneInput.getText().length() != 11) {
                    Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if(TextUtils.isEmpty(consignAddressInput.getText())){
                    Toast.makeText(this, "收货地址不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                // consignProvinceTxt is filled only from the intent extra or the popup, so this
                // fails until a province has been picked or passed in.
                if(TextUtils.isEmpty(consignProvinceTxt.getText())){
                    Toast.makeText(this, "所在省份不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("companyName", companyNameInput.getText().toString());
                intent.putExtra("consignPerson", consignPersonInput.getText().toString());
                intent.putExtra("consignPhone", consignPhoneInput.getText().toString());
                intent.putExtra("consignProvince", consignProvinceTxt.getText().toString());
                intent.putExtra("consignAddress", consignAddressInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.consignProvinceBtn:
                showPopupWindow();
                break;
        }
    }

    private void showPopupWindow() {
        // Inflated without a parent, so the PopupWindow's own width and height below set the size.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_sort, null);
        ListView sortTypeLv = (ListView) contentView.findViewById(R.id.sort_list_sortType);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MianzhuangConstants.provinceStrs);
        sortTypeLv.setAdapter(adapter);
        sortTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter was built from provinceStrs itself, so the list position indexes
                // that array directly.
                consignProvinceTxt.setText(MianzhuangConstants.provinceStrs[position]);
                selectPopupWindow.dismiss();

            }
        });
        // 创建一个PopuWidow对象
        selectPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The dim applied below is undone here, so any way the popup closes (a row tap or an
        // outside touch) brings back full opacity.
        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // 背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the whole window to 40% opacity while the list is shown.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        // 要为popWindow设置一个背景才有效
        selectPopupWindow.setFocusable(true);
        // With outside touch enabled and a background set, tapping outside the list dismisses the
        // popup, which triggers the alpha reset.
        selectPopupWindow.setOutsideTouchable(true);
        PaintDrawable dw = new PaintDrawable();
        selectPopupWindow.setBackgroundDrawable(dw);
        // 居中显示
        selectPopupWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

    }
}
