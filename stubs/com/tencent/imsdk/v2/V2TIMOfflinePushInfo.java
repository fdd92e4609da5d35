// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    String title, desc, oppoChannelID;
    byte[] ext;
    boolean disablePush;
    int vivoClassification;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public byte[] getExt() { return ext; }
    public void setExt(byte[] ext) { this.ext = ext; }
    public boolean isDisablePush() { return disablePush; }
    public void disablePush(boolean disable) { disablePush = disable; }
    public void setAndroidOPPOChannelID(String channelID) { oppoChannelID = channelID; }
    public void setAndroidVIVOClassification(int classification) { vivoClassification = classification; }
}
