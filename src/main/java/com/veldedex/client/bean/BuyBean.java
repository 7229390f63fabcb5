/*
 * Holds a package-list response: an errcode and a msg, plus a list of packages that each carry an
 * id, name, description and price as strings.
 */
package com.veldedex.client.bean;

import java.util.List;

public class BuyBean {


    private String errcode;
    private String msg;
    private List<DataBean> data;

    public String getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }


    /**
     * This is a non-static inner class, so each instance is tied to an enclosing BuyBean. Money
     * stays a string here and is never parsed as a number.
     */
    public class DataBean {

        private String packageid;
        private String packageName;
        private String description;
        private String money;

        public String getPackageid() {
            return packageid;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getDescription() {
            return description;
        }

        public String getMoney() {
            return money;
        }
    }
}
