/*
 * Handles account sign-up with an image code check. onCreate gets a device id, wires the views,
 * and fetches the first code image. getImgcode requests a base64 PNG data URI from /v1/imgcode and
 * shows the decoded bitmap; tapping the image fetches a new one. userSignup checks that both
 * passwords match and are at least 6 characters. It then sends email, password, image code and
 * device id to /v1/signUp and parses the LoginBean reply. mIsRequesting and the button label track
 * a pending call, and onDestroy cancels requests tagged with this activity.
 */
package com.veldedex.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.bean.LoginBean;
import com.veldedex.client.utils.Common;

public class SignupActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = getClass().getName();

    private ImageView mBtnTitleBack;
    private EditText mEditEmail;
    private EditText mEditPassword;
    private EditText mEditPassword2;
    private EditText mEditImgcode;

    private TextView mTextSignup;
    private ImageView mImageCode;
    private LinearLayout mBtnSignup;

    private MyOkHttp mMyOkhttp;
    /**
     * Sent with both the image-code and the sign-up requests, so both calls carry the same device
     * id.
     */
    private String mStrDeviceid;
    /**
     * Set while a sign-up call is pending so that extra clicks are ignored; each early return of
     * userSignup and both callbacks reset it.
     */
    private boolean mIsRequesting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mStrDeviceid = Common.getUniquePsuedoID();

        mBtnTitleBack = findViewById(R.id.btn_signup_back);
        mEditEmail = findViewById(R.id.edit_signup_email);
        mEditPassword = findViewById(R.id.edit_signup_passwd);
        mEditPassword2 = findViewById(R.id.edit_signup_passwd2);
        mEditImgcode = findViewById(R.id.edit_imgcode);

        mTextSignup = findViewById(R.id.text_signup_signup);
        mBtnSignup = findViewById(R.id.btn_signup_signup);
        mImageCode = findViewById(R.id.img_imgcode);

        mMyOkhttp = MyApplication.getInstance().getMyOkHttp();

        mBtnSignup.setOnClickListener(this);
        mBtnTitleBack.setOnClickListener(this);
        mImageCode.setOnClickListener(this);

        // The label turns bold while the sign-up button holds focus and returns to normal when
        // focus leaves.
        mBtnSignup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTextSignup.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    mTextSignup.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
        });

        // The focused code image grows to 115% and returns to 100% when focus leaves; on API
        // levels below 21 nothing animates.
        mImageCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(v).scaleX(1.15f).scaleY(1.15f).translationZ(1).start();
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ViewCompat.animate(v).scaleX(1).scaleY(1).translationZ(1).start();
                    }
                }
            }
        });

        // Loads the first code image at start; tapping the image later fetches a fresh one.
        getImgcode();
    }

    @Override
    public void onDestroy(){
        // Cancels requests enqueued with tag(this) before the activity is torn down.
        mMyOkhttp.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_signup_back:
                finish();
                break;
            case R.id.btn_signup_signup:
                userSignup();
                break;
            case R.id.img_imgcode:
                getImgcode();
                break;
        }
    }

    public void getImgcode() {
        // The rand parameter is the current time in ms, which makes each request URL distinct so
        // every tap asks for a new image.
        mMyOkhttp.get()
                .url(Common.API_SERVER+"/v1/imgcode")
                .addParam("deviceid", mStrDeviceid)
                .addParam("rand", String.valueOf(System.currentTimeMillis()))
                .tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Expects a data URI: splitting "data:image/png;base64,xyz" on commas
                        // gives ["data:image/png;base64", "xyz"], and index 1 is decoded;
                        // responses without the prefix are ignored.
                        if(response.contains("data:image/png;base64,")){
                            String[] strArray = response.split(",");
                            byte[] imgcodeBytes = Base64.decode(strArray[1], Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imgcodeBytes, 0, imgcodeBytes.length);
                            mImageCode.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Only a failed request shows this message; the previous image stays in
                        // place.
                        Toast.makeText(SignupActivity.this, "Fail,Please make sure that your device has network connectivity", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void userSignup(){
        // A second click while a call is pending returns here with no change.
        if (mIsRequesting) {
            return;
        }

        mIsRequesting = true;

        // The label switches to its busy text before validation, so each early return below must
        // switch it back.
        setSignupText(true);
        final String strEmail = mEditEmail.getText().toString();
        String password = mEditPassword.getText().toString();
        String password2 = mEditPassword2.getText().toString();
        String imgcode = mEditImgcode.getText().toString();

        // The mismatch check runs first: "abcdefg" vs "abcdefh" reports the confirm error, while
        // "abc" vs "abc" passes here and then fails the length rule.
        if (!password.equals(password2)) {
            Toast.makeText(SignupActivity.this, "Confirm password error", Toast.LENGTH_SHORT).show();
            mIsRequesting = false;
            setSignupText(false);
            return ;
        }

        if (password.length() < 6) {
            Toast.makeText(SignupActivity.this, "Password must not be less than 6 characters", Toast.LENGTH_SHORT).show();
            mIsRequesting = false;
            setSignupText(false);
            return ;
        }

        // Every field goes as a query parameter of a GET; tag(this) ties the call to the cancel in
        // onDestroy.
        mMyOkhttp.get()
                .url(Common.API_SERVER+"/v1/signUp")
                .addParam("username", strEmail)
                .addParam("password", password)
                .addParam("authnum", imgcode)
                .addParam("deviceid", mStrDeviceid)
                .addParam("platform", "android")
                .addParam("version", "1.1.2")
                .tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // An errcode of "0" means success: the email becomes the app's username,
                        // the server message is shown, and the screen closes. Any other code only
                        // shows the message.
                        LoginBean jsonObj = new Gson().fromJson(response, LoginBean.class);
                        String errcode = jsonObj.getErrcode();
                        if (errcode.equals("0")) {
                            MyApplication.getInstance().setUsername(strEmail);
                            Toast.makeText(SignupActivity.this, jsonObj.getMsg(), Toast.LENGTH_LONG).show();
                            SignupActivity.this.finish();
                        } else {
                            Toast.makeText(SignupActivity.this, jsonObj.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        // Reset after either branch so the button works again after a rejected
                        // sign-up.
                        mIsRequesting = false;
                        setSignupText(false);
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Reports the HTTP status code; the fields keep their input for another
                        // try.
                        Toast.makeText(SignupActivity.this, "Request fail,Error code:"+statusCode, Toast.LENGTH_SHORT).show();
                        mIsRequesting = false;
                        setSignupText(false);
                    }
                });
    }

    /**
     * Posts the label change to the UI thread, or runs it at once when already there, so the
     * request callbacks can call it.
     */
    private void setSignupText(final boolean isRequesting) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String signupText = isRequesting?"Sign Up ...":"Sign Up";
                mTextSignup.setText(signupText);
            }
        });
    }
}
