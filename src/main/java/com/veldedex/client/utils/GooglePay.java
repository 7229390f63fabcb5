/*
 * Sells in-app products through the Play Billing client and settles each purchase with a server.
 * purchase looks up the product and launches the billing flow. Each purchase that comes back, or
 * that queryPurchases finds unfinished, goes to verifyUrl through verifyPayment. consume releases
 * the token only when the server answers errcode "0". The constructor builds the client and starts
 * connecting at once, setup re-checks owned purchases each time it succeeds, and release ends the
 * connection.
 */
package com.veldedex.client.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;
import com.veldedex.client.MyApplication;
import com.veldedex.client.bean.PayVerifyBean;

import java.util.ArrayList;
import java.util.List;

public class GooglePay {
    /**
     * Built once in the constructor. Every billing call first checks isReady, because the
     * connection is asynchronous and may not be up yet.
     */
    private BillingClient mBillingClient;
    /**
     * Must be an Activity by the time purchase runs, since it is cast for launchBillingFlow.
     */
    private Context mContext;
    private MyOkHttp mMyOkhttp;
    /**
     * Read on each verifyPayment call, so setVerifyUrl affects only verifications started after
     * it.
     */
    private String verifyUrl;

    /**
     * initBillingClient must run before startConnection, which calls methods on mBillingClient.
     */
    public GooglePay(Context context,String strUrl) {
        mMyOkhttp = MyApplication.getInstance().getMyOkHttp();
        this.mContext = context;
        this.verifyUrl = strUrl;
        initBillingClient();
        startConnection();
    }

    public void setVerifyUrl(String strUrl) {
        this.verifyUrl = strUrl;
    }

    public boolean isConnected() {
        return (mBillingClient != null && mBillingClient.isReady());
    }

    private void initBillingClient() {
        // Receives the results of launchBillingFlow. On OK, each purchase is verified using only
        // the first SKU it lists. On ITEM_ALREADY_OWNED, queryPurchases picks up the owned item so
        // it can be verified or consumed, and the user can buy it again.
        mBillingClient = BillingClient.newBuilder(mContext).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        verifyPayment(purchase.getOrderId(), purchase.getSkus().get(0), purchase.getPurchaseToken());
                    }
                } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryPurchases();
                }
            }
        }).enablePendingPurchases().build();

    }

    public void startConnection() {
        // After a successful setup, owned purchases are re-checked so interrupted ones get
        // finished. A disconnect calls startConnection again straight away, with no delay or retry
        // limit.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                startConnection();
            }
        });
    }

    /**
     * The username is hashed with MD5Util.digest before it is sent as the account id. po goes in
     * as the profile id.
     */
    public void purchase(final String username, final String packageid, final String po) {
        ArrayList<String> list = new ArrayList<>();
        list.add(packageid);
        if (mBillingClient == null || !mBillingClient.isReady()) {
            startConnection();
        }
        // The state is checked again here because startConnection only begins connecting. If the
        // client is not ready yet, the user sees the failure toast instead.
        if (mBillingClient != null && mBillingClient.isReady()) {
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(list).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // A null list returns silently, and a non-OK response also shows nothing.
                        if (list == null) {
                            return;
                        }
                        boolean exist = false;
                        // Every returned detail is scanned, and the flow launches for the one
                        // whose SKU matches packageid. If none matches, the user is told the
                        // product does not exist.
                        for (SkuDetails productDetail : list) {
                            if (packageid.equals(productDetail.getSku())) {
                                exist = true;
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(productDetail).setObfuscatedProfileId(po)
                                        .setObfuscatedAccountId(MD5Util.digest(username))
                                        .build();
                                mBillingClient.launchBillingFlow((Activity)mContext, flowParams);
                            }
                        }
                        if (!exist) {
                            ToastUtil.showLongToastMain(mContext, "Productid not exist");
                        }
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "Connect Google pay fail", Toast.LENGTH_SHORT).show();
        }
    }

    public void queryPurchases() {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }
        // Returns the purchases the client already knows of for the INAPP type.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (purchasesList != null) {
            for (int i = 0; i < purchasesList.size(); i++) {
                // Acknowledged purchases are consumed; the rest are verified with the server first
                if (purchasesList.get(i).isAcknowledged()) {
                    consume(purchasesList.get(i).getPurchaseToken());
                } else {
                    Purchase purchase = purchasesList.get(i);
                    verifyPayment(purchase.getOrderId(), purchase.getSkus().get(0), purchase.getPurchaseToken());
                }
            }
        }
    }

    public void verifyPayment(String tradeNo, String packageid, final String purchaseToken) {
        String strVersion = "1.1.2";
        // Sends a GET with the stored username, order id, SKU, token, platform and a fixed version
        // string. Tagging with this ties the request to this instance.
        mMyOkhttp.get().url(verifyUrl)
                .addParam("username", MyApplication.getInstance().getUsername())
                .addParam("tradeNo", tradeNo)
                .addParam("packageid", packageid)
                .addParam("purchaseToken", purchaseToken)
                .addParam("platform", "android")
                .addParam("version", strVersion)
                .tag(this)
                .enqueue(new RawResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // The reply is parsed as PayVerifyBean. Errcode "0" counts as success, and
                        // any other code shows the server's msg.
                        PayVerifyBean payVerifyBean = new Gson().fromJson(response, PayVerifyBean.class);
                        if (payVerifyBean.getErrcode().equals("0")) {
                            consume(purchaseToken);
                        } else {
                            Toast.makeText(mContext, payVerifyBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Toast.makeText(mContext, "Fail,Please make sure that your device has network connectivity", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Consuming releases the token so the product can be bought again. Nothing happens if the
     * client is not ready.
     */
    public void consume(String purchaseToken) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        ToastUtil.showLongToastMain(mContext, "Payment success");
                    }
                }
            });
        }
    }

    /**
     * Ends the connection only when it is ready.
     */
    public void release() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

}
