/*
 * Answer holder with a data string and an errorMsg string, the same key AccountManager.post reads
 * from a refused answer.
 */
package com.welrerel.babyw.bean;

public class SendCodeEntity {
    private String data;
    private String errorMsg;

    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
}
