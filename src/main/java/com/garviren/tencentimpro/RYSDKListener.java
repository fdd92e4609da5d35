/*
 * Reports IM connection progress and changes to the logged-in user's own profile to JS. Connection
 * events carry only their eventType. The profile is converted with RYIMDataModel.jsUserFullInfo
 * before the inherited emit sends it.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

// SDK 监听: 连接状态, 个人资料变更
public class RYSDKListener extends RYListenerBase {
    private final V2TIMSDKListener listener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {
            emit("onConnecting");
        }

        @Override
        public void onConnectSuccess() {
            emit("onConnectSuccess");
        }

        @Override
        public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
            emit("onSelfInfoUpdated", "info", dataModel.jsUserFullInfo(info));
        }
    };

    public V2TIMSDKListener getListener() {
        return listener;
    }
}
