/*
 * Drives the main screen's connect button against the local API server, with the VPN consent and
 * ShadowRalronor recording the mode and remote address they are given. A paid account with a
 * chosen node gets mode wss towards port 9102 of the node host, and the status reads Connected. A
 * second click clears the mode and shows Disconnect. Without a node, or without paid time, nothing
 * is started.
 */
package com.veldedex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import ralronor.ShadowRalronor;

public class ConnectTest extends AppTestBase {

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textStatus)).getText().toString();
    }

    /** Main for an account whose paid time and expiry have arrived from the account check. */
    private static MainActivity checkedMain(String email, String token) throws Exception {
        saveNodeList();
        MyApplication.getInstance().setServerConnected(true);
        MainActivity main = signedInMain(email, token);
        // A filled expiry text means the account check has answered, so paid time is known before
        // connect is pressed.
        waitFor(() -> ((TextView) main.findViewById(R.id.textExpiretime)).getText().length() > 0);
        return main;
    }

    @Test
    public void connectStartsLocalServerAndVpnAndClickAgainStopsBoth() throws Exception {
        String token = account("paid@example.com", "secret1");
        // 3600 seconds of paid time make this account fit to connect.
        server.setPaid("paid@example.com", 3600);
        prefs().put("nodehost", "127.0.0.2");
        prefs().put("nodename", "Local B");
        MainActivity main = checkedMain("paid@example.com", token);

        main.findViewById(R.id.btn_connect).performClick();
        // The first click starts the VPN consent activity. Its intent is taken here and answered
        // with OK below.
        Intent consent = nextStarted();
        // A null prepare result means consent is already granted, so answering the request goes on
        // to start the connection.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals("wss", ShadowRalronor.mode);
        assertEquals("127.0.0.2:9102", ShadowRalronor.remote);
        waitFor(() -> status(main).equals("Status:Connected"));

        main.findViewById(R.id.btn_connect).performClick();
        assertNull(ShadowRalronor.mode);
        waitFor(() -> status(main).equals("Status:Disconnect"));
    }

    @Test
    public void connectIsRefusedWithoutNodeOrPaidTime() throws Exception {
        String token = account("unpaid@example.com", "secret1");
        MainActivity main = checkedMain("unpaid@example.com", token);
        ShadowVpnService.setPrepareResult(null);
        // No node host is set yet, so the click is refused with a toast.
        main.clickConnect(null);
        assertEquals("Please select a vpn server", ShadowToast.getTextOfLatestToast());

        MyApplication.getInstance().setVpnhost("127.0.0.1");
        main.clickConnect(null);
        // With a host but no paid time, the status shows the expiry and the package screen opens
        // instead.
        assertEquals("Status:Your subscription expired at " + MyApplication.getInstance().getExpiretime(), status(main));
        assertEquals(BuyActivity.class.getName(), started());
        assertNull(ShadowRalronor.mode);
    }
}
