/*
 * Main screen of the VPN client: it shows the account, the chosen server and the connection state,
 * and starts or stops a tunnel. onCreate may start a background thread that waits for
 * MyApplication to report a server connection, then refreshes the account, caches the node list as
 * JSON in preferences and signals the main-thread handler. That handler triggers RTT probes for
 * each cached node line. Connecting first starts the Ralronor local server with the chosen
 * transport, then hands an OpenVPN profile to OpenVpnApi. OpenVPN state arrives through a local
 * broadcast and is folded into mVpnStatus, which drives the button.
 */
package com.veldedex.client;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.bean.LoginBean;
import com.veldedex.client.bean.NodeBean;
import com.veldedex.client.bean.VersionBean;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.MD5Util;
import com.veldedex.client.utils.MaskUtil;
import com.veldedex.client.utils.SPUtil;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import ralronor.Ralronor;

/**
 * Activity holding the connection toggle; mVpnStatus, the preference store and the MyApplication
 * singleton are shared by the click handlers, callbacks and background threads below.
 */
public class MainActivity extends BaseActivity {

    private MyOkHttp mMyOkhttp;

    private String TAG = this.getClass().getName();
    static final String VPN_MODE_TLS = "TLS", VPN_MODE_WSS = "WSS";
    private TextView mTextExpiretime, mTextStatus, mTextNodename, mTextEmail, mTextVersion;
    private CheckInternetConnection connection;
    private SPUtil mSPUtil;
    private DrawerLayout drawerLayout;
    private ImageButton mBtnConnect;
    private RadioGroup mRadioGroupMode;
    private RadioButton mRadioTLS, mRadioWSS;
    private ProgressDialog progressDialog;
    private static final int START_VPN_PROFILE = 70;
    static final String STATE_VPN_CODE = "state_vpn_code";
    static final String STATE_VPN_TEXT = "state_vpn_TEXT";
    /**
     * Connection code used by setStatus, setVpnStatusText and prepareVpn: -1 not running, 0
     * disconnected or auth failed, 1 connected, 2 any in-progress state; it starts at -1, so the
     * first tap starts a connection.
     */
    private int mVpnStatus = -1;
    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();

