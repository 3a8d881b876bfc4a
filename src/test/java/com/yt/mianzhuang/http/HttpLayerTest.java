package com.yt.mianzhuang.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.yt.mianzhuang.MianzhuangApp;
import com.yt.mianzhuang.constants.ServiceAddress;
import com.yt.mianzhuang.model.improvement.BatchUpdateModel;
import com.yt.mianzhuang.model.improvement.RegisterCreateModel;
import com.yt.mianzhuang.model.improvement.UserLoginModel;
import com.yt.mianzhuang.model.improvement.message.ErrorMessage;
import com.yt.mianzhuang.utils.HttpTools;
import com.yt.mianzhuang.utils.MianzhuangAppUtils;
import com.yt.mianzhuang.utils.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private StubServer server;
    private final List<Message> received = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    };

    @Before
    public void pointAppAtStandIn() throws Exception {
        server = StubServer.start(0);
        MianzhuangApp.getInstance().setBaseURL(server.baseUrl());
        MianzhuangApp.getInstance().setHttpsBaseURL(server.baseUrl());
        ServiceAddress.update();
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Runs the request thread and waits for what it posts to the handler. */
    private Message send(Thread request) throws Exception {
        received.clear();
        request.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (received.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, received.size());
        return received.get(0);
    }

    private Message login(String user, String password) throws Exception {
        String basic = "Basic " + Base64.encodeToString((user + ":" + password).getBytes(), Base64.DEFAULT);
        return send(new HttpGetRequest(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/oauth",
                new HashMap<String, String>(), handler, true, basic, MianzhuangApp.getInstance().getClientInfo().toString()));
    }

    @Test
    public void loginChecksPasswordAndTokenOpensBatchUpdate() throws Exception {
        Message wrong = login("13800000001", "nope");
        assertEquals(401, wrong.what);

        Message right = login("13800000001", "mz123456");
        assertEquals(200, right.what);
        UserLoginModel user = MianzhuangAppUtils.fromGson((String) right.obj, UserLoginModel.class);
        assertEquals("P1001", user.getPartyId());
        assertNotNull(user.getAccessToken());

        BatchUpdateModel update = new BatchUpdateModel("P1001", "W002", "PUBLIC", 16000, "false");
        update.getProductIdList().add("65100161001");
        String body = MianzhuangAppUtils.toGson(update);
        Message noToken = send(new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<String, String>(),
                handler, false, "", "", "json", body));
        assertEquals(401, noToken.what);
        assertEquals("", noToken.obj);

        Message put = send(new HttpPutRequest(ServiceAddress.UPDATE_BATCH_DATA_URL, new HashMap<String, String>(),
                handler, false, user.getAccessToken(), MianzhuangApp.getInstance().getClientInfo().toString(), "json", body));
        assertEquals(200, put.what);
        assertEquals(1, new JSONObject((String) put.obj).getInt("updated"));

        assertEquals("401", HttpTools.postHttps(MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user/oauth",
                "{}", "", "bad-token"));
    }

    @Test
    public void jsonPostCreatesUserOnceThenForbids() throws Exception {
        String body = MianzhuangAppUtils.toGson(new RegisterCreateModel("13700000003", "pw123456", "1234"));
        String url = MianzhuangApp.getInstance().getHttpsBaseURL() + "/api/user-app/user";

        assertEquals(201, send(new HttpPostRequest(url, new HashMap<String, String>(), handler, true, "", "", "json", body)).what);
        Message again = send(new HttpPostRequest(url, new HashMap<String, String>(), handler, true, "", "", "json", body));
        assertEquals(403, again.what);
        assertEquals("该手机号已注册", ErrorMessage.parseFromResponse((String) again.obj).getMessage());
        assertEquals(200, login("13700000003", "pw123456").what);
    }

    @Test
    public void oneCookieSessionIsKeptAcrossCalls() throws Exception {
        CustomHttpClient.getCookieStore().clear();
        String first = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GENERAL_IM_SETTING);
        String second = CustomHttpClient.getFromWebByHttpClient(ServiceAddress.GET_USER_MESSAGE_LIST
                + "?partyId=P1001&start=0&rows=0");

        assertEquals("1", new JSONObject(first).getString("isIMEnabled"));
        assertEquals(2, new JSONObject(second).getInt("unreadNumFound"));
        assertEquals(1, server.sessionCount());
        assertEquals("JSESSIONID", CustomHttpClient.getCookieStore().getCookies().get(0).getName());
        assertTrue(CustomHttpClient.getFromWebByHttpClient(server.baseUrl() + "/none").isEmpty());
    }
}
