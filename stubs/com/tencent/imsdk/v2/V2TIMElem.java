// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMElem implements Cloneable {
    V2TIMElem next;

    public V2TIMElem getNextElem() { return next; }

    public void appendElem(V2TIMElem elem) {
        V2TIMElem e = this;
        while (e.next != null) e = e.next;
        e.next = elem;
    }

    V2TIMElem copy() {
        try {
            V2TIMElem c = (V2TIMElem) clone();
            c.next = next == null ? null : next.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class V2ProgressInfo {
        private final long current, total;

        V2ProgressInfo(long current, long total) {
            this.current = current;
            this.total = total;
        }

        public long getCurrentSize() { return current; }
        public long getTotalSize() { return total; }
    }
}
