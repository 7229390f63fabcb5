/*
 * Checks the package screen and its ordering path against the local API server. A signed-up user
 * sees two packages. Tapping one places an order whose payment step fails to connect in the test
 * host. An unknown package gets the server's error toast, and a purchase the server refuses to
 * verify is reported by toast.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldedex.client.utils.GooglePay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BuyTest extends AppTestBase {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void packagesAreListedAndTappingOneOrdersAndAsksGooglePay() throws Exception {
        // The account must exist on the server so that the order request finds the user. Only the
        // username is set in the app.
        account("buy@example.com", "secret1");
        MyApplication.getInstance().setUsername("buy@example.com");
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        RecyclerView list = buy.findViewById(R.id.rv_package);
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("1 Month", text(row, R.id.package_name));
        assertEquals("$5.99", text(row, R.id.package_price));
        assertEquals("30 days of VPN time", text(row, R.id.package_description));

        row.performClick();
        waitFor(() -> "Connect Google pay fail".equals(ShadowToast.getTextOfLatestToast()));
        // topay is called directly with a package id the server does not have, so the server's
        // error text is toasted.
        buy.topay("no-such-package");
        waitFor(() -> "Unknown user or package".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void purchaseTheServerRefusesIsToasted() throws Exception {
        // No account is set up here. verifyPayment posts purchase details that the server does not
        // accept, and its refusal is shown as a toast.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        new GooglePay(buy, url + "/main/googlePayVerify").verifyPayment("GPA.1", "month1", "token1");
        waitFor(() -> "The purchase could not be verified".equals(ShadowToast.getTextOfLatestToast()));
    }
}
