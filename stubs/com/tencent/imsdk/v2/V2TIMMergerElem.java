// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMergerElem extends V2TIMElem {
    static final int MAX_LAYERS = 100;
    String title;
    List<String> abstractList;
    List<V2TIMMessage> messages;
    int layers;

    public String getTitle() { return title; }
    public List<String> getAbstractList() { return abstractList; }
    public boolean isLayersOverLimit() { return layers > MAX_LAYERS; }

    /**
     * Copies the in-memory messages at once instead of downloading them.
     */
    public void downloadMergerMessage(V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (IMService.ready(callback)) IMService.ok(callback, "downloadMergerMessage " + title, new ArrayList<>(messages));
    }
}
