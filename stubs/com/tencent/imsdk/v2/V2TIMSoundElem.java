// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMSoundElem extends V2TIMElem {
    String path, uuid;
    int dataSize, duration;

    public String getPath() { return path; }
    public String getUUID() { return uuid; }
    public int getDataSize() { return dataSize; }
    public int getDuration() { return duration; }
    public void downloadSound(String path, V2TIMDownloadCallback callback) { IMService.download(uuid, path, callback); }
}
