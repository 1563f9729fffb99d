/*
 * Holds four string values for a button, exposed through getters only; nothing in this class
 * assigns them.
 */
package com.talnonia.android.bean;

import android.text.TextUtils;

public class ButtonSkin {
    private String checked;
    private String unchecked;
    private String url;
    private String alt;


    public String getChecked() {
        return checked;
    }

    public String getUnchecked() {
        return unchecked;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null and empty alt both come back as "", so callers never get null here.
     */
    public String getAlt(){
        return TextUtils.isEmpty(alt)?"":alt;
    }

}
