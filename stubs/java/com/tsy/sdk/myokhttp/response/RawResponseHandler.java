// Stand-in for MyOkHttp's raw-text response handler (com.tsy.sdk.myokhttp, not served).
package com.tsy.sdk.myokhttp.response;

public abstract class RawResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, String error_msg);
}
