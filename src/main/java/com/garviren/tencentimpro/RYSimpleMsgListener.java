/*
 * Forwards simple text and custom messages, one-to-one and group, to JS. Senders are converted
 * with jsUserInfo for one-to-one messages and jsGroupMemberInfo for group messages. Every event
 * carries msgId, and group events also carry groupId.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import java.nio.charset.StandardCharsets;

// 简单消息监听: C2C/群 文本与自定义消息 (自定义数据按 UTF-8 还原为 customMsg)
public class RYSimpleMsgListener extends RYListenerBase {
    private final V2TIMSimpleMsgListener listener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            emit("onRecvC2CTextMessage", "msgId", msgID, "sender", dataModel.jsUserInfo(sender), "text", text);
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            // Custom payloads arrive as bytes. Decoding them as UTF-8 gives JS a string, and bytes
            // that are not valid UTF-8 become replacement characters instead of throwing.
            emit("onRecvC2CCustomMessage", "msgId", msgID, "sender", dataModel.jsUserInfo(sender),
                    "customMsg", new String(customData, StandardCharsets.UTF_8));
        }

        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            emit("onRecvGroupTextMessage", "msgId", msgID, "groupId", groupID,
                    "sender", dataModel.jsGroupMemberInfo(sender), "text", text);
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            emit("onRecvGroupCustomMessage", "msgId", msgID, "groupId", groupID,
                    "sender", dataModel.jsGroupMemberInfo(sender), "customMsg", new String(customData, StandardCharsets.UTF_8));
        }
    };

    public V2TIMSimpleMsgListener getListener() {
        return listener;
    }
}
