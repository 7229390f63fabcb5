package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import com.veldedex.client.utils.AESUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensLoginWithoutSavedSignIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started());
        String uuid = prefs().get("uuid", "").toString();
        assertEquals(32, uuid.length());
        assertEquals(uuid, MyApplication.getInstance().getMyuuid());
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void tvStartOpensMainWithSavedSignIn() throws Exception {
        prefs().put("username", "tv@example.com");
        prefs().put("password", AESUtil.encrypt("veldedex", "secret1"));
        prefs().put("token", "t0ken");
        Robolectric.buildActivity(Splash2Activity.class).setup();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("secret1", MyApplication.getInstance().getPassword());
    }
}
