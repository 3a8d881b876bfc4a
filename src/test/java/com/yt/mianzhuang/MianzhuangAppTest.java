package com.yt.mianzhuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.MenuTabModel;
import com.yt.mianzhuang.utils.SharedPreferencesTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MianzhuangAppTest {

    private final MianzhuangApp app = MianzhuangApp.getInstance();
    private final SharedPreferencesTools prefs = SharedPreferencesTools.getInstance(app);

    @After
    public void forgetSavedState() {
        prefs.saveStringValueForShared("serverUrl", "");
        prefs.saveStringValueForShared(SharedPreferencesTools.IMPROVEMENT_USERMODEL, "");
        prefs.saveStringValueForShared(SharedPreferencesTools.MENUS_KEY, "");
    }

    @Test
    public void savedServerAddressIsUsedForEveryAddressAtStart() {
        assertEquals(ServiceAddress.PRODUCT_URL, app.getCurrentBaseUrl());
        assertEquals("https://www.cottonhub.example", app.getHttpsBaseURL());

        prefs.saveStringValueForShared("serverUrl", "http://127.0.0.1:8080");
        app.onCreate();

        assertEquals("http://127.0.0.1:8080", app.getCurrentBaseUrl());
        assertEquals("https://127.0.0.1:8080", app.getHttpsBaseURL());
        assertEquals("http://127.0.0.1:8080/ecommerce/control/cotFindProduct?", ServiceAddress.BATCH_QUERY);
        assertEquals("https://127.0.0.1:8080/api/order-app/intention-orders", ServiceAddress.CREATE_INTENTORDER);
        assertEquals("http://127.0.0.1:8080/ecommerce/control/cotLogin?", ServiceAddress.LOGIN);
    }

    @Test
    public void clientIdStaysAndTheRestoredUserTravelsInClientInfo() {
        String clientId = prefs.getValue("uuid");
        assertFalse(clientId.isEmpty());
        assertEquals(";version=3.2;deviceType=android;clientId=" + clientId, app.getClientInfo().toString());

        prefs.saveStringValueForShared(SharedPreferencesTools.IMPROVEMENT_USERMODEL,
                "{\"partyId\":\"P1\",\"userLoginId\":\"13800000000\",\"roles\":\"BUYER\",\"accessToken\":\"t1\"}");
        List<MenuTabModel> menus = new ArrayList<MenuTabModel>();
        menus.add(new MenuTabModel("profile", "我的", null));
        prefs.saveStringValueForShared(SharedPreferencesTools.MENUS_KEY, new com.google.gson.Gson().toJson(menus));
        app.onCreate();

        assertEquals(clientId, app.getClientInfo().getClientId());
        assertEquals("t1", app.getUserLoginModel().getAccessToken());
        assertEquals("profile", app.getUserMenuList().get(0).getType());
        assertEquals("userName=13800000000;roles=BUYER;partyId=P1;version=3.2;deviceType=android;clientId=" + clientId,
                app.getClientInfo().toString());

        app.setUserLoginModel(null);
        assertNull(app.getUserLoginModel());
        assertEquals(";version=3.2;deviceType=android;clientId=" + clientId, app.getClientInfo().toString());
    }

    @Test
    public void defaultMenuHoldsTheFiveTabTypesInOrder() {
        String[] types = {"productShelf", "html", "productSearch", "myProduct", "profile"};
        List<MenuTabModel> menus = app.getDefaultMenulist();
        assertEquals(types.length, menus.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], menus.get(i).getType());
        }
        assertEquals("发现", menus.get(1).getText());
    }
}
