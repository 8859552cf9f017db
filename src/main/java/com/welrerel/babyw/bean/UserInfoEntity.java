/*
 * The logged-in user's record, which AccountManager parses from each successful user answer into
 * App.sUserInfoEntity, with VIP status derived from the stored validity time. A fresh instance, as
 * App starts with and quitLogin restores, has null data and so is never VIP.
 */
package com.welrerel.babyw.bean;

public class UserInfoEntity {
    private Data data;

    public Data getData() { return data; }
    public void setData(Data data) { this.data = data; }

    /** A user is VIP while the validity time (ms) lies ahead. */
    public boolean isVip() {
        // A missing validity reads as 0 and so counts as not VIP; the result follows the device
        // clock, so the same object stops being VIP once currentTimeMillis passes the stored time.
        return data != null && data.userValidityTime > System.currentTimeMillis();
    }

    public static class Data {
        private String userId;
        private String userNickName;
        /** -1 not set, 1 male, 0 or 2 female. */
        private int userSex;
        private long userValidityTime;
        private String defaultNickName;

        public String getUserId() { return userId; }
        public void setUserId(String userId) { this.userId = userId; }
        public String getUserNickName() { return userNickName; }
        public void setUserNickName(String userNickName) { this.userNickName = userNickName; }
        public int getUserSex() { return userSex; }
        public void setUserSex(int userSex) { this.userSex = userSex; }
        public long getUserValidityTime() { return userValidityTime; }
        public void setUserValidityTime(long userValidityTime) { this.userValidityTime = userValidityTime; }
        public String getDefaultNickName() { return defaultNickName; }
        public void setDefaultNickName(String defaultNickName) { this.defaultNickName = defaultNickName; }
    }
}
