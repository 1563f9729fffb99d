package com.talnonia.android.api;

import com.talnonia.android.api.base.BaseApi;
import com.talnonia.android.bean.SplashVideoInfo;

import java.util.HashMap;

/**
 * 业务接口，路径相对于 ApiUrlUtil.getApiBaseUrl()
 */
public class BusinessApi extends BaseApi {

    /**
     * 启动页媒体信息
     */
    public void reqSplashVideoInfo(JsonResponseHandler<SplashVideoInfo> handler) {
        get("app/splash", handler);
    }

    /**
     * 泳道标签 {"label": "..."}
     */
    public void reqSwimlanesLabel(JsonResponseHandler<HashMap<String, Object>> handler) {
        get("app/swimlanes/label", handler);
    }

    /**
     * 首页数据
     */
    public void reqHomeData(JsonResponseHandler<Object> handler) {
        get("app/home", handler);
    }

    /**
     * 常用初始化信息
     */
    public void reqCommonInitInfo(JsonResponseHandler<Object> handler) {
        get("app/init", handler);
    }
}
