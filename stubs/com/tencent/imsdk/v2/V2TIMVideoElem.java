// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    String videoPath, videoUUID, snapshotPath, snapshotUUID;
    int videoSize, duration, snapshotSize, snapshotWidth, snapshotHeight;

    public String getVideoPath() { return videoPath; }
    public String getVideoUUID() { return videoUUID; }
    public int getVideoSize() { return videoSize; }
    public int getDuration() { return duration; }
    public String getSnapshotPath() { return snapshotPath; }
    public String getSnapshotUUID() { return snapshotUUID; }
    public int getSnapshotSize() { return snapshotSize; }
    public int getSnapshotWidth() { return snapshotWidth; }
    public int getSnapshotHeight() { return snapshotHeight; }

    public void downloadVideo(String path, V2TIMDownloadCallback callback) {
        IMService.download(videoUUID, path, callback);
    }

    public void downloadSnapshot(String path, V2TIMDownloadCallback callback) {
        IMService.download(snapshotUUID, path, callback);
    }
}
