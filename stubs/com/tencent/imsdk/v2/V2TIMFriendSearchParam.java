// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMFriendSearchParam {
    List<String> keywordList;
    boolean userID, nickName, remark;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }
    public void setSearchUserID(boolean search) { userID = search; }
    public void setSearchNickName(boolean search) { nickName = search; }
    public void setSearchRemark(boolean search) { remark = search; }
}
