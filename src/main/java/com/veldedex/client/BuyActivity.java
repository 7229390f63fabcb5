/*
 * Shows the purchasable packages fetched from the API server in a RecyclerView and runs a Google
 * Play purchase for a chosen package. onCreate creates the GooglePay helper with a default verify
 * URL, then requests the package list; initView parses the response into a BuyAdapter. topay first
 * asks the server for an order number, may swap the helper's verify URL, then hands the username,
 * package id and order number to GooglePay.purchase. onDestroy releases the helper.
 */
package com.veldedex.client;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.adapter.BuyAdapter;
import com.veldedex.client.bean.BuyBean;
import com.veldedex.client.bean.OrderBean;
import com.veldedex.client.utils.Common;
import com.veldedex.client.utils.GooglePay;
import com.veldedex.client.utils.SPUtil;

import java.util.List;

public class BuyActivity extends BaseActivity {

    private MyOkHttp mMyOkhttp;
    private SPUtil mSPUtil;
    private RecyclerView recyclerView;
    private BuyAdapter buyAdapter;
    private GooglePay googlePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        mMyOkhttp = MyApplication.getInstance().getMyOkHttp();
        mSPUtil = new SPUtil(this, "veldedex");
        // Built from Common.API_SERVER as it stands now, which is the server that MyApplication's
        // startup probe settled on; topay may later replace this URL for each order.
        googlePay = new GooglePay(this, Common.API_SERVER + "/main/googlePayVerify");

        initData();
    }

    @Override
    public void onDestroy() {
        // Releases the purchase helper before the activity is torn down; onCreate always creates
        // it, so it is never missing here.
        googlePay.release();
        super.onDestroy();
    }


    public void clickBack(View v) {
        finish();
    }


    private void initData() {

        // The request is tagged with this activity, and the version string is written out
        // literally rather than read from VERSION_NAME.
        mMyOkhttp.get().url(Common.API_SERVER + "/v1/getPackageList").addParam("format", "json").addParam("platform", "android").addParam("version", "1.1.2").tag(this).enqueue(new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                initView(response);
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.makeText(BuyActivity.this, "Request fail,Error:" + Common.MsgReplace(error_msg), Toast.LENGTH_SHORT).show();
            }
        });


    }


    public void initView(String response) {
        BuyBean modelBean = new Gson().fromJson(response, BuyBean.class);
        // Only errcode "1" counts as an error; any other value falls through, and the list is
        // shown.
        if (modelBean.getErrcode().equals("1")) {
            Toast.makeText(BuyActivity.this, modelBean.getMsg(), Toast.LENGTH_SHORT).show();
            return;
        }

        List<BuyBean.DataBean> dataBeanList = modelBean.getData();


        // The RecyclerView is looked up and wired only once the list arrives, so until then it has
        // no adapter.
        recyclerView = findViewById(R.id.rv_package);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        buyAdapter = new BuyAdapter(BuyActivity.this, dataBeanList);
        recyclerView.setAdapter(buyAdapter);

    }


    public void topay(final String packageid) {

        mMyOkhttp.get().url(Common.API_SERVER + "/v1/getOrderNo").addParam("username", MyApplication.getInstance().getUsername()).addParam("packageid", packageid).addParam("paytype", "googlepay").addParam("platform", "android").tag(this).enqueue(new RawResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                OrderBean orderBean = new Gson().fromJson(response, OrderBean.class);
                if (orderBean.getErrcode().equals("0")) {
                    String orderno = orderBean.getData().getPo();
                    // An empty verifyUrl keeps the URL set in onCreate or by an earlier order.
                    if (!orderBean.getData().getVerifyUrl().equals("")) {
                        googlePay.setVerifyUrl(orderBean.getData().getVerifyUrl());

                    }
                    googlePay.purchase(MyApplication.getInstance().getUsername(), packageid, orderno);

                } else {
                    Toast.makeText(BuyActivity.this, orderBean.getMsg(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Toast.makeText(BuyActivity.this, "Connect server fail", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
