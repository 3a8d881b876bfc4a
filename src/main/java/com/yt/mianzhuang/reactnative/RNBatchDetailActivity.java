/*
 * Hosts one React Native component inside an activity, sharing the static
 * MainActivity.mReactInstanceManager. onCreate picks the component from the intent. For the batch
 * detail page it passes productId and source as initial props and registers a receiver whose share
 * broadcasts open a share board at the bottom of the window. The lifecycle methods forward pause,
 * resume, back and activity results to the React instance, and onDestroy unmounts the view and
 * unregisters the receiver.
 */
package com.yt.mianzhuang.reactnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.yt.mianzhuang.BaseActivity;
import com.yt.mianzhuang.MainActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

public class RNBatchDetailActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    public static final String RNDEFINATION = "rnDefinition";
    ReactRootView rnRootView;
    Bundle rnBundle = new Bundle();
    RnDefinitionModel rnDefinitionModel;
    private ShareBroadCaster shareBroadCaster;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rnbatchdetail_layout);
        Intent intent = getIntent();
        // A selectedBatchNo extra overrides any rnDefinition extra and forces the batch detail
        // page.
        String chatBatchNo = intent.getStringExtra("selectedBatchNo");
        rnDefinitionModel = (RnDefinitionModel)intent.getSerializableExtra(RNDEFINATION);
        if(chatBatchNo != null){
            rnDefinitionModel = new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName());
        }

        // With neither extra, nothing is mounted and the layout's root view stays empty.
        if(rnDefinitionModel!=null){
            rnRootView = (ReactRootView) findViewById(R.id.rootView);
            if(rnDefinitionModel.getName()
                    .equalsIgnoreCase(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName())){

                Bundle propBundle = new Bundle();
                // The productId prop comes from selectedBatchNo when given, else from the
                // productId extra; either may be null.
                if(chatBatchNo == null){
                    chatBatchNo = intent.getStringExtra("productId");
                }
                propBundle.putString("productId",chatBatchNo);
                propBundle.putString("source", intent.getStringExtra("source"));

                rnBundle.putBundle("initProps", propBundle);

                shareBroadCaster = new ShareBroadCaster();
                IntentFilter shareFilter = new IntentFilter();
                shareFilter.addAction("com.yt.mianzhuang.showshare");//可以添加多个Action
                // The receiver is registered only on this branch, so shareBroadCaster stays null
                // for other components and onDestroy skips unregistering.
                registerReceiver(shareBroadCaster, shareFilter);

                rnRootView.startReactApplication(MainActivity.mReactInstanceManager, rnDefinitionModel.getName(), rnBundle);

            } if(!rnDefinitionModel.getName()
                    .equalsIgnoreCase(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName())){
                // This if tests the opposite of the one above, so exactly one
                // startReactApplication call runs. Other components start with an empty rnBundle
                // and no initial props.
                rnRootView.startReactApplication(MainActivity.mReactInstanceManager, rnDefinitionModel.getName(), rnBundle);
            }
        }

    }

    /**
     * React Native calls this when JavaScript does not handle back, falling through to the normal
     * activity back behaviour.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The manager is a static field owned by MainActivity, so it is null-checked before
        // forwarding.
        if (MainActivity.mReactInstanceManager != null) {
            MainActivity.mReactInstanceManager.onHostPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.mReactInstanceManager != null) {
            MainActivity.mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rnRootView != null) {
            rnRootView.unmountReactApplication();
        }
        // 关闭分享服务
        if(shareBroadCaster != null){
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is caught and logged.
            try {
                unregisterReceiver(shareBroadCaster);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is handled locally and not passed on to React Native
        if (requestCode != 101) {
            MainActivity.mReactInstanceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called from the receiver with the broadcast's title, text and url, any of which may be null.
     */
    private void showShare(String title,String text,String url) {
        final CustomShareBoard shareBoard = new CustomShareBoard(this, title, text, url, true);
        shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        shareBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Window alpha is set to fully opaque both when the board opens and again when it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    class ShareBroadCaster extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            String text = intent.getStringExtra("text");
            showShare(title,text,url);
        }
    }
}
