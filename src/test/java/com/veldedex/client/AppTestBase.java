package com.veldedex.client;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.SPUtil;

import apiserver.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static SPUtil prefs() {
        return new SPUtil(RuntimeEnvironment.getApplication(), "veldedex");
    }
}
