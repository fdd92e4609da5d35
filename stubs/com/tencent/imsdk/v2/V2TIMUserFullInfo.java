// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMUserFullInfo extends V2TIMUserInfo {
    public static final int V2TIM_GENDER_UNKNOWN = 0;
    public static final int V2TIM_GENDER_MALE = 1;
    public static final int V2TIM_GENDER_FEMALE = 2;
    // null: not set (setSelfInfo changes only the fields that are set)
    String selfSignature;
    Integer gender, allowType, role, level;
    Long birthday;
    Map<String, byte[]> customInfo;

    public String getSelfSignature() { return selfSignature; }
    public void setSelfSignature(String selfSignature) { this.selfSignature = selfSignature; }
    public int getGender() { return gender == null ? V2TIM_GENDER_UNKNOWN : gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getAllowType() { return allowType == null ? 0 : allowType; }
    public void setAllowType(int allowType) { this.allowType = allowType; }
    public int getRole() { return role == null ? 0 : role; }
    public void setRole(int role) { this.role = role; }
    public int getLevel() { return level == null ? 0 : level; }
    public void setLevel(int level) { this.level = level; }
    public long getBirthday() { return birthday == null ? 0 : birthday; }
    public void setBirthday(long birthday) { this.birthday = birthday; }
    public void setNickname(String nickName) { this.nickName = nickName; }
    public void setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; }
    public Map<String, byte[]> getCustomInfo() { return customInfo == null ? new HashMap<>() : customInfo; }
    public void setCustomInfo(Map<String, byte[]> customInfo) { this.customInfo = customInfo; }
}
