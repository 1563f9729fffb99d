/*
 * Serializable holder for the current site and country settings: site id, country code, currency
 * code, currency symbol, currency rate and locale code. Every string getter turns null or empty
 * into "", so callers can concatenate or compare without null checks. The setters store values
 * exactly as given, null included.
 */
package com.talnonia.android.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CountryInfo implements Serializable {
    private String siteId;//当前页面（站点）id
    private String countryCode;//当前选中国家
    private String currencyCode;//当前选中国家货币代码
    /**
     * Stored as a float, so any conversion done with it carries single-precision rounding.
     */
    private float currencyRate;
    private String currencySymbol;//当前选中国家的货币符号
    private String localeCode;

    public String getSiteId() {
        return TextUtils.isEmpty(siteId) ? "" : siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getCountryCode() {
        return TextUtils.isEmpty(countryCode) ? "" : countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return TextUtils.isEmpty(currencyCode) ? "" : currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Returns 0.0f if never set; no range or sign check is made on set or get.
     */
    public float getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(float currencyRate) {
        this.currencyRate = currencyRate;
    }

    public String getLocaleCode() {
        return TextUtils.isEmpty(localeCode) ? "" : localeCode;
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getCurrencySymbol() {
        return TextUtils.isEmpty(currencySymbol) ? "" : currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
