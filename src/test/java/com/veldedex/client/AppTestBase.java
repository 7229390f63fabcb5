package com.veldedex.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.veldedex.client.bean.LoginBean;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.MD5Util;
import com.veldedex.client.utils.SPUtil;

import apiserver.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against the API server stand-in on loopback, which the "veldedex.servers" setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static ApiServer server;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs/server"));
            url = server.start();
        }
        System.setProperty("veldedex.servers", url);
    }

    @Before
    public void useServer() {
        Common.API_SERVER = url;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** An account made through the stand-in's own sign-up, signed in; returns its token. */
    static String account(String email, String password) {
        Common.HttpGet(url + "/v1/imgcode?deviceid=test");
        Common.HttpGet(url + "/v1/signUp?username=" + email + "&password=" + password + "&deviceid=test&authnum=" + server.codeFor("test"));
        String login = Common.HttpGet(url + "/v1/clientLogin?username=" + email + "&password=" + MD5Util.digest(password));
        return new Gson().fromJson(login, LoginBean.class).getData().getToken();
    }

    /** Saves the stand-in's node list as the app keeps it after sign-in. */
    static void saveNodeList() {
        prefs().put("nodejson", Common.HttpGet(url + "/v1/getNodeList?platform=android&format=json"));
    }

    /** MainActivity for a signed-in account, as the start opens it. */
    static MainActivity signedInMain(String email, String token) {
        MyApplication.getInstance().setUsername(email);
        MyApplication.getInstance().setPassword("secret1");
        MyApplication.getInstance().setToken(token);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the next activity started and returns its class name. */
    static String started() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted().getComponent().getClassName();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SPUtil prefs() {
        return new SPUtil(RuntimeEnvironment.getApplication(), "veldedex");
    }
}
