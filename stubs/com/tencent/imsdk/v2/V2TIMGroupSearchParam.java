// Stand-in for the IM SDK (com.tencent.imsdk.v2); the service behind it is IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupSearchParam {
    List<String> keywordList;
    boolean searchGroupID, searchGroupName;

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void setSearchGroupID(boolean searchGroupID) {
        this.searchGroupID = searchGroupID;
    }

    public void setSearchGroupName(boolean searchGroupName) {
        this.searchGroupName = searchGroupName;
    }
}
