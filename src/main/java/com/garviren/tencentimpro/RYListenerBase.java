package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 监听包装的公共部分 (IM 与两个房间): 每个事件以 {"eventType": 回调名, 键, 值...} 经 invokeAndKeepAlive 交给 JS,
 * 与 RYIM 日志桥 (onLog) 同一形状.
 */
abstract class RYListenerBase {
    final RYIMDataModel dataModel = RYIMDataModel.getInstance();
    private UniJSCallback callback;

    public void setCallback(UniJSCallback callback) {
        this.callback = callback;
    }

    /**
     * keyValues must alternate String key and value; an odd count throws ArrayIndexOutOfBounds.
     * With no callback set, the event is dropped.
     */
    void emit(String eventType, Object... keyValues) {
        JSONObject ret = new JSONObject();
        ret.put("eventType", eventType);
        for (int i = 0; i < keyValues.length; i += 2) {
            ret.put((String) keyValues[i], keyValues[i + 1]);
        }
        if (callback != null) callback.invokeAndKeepAlive(ret);
    }
}
