// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMFileElem extends V2TIMElem {
    String path, uuid, fileName;
    int fileSize;

    public String getPath() { return path; }
    public String getUUID() { return uuid; }
    public String getFileName() { return fileName; }
    public int getFileSize() { return fileSize; }
    /**
     * Where the SDK fetches the file from the IM service over the network, this stub hands the
     * uuid, the target path and the callback to IMService.download.
     */
    public void downloadFile(String path, V2TIMDownloadCallback callback) { IMService.download(uuid, path, callback); }
}
