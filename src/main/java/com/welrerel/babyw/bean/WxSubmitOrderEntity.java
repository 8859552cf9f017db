/*
 * Holder for a submitted order: appid, noncestr, partnerid, prepayid and sign sit under data,
 * while timeStamp sits at the top level, so code reading an order needs both getData() and
 * getTimeStamp(). timeStamp is a primitive long and reads 0 when absent.
 */
package com.welrerel.babyw.bean;

public class WxSubmitOrderEntity {
    private Data data;
    private long timeStamp;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    public static class Data {
        private String appid;
        private String noncestr;
        private String partnerid;
        private String prepayid;
        private String sign;

        public String getAppid() { return appid; }
        public void setAppid(String appid) { this.appid = appid; }
        public String getNoncestr() { return noncestr; }
        public void setNoncestr(String noncestr) { this.noncestr = noncestr; }
        public String getPartnerid() { return partnerid; }
        public void setPartnerid(String partnerid) { this.partnerid = partnerid; }
        public String getPrepayid() { return prepayid; }
        public void setPrepayid(String prepayid) { this.prepayid = prepayid; }
        public String getSign() { return sign; }
        public void setSign(String sign) { this.sign = sign; }
    }
}
