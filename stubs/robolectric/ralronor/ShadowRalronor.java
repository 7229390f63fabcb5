// Stand-in for the native Go library behind ralronor.Ralronor (not served), as a Robolectric shadow named in
// robolectric.properties. getRTT really measures a TCP connect; the local obfuscating server is only recorded.
package ralronor;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ralronor.class)
public class ShadowRalronor {

    /** The mode and remote of the local server while it runs, else null. */
    public static String mode, remote;

    /** Milliseconds to open a TCP connection to "host:port", or -1 when it can't connect. */
    @Implementation
    protected static int getRTT(int uid, String strArg1, String cipher, String obfsMode, String remoteHostPort) {
        int colon = remoteHostPort.lastIndexOf(':');
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(remoteHostPort.substring(0, colon), Integer.parseInt(remoteHostPort.substring(colon + 1))), 3000);
            return (int) ((System.nanoTime() - start) / 1000000);
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static String startServer(int localPort, int uid, String strArg1, String cipher, String obfsMode, String remoteHostPort, String strArg5) {
        mode = obfsMode;
        remote = remoteHostPort;
        return "";
    }

    @Implementation
    protected static int stopServer() {
        mode = null;
        remote = null;
        return 0;
    }
}
