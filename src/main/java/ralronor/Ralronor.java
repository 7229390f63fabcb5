/*
 * Declares static native functions reached through go.Seq bindings: OS type, outward IP, version,
 * an RTT check, and starting or stopping a local server. The static block loads the bindings on
 * first use, and calling touch forces that load.
 */
package ralronor;

import go.Seq;

public abstract class Ralronor {
    public static final String LIB_VERSION = "1.0.3";
    public static final long MAX_BUFF_SIZE = 2048L;

    private Ralronor() {
    }

    public static native String getOSType();

    public static native String getOutIP();

    public static native int getRTT(int uid, String strArg1, String cipher, String obfsMode, String remoteHostPort);

    public static native String startServer(int localPort, int uid, String strArg1, String cipher, String obfsMode, String remoteHostPort, String strArg5);

    public static native int stopServer();

    public static native String version();

    private static native void _init();

    public static void touch() {
    }

    // Initializes the native bindings when the class is loaded
    static {
        Seq.touch();
        _init();
    }
}
