// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class V2TIMMessage implements Cloneable {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;
    public static final int V2TIM_ELEM_TYPE_MERGER = 10;
    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;
    // status: 1 sending (also a created message), 2 sent, 3 failed, 5 imported locally, 6 revoked
    String msgID, sender, receiver, groupID, localCustomData, cloudCustomData;
    long timestamp, seq, random;
    int status = 1, priority, elemType, localCustomInt;
    boolean excludedFromUnreadCount, excludedFromLastMessage;
    V2TIMElem elem;
    List<String> atList = new ArrayList<>();
    V2TIMOfflinePushInfo pushInfo;
    Set<String> owners = new HashSet<>();

    V2TIMMessage copy() {
        try {
            V2TIMMessage c = (V2TIMMessage) clone();
            c.elem = elem.copy();
            c.atList = new ArrayList<>(atList);
            c.owners = new HashSet<>();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> T first(Class<T> c) { return c.isInstance(elem) ? c.cast(elem) : null; }
    public String getMsgID() { return msgID; }
    public long getTimestamp() { return timestamp; }
    public String getSender() { return sender; }

    public String getNickName() {
        V2TIMUserFullInfo p = IMService.users.get(sender);
        return p == null ? null : p.nickName;
    }

    public String getFaceUrl() {
        V2TIMUserFullInfo p = IMService.users.get(sender);
        return p == null ? null : p.faceUrl;
    }

    public String getFriendRemark() { return IMService.remark(IMService.me, sender); }

    public String getNameCard() {
        IMService.Member m = groupID == null ? null : IMService.member(groupID, sender);
        return m == null ? null : m.nameCard;
    }

    public String getGroupID() { return groupID; }
    public String getUserID() { return groupID != null ? null : Objects.equals(sender, IMService.me) ? receiver : sender; }
    public long getSeq() { return seq; }
    public long getRandom() { return random; }
    public int getStatus() { return status; }
    public boolean isSelf() { return IMService.me != null && IMService.me.equals(sender); }

    public boolean isRead() {
        return IMService.me != null && !IMService.unread(IMService.me, this, IMService.readSeq(IMService.me, this));
    }

    public boolean isPeerRead() { return groupID == null && receiver != null && IMService.readSeq(receiver, this) >= seq; }
    public int getPriority() { return priority; }
    public List<String> getGroupAtUserList() { return atList; }
    public int getElemType() { return elemType; }
    public V2TIMTextElem getTextElem() { return first(V2TIMTextElem.class); }
    public V2TIMCustomElem getCustomElem() { return first(V2TIMCustomElem.class); }
    public V2TIMImageElem getImageElem() { return first(V2TIMImageElem.class); }
    public V2TIMSoundElem getSoundElem() { return first(V2TIMSoundElem.class); }
    public V2TIMVideoElem getVideoElem() { return first(V2TIMVideoElem.class); }
    public V2TIMFileElem getFileElem() { return first(V2TIMFileElem.class); }
    public V2TIMLocationElem getLocationElem() { return first(V2TIMLocationElem.class); }
    public V2TIMFaceElem getFaceElem() { return first(V2TIMFaceElem.class); }
    public V2TIMGroupTipsElem getGroupTipsElem() { return first(V2TIMGroupTipsElem.class); }
    public V2TIMMergerElem getMergerElem() { return first(V2TIMMergerElem.class); }
    public V2TIMOfflinePushInfo getOfflinePushInfo() { return pushInfo; }
    public String getLocalCustomData() { return localCustomData; }
    public void setLocalCustomData(String localCustomData) { this.localCustomData = localCustomData; }
    public int getLocalCustomInt() { return localCustomInt; }
    public void setLocalCustomInt(int localCustomInt) { this.localCustomInt = localCustomInt; }
    public String getCloudCustomData() { return cloudCustomData; }
    public void setCloudCustomData(String cloudCustomData) { this.cloudCustomData = cloudCustomData; }
    public boolean isExcludedFromUnreadCount() { return excludedFromUnreadCount; }
    public void setExcludedFromUnreadCount(boolean excluded) { excludedFromUnreadCount = excluded; }
    public boolean isExcludedFromLastMessage() { return excludedFromLastMessage; }
    public void setExcludedFromLastMessage(boolean excluded) { excludedFromLastMessage = excluded; }
}
