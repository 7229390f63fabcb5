/*
 * Login screen that sends the entered credentials to the API server and, on success, stores the
 * session in MyApplication and opens MainActivity. While MyApplication has not yet confirmed a
 * server, onCreate starts a polling thread and shows a progress dialog. The thread waits for the
 * flag, fetches the node list into preferences and posts a message; the main-thread handler then
 * closes the dialog and shows a toast on failure. userLogin blocks overlapping requests with a
 * flag that both response callbacks clear.
 */
package com.veldedex.client;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.bean.LoginBean;
import com.veldedex.client.utils.AESUtil;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.MD5Util;
import com.veldedex.client.utils.MaskUtil;
import com.veldedex.client.utils.SPUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = this.getClass().getName();
    private ProgressDialog progressDialog;

    private SPUtil mSPUtil;
    private MyOkHttp mMyOkhttp;
    /**
     * Set while a login request is in flight; a click that arrives in the meantime is ignored.
     */
    private boolean mIsLoginRequesting = false;
    private EditText mEditEmail, mEditPassword;

    private TextView mTextVersion, mTextLogin;
    private LinearLayout mBtnLogin;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "Network connection failure", Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mTextVersion = findViewById(R.id.tv_version);
        mEditEmail = findViewById(R.id.edit_email);
        mEditPassword = findViewById(R.id.edit_passwd);
        mTextLogin = findViewById(R.id.login_text);
        mBtnLogin = findViewById(R.id.login_layout);

        mSPUtil = new SPUtil(this, "veldedex");
        mMyOkhttp = MyApplication.getInstance().getMyOkHttp();

        mBtnLogin.setOnClickListener(this);
        // Prefilled from the session fields in MyApplication, which start as empty strings.
        mEditEmail.setText(MyApplication.getInstance().getUsername());
        mEditPassword.setText(MyApplication.getInstance().getPassword());

        mTextVersion.setText("Version:1.1.2");

        // Bolds the label while the login layout has focus and restores normal weight when focus
        // leaves.
        mBtnLogin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTextLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    mTextLogin.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }


            }
        });


        // The dialog is assigned after the thread starts, yet the handler cannot run before it
        // exists. Its message is processed on the main thread, which stays busy with onCreate
        // until this method returns.
        if (!MyApplication.getInstance().getServerConnected()) {
            checkNetThread();
            progressDialog = MaskUtil.showProgressDialog("Check network connection status", LoginActivity.this);
        }


    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with this activity, such as a pending login.
        mMyOkhttp.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.login_layout:
                userLogin();
                break;
            default:

        }
    }

    public static void actionStart(Context context, String data1) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("param1", data1);
        context.startActivity(intent);
    }

    public void signUp(View v) {
        Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
        startActivityForResult(intent, 1);
    }


    public void forgotPassword(View v) {
        // Opens the fixed password-reset page in the browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vpn-service.example/main/forgotPassword"));
        startActivity(intent);
    }

    private void userLogin() {

        if (mIsLoginRequesting) {
            return;
        }
        mIsLoginRequesting = true;

        setLoginText(true);

        final String strEmail = mEditEmail.getText().toString();
        final String strPassword = mEditPassword.getText().toString();

        // The username is saved before the request is sent, so it persists even if the login
        // fails.
        mSPUtil.put("username", strEmail);

        // Preferences keep an AES-encrypted copy of the password, while the server receives only
        // its MD5 digest below.
        String encrptTxt = AESUtil.encrypt("veldedex", strPassword);

        mSPUtil.put("password", encrptTxt);

        // The nonce is MyApplication's myuuid, which MyApplication.onCreate starts as an empty
        // string.
        mMyOkhttp.get().url(Common.API_SERVER + "/v1/clientLogin").addParam("username", strEmail).addParam("password", MD5Util.digest(strPassword)).addParam("platform", "android").addParam("version", "1.1.2").addParam("nonce", MyApplication.getInstance().getMyuuid()).tag(this).enqueue(new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

                LoginBean loginBean = new Gson().fromJson(response, LoginBean.class);
                if (loginBean.getErrcode().equals("0")) {
                    // On success the plain password, token, remaining seconds and expiry are
                    // stored in MyApplication; only the token is also written to preferences.
                    MyApplication.getInstance().setUsername(strEmail);
                    MyApplication.getInstance().setPassword(strPassword);
                    MyApplication.getInstance().setToken(loginBean.getData().getToken());
                    MyApplication.getInstance().setRemainSec(loginBean.getData().getRemainsec());
                    MyApplication.getInstance().setExpiretime(loginBean.getData().getExpiretime());

                    mSPUtil.put("token", loginBean.getData().getToken());
                    // Starting MainActivity and finishing are posted to the UI thread; finishing
                    // removes the login screen from the back stack.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainActivity.actionStart(LoginActivity.this, "");
                            finish();
                        }
                    });

                } else {
                    Toast.makeText(LoginActivity.this, loginBean.getMsg(), Toast.LENGTH_LONG).show();
                }
                // Both paths reset the flag and the label, so another attempt is possible after
                // any outcome.
                mIsLoginRequesting = false;
                setLoginText(false);

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.makeText(LoginActivity.this, "Request fail,Error:" + Common.MsgReplace(error_msg), Toast.LENGTH_SHORT).show();
                mIsLoginRequesting = false;
                setLoginText(false);
            }
        });


    }

    /**
     * Posts the label change to the UI thread, so the network callbacks can call this method
     * directly.
     */
    private void setLoginText(final boolean isLogining) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String loginText = (isLogining) ? "Sign In ..." : "Sign In";
                mTextLogin.setText(loginText);
            }
        });

    }


    private void checkNetThread() {

        new Thread() {

            @Override
            public void run() {

                // Polls the flag every 100 ms. i reaches 51 on the last check, so the thread gives
                // up after 51 checks and 50 sleeps, roughly five seconds.
                int i = 0;
                boolean isOk = false;
                while (true) {
                    i++;
                    isOk = MyApplication.getInstance().getServerConnected();
                    if (isOk) {
                        break;
                    }
                    if (i > 50) {
                        break;
                    }
                    try {
                        // An interrupt only prints the stack trace; polling continues.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                if (isOk) {

                    String node_json = Common.HttpGet(Common.API_SERVER + "/v1/getNodeList?platform=android&format=json");
                    // The node list is stored only when the response is longer than one character;
                    // otherwise any earlier nodejson stays in place.
                    if (node_json.length() > 1) {
                        mSPUtil.put("nodejson", node_json);
                    }


                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                handler.sendMessage(msg);
            }

        }.start();


    }

}
