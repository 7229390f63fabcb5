/*
 * Checks that the link buttons of the sign-in and main screens each start a VIEW intent for their
 * fixed web address. The sign-up button opens SignupActivity instead.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LinksTest extends AppTestBase {

    private static void assertOpens(String url) {
        // Takes the next started intent off the queue, so each call checks exactly one click.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void webLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.forgotPassword(null);
        assertOpens("https://www.vpn-service.example/main/forgotPassword");
        login.signUp(null);
        assertEquals(SignupActivity.class.getName(), nextStarted().getComponent().getClassName());

        MainActivity main = signedInMain("links@example.com", "t");
        main.clickAbout(null);
        assertOpens("https://www.vpn-vendor.example/main/contact");
        main.clickTelegram(null);
        assertOpens("https://t.me/vpnvendor_example");
        main.clickWhatsapp(null);
        assertOpens("https://wa.me/15550100000");
    }
}
