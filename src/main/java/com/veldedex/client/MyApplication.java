/*
 * Holds process-wide state: a static instance set in onCreate, session fields for the signed-in
 * user and the VPN, a shared MyOkHttp client, and a static host-to-integer map. onCreate resets
 * the fields and builds the client with fixed timeouts and SSLSocketClient's socket factory, trust
 * manager and hostname verifier. It then probes every candidate server at once. The first probe
 * that answers with a valid status sets Common.API_SERVER and serverConnected, which LoginActivity
 * polls before it fetches nodes.
 */
package com.veldedex.client;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.SSLSocketClient;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static Context context;
    private String username, password, token, myuuid, expiretime, vpnhost, vpnname;
    private long remainSec;
    private boolean serverConnected;

    private MyOkHttp mMyOkhttp;

    private static MyApplication myApp;
    /**
     * Static and a Hashtable, so the map outlives any instance and each single operation on it is
     * synchronized.
     */
    private static Hashtable<String, Integer> nodeMap = new Hashtable<String, Integer>();

    /**
     * Returns null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        this.myApp = this;

        username = "";
        password = "";
        token = "";
        myuuid = "";
        expiretime = "";
        // remainSec starts at 1, unlike the other fields, which start empty or false.
        remainSec = 1;
        vpnhost = "";
        vpnname = "";
        serverConnected = false;

        // A 5 s connect timeout and a 10 s read timeout apply to every request made through the
        // shared client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager()).hostnameVerifier(SSLSocketClient.getHostnameVerifier()).connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
        mMyOkhttp = new MyOkHttp(okHttpClient);
        // The probes run asynchronously, so onCreate returns before any server is chosen.
        checkServerAll();


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void checkServerAll() {

        String[] strServerArr = {"https://www.vpn-service.example", "https://203.0.113.10", "https://203.0.113.20:9443", "https://mirror.vpn-service.example:1443"};
        // The system property "veldedex.servers", a comma-separated list, replaces the fixed one
        String strServers = System.getProperty("veldedex.servers");
        // Pieces are used untrimmed, so a space after a comma stays in the URL.
        if (strServers != null) strServerArr = strServers.split(",");
        for (String strServer : strServerArr) {
            // All probes are sent without waiting, so the order of the answers, not the list
            // order, decides the winner.
            checkServer(strServer);
        }

    }


    private void checkServer(final String strServer) {

        mMyOkhttp.get().url(strServer + "/v1/status").tag(this).enqueue(new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

                // the first server answering with a valid status becomes the API server
                if (5 == response.length() && TextUtils.isDigitsOnly(response) && (Integer.parseInt(response) > 10000)) {
                    // Once a server is set, later valid answers are ignored. Example: a body of
                    // 12345 passes the check above, while 10000 fails because it is not greater
                    // and 9999 fails because it has four digits.
                    if (getServerConnected() == false) {
                        Common.API_SERVER = strServer;
                        getInstance().setServerConnected(true);
                    }
                }

            }

            // Failures are ignored. If no server answers validly, serverConnected stays false and
            // LoginActivity reports a network failure after its wait.
            @Override
            public void onFailure(int statusCode, String error_msg) {
            }
        });
    }

    public Hashtable<String, Integer> getNodeMap() {
        return nodeMap;
    }

    /**
     * Returns the previous value for the host, or null when the host was absent.
     */
    public static Integer nodeMapPut(String host, Integer value) {
        //nodeMap Add or update
        return nodeMap.put(host, value);
    }

    /**
     * A missing host yields 0 rather than null; with deleteKey true, the entry is also removed.
     */
    public static Integer nodeMapGet(boolean deleteKey, String host) {

        if (!nodeMap.containsKey(host)) {
            return 0;
        }

        //get and delete
        if (deleteKey) {
            return nodeMap.remove(host);
        } else {
            //just get
            return nodeMap.get(host);
        }

    }


    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same stored context as getContext.
     */
    public static Context getAppContext() {
        return MyApplication.context;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String val) {
        username = val;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String val) {
        password = val;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String val) {
        token = val;
    }

    public String getMyuuid() {
        return myuuid;
    }

    public void setMyuuid(String val) {
        myuuid = val;
    }


    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String val) {
        expiretime = val;
    }

    public long getRemainSec() {
        return remainSec;
    }

    public void setRemainSec(long val) {
        remainSec = val;
    }

    public String getVpnhost() {
        return vpnhost;
    }

    public void setVpnhost(String val) {
        vpnhost = val;
    }

    public String getVpnname() {
        return vpnname;
    }

    public void setVpnname(String val) {
        vpnname = val;
    }

    public Boolean getServerConnected() {
        return serverConnected;
    }

    public void setServerConnected(Boolean b) {
        serverConnected = b;
    }

    public MyOkHttp getMyOkHttp() {
        return mMyOkhttp;
    }

}
