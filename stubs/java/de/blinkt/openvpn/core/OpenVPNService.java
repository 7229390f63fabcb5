// Stand-in for ics-openvpn's OpenVPNService (de.blinkt.openvpn, not served; the VPN engine is a device here):
// it keeps the engine's state and announces each change as the "connectionState" local broadcast.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService {

    private static String state = "NOPROCESS";
    private static Context appContext;

    public OpenVPNService() {
    }

    public static String getStatus() {
        return state;
    }

    public static void setState(Context context, String newState) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        state = newState;
        if (appContext != null) {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("connectionState").putExtra("state", newState));
        }
    }
}
