/*
 * Holds an order response: an errcode and a msg, plus data with the order value po and a
 * verification link, both as strings.
 */
package com.veldedex.client.bean;

public class OrderBean {

    private String errcode;
    private String msg;
    private Data data;

    public String getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        private String po;
        private String verifyUrl;


        public String getPo() {
            return po;
        }

        public String getVerifyUrl() {
            return verifyUrl;
        }
    }
}
