// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

public class V2TIMFaceElem extends V2TIMElem {
    int index;
    byte[] data;

    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
