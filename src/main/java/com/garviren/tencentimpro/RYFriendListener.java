/*
 * Turns friendship SDK callbacks into JS events. Application and friend-info lists are converted
 * by RYIMDataModel, and lists of user IDs are passed to JS as given. onFriendApplicationListRead
 * carries only its eventType. Every callback goes through the inherited emit, so nothing reaches
 * JS until setCallback has supplied a callback.
 */
package com.garviren.tencentimpro;

import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;

import java.util.List;

// 好友监听: 好友申请增/删/已读, 好友增/删/资料变更, 黑名单增/删
public class RYFriendListener extends RYListenerBase {
    private final V2TIMFriendshipListener listener = new V2TIMFriendshipListener() {
        @Override
        public void onFriendApplicationListAdded(List<V2TIMFriendApplication> applicationList) {
            emit("onFriendApplicationListAdded", "applicationList", dataModel.jsFriendApplicationList(applicationList));
        }

        @Override
        public void onFriendApplicationListDeleted(List<String> userIDList) {
            // Deletions report only user IDs, so the list is put into the JSON untouched under
            // userIdList. Friend and blacklist deletions use the same key.
            emit("onFriendApplicationListDeleted", "userIdList", userIDList);
        }

        @Override
        public void onFriendApplicationListRead() {
            emit("onFriendApplicationListRead");
        }

        @Override
        public void onFriendListAdded(List<V2TIMFriendInfo> users) {
            // Added friends, blacklist additions and profile changes all use jsFriendInfoList and
            // the key infoList, so JS can share one parser for them.
            emit("onFriendListAdded", "infoList", dataModel.jsFriendInfoList(users));
        }

        @Override
        public void onFriendListDeleted(List<String> userList) {
            emit("onFriendListDeleted", "userIdList", userList);
        }

        @Override
        public void onBlackListAdd(List<V2TIMFriendInfo> infoList) {
            emit("onBlackListAdd", "infoList", dataModel.jsFriendInfoList(infoList));
        }

        @Override
        public void onBlackListDeleted(List<String> userList) {
            emit("onBlackListDeleted", "userIdList", userList);
        }

        @Override
        public void onFriendInfoChanged(List<V2TIMFriendInfo> infoList) {
            emit("onFriendInfoChanged", "infoList", dataModel.jsFriendInfoList(infoList));
        }
    };

    public V2TIMFriendshipListener getListener() {
        return listener;
    }
}
