/*
 * Exercises the application's server discovery, which tries the comma-separated addresses in the
 * "veldedex.servers" property and records the first acceptable one as the API server. Each test
 * rewrites the property and clears the connected flag before calling checkServerAll or opening a
 * screen. restoreServers puts the property back after every test.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.veldedex.client.utils.Common;

import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        // Port 1 on loopback has no listener, so the first address fails and discovery moves on to
        // the second one.
        System.setProperty("veldedex.servers", "http://127.0.0.1:1," + url);
        app.setServerConnected(false);
        // Cleared so that the assertion below can pass only if discovery sets it again.
        Common.API_SERVER = "";
        app.checkServerAll();
        waitFor(app::getServerConnected);
        assertEquals(url, Common.API_SERVER);
    }

    @Test
    public void serverAnsweringFiveLettersIsPassedOver() throws Exception {
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("ready".getBytes());
            exchange.close();
        });
        other.start();
        MyApplication app = MyApplication.getInstance();
        waitFor(app::getServerConnected);
        System.setProperty("veldedex.servers", "http://127.0.0.1:" + other.getAddress().getPort());
        app.setServerConnected(false);
        app.checkServerAll();
        // All probe calls have to finish, and their callbacks have to run on the main looper,
        // before the flag is read; otherwise a late success could be missed.
        waitFor(() -> app.getMyOkHttp().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        other.stop(0);
        assertFalse(app.getServerConnected());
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
