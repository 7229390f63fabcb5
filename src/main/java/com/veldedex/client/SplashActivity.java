/*
 * Restores saved login state at launch and routes to the next screen. It reads username, encrypted
 * password, uuid and token from the SPUtil store and decrypts the password through AESUtil. It
 * creates and saves a uuid if none is stored, then copies all values into MyApplication. It opens
 * MainActivity when token, username and password are all present, and LoginActivity otherwise, and
 * finishes itself.
 */
package com.veldedex.client;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;

import com.veldedex.client.utils.AESUtil;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.SPUtil;

public class SplashActivity extends BaseActivity {
    private SPUtil mSPUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mSPUtil = new SPUtil(this, "veldedex");
        String username = mSPUtil.get("username", "").toString().trim();
        String password = mSPUtil.get("password", "").toString().trim();
        // The password is stored encrypted; an empty value skips decryption and stays empty.
        if (password.length() > 0) {
            password = AESUtil.decrypt("veldedex", password);
        }

        String uuid = mSPUtil.get("uuid", "").toString().trim();
        // A first run has no uuid, so one is made with Common.getUUID and saved; later launches
        // reuse it.
        if (uuid.length() > 0) {
            MyApplication.getInstance().setMyuuid(uuid);
        } else {
            uuid = Common.getUUID();
            MyApplication.getInstance().setMyuuid(uuid);
            mSPUtil.put("uuid",uuid);
        }

        String token = mSPUtil.get("token", "").toString().trim();

        MyApplication.getInstance().setUsername(username);
        MyApplication.getInstance().setPassword(password);
        MyApplication.getInstance().setToken(token);

        // All three values must be non-empty to reach MainActivity; a saved token and username
        // with no password goes to LoginActivity.
        if (token.length() > 0 && username.length() > 0 && password.length() > 0) {
            MainActivity.actionStart(this, "");
        } else {
            LoginActivity.actionStart(this, "");
        }

        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, this returns false without calling super, so the default back handling does
        // not run on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
