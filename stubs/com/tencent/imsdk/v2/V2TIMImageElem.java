// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMImageElem extends V2TIMElem {
    public static final int V2TIM_IMAGE_TYPE_ORIGIN = 0;
    public static final int V2TIM_IMAGE_TYPE_THUMB = 1;
    public static final int V2TIM_IMAGE_TYPE_LARGE = 2;
    String path;
    List<V2TIMImage> images = new ArrayList<>();

    public String getPath() { return path; }
    public List<V2TIMImage> getImageList() { return images; }

    public static class V2TIMImage {
        String uuid;
        int type, size, width, height;

        public String getUUID() { return uuid; }
        public int getType() { return type; }
        public int getSize() { return size; }
        public int getWidth() { return width; }
        public int getHeight() { return height; }
        public void downloadImage(String path, V2TIMDownloadCallback callback) { IMService.download(uuid, path, callback); }
    }
}
