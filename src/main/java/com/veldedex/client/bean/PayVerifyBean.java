/*
 * Holds a payment-verification reply that carries only an errcode and a msg, with no data part.
 */
package com.veldedex.client.bean;

public class PayVerifyBean {

    private String errcode;
    private String msg;

    public String getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }
}
