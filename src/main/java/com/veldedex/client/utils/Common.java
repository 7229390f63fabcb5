package com.veldedex.client.utils;

import android.os.Build;

import java.io.IOException;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class Common {
    public static final String WEB_SERVER = "https://www.api-host.example";

    public static final String APP_VERSION = "1.1.2";

    /**
     * Unlike the four numbered alternatives below, this field is not final, so the base in use can
     * be set to another value while the app runs.
     */
    public static String API_SERVER = "https://www.api-host.example";
    public static final String API_SERVER_0 = "https://www.api-host.example";
    public static final String API_SERVER_1 = "https://203.0.113.10";
    public static final String API_SERVER_2 = "https://203.0.113.20:9443";
    public static final String API_SERVER_3 = "https://mirror.example:1443";

    /**
     * Each path begins with "/" so it can be appended directly to a base such as API_SERVER. The
     * node-list path already carries its query string.
     */
    public static final String API_USERPW_CHECK = "/v1/userpwCheck";
    public static final String API_VERSION = "/v1/version";
    public static final String API_LOGIN = "/v1/clientLogin";
    public static final String API_IMG_CODE = "/v1/imgcode";
    public static final String API_SIGN_UP = "/v1/signUp";
    public static final String API_STATUS = "/v1/status";
    public static final String API_GET_NODELIST = "/v1/getNodeList?platform=android&format=json";
    public static final String API_GET_PACKAGE = "/v1/getPackageList";
    public static final String API_GET_ORDER_NO = "/v1/getOrderNo";
    public static final String API_PAY_VERIFY = "/main/googlePayVerify";
    public static final String URL_TELEGRAM = "https://t.me/example_channel";
    public static final String URL_ABOUT = WEB_SERVER + "/main/contact";
    public static final String URL_WHATSAPP = "https://wa.me/15550100000";
    public static final String URL_FORGOT_PASSWORD = WEB_SERVER + "/main/forgotPassword";

    public static final String SP_KEY_TOKEN = "token";
    public static final String SP_KEY_USERNAME = "username";
    public static final String SP_KEY_PASSWORD = "password";
    public static final String SP_KEY_NODEJSON = "nodejson";
    public static final String SP_KEY_UUID = "uuid";
    public static final String SP_KEY_NODENAME = "nodename";
    public static final String SP_KEY_NODEHOST = "nodehost";
    public static final String SP_KEY_VPN_MODE = "wss";

    public static final String OBFS_MODE_WSS = "wss";
    public static final String OBFS_MODE_TLS = "tls2";
    public static final String OBFS_WSS_PORT = "9002";
    public static final String OBFS_TLS_PORT = "9003";
    /**
     * The same number, 10005, is hardcoded in OVPN_CONFIG's socks-proxy line, so changing one
     * requires changing the other.
     */
    public static final int OBFS_S5_PORT = 10005;
    public static final int OBFS_UID = 10001;

    public static final String OVPN_CONFIG = "client\n" +
            "dev tun\n" +
            "proto tcp\n" +
            "remote %s 9001\n" +
            "socks-proxy 127.0.0.1 10005\n" +
            "mssfix 1356\n" +
            "resolv-retry infinite\n" +
            "nobind\n" +
            "persist-key\n" +
            "persist-tun\n" +
            ";ca ca.crt\n" +
            ";tls-auth ta.key 1\n" +
            "key-direction 1\n" +
            "comp-lzo\n" +
            "verb 3\n" +
            "sndbuf 0\n" +
            "rcvbuf 0\n" +
            "auth-user-pass\n" +
            "script-security 2 \n" +
            "redirect-gateway def1\n" +
            ";log openvpn.log\n"+
            "<ca>\n" +
            "-----BEGIN CERTIFICATE-----\n" +
            "MIIDyzCCAzSgAwIBAgIJAK+V1rPAHpG2MA0GCSqGSIb3DQEBBQUAMIGgMQswCQYD\n" +
            "VQQGEwJVUzELMAkGA1UECBMCQ0ExETAPBgNVBAcTCFNhbkZyYW5jMRIwEAYDVQQK\n" +
            "EwlWUE5TRVJWRVIxEjAQBgNVBAsTCVZQTlNFUlZFUjESMBAGA1UEAxMJVlBOU0VS\n" +
            "VkVSMRIwEAYDVQQpEwlWUE5TRVJWRVIxITAfBgkqhkiG9w0BCQEWEmFkbWluQGxv\n" +
            "Y2FsLmRvbWFpbjAeFw0xOTAxMTkxMTAxMjFaFw0yOTAxMTYxMTAxMjFaMIGgMQsw\n" +
            "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExETAPBgNVBAcTCFNhbkZyYW5jMRIwEAYD\n" +
            "VQQKEwlWUE5TRVJWRVIxEjAQBgNVBAsTCVZQTlNFUlZFUjESMBAGA1UEAxMJVlBO\n" +
            "U0VSVkVSMRIwEAYDVQQpEwlWUE5TRVJWRVIxITAfBgkqhkiG9w0BCQEWEmFkbWlu\n" +
            "QGxvY2FsLmRvbWFpbjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAqgpf9fYW\n" +
            "BWla0t81MBx0rZ21tcwf3InuRqKqKpy57ozVxco1VWFjmvB1Zx/k4ZN5W4XXK64K\n" +
            "zS1f9Qb8T/3LN+2Vg0c5VHIyHvER5HM1QGGk2rjHmFMzS2aqhwDiJwx6CKgqeIee\n" +
            "N+DkHuxM2ltceDOSXaze+B8WqO0GMLPmE3cCAwEAAaOCAQkwggEFMB0GA1UdDgQW\n" +
            "BBQlPsJIqU4zIwYj1on4svvwTXnP2TCB1QYDVR0jBIHNMIHKgBQlPsJIqU4zIwYj\n" +
            "1on4svvwTXnP2aGBpqSBozCBoDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMREw\n" +
            "DwYDVQQHEwhTYW5GcmFuYzESMBAGA1UEChMJVlBOU0VSVkVSMRIwEAYDVQQLEwlW\n" +
            "UE5TRVJWRVIxEjAQBgNVBAMTCVZQTlNFUlZFUjESMBAGA1UEKRMJVlBOU0VSVkVS\n" +
            "MSEwHwYJKoZIhvcNAQkBFhJhZG1pbkBsb2NhbC5kb21haW6CCQCvldazwB6RtjAM\n" +
            "BgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4GBAG7/8/4YPtN7vt4/MBmXz9Gp\n" +
            "xYB0mb1BETxNTrIp1UqqvLjpJmVZxQk8iPpBi6DHjk64UfIuDvQwCGDBhIGC7Nmd\n" +
            "5Auabx48blkLH4JMAJl8fZAUwW3RbedfeAViwLzZGMs1M+d9oaTECljQeIsu/Vdq\n" +
            "NNI3sTYcxXh0UYC6D9k6\n" +
            "-----END CERTIFICATE-----\n" +
            "</ca>\n" +
            "<tls-auth>\n" +
            "#\n" +
            "# 2048 bit OpenVPN static key\n" +
            "#\n" +
            "-----BEGIN OpenVPN Static key V1-----\n" +
            "TLS_AUTH_STATIC_KEY_PLACEHOLDER\n" +
            "-----END OpenVPN Static key V1-----\n" +
            "</tls-auth>";

    public static final  String PLATFORM = "android";
    public static final  String SP_FILE_NAME = "veldedex";

    /**
     * The high 64 bits of the UUID come from the hash of "35" followed by 13 digits, where each
     * digit is the length of one build property modulo 10. For example, a board name "msm8998" has
     * length 7 and adds the digit 7. The low 64 bits come from the hash of the serial.
     */
    public static String getUniquePsuedoID() {
        // Pseudo device id built from the lengths of build properties
        String serial = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        try {
            // The serial is read by reflection. Any exception, such as a missing field or a null
            // value, is caught and falls back to the fixed low half below.
            String buildSerial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(serial.hashCode(), buildSerial.hashCode()).toString();
        } catch (Exception exception) {
            // The fixed low half keeps the result the same on every call on a given device, even
            // without a serial.
            return new UUID(serial.hashCode(), -905839116).toString();
        }
    }

    public static String getUUID() {
        // Gives 32 lowercase hex characters: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    public static String MsgReplace(String msg){
        return msg.replaceAll("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)","*.*.*.*").replaceAll("www.api-host.example","*.*.*").replaceAll("mirror.example","*.*.*");
    }

    public static String HttpGet(String strUrl){
        // A new client is built on each call, with a 3 second connect timeout and a 10 second read
        // timeout. Its TLS handling comes from SSLSocketClient.
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(strUrl)
                .build();
        Call call = client.newCall(request);

        try {
            // execute blocks the calling thread until the response arrives, so this method must
            // not run on the Android main thread.
            ResponseBody body = call.execute().body();
            // A null body throws NullPointerException, which is not an IOException, so it escapes
            // the catch below.
            Objects.requireNonNull(body);
            return body.string();
        } catch (IOException e) {
            e.printStackTrace();
            // Failures return an empty string, so callers cannot tell a failed request from an
            // empty reply.
            return "";
        }
    }
    private Common() {

    }
}
