package com.veldedex.client;

import static org.junit.Assert.assertEquals;

import com.veldedex.client.utils.Common;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DiscoveryTest extends AppTestBase {

    @After
    public void restoreServers() {
        System.setProperty("veldedex.servers", url);
    }

    @Test
    public void firstServerThatAnswersBecomesApiServer() throws Exception {
        MyApplication app = MyApplication.getInstance();
        waitFor(app::getServerConnected);
        System.setProperty("veldedex.servers", "http://127.0.0.1:1," + url);
        app.setServerConnected(false);
        Common.API_SERVER = "";
        app.checkServerAll();
        waitFor(app::getServerConnected);
        assertEquals(url, Common.API_SERVER);
    }

    @Test
    public void screenToastsWhenNoServerAnswersInFiveSeconds() throws Exception {
        waitFor(MyApplication.getInstance()::getServerConnected);
        System.setProperty("veldedex.servers", "http://127.0.0.1:1");
        MyApplication.getInstance().setServerConnected(false);
        Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(() -> "Network connection failure".equals(ShadowToast.getTextOfLatestToast()));
    }
}