    /**
     * Bound to the main looper so the polling thread in checkNetThread can update views; what 3
     * means the server came up and data was fetched, 4 means the wait timed out.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3://Network request succeeded
                    progressDialog.dismiss();
                    mTextExpiretime.setText("Expires:" + MyApplication.getInstance().getExpiretime());
                    // Runs only after the thread has stored the node list, so the probes read
                    // fresh JSON.
                    checkNodeStatus();
                    break;
                case 4://Network request failed
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, "Network connection failure", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initSet, which reads and sets them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMyOkhttp = MyApplication.getInstance().getMyOkHttp();
        mSPUtil = new SPUtil(this, "veldedex");
        mTextStatus = findViewById(R.id.textStatus);
        mTextNodename = findViewById(R.id.text_nodename);
        mTextEmail = findViewById(R.id.textEmail);
        mTextVersion = findViewById(R.id.textVersion);
        mTextExpiretime = findViewById(R.id.textExpiretime);
        drawerLayout = findViewById(R.id.drawerLayout);
        mBtnConnect = findViewById(R.id.btn_connect);
        mRadioGroupMode = findViewById(R.id.radiogroupMode);
        mRadioWSS = findViewById(R.id.radioWSS);
        mRadioTLS = findViewById(R.id.radioTLS);
        initSet();
        // Only when no server connection is known yet does it poll and block the screen with a
        // progress dialog; the handler dismisses that dialog in both outcomes.
        if(MyApplication.getInstance().getServerConnected()==false){
            checkNetThread();
            progressDialog = MaskUtil.showProgressDialog("Check network connection status", MainActivity.this);
        }
    }

    private void initSet() {
        String username = MyApplication.getInstance().getUsername();
        mTextEmail.setText("Email:" + username);
        mTextVersion.setText("Version:" + "1.1.2");
        // TLS is chosen only when the stored value is exactly "TLS"; a missing, empty or other
        // value falls back to WSS.
        if(mSPUtil.get("wss", "").toString().trim().equals(VPN_MODE_TLS))
            mRadioTLS.setChecked(true);
        else
            mRadioWSS.setChecked(true);
        // Persists the mode on every change so the next launch and startVpn's radio check agree.
        mRadioGroupMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mRadioTLS.isChecked()){
                    mSPUtil.put("wss", VPN_MODE_TLS);
                }else{
                    mSPUtil.put("wss", VPN_MODE_WSS);
                }
            }
        });

        // Focus animations enlarge the node label to 115% and the connect button to 105%, and
        // shrink them back to 100% on blur; they run only on API 21 and up, where translationZ
        // applies.
        mTextNodename.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(view)
                                .scaleX(1.15f)
                                .scaleY(1.15f)
                                .translationZ(1)
                                .start();
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(view)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .translationZ(1)
                                .start();
                    }

                }
            }
        });

        mBtnConnect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(view)
                                .scaleX(1.05f)
                                .scaleY(1.05f)
                                .translationZ(1)
                                .start();
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(view)
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .translationZ(1)
                                .start();
                    }

                }
            }
        });
        // Restores the last chosen server; both the name and the host need at least two
        // characters, otherwise the label prompts for a choice and MyApplication's host is left as
        // it was.
        String nodehost = mSPUtil.get("nodehost", "").toString().trim();
        String nodename = mSPUtil.get("nodename", "").toString().trim();
        if ( nodename.length() > 1 && nodehost.length() >1 ) {
            mTextNodename.setText(nodename);
            MyApplication.getInstance().setVpnname(nodename);
            MyApplication.getInstance().setVpnhost(nodehost);
            mTextNodename.setText(MyApplication.getInstance().getVpnname());
        }else{
            mTextNodename.setText("Select server");
        }


    }

    @Override
    protected void onResume() {
        // Registered on each resume and removed on each pause, so broadcasts only reach a visible
        // activity; the state is then re-read directly because changes during the pause were
        // missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("connectionState"));
        isServiceRunning();
        // Refreshes the expiry on each resume and may trigger the delayed logout.
        checkUserinfo();
        super.onResume();

    }

    @Override
    protected void onPause() {
        // Must mirror the registration in onResume; unregistering a receiver that was never
        // registered would throw.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the state
        String text=mTextStatus.getText().toString();
        // Stores the numeric code and the shown status text under the two state keys.
        outState.putInt(STATE_VPN_CODE, mVpnStatus);
        outState.putString(STATE_VPN_TEXT, text);
        super.onSaveInstanceState(outState);
    }


    @Override // From activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three requests here use code 1, so the branch is picked by data: a node pick carries
        // extras, while the VPN permission screen returns none.
        if(data!= null) {
            if (requestCode == 1) {
                // Saved to preferences for the next launch and to MyApplication for startVpn; an
                // empty default leaves clickConnect refusing to start.
                String nodehost = data.getExtras().getString("host", "");
                String nodename = data.getExtras().getString("name", "");
                mSPUtil.put("nodehost", nodehost);
                mSPUtil.put("nodename", nodename);
                MyApplication.getInstance().setVpnhost(nodehost);
                MyApplication.getInstance().setVpnname(nodename);
                mTextNodename.setText(nodename);
            }
        }else{
            // Check if permission is given to VPN
            // this method is called when the user presses on ALLOW button
            if (resultCode == RESULT_OK) {
                // Called again rather than startVpn, so the status check is repeated; with
                // permission now granted, prepare returns null and startVpn runs.
                prepareVpn();

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //Back key sends the app to the home screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches the home screen instead of finishing, so this activity and its state stay
        // alive; other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent= new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setVpnStatusText(String text){
        mTextStatus.setText("Status:"+text);
        // Background follows mVpnStatus: 2 in progress, 1 connected, -1 or 0 idle; set mVpnStatus
        // before calling, since only the text is passed in.
        if(2 == mVpnStatus)
            mBtnConnect.setBackground(this.getResources().getDrawable(R.drawable.btn_cricle_3));
        if(1 == mVpnStatus)
            mBtnConnect.setBackground(this.getResources().getDrawable(R.drawable.btn_cricle_2));
        if(-1 == mVpnStatus || 0 ==mVpnStatus)
            mBtnConnect.setBackground(this.getResources().getDrawable(R.drawable.btn_circle));
    }


    /**
     * Each call gets its own thread, so a list of n lines runs n probes in parallel; the result is
     * stored by node id in MyApplication's node map for the node screen to read.
     */
    private void nodeRTT(final String strNodeid, final String strHost) {
        new Thread() {
            @Override
            public void run() {
                // The probe always uses the wss transport and Common.OBFS_WSS_PORT, not the
                // per-line port that nodePort looks up.
                int rtt =Ralronor.getRTT(Common.OBFS_UID,"","aes","wss",strHost+":"+Common.OBFS_WSS_PORT);
                MyApplication.nodeMapPut(strNodeid, rtt);
            }
        }.start();
    }

