/*
 * Gives serializable model objects a toJson method that delegates to JsonUtil.
 */
package com.talnonia.android.base;

import com.talnonia.android.util.JsonUtil;

import java.io.Serializable;

public class BaseObject implements Serializable {

    public String toJson(){
        return JsonUtil.toJson(this);
    }

}
