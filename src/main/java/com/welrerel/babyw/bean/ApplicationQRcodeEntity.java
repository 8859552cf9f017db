/*
 * Holder for a nested data object carrying one wxQrcodeUrl string, shaped like a JSON answer with
 * a top-level data field.
 */
package com.welrerel.babyw.bean;

public class ApplicationQRcodeEntity {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data {
        private String wxQrcodeUrl;

        public String getWxQrcodeUrl() { return wxQrcodeUrl; }
        public void setWxQrcodeUrl(String wxQrcodeUrl) { this.wxQrcodeUrl = wxQrcodeUrl; }
    }
}