    /**
     * Empty or missing JSON means no probes; nodebean.getData() or a line list being null would
     * throw here on the main thread.
     */
    private void checkNodeStatus(){
        String tempjson = mSPUtil.get("nodejson", "").toString().trim();
        if (tempjson.equals("") == false) {
            mSPUtil.put("nodejson", tempjson);
            Gson gson = new Gson();
            NodeBean nodebean = gson.fromJson(tempjson, NodeBean.class);
            List<NodeBean.DataBean> listBean = nodebean.getData();
            for (int i = 0; i < listBean.size(); i++) {
                List<NodeBean.DataBean.LineBean> listLineBean = listBean.get(i).getLine();
                for (int j = 0; j < listLineBean.size(); j++) {
                    nodeRTT(listLineBean.get(j).getNodeid(), listLineBean.get(j).getHost());

                }
            }
        }
    }

    /**
     * Returns the obfs port of the first line whose host equals nodehost, scanning groups in
     * order; with no JSON or no match it returns Common.OBFS_WSS_PORT.
     */
    private String nodePort(String nodehost){
        String tempjson = mSPUtil.get("nodejson", "").toString().trim();
        if (tempjson.equals("") == false) {
            mSPUtil.put("nodejson", tempjson);
            Gson gson = new Gson();
            NodeBean nodebean = gson.fromJson(tempjson, NodeBean.class);
            List<NodeBean.DataBean> listBean = nodebean.getData();
            for (int i = 0; i < listBean.size(); i++) {
                List<NodeBean.DataBean.LineBean> listLineBean = listBean.get(i).getLine();
                for (int j = 0; j < listLineBean.size(); j++) {
                    // Exact, case-sensitive match against the host saved when the node was picked.
                    if(nodehost.equals( listLineBean.get(j).getHost())==true)
                        return listLineBean.get(j).getObfsport();
                }
            }
        }
        return Common.OBFS_WSS_PORT;
    }

