/*
 * Sends push statistics to the statistic endpoint as one JSON object, and only logs the answer
 * through a plain BaseResponseHandler.
 */
package com.talnonia.android.api;

import com.talnonia.android.api.base.BaseResponseHandler;
import com.talnonia.android.api.base.HttpUtil;
import com.talnonia.android.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报接口
 */
public class StatisticApi {

    /**
     * 推送统计：params 加上 eventType 和 name 一起以 JSON 提交，结果只记日志
     */
    public static void trackPush(int eventType, String name, Map<String, Object> params) {
        // Copies params so the caller's map is left unchanged; eventType and name overwrite any
        // keys of the same name.
        Map<String, Object> body = new HashMap<>(params);
        body.put("eventType", eventType);
        body.put("name", name);
        HttpUtil.getInstance().statistic("app/statistic/push", JsonUtil.toJson(body), null, null, new BaseResponseHandler());
    }
}
