/*
 * Application object that prepares shared state when the app starts. It initialises the image
 * loader and chooses the server base URL from preferences, then derives its https form. It makes
 * sure a device UUID is stored and restores the last user and menu list from JSON saved in
 * preferences. Other code reaches this state through the static instance set in onCreate, so
 * getInstance returns null before that runs. The nested ClientInfo joins device, user, version and
 * device-type fields into one string. The React Native host registers the app's bridge package.
 */
package com.yt.mianzhuang;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.yt.mianzhuang.constants.MianzhuangConstants;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.MenuTabModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.reactnative.modules.MZRCTBridgePackage;
import com.yt.mianzhuang.utils.Options;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 应用入口：保存服务器地址、登录用户、客户端信息和菜单。
 */
public class MianzhuangApp extends Application implements ReactApplication {

    /**
     * Assigned at the start of onCreate and read through getInstance.
     */
    private static MianzhuangApp instance;
    public static boolean isInstalled = false;
    /**
     * Shared image display options, filled from Options.getCachedOptions in onCreate and null
     * before it.
     */
    public static DisplayImageOptions option;

    private String baseURL;
    private String httpsBaseURL;
    private UserLoginModel userLoginModel;
    private List<MenuTabModel> userMenuList;
    private ClientInfo clientInfo;

    /** React Native 的宿主，React 页面从这里取 ReactInstanceManager */
    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // A fresh list is built on each call, and the app's bridge package is its only entry.
            List<ReactPackage> packages = new ArrayList<ReactPackage>();
            packages.add(new MZRCTBridgePackage());
            return packages;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    public static MianzhuangApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The image loader is initialised once with default settings before any screen asks it to
        // display images.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        option = Options.getCachedOptions();

        SharedPreferencesTools prefs = SharedPreferencesTools.getInstance(this);
        // 服务器地址：切换过的地址优先，否则用正式地址
        String serverUrl = prefs.getValue("serverUrl");
        // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so both fall
        // back to the production address.
        setBaseURL(TextUtils.isEmpty(serverUrl) ? ServiceAddress.PRODUCT_URL : serverUrl);
        setHttpsBaseURL(getCurrentBaseUrl().replaceFirst("^http:", "https:"));
        // Runs after both base URLs are set, so anything update reads from this instance already
        // sees the chosen server.
        ServiceAddress.update();

        // 设备唯一id
        if (TextUtils.isEmpty(prefs.getValue(SharedPreferencesTools.UUID))) {
            // The UUID is generated once and persisted, so the client id stays the same across
            // launches until preferences are cleared.
            prefs.saveStringValueForShared(SharedPreferencesTools.UUID, UUID.randomUUID().toString());
        }
        // The id is read back from preferences rather than kept from the generation step, so both
        // first and later launches take the same stored value.
        clientInfo = new ClientInfo(prefs.getValue(SharedPreferencesTools.UUID));

        // 恢复上次登录的用户和菜单
        Gson gson = new Gson();
        String userModel = prefs.getValue(SharedPreferencesTools.IMPROVEMENT_USERMODEL);
        if (!TextUtils.isEmpty(userModel)) {
            userLoginModel = gson.fromJson(userModel, UserLoginModel.class);
            // The restored user's party id, login id and roles are copied into clientInfo, so
            // requests after a restart carry the user again without a new login.
            clientInfo.setPartyId(userLoginModel.getPartyId());
            clientInfo.setUserName(userLoginModel.getUserLoginId());
            clientInfo.setRoles(userLoginModel.getRoles());
        }
        String menus = prefs.getValue(SharedPreferencesTools.MENUS_KEY);
        if (!TextUtils.isEmpty(menus)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // MenuTabModel objects rather than maps; with nothing saved the list stays null.
            userMenuList = gson.fromJson(menus, new TypeToken<List<MenuTabModel>>() {
            }.getType());
        }
    }

    public String getCurrentBaseUrl() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getHttpsBaseURL() {
        return httpsBaseURL;
    }

    public void setHttpsBaseURL(String httpsBaseURL) {
        this.httpsBaseURL = httpsBaseURL;
    }

    public UserLoginModel getUserLoginModel() {
        return userLoginModel;
    }

    /**
     * 退出登录时传 null，客户端信息只留下设备部分。
     */
    public void setUserLoginModel(UserLoginModel userLoginModel) {
        this.userLoginModel = userLoginModel;
        // Logging out rebuilds clientInfo with only the old clientId, dropping userName, roles and
        // partyId. Setting a non-null user leaves clientInfo untouched, so its user fields keep
        // whatever values they already had.
        if (userLoginModel == null) {
            clientInfo = new ClientInfo(clientInfo.getClientId());
        }
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public List<MenuTabModel> getUserMenuList() {
        return userMenuList;
    }

    public void setUserMenuList(List<MenuTabModel> userMenuList) {
        this.userMenuList = userMenuList;
    }

    /**
     * 没有服务器配置时的五个底部菜单。
     */
    public List<MenuTabModel> getDefaultMenulist() {
        List<MenuTabModel> menus = new ArrayList<MenuTabModel>();
        menus.add(new MenuTabModel("productShelf", getString(R.string.tab_shelf), null));
        // Only the discover tab has a URL: the base URL read at call time plus "/web/app", so
        // switching server changes it on the next call.
        menus.add(new MenuTabModel("html", getString(R.string.tab_find), getCurrentBaseUrl() + "/web/app"));
        menus.add(new MenuTabModel("productSearch", getString(R.string.tab_search), null));
        menus.add(new MenuTabModel("myProduct", getString(R.string.tab_mybatch), null));
        menus.add(new MenuTabModel("profile", getString(R.string.tab_profile), null));
        return menus;
    }

    /**
     * 请求头 Zhuang-ClientInfo 的内容。
     */
    public static class ClientInfo {
        /**
         * clientId is fixed at construction; the other fields stay null until their setters run.
         */
        private final String clientId;
        private String userName;
        private String roles;
        private String partyId;

        public ClientInfo(String clientId) {
            this.clientId = clientId;
        }

        public String getClientId() {
            return clientId;
        }

        public String getVersion() {
            return MianzhuangConstants.VERSIONTYPE;
        }

        public String getDeviceType() {
            return MianzhuangConstants.DEVICETYPE;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setRoles(String roles) {
            this.roles = roles;
        }

        public void setPartyId(String partyId) {
            this.partyId = partyId;
        }

        @Override
        public String toString() {
            StringBuilder info = new StringBuilder();
            // The user part is written only when userName is set; if roles or partyId are unset,
            // they are appended as the text "null".
            if (userName != null) {
                info.append("userName=").append(userName).append(";roles=").append(roles).append(";partyId=").append(partyId);
            }
            // With a user, the result is
            // "userName=u;roles=r;partyId=p;version=V;deviceType=D;clientId=C". Without one, the
            // string starts with ";version=".
            return info.append(";version=").append(getVersion()).append(";deviceType=").append(getDeviceType())
                    .append(";clientId=").append(clientId).toString();
        }
    }
}
