// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberSearchParam {
    List<String> groupIDList, keywordList;
    boolean userID, nickName, remark, nameCard;

    public void setGroupIDList(List<String> groupIDList) { this.groupIDList = groupIDList; }
    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }
    public void setSearchMemberUserID(boolean search) { userID = search; }
    public void setSearchMemberNickName(boolean search) { nickName = search; }
    public void setSearchMemberRemark(boolean search) { remark = search; }
    public void setSearchMemberNameCard(boolean search) { nameCard = search; }
}
