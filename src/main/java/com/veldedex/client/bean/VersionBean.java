/*
 * Holds a version-check response whose data carries a result, content text and a url, all as
 * strings.
 */
package com.veldedex.client.bean;

public class VersionBean {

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

        private String result;
        private String content;
        private String url;

        public String getResult() {
            return result;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
