// Stand-in for ics-openvpn's OpenVpnApi (de.blinkt.openvpn, not served): the VPN engine is a device here, so
// starting it only moves its state to CONNECTED and announces that as the "connectionState" local broadcast.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String config, String name, String user, String pass) throws RemoteException {
        OpenVPNService.setState(context, "CONNECTED");
    }
}
