// Stand-in for ics-openvpn's OpenVPNThread (de.blinkt.openvpn, not served; the VPN engine is a device here):
// stopping moves the engine's state to DISCONNECTED.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public OpenVPNThread() {
    }

    public static void stop() {
        OpenVPNService.setState(null, "DISCONNECTED");
    }
}
