/*
 * Holds a login response whose data carries the session token, its expiry time as text, and the
 * remaining seconds as a number.
 */
package com.veldedex.client.bean;

public class LoginBean {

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

        private String token;
        private String expiretime;
        /**
         * This is a long rather than a string like the other fields, so callers can do arithmetic
         * on it directly.
         */
        private long remainsec;

        public String getToken() {
            return token;
        }

        public String getExpiretime() {
            return expiretime;
        }

        public long getRemainsec() {
            return remainsec;
        }
    }
}
