/*
 * Signs in through the login screen's fields and button against the local API server. A correct
 * password opens MainActivity, stores a token and the password encrypted with AESUtil under the
 * key "veldedex", and later saves the node list. A wrong password or an unreachable server is
 * reported by toast.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.veldedex.client.utils.AESUtil;
import com.veldedex.client.utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edit_passwd)).setText(password);
        activity.findViewById(R.id.login_layout).performClick();
        return activity;
    }

    @Test
    public void signInStoresTokenAndNodeListAndOpensMain() throws Exception {
        account("login@example.com", "secret1");
        login("login@example.com", "secret1");
        assertEquals(MainActivity.class.getName(), started());
        assertFalse(prefs().get("token", "").toString().isEmpty());
        assertEquals("secret1", AESUtil.decrypt("veldedex", prefs().get("password", "").toString()));
        // This is zero because the account was never given paid time.
        assertEquals(0, MyApplication.getInstance().getRemainSec());
        // The node list arrives after MainActivity has started, so the test waits for it.
        waitFor(() -> prefs().get("nodejson", "").toString().contains("Local A"));
    }

    @Test
    public void wrongPasswordOrFailedRequestIsToasted() throws Exception {
        account("wrong@example.com", "secret1");
        LoginActivity activity = login("wrong@example.com", "secret2");
        waitFor(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sign In", ((TextView) activity.findViewById(R.id.login_text)).getText().toString());

        // Port 1 has no listener, so the request fails. The toast shows the error with the address
        // masked as *.*.*.* rather than 127.0.0.1.
        Common.API_SERVER = "http://127.0.0.1:1";
        activity.findViewById(R.id.login_layout).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Request fail,Error:"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("*.*.*.*"));
        assertFalse(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }
}
