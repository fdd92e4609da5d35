// IM SDK stand-in (com.tencent.imsdk.v2), see IMService.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchParam {
    List<String> keywordList, senderUserIDList;
    List<Integer> messageTypeList;
    String conversationID;
    int keywordListMatchType, pageIndex, pageSize;
    long searchTimePosition, searchTimePeriod;

    public void setKeywordList(List<String> keywordList) { this.keywordList = keywordList; }
    public void setKeywordListMatchType(int keywordListMatchType) { this.keywordListMatchType = keywordListMatchType; }
    public void setSenderUserIDList(List<String> senderUserIDList) { this.senderUserIDList = senderUserIDList; }
    public void setMessageTypeList(List<Integer> messageTypeList) { this.messageTypeList = messageTypeList; }
    public void setConversationID(String conversationID) { this.conversationID = conversationID; }
    public void setSearchTimePosition(long searchTimePosition) { this.searchTimePosition = searchTimePosition; }
    public void setSearchTimePeriod(long searchTimePeriod) { this.searchTimePeriod = searchTimePeriod; }
    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
