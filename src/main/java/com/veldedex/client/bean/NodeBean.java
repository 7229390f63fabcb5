package com.veldedex.client.bean;

import java.util.List;

public class NodeBean {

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

    public class DataBean {

        private String group;
        private String name;
        private List<LineBean> nodes;

        public String getGroup() {
            return group;
        }

        public String getName() {
            return name;
        }

        /**
         * The getter name differs from the field it returns; it returns the nodes field.
         */
        public List<LineBean> getLine() {
            return nodes;
        }

        public class LineBean {

            private String nodeid;
            private String host;
            private String name;
            private String name2;
            private String obfs;
            private String obfsport;
            private String icourl;
            private String icobase64;
            /**
             * This field has no getter, so the sort value cannot be read through this class.
             */
            private String sortid;

            public String getNodeid() {
                return nodeid;
            }

            public String getHost() {
                return host;
            }

            public String getName() {
                return name;
            }

            public String getName2() {
                return name2;
            }

            public String getObfs() {
                return obfs;
            }

            public String getObfsport() {
                return obfsport;
            }

            public String getIcourl() {
                return icourl;
            }

            public String getIcobase64() {
                return icobase64;
            }
        }
    }
}
