/*
 * Holds a sign-up response made of an errcode, a msg and data holding a username and an email.
 */
package com.veldedex.client.bean;

public class SignupBean {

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

    /**
     * This class has no getters, so its values cannot be read from outside.
     */
    public class Data {

        private String username;
        private String email;
    }
}
