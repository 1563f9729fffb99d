/*
 * Holds the selected country in memory and in SPUtils as JSON, and the device-location country
 * code as plain text. All country getters go through getCountryInfo, which loads the saved JSON
 * once and falls back to an empty CountryInfo. Callers therefore never get a null object, though
 * its fields may be unset.
 */
package com.talnonia.android.util;

import android.text.TextUtils;

import com.talnonia.android.bean.CountryInfo;

public class CountryUtil {
    private static CountryInfo mCountryInfo;
    public static void setCountryInfo(CountryInfo countryInfo) {
        mCountryInfo = countryInfo;
        SPUtils.putString("sp_country_v1", JsonUtil.toJson(countryInfo));
    }

    public static CountryInfo getCountryInfo() {
        if (mCountryInfo == null) {
            String countryStr = SPUtils.getString("sp_country_v1");
            mCountryInfo = JsonUtil.fromJson(countryStr, CountryInfo.class);
        }
        // This fallback is kept in memory but not saved, and because mCountryInfo is then
        // non-null, later calls no longer reread SPUtils until setCountryInfo replaces it.
        if (mCountryInfo == null) mCountryInfo = new CountryInfo();
        return mCountryInfo;
    }

    public static String getSiteId() {
        // Called for its side effect of filling mCountryInfo, which is never null afterwards.
        getCountryInfo();
        return mCountryInfo.getSiteId();
    }

    public static String getCountryCode() {
        getCountryInfo();
        return mCountryInfo.getCountryCode();
    }

    public static String getCurrencyCode() {
        getCountryInfo();
        return mCountryInfo.getCurrencyCode();
    }

    public static float getCurrencyRate() {
        getCountryInfo();
        return mCountryInfo.getCurrencyRate();
    }

    public static String getLocaleCode() {
        getCountryInfo();
        return mCountryInfo.getLocaleCode();
    }

    public static String getCurrencySymbol() {
        getCountryInfo();
        return mCountryInfo.getCurrencySymbol();
    }

    private static String mLocationCountryCode;
    public static String getLocationCountryCode() {
        // An empty cached value is reread from SPUtils on every call until a non-empty code is set
        // or found.
        if (TextUtils.isEmpty(mLocationCountryCode)) {
            mLocationCountryCode = SPUtils.getString("sp_location_country");
        }
        return mLocationCountryCode;
    }

    public static void setLocationCountryCode(String locationCountryCode) {
        mLocationCountryCode = locationCountryCode;
        SPUtils.putString("sp_location_country", locationCountryCode);
    }
}