    /**
     * Runs jumpToLogin after 5000 ms on the thread that created this Handler, which lets a message
     * or toast show before leaving.
     */
    private void delayLogoutTask() {
        //
        //     通过Handler机制实现任务的延时执行。
        //
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                jumpToLogin();
            }
        }, 1000 * 5);
    }

    /***
     * Synchronously refresh the expiry information of the logged-in user
     */
    private void setUserInfo(){
        // Runs on the polling thread; it blocks on Common.HttpGet, so it must not be called from
        // the main thread.
        String username = MyApplication.getInstance().getUsername();
        String password = MyApplication.getInstance().getPassword();
        String token = MyApplication.getInstance().getToken();
        // Same check as checkUserinfo but built by hand; each value is URL-encoded and the
        // password is sent as its MD5 digest.
        String url= Common.API_SERVER+"/v1/userpwCheck?username="+encodeParam(username)+"&password="+encodeParam(MD5Util.digest(password))+"&token="+encodeParam(token);
        String strJson =Common.HttpGet(url);
        // A one-character or empty reply is treated as failure and leaves the stored expiry and
        // remaining seconds unchanged.
        if(strJson.length()>1){
            Gson gson = new Gson();
            LoginBean repCheck = gson.fromJson(strJson, LoginBean.class);
            if(repCheck.getErrcode().equals("0")) {
                MyApplication.getInstance().setExpiretime(repCheck.getData().getExpiretime());
                MyApplication.getInstance().setRemainSec(repCheck.getData().getRemainsec());
            }
        }
    }
    /**
     * String.valueOf turns a null value into the text "null" rather than throwing; UTF-8 encoding
     * turns a space into "+" and "&" into "%26".
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    /***
     * Check the user's account; errcode 1 logs the user out after a delay
     */
    private void checkUserinfo() {
        String username=MyApplication.getInstance().getUsername();
        String password=MyApplication.getInstance().getPassword();
        String token=MyApplication.getInstance().getToken();
        // Asynchronous; the tag ties the request to this activity, and the callbacks run later,
        // after onResume has returned.
        mMyOkhttp.get()
                .url(Common.API_SERVER + "/v1/userpwCheck")
                .addParam("username", username)
                .addParam("password", MD5Util.digest(password))
                .addParam("token", token)
                .addParam("version", "1.1.2")
                .tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        Gson gson = new Gson();
                        LoginBean repCheck = gson.fromJson(response, LoginBean.class);
                        // Error code "0" updates both the expiry and the remaining seconds that
                        // startVpn checks, then refreshes the label.
                        if (repCheck.getErrcode().equals("0")) {
                            MyApplication.getInstance().setExpiretime(repCheck.getData().getExpiretime());
                            MyApplication.getInstance().setRemainSec(repCheck.getData().getRemainsec());
                            mTextExpiretime.setText("Expires:" + MyApplication.getInstance().getExpiretime());
                        }
                        // Code "1" starts the 5 second logout; any other code leaves the session
                        // alone.
                        if (repCheck.getErrcode().equals("1"))
                            delayLogoutTask();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // On a failed request it asks MyApplication to recheck its servers instead
                        // of showing an error.
                        MyApplication.getInstance().checkServerAll();
                    }
                });
    }


    /***
     *Start the main program of the interface
     *
     * @param context interface context
     * @param param1 parameter1
     */
    public static void actionStart(Context context, String param1) {
        // param1 is passed as an extra; nothing in this class reads it.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("param1", param1);
        context.startActivity(intent);
    }
    //点击选择节点
    public void clickSelectNode(View v) {
        // The node screen needs the cached list; without it a toast is shown and nothing opens.
        if(mSPUtil.get("nodejson", "").toString().trim().equals("")){
            Toast.makeText(MainActivity.this,"Server list get fail,please check network connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // Code 1 brings the picked host and name back through onActivityResult.
        Intent intent = new Intent(this, NodeActivity.class);
        startActivityForResult(intent, 1);
    }
    //点击开始连接
    public void clickConnect(View v) {
        // Needs a host from a previous pick or from initSet; prepareVpn then either connects or
        // disconnects.
        if (MyApplication.getInstance().getVpnhost().length()<1)
            Toast.makeText(this, "Please select a vpn server", Toast.LENGTH_SHORT).show();
        else
            prepareVpn();
    }
    //点击version
    public void clickAbout(View v) {
        // Opens the contact page in whatever app handles web links; the two handlers below do the
        // same for other contact links.
        Uri uri = Uri.parse("https://www.vpn-vendor.example/main/contact");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    //点击电报
    public void clickTelegram(View v) {
        Uri uri = Uri.parse("https://t.me/vpnvendor_example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    //点击WhatsApp
    public void clickWhatsapp(View v) {
        Uri uri = Uri.parse("https://wa.me/15550100000");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    //检查版本
    private void versionCheck() {
        mMyOkhttp.get()
                .url(Common.API_SERVER + "/v1/version")
                .addParam("platform", "android")
                .addParam("version", "1.1.2")
                .tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        Gson gson = new Gson();
                        VersionBean bean = gson.fromJson(response, VersionBean.class);
                        if (bean.getErrcode().equals("0")) {
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                    }
                });
    }

    //点击菜单
    public void clickMenu(View v) {
        // Toggles the left drawer, so one menu button both opens and closes it.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }
    //点击升级
    public void clickPayment(View v) {
        // Shares code 1 with node selection; a result with extras goes into the node branch of
        // onActivityResult.
        Intent intent = new Intent(this, BuyActivity.class);
        startActivityForResult(intent, 1);
    }

    public void clickLogout(View v) {
        jumpToLogin();
    }
    /**
     * Stops the tunnel first, then clears the password and token in both preferences and
     * MyApplication, so the next launch cannot reuse them; the username is kept.
     */
    private void jumpToLogin(){
        stopVpn();
        mSPUtil.put("password", "");
        mSPUtil.put("token", "");
        MyApplication.getInstance().setPassword("");
        MyApplication.getInstance().setToken("");
        LoginActivity.actionStart(this, "");
        MainActivity.this.finish();
    }


    /**
     * Prepare for vpn connect with required permission
     */
    private void prepareVpn() {
        // Acts as a toggle: an idle state (-1 or 0) connects, an active or pending one (1 or 2)
        // disconnects.
        if (-1 == mVpnStatus || mVpnStatus == 0) {
            // A non-null intent means the system VPN consent screen must be shown first; its
            // result comes back with no data.
            Intent intent = VpnService.prepare(MainActivity.this);
            if (intent != null) {
                startActivityForResult(intent, 1);
            } else {
                //Permission is already granted
                startVpn();
            }
        } else if (1 == mVpnStatus || 2 == mVpnStatus) {
            // Both the local Ralronor server and the OpenVPN thread are stopped.
            Ralronor.stopServer();
            stopVpn();
        }
    }

    /**
     *  Start vpn
     */
    private void startVpn() {
        String vpnHost = MyApplication.getInstance().getVpnhost();
        // Fewer than one remaining second counts as expired, so 0 or a negative value shows the
        // expiry and opens the purchase screen instead of connecting.
        if(MyApplication.getInstance().getRemainSec() <1 ) {
            setVpnStatusText("Your subscription expired at "+MyApplication.getInstance().getExpiretime());
            Intent intent = new Intent(this, BuyActivity.class);
            startActivityForResult(intent, 1);
        }
        else{
            // Stopping first keeps a second startServer from meeting a server left over from an
            // earlier session.
            Ralronor.stopServer();
            // WSS uses the per-node port from nodePort; TLS uses the fixed Common.OBFS_TLS_PORT
            // with the tls2 transport.
            if(mRadioWSS.isChecked())
                Ralronor.startServer(Common.OBFS_S5_PORT, Common.OBFS_UID, "", "aes", "wss", vpnHost + ":" + nodePort(vpnHost), "");
            else
                Ralronor.startServer(Common.OBFS_S5_PORT, Common.OBFS_UID, "", "aes", "tls2", vpnHost + ":" + Common.OBFS_TLS_PORT, "");
            // The single %s fills the remote host; traffic goes to the chosen host on port 9001
            // through a SOCKS proxy on the loopback address, and the embedded CA and static key
            // blocks sit inline in the profile text.
            String ovpnConfig = String.format("client\n" +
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

                    "<ca>\n"+
                    "-----BEGIN CERTIFICATE-----\n"+
                    "MIIDyzCCAzSgAwIBAgIJAK+V1rPAHpG2MA0GCSqGSIb3DQEBBQUAMIGgMQswCQYD\n"+
                    "VQQGEwJVUzELMAkGA1UECBMCQ0ExETAPBgNVBAcTCFNhbkZyYW5jMRIwEAYDVQQK\n"+
                    "EwlWUE5TRVJWRVIxEjAQBgNVBAsTCVZQTlNFUlZFUjESMBAGA1UEAxMJVlBOU0VS\n"+
                    "VkVSMRIwEAYDVQQpEwlWUE5TRVJWRVIxITAfBgkqhkiG9w0BCQEWEmFkbWluQGxv\n"+
                    "Y2FsLmRvbWFpbjAeFw0xOTAxMTkxMTAxMjFaFw0yOTAxMTYxMTAxMjFaMIGgMQsw\n"+
                    "CQYDVQQGEwJVUzELMAkGA1UECBMCQ0ExETAPBgNVBAcTCFNhbkZyYW5jMRIwEAYD\n"+
                    "VQQKEwlWUE5TRVJWRVIxEjAQBgNVBAsTCVZQTlNFUlZFUjESMBAGA1UEAxMJVlBO\n"+
                    "U0VSVkVSMRIwEAYDVQQpEwlWUE5TRVJWRVIxITAfBgkqhkiG9w0BCQEWEmFkbWlu\n"+
                    "QGxvY2FsLmRvbWFpbjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAqgpf9fYW\n"+
                    "BWla0t81MBx0rZ21tcwf3InuRqKqKpy57ozVxco1VWFjmvB1Zx/k4ZN5W4XXK64K\n"+
                    "zS1f9Qb8T/3LN+2Vg0c5VHIyHvER5HM1QGGk2rjHmFMzS2aqhwDiJwx6CKgqeIee\n"+
                    "N+DkHuxM2ltceDOSXaze+B8WqO0GMLPmE3cCAwEAAaOCAQkwggEFMB0GA1UdDgQW\n"+
                    "BBQlPsJIqU4zIwYj1on4svvwTXnP2TCB1QYDVR0jBIHNMIHKgBQlPsJIqU4zIwYj\n"+
                    "1on4svvwTXnP2aGBpqSBozCBoDELMAkGA1UEBhMCVVMxCzAJBgNVBAgTAkNBMREw\n"+
                    "DwYDVQQHEwhTYW5GcmFuYzESMBAGA1UEChMJVlBOU0VSVkVSMRIwEAYDVQQLEwlW\n"+
                    "UE5TRVJWRVIxEjAQBgNVBAMTCVZQTlNFUlZFUjESMBAGA1UEKRMJVlBOU0VSVkVS\n"+
                    "MSEwHwYJKoZIhvcNAQkBFhJhZG1pbkBsb2NhbC5kb21haW6CCQCvldazwB6RtjAM\n"+
                    "BgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4GBAG7/8/4YPtN7vt4/MBmXz9Gp\n"+
                    "xYB0mb1BETxNTrIp1UqqvLjpJmVZxQk8iPpBi6DHjk64UfIuDvQwCGDBhIGC7Nmd\n"+
                    "5Auabx48blkLH4JMAJl8fZAUwW3RbedfeAViwLzZGMs1M+d9oaTECljQeIsu/Vdq\n"+
                    "NNI3sTYcxXh0UYC6D9k6\n"+
                    "-----END CERTIFICATE-----\n"+
                    "</ca>\n"+

                    "<tls-auth>\n"+
                    "#\n"+
                    "# 2048 bit OpenVPN static key\n"+
                    "#\n"+
                    "-----BEGIN OpenVPN Static key V1-----\n"+
                    "<TLS_AUTH_STATIC_KEY>\n"+
                    "-----END OpenVPN Static key V1-----\n"+
                    "</tls-auth>", vpnHost);
            // Status becomes 2 before the start call so the button shows the pending look at once;
            // later broadcasts from the service overwrite it.
            setVpnStatusText("Connecting...");
            mVpnStatus = 2;
            try {
                // The app name is the profile name, and the stored username and password fill the
                // auth-user-pass prompt; a RemoteException is only printed, leaving status at 2.
                OpenVpnApi.startVpn(this, ovpnConfig, getResources().getString(R.string.app_name), MyApplication.getInstance().getUsername(), MyApplication.getInstance().getPassword());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void isServiceRunning() {
        // Reads the service's last reported state, so the screen is right even when the broadcast
        // was missed.
        setStatus(OpenVPNService.getStatus());
    }

    public boolean stopVpn(){
        try {
            // On success the state is forced to -1 and "Disconnect" at once; if stopping throws,
            // it returns false and the state is left untouched.
            OpenVPNThread.stop();
            mVpnStatus=-1;
            setVpnStatusText("Disconnect");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Receive broadcast message
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The state extra drives setStatus; it is wrapped so a bad broadcast does not
                // crash the activity.
                setStatus(intent.getStringExtra("state"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void setStatus(String connectionState) {
        // A null state changes nothing; each known state sets the code first, then the text,
        // because setVpnStatusText picks the button drawable from mVpnStatus.
        if (connectionState != null)
            switch (connectionState) {
                case "DISCONNECTED":
                    mVpnStatus = 0;
                    setVpnStatusText("Disconnect");
                    break;
                case "CONNECTED":
                    mVpnStatus = 1;
                    setVpnStatusText("Connected");
                    break;
                case "WAIT":
                    mVpnStatus = 2;
                    setVpnStatusText("Waiting for server reply");
                    break;
                case "AUTH":
                    mVpnStatus = 2;
                    setVpnStatusText("Authenticating");
                    break;
                case "RECONNECTING":
                    mVpnStatus = 2;
                    setVpnStatusText("Reconnecting");
                    break;
                case "NOPROCESS":
                    mVpnStatus = -1;
                    setVpnStatusText("Not running");
                    break;
                case "EXITING":
                    mVpnStatus = -1;
                    setVpnStatusText("Exit");
                    break;
                case "AUTH_FAILED":
                    mVpnStatus = 0;
                    setVpnStatusText("Authentication failed");
                    Toast.makeText(this, "Authentication failed or subscription expired", Toast.LENGTH_LONG).show();
                    break;
                case "RESOLVE":
                    mVpnStatus = 2;
                    setVpnStatusText("Resolving host names");
                    break;
                case "CONNECTING":
                    mVpnStatus = 2;
                    setVpnStatusText("Connecting");
                    break;
                case "GET_CONFIG":
                    mVpnStatus = 2;
                    setVpnStatusText("Getting client configuration");
                    break;
                case "TCP_CONNECT":
                    mVpnStatus = 2;
                    setVpnStatusText("Connecting (TCP)");
                    break;
                default:
                    // Unknown non-empty states are shown as raw text while mVpnStatus keeps its
                    // previous value; an empty string is ignored.
                    if(connectionState.equals("")== false)
                        setVpnStatusText(connectionState);
            }
    }

    /***
     * Check if network detection passes when starting, and proceed to the next step through Handler and thread after passing
     *
     */
    private void checkNetThread() {
        new Thread() {
            @Override
            public void run() {
                boolean done=false;
                int times=0;
                int totalWaitTimes=50;
                // Polls every 100 ms; times is raised before the test, so it gives up on the 51st
                // pass, after 50 sleeps or about five seconds.
                while(true){
                    if(MyApplication.getInstance().getServerConnected()==true){
                        done=true;
                        break;
                    }
                    if(++times >totalWaitTimes)
                        break;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg=new Message();
                if(done==true) {
                    // Done in order: the account refresh first, then the node list, so the expiry
                    // is set before message 3 shows it.
                    setUserInfo();
                    // Only a reply longer than one character replaces the cached list; otherwise
                    // the old cache stays.
                    String strJson =Common.HttpGet(Common.API_SERVER+"/v1/getNodeList?platform=android&format=json");
                    if(strJson.length()>1)
                        mSPUtil.put("nodejson", strJson);
                    msg.what=3;
                }
                else {
                    msg.what=4;
                }
                // Sent to the main-looper handler, since views may not be touched from this
                // thread.
                handler.sendMessage(msg);
            }
        }.start();
    }

}
