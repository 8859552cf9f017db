/*
 * List of prices under data, each with an afpId and a current and original price as doubles. The
 * afpId is what PayManager.payOrder takes to create an order; the empty instance in
 * App.sPriceEntity has null data until a setter fills it.
 */
package com.welrerel.babyw.bean;

import java.util.List;

public class PriceEntity {
    private List<Price> data;

    public List<Price> getData() { return data; }
    public void setData(List<Price> data) { this.data = data; }

    public static class Price {
        private String afpId;
        private double afpPrice;
        private double afpOriginalPrice;

        public String getAfpId() { return afpId; }
        public void setAfpId(String afpId) { this.afpId = afpId; }
        public double getAfpPrice() { return afpPrice; }
        public void setAfpPrice(double afpPrice) { this.afpPrice = afpPrice; }
        public double getAfpOriginalPrice() { return afpOriginalPrice; }
        public void setAfpOriginalPrice(double afpOriginalPrice) { this.afpOriginalPrice = afpOriginalPrice; }
    }
}
