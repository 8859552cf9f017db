/*
 * Saved login answer whose nested data.userTokenDo.utId is the token AccountManager sends with
 * requests. App restores it from a serialized file, so each nested type implements Serializable
 * and has to keep doing so.
 */
package com.welrerel.babyw.bean;

import java.io.Serializable;

public class LoginEntity implements Serializable {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    public static class Data implements Serializable {
        private UserTokenDo userTokenDo;

        public UserTokenDo getUserTokenDo() { return userTokenDo; }
        public void setUserTokenDo(UserTokenDo userTokenDo) { this.userTokenDo = userTokenDo; }
    }

    public static class UserTokenDo implements Serializable {
        private String utId;

        public String getUtId() { return utId; }
        public void setUtId(String utId) { this.utId = utId; }
    }
}
