// Stand-in for MyOkHttp's GET builder (com.tsy.sdk.myokhttp, not served): the params become the query string,
// the answer goes to the handler on the main thread.
package com.tsy.sdk.myokhttp.builder;

import android.os.Handler;
import android.os.Looper;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class GetBuilder {

    private final MyOkHttp mMyOkHttp;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HttpUrl.Builder mUrlBuilder;
    private String mUrl;
    private Object mTag;

    public GetBuilder(MyOkHttp myOkHttp) {
        mMyOkHttp = myOkHttp;
    }

    public GetBuilder url(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        mUrl = url;
        mUrlBuilder = httpUrl == null ? null : httpUrl.newBuilder();
        return this;
    }

    public GetBuilder addParam(String key, String value) {
        if (mUrlBuilder != null) {
            mUrlBuilder.addQueryParameter(key, value);
        }
        return this;
    }

    public GetBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    /** A 2xx answer goes to onSuccess, any other answer or a failed call to onFailure, both on the main thread. */
    public void enqueue(final RawResponseHandler handler) {
        if (mUrlBuilder == null) {
            post(handler, false, 0, "Invalid url: " + mUrl);
            return;
        }
        Request request = new Request.Builder().url(mUrlBuilder.build()).tag(mTag).build();
        mMyOkHttp.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    post(handler, false, 0, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                if (!call.isCanceled()) {
                    post(handler, response.isSuccessful(), response.code(), response.isSuccessful() ? body : "fail status=" + response.code());
                }
            }
        });
    }

    private void post(final RawResponseHandler handler, final boolean success, final int statusCode, final String text) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    handler.onSuccess(statusCode, text);
                } else {
                    handler.onFailure(statusCode, text);
                }
            }
        });
    }
}
