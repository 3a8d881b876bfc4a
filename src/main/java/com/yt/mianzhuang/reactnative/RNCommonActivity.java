/*
 * Hosts one React Native component like the batch detail activity, and for the batch detail page
 * first obtains a device location through Baidu's LocationClient before mounting. The result is
 * stored in the static latitude, lontitude and hasBeenLocated fields, so once any instance has
 * been located, later instances mount at once without starting location. The location listener
 * mounts the component from its callback, reading rnRootView, rnDefinitionModel and rnBundle from
 * the enclosing activity. Share broadcasts and lifecycle forwarding work as in the other host, and
 * onDestroy also stops a started location client.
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.yt.mianzhuang.BaseActivity;
import com.yt.mianzhuang.MainActivity;
import com.yt.mianzhuang.R;
import com.yt.mianzhuang.model.RnDefinitionModel;
import com.yt.mianzhuang.widget.popwindow.CustomShareBoard;

public class RNCommonActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {

    public static final String RNDEFINATION = "rnDefinition";
    ReactRootView rnRootView;
    Bundle rnBundle = new Bundle();
    RnDefinitionModel rnDefinitionModel;
    private ShareBroadCaster shareBroadCaster;
    /**
     * Static, so the coordinates from the latest location callback outlive this activity and are
     * shared by all instances. Both are 0 before any callback and after any callback outside the
     * success codes.
     */
    public static double lontitude = 0; // 经度
    public static double latitude = 0; //纬度
    /**
     * Set only in the listener and never reset here, so after the first callback that mounts,
     * onCreate skips starting location entirely.
     */
    public static boolean hasBeenLocated = false;
    private LocationClient mLocationClient;
    private MianzhuangLocationListener mMyLocationListener;
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "bd09ll";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rncommon_layout);
        Intent intent = getIntent();
        String chatBatchNo = intent.getStringExtra("selectedBatchNo");
        rnDefinitionModel = (RnDefinitionModel)intent.getSerializableExtra(RNDEFINATION);
        // A selectedBatchNo extra overrides any rnDefinition extra and forces the batch detail
        // page.
        if(chatBatchNo != null){
            rnDefinitionModel = new RnDefinitionModel(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName());
        }

        if(rnDefinitionModel!=null){
            rnRootView = (ReactRootView) findViewById(R.id.rootView);
            if(rnDefinitionModel.getName()
                    .equalsIgnoreCase(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName())){

                Bundle propBundle = new Bundle();
                // The productId prop falls back to the productId extra; source may be null.
                if(chatBatchNo == null){
                    chatBatchNo = intent.getStringExtra("productId");
                }
                propBundle.putString("productId",chatBatchNo);
                propBundle.putString("source", intent.getStringExtra("source"));

                rnBundle.putBundle("initProps", propBundle);

                shareBroadCaster = new ShareBroadCaster();
                IntentFilter shareFilter = new IntentFilter();
                shareFilter.addAction("com.yt.mianzhuang.showshare");//可以添加多个Action
                // Registered only for the batch detail page; onDestroy unregisters it only when it
                // was created.
                registerReceiver(shareBroadCaster, shareFilter);

                // 百度定位
                {
                    //坐标系取bd09ll经纬度及定位模式
                    mLocationClient = new LocationClient(getApplicationContext());
                    // Built and configured on every batch detail launch, even when hasBeenLocated
                    // lets the start call below be skipped.
                    mMyLocationListener = new MianzhuangLocationListener();
                    mLocationClient.registerLocationListener(mMyLocationListener);
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true); //打开GPS
                    option.setTimeOut(5000);
                    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
                    // The second setLocationMode overrides the first with tempMode, which holds
                    // the same high-accuracy mode, so the result is unchanged; tempcoor is passed
                    // as the coordinate type.
                    option.setLocationMode(tempMode);
                    option.setCoorType(tempcoor);
                    mLocationClient.setLocOption(option);   //注册
                }
                // Either mount now from the stored location or defer mounting to
                // onReceiveLocation. Either way the page starts only after a location attempt has
                // reported once.
                if(hasBeenLocated){
                    rnRootView.startReactApplication(MainActivity.mReactInstanceManager, rnDefinitionModel.getName(), rnBundle);
                }else{
                    mLocationClient.start();
                }

            } if(!rnDefinitionModel.getName()
                    .equalsIgnoreCase(RnDefinitionModel.Component.BATCH_DETAIL_PAGE.getName())){
                // Other components mount immediately with an empty rnBundle and do not wait for
                // location.
                rnRootView.startReactApplication(MainActivity.mReactInstanceManager, rnDefinitionModel.getName(), rnBundle);
            }
        }

    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // 关闭定位服务
        if (mLocationClient != null && mLocationClient.isStarted()) {
            // isStarted is false when hasBeenLocated skipped start, so only a client that was
            // started gets stopped; stop errors are logged, not thrown.
            try {
                mLocationClient.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 关闭分享服务
        if(shareBroadCaster != null){
            try {
                // unregisterReceiver throws for an unregistered receiver; the exception is caught
                // and logged.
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
     * Receives the share broadcast's title, text and url, any of which may be null, and keeps the
     * window fully opaque both on open and on dismiss.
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
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Only codes 61, 65, 66 and 161 copy coordinates; every other code, and a null location,
     * writes 0,0. For example, a callback with code 62 leaves latitude and lontitude both 0.
     */
    class MianzhuangLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location != null){
                switch (location.getLocType()) {
                    // successful location results
                    case 61:
                    case 65:
                    case 66:
                    case 161:
                        latitude = location.getLatitude();
                        lontitude = location.getLongitude();
                        break;
                    case 62:
                        latitude = 0;
                        lontitude = 0;
                        break;
                    case 63:
                        latitude = 0;
                        lontitude = 0;
                        break;
                    case 167:
                        latitude = 0;
                        lontitude = 0;
                        break;
                    default:
                        latitude = 0;
                        lontitude = 0;
                        break;
                }
            } else{
                latitude = 0;
                lontitude = 0;
            }

            // Mounting happens on every callback while the manager exists, whatever the location
            // result, so a failed location still shows the page with 0,0. If the manager is null,
            // hasBeenLocated stays false and nothing mounts.
            if (MainActivity.mReactInstanceManager != null) {
                hasBeenLocated = true;
                rnRootView.startReactApplication(MainActivity.mReactInstanceManager, rnDefinitionModel.getName(), rnBundle);
            }
        }
    }

    /**
     * Turns a com.yt.mianzhuang.showshare broadcast into a share board using its url, title and
     * text extras.
     */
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
