/*
 * Banner record with an image address and an action type and URL. HomeFragment.refreshBannerList
 * maps each banner to its bannerImageUrl for Glide, and a tap reaches the presenter by list
 * position rather than through these action fields.
 */
package com.welrerel.babyw.bean;

public class BannerDo {
    private String bannerImageUrl;
    private String bannerActionType;
    private String bannerActionUrl;

    public String getBannerImageUrl() { return bannerImageUrl; }
    public void setBannerImageUrl(String bannerImageUrl) { this.bannerImageUrl = bannerImageUrl; }
    public String getBannerActionType() { return bannerActionType; }
    public void setBannerActionType(String bannerActionType) { this.bannerActionType = bannerActionType; }
    public String getBannerActionUrl() { return bannerActionUrl; }
    public void setBannerActionUrl(String bannerActionUrl) { this.bannerActionUrl = bannerActionUrl; }
}
