package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RYIM extends UniModule {

    private V2TIMMessageManager mTIMMessageManager;
    private HashMap<String, V2TIMMessage> messageList;
    private RYIMDataModel dataModel;
    private Boolean isAuth;

    /**
     * Every bridge method runs off the UI thread, and every reply comes back through the one
     * callback, either as a status object or through the fail and param helpers.
     */
    @UniJSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject options, final UniJSCallback callback) {
        // Both userId and count must be present as keys. A key holding null passes this check.
        if (options.containsKey("userId") && options.containsKey("count")) {
            final String userId = options.getString("userId");
            // getIntValue yields 0 when count is present but null; the value goes to the SDK
            // without a range check.
            final int count = options.getIntValue("count");


            String msgId = options.getString("msgId");
            if (msgId != null && msgId.length() > 0) {
                msgId = options.getString("msgId");
                List<String> msgIdList = new ArrayList<String>();
                msgIdList.add(msgId);
                // The SDK pages history from a message object, not from an id, so the id is first
                // resolved through findMessages. Only the first match is used as the anchor.
                mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {

                        // An id that matches no message fails the whole request instead of falling
                        // back to the newest page, so a stale msgId never silently restarts
                        // paging.
                        if (v2TIMMessages.size() == 0) {
                            callbackFail(callback, "msgId参数值非法");
                            return;
                        }
                        V2TIMMessage lastMsg = v2TIMMessages.get(0);

                        // This inner callback's parameter shadows the findMessages result list;
                        // from here on v2TIMMessages means the history page, not the lookup
                        // result.
                        mTIMMessageManager.getC2CHistoryMessageList(userId, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                callbackFail(callback, code, desc);
                            }
                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                // Media download defaults to true when isDownload is absent.
                                // options is read here, inside the callback, so it is the same
                                // object the caller passed in.
                                Boolean isDownload = true;
                                if (options.containsKey("isDownload")) {
                                    isDownload = options.getBoolean("isDownload");
                                }
                                JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                                JSONObject dic = new JSONObject();
                                dic.put("status", true);
                                dic.put("messageList", jsMessageList);
                                callback.invoke(dic);
                            }
                        });
                    }
                });
            } else {
                // Without a msgId the anchor is null, which makes the SDK start from the newest
                // message. An empty string counts as no msgId.
                mTIMMessageManager.getC2CHistoryMessageList(userId, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        Boolean isDownload = true;
                        if (options.containsKey("isDownload")) {
                            isDownload = options.getBoolean("isDownload");
                        }
                        JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                        JSONObject dic = new JSONObject();
                        dic.put("status", true);
                        dic.put("messageList", jsMessageList);
                        callback.invoke(dic);
                    }
                });
            }

        } else {
            callbackParam(callback, "userId和count参数为必填");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getGroupHistoryMessageList(JSONObject options, final UniJSCallback callback) {
        if (options.containsKey("groupId") && options.containsKey("count")) {
            final String groupId = options.getString("groupId");
            final int count = options.getIntValue("count");

            String msgId = options.getString("msgId");
            if (msgId != null && msgId.length() > 0) {
                msgId = options.getString("msgId");
                List<String> msgIdList = new ArrayList<String>();
                msgIdList.add(msgId);
                // As in the C2C case, a non-empty msgId is resolved to a message object that
                // anchors the page, and only the first match is used.
                mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {

                        // An unknown msgId ends the request with a failure rather than paging from
                        // the newest message.
                        if (v2TIMMessages.size() == 0) {
                            callbackFail(callback, "msgId参数值非法");
                            return;
                        }
                        V2TIMMessage lastMsg = v2TIMMessages.get(0);

                        mTIMMessageManager.getGroupHistoryMessageList(groupId, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                callbackFail(callback, code, desc);
                            }

                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                Boolean isDownload = true;
                                if (options.containsKey("isDownload")) {
                                    isDownload = options.getBoolean("isDownload");
                                }
                                JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                                JSONObject dic = new JSONObject();
                                dic.put("status", true);
                                dic.put("messageList", jsMessageList);
                                callback.invoke(dic);
                            }
                        });
                    }
                });
            } else {
                // With no msgId, a null anchor pages from the newest group message.
                mTIMMessageManager.getGroupHistoryMessageList(groupId, count, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        Boolean isDownload = true;
                        if (options.containsKey("isDownload")) {
                            isDownload = options.getBoolean("isDownload");
                        }
                        JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                        JSONObject dic = new JSONObject();
                        dic.put("status", true);
                        dic.put("messageList", jsMessageList);
                        callback.invoke(dic);
                    }
                });
            }
        } else {
            callbackParam(callback, "groupId和count为必填参数");
        }
    }

    @UniJSMethod(uiThread = false)
    public void getHistoryMessageList(JSONObject options, final UniJSCallback callback) {
        // getType and count are required; everything else in the option is optional.
        if (options.containsKey("getType") && options.containsKey("count")) {
            int getType = options.getIntValue("getType");
            // The script-side getType code is mapped to the SDK's own constant before it is stored
            // in the option; count and the other fields are passed through as given.
            getType = dataModel.hyGetType(getType);
            int count = options.getIntValue("count");

            // The option is final because the findMessages callback below fills in lastMsg after
            // the lookup, while the other fields are already set.
            final V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
            option.setGetType(getType);
            option.setCount(count);

            // userId and groupId are each set only when present. Both may be set, or neither, and
            // the SDK decides which one applies.
            if (options.containsKey("userId")) {
                option.setUserID(options.getString("userId"));
            }
            if (options.containsKey("groupId")) {
                option.setGroupID(options.getString("groupId"));
            }
            // The time window and lastMsgSeq are optional. A key that is present but null becomes
            // 0 through getIntValue.
            if (options.containsKey("getTimeBegin")) {
                option.setGetTimeBegin(options.getIntValue("getTimeBegin"));
            }
            if (options.containsKey("getTimePeriod")) {
                option.setGetTimePeriod(options.getIntValue("getTimePeriod"));
            }
            if (options.containsKey("lastMsgSeq")) {
                option.setLastMsgSeq(options.getIntValue("lastMsgSeq"));
            }


            String msgId = options.getString("msgId");
            if (msgId != null && msgId.length() > 0) {
                msgId = options.getString("msgId");
                List<String> msgIdList = new ArrayList<String>();
                msgIdList.add(msgId);
                mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {

                        if (v2TIMMessages.size() == 0) {
                            callbackFail(callback, "msgId参数值非法");
                            return;
                        }
                        V2TIMMessage lastMsg = v2TIMMessages.get(0);
                        // The resolved message becomes the anchor inside the shared option, and it
                        // is combined with any lastMsgSeq set above.
                        option.setLastMsg(lastMsg);
                        mTIMMessageManager.getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                callbackFail(callback, code, desc);
                            }

                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                Boolean isDownload = true;
                                if (options.containsKey("isDownload")) {
                                    isDownload = options.getBoolean("isDownload");
                                }
                                JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                                JSONObject dic = new JSONObject();
                                dic.put("status", true);
                                dic.put("messageList", jsMessageList);
                                callback.invoke(dic);
                            }
                        });
                    }
                });
            } else {
                // lastMsg is cleared when there is no msgId, so paging starts only from the other
                // option fields.
                option.setLastMsg(null);
                mTIMMessageManager.getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                        Boolean isDownload = true;
                        if (options.containsKey("isDownload")) {
                            isDownload = options.getBoolean("isDownload");
                        }
                        JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages, isDownload);

                        JSONObject dic = new JSONObject();
                        dic.put("status", true);
                        dic.put("messageList", jsMessageList);
                        callback.invoke(dic);
                    }
                });
            }
        } else {
            callbackParam(callback, "getType和count参数为必填");
        }
    }

    @UniJSMethod(uiThread = false)
    public void revokeMessage(JSONObject options, final UniJSCallback callback) {
        // Only the key is checked, so a null or empty msgId still goes to the lookup.
        if (!options.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }
        String msgId = options.getString("msgId");
        List<String> msgIdList = new ArrayList<>();
        msgIdList.add(msgId);

        // Revoking needs the message object, so the id is resolved first; a missing id gives the
        // "message does not exist" failure and no revoke call is made.
        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "撤回消息不存在");
                    return;
                }

                // Only the first match is revoked, even if the lookup returns more than one.
                V2TIMMessage sendMsg = v2TIMMessages.get(0);

                mTIMMessageManager.revokeMessage(sendMsg, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }
                });
            }
        });

    }

    @UniJSMethod(uiThread = false)
    public void markC2CMessageAsRead(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId为必填参数");
            return;
        }
        String userId = options.getString("userId");

        mTIMMessageManager.markC2CMessageAsRead(userId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void markGroupMessageAsRead(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String groupId = options.getString("groupId");
        mTIMMessageManager.markGroupMessageAsRead(groupId, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void markAllMessageAsRead(JSONObject options, final UniJSCallback callback) {
        // options is not read; this call takes no parameters.
        mTIMMessageManager.markAllMessageAsRead(new V2TIMCallback() {

            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void deleteMessageFromLocalStorage(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String msgId = options.getString("msgId");
        List<String> msgIdList = new ArrayList<String>();
        msgIdList.add(msgId);
        // Local deletion also works on a message object, so the id is resolved first. An empty
        // result fails before any delete is tried.
        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgId参数值非法");
                    return;
                }

                V2TIMMessage sendMsg = v2TIMMessages.get(0);

                mTIMMessageManager.deleteMessageFromLocalStorage(sendMsg, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        callbackFail(callback, code, desc);
                    }

                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }
                });
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void deleteMessages(JSONObject options, final UniJSCallback callback) {

        if (!options.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }
        JSONArray msgIdList = options.getJSONArray("msgIdList");
        List<String> msgIdArr = new ArrayList<>();

        // Every array entry is turned into a string. A null array entry gives a null id, which is
        // passed on to findMessages.
        for (int i = 0; i < msgIdList.size(); ++i) {
            msgIdArr.add(msgIdList.getString(i));
        }

        mTIMMessageManager.findMessages(msgIdArr, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // A lookup that finds none of the ids fails. If only some are found, just those
                // are deleted and the call still reports success.
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgIdList参数值非法");
                    return;
                }

                // deleteMessages receives the resolved objects, not the ids from the caller, so
                // ids that were not found are dropped without notice.
                mTIMMessageManager.deleteMessages(v2TIMMessages, new V2TIMCallback() {
                    @Override
                    public void onError(int i, String s) {
                        callbackFail(callback, i, s);
                    }

                    @Override
                    public void onSuccess() {
                        callbackSucc(callback);
                    }
                });
            }
        });


    }

    @UniJSMethod(uiThread = false)
    public void clearC2CHistoryMessage(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "usetId参数值为必填");
            return;
        }

        String userId = options.getString("userId");
        mTIMMessageManager.clearC2CHistoryMessage(userId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void clearGroupHistoryMessage(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = options.getString("groupId");
        mTIMMessageManager.clearGroupHistoryMessage(groupId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callbackSucc(callback);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void insertGroupMessageToLocalStorage(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("messageKey") || !options.containsKey("groupId") || !options.containsKey("sender")) {
            callbackParam(callback, "messageKey、groupId和sender为必填参数");
            return;
        }

        String messageKey = options.getString("messageKey");
        // The message comes from the module's messageList map by the key the script side holds; a
        // key that is not in the map yields null, which is passed on to the SDK as is.
        V2TIMMessage message = messageList.get(messageKey);
        String groupId = options.getString("groupId");
        String sender = options.getString("sender");

        // The message id is taken from the return value of the insert call, so the success reply
        // is sent right away rather than from onSuccess; onError may therefore fire after a
        // success reply has already gone to the caller.
        String msgId = mTIMMessageManager.insertGroupMessageToLocalStorage(message, groupId, sender, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
            }
        });

        JSONObject dic = new JSONObject();
        dic.put("status", true);
        dic.put("msgId", msgId);
        callback.invoke(dic);
    }

    @UniJSMethod(uiThread = false)
    public void insertC2CMessageToLocalStorage(JSONObject options, final UniJSCallback callback) {

        if (!options.containsKey("messageKey") || !options.containsKey("userId") || !options.containsKey("sender")) {
            callbackParam(callback, "messageKey、userId和sender为必填参数");
            return;
        }

        String messageKey = options.getString("messageKey");
        // The message is looked up by its key in messageList; an unknown key gives null, and that
        // null goes to the SDK unchanged.
        V2TIMMessage message = messageList.get(messageKey);
        String userId = options.getString("userId");
        String sender = options.getString("sender");

        // The message id is taken from the return value of the insert call, so the success reply
        // is sent right away rather than from onSuccess; onError may therefore fire after a
        // success reply has already gone to the caller.
        String msgId = mTIMMessageManager.insertC2CMessageToLocalStorage(message, userId, sender, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {

            }
        });

        JSONObject dic = new JSONObject();
        dic.put("status", true);
        dic.put("msgId", msgId);
        callback.invoke(dic);
    }

    @UniJSMethod(uiThread = false)
    public void findMessages(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }

        JSONArray msgIdList = options.getJSONArray("msgIdList");
        List<String> msgIdArr = new ArrayList<>();

        // Entries are turned into strings one by one. An empty msgIdList still reaches the SDK and
        // then ends in the not-found failure below.
        for (int i = 0; i < msgIdList.size(); ++i) {
            msgIdArr.add(msgIdList.getString(i));
        }
        mTIMMessageManager.findMessages(msgIdArr, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                // An empty result is reported as a failure instead of an empty list, so callers
                // must treat "not found" as an error.
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "查找消息不存在");
                    return;
                }

                // This call uses the overload without isDownload, unlike the history methods.
                JSONArray jsMessageList = dataModel.jsMessageList(v2TIMMessages);

                JSONObject dic = new JSONObject();
                dic.put("status", true);
                dic.put("messageList", jsMessageList);
                callback.invoke(dic);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void searchLocalMessages(JSONObject options, final UniJSCallback callback) {
        // The authorization flag is checked before any parameter, so an unauthorized module
        // refuses even well-formed requests.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("keywordList") || !options.containsKey("pageSize") || !options.containsKey("pageIndex")) {
            callbackParam(callback, "keywordList、pageSize和pageIndex参数为必填");
            return;
        }
        JSONArray keywordArr = options.getJSONArray("keywordList");
        List<String> keywordList = new ArrayList<>();
        for (int i = 0; i < keywordArr.size(); ++i) {
            keywordList.add(keywordArr.getString(i));
        }
        // pageIndex and pageSize are required keys but are not range-checked. A null value becomes
        // 0.
        int pageIndex = options.getIntValue("pageIndex");
        int pageSize = options.getIntValue("pageSize");

        V2TIMMessageSearchParam searchParam = new V2TIMMessageSearchParam();
        searchParam.setKeywordList(keywordList);
        searchParam.setPageIndex(pageIndex);
        searchParam.setPageSize(pageSize);

        if (options.containsKey("conversationId")) {
            searchParam.setConversationID(options.getString("conversationId"));
        }
        // The match type is mapped from the script-side code to the SDK constant, and only when it
        // is given; otherwise the SDK default applies.
        if (options.containsKey("keywordListMatchType")) {
            int keywordListMatchType = options.getIntValue("keywordListMatchType");
            keywordListMatchType = dataModel.hyKeywordListMatchType(keywordListMatchType);
            searchParam.setKeywordListMatchType(keywordListMatchType);
        }
        if (options.containsKey("senderUserIdList")) {
            JSONArray senderUserIdArr = options.getJSONArray("senderUserIdList");
            List<String> senderUserIdList = new ArrayList<>();
            for (int i = 0; i < senderUserIdArr.size(); i++) {
                senderUserIdList.add(senderUserIdArr.getString(i));
            }
            searchParam.setSenderUserIDList(senderUserIdList);
        }
        // The time position and period are passed through unchanged; a null value becomes 0.
        if (options.containsKey("searchTimePosition")) {
            searchParam.setSearchTimePosition(options.getIntValue("searchTimePosition"));
        }
        if (options.containsKey("searchTimePeriod")) {
            searchParam.setSearchTimePeriod(options.getIntValue("searchTimePeriod"));
        }
        // Each message type is mapped one by one to the SDK element type, so the list keeps the
        // caller's order and any duplicates.
        if (options.containsKey("messageTypeList")) {
            JSONArray messageTypeArr = options.getJSONArray("messageTypeList");
            List<Integer> messageTypeList = new ArrayList<>();
            for (int i = 0; i < messageTypeArr.size(); i++) {
                int messageType = messageTypeArr.getIntValue(i);
                messageType = dataModel.hyElemType(messageType);
                messageTypeList.add(messageType);
            }
            searchParam.setMessageTypeList(messageTypeList);
        }

        mTIMMessageManager.searchLocalMessages(searchParam, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult searchResult) {
                // The whole search result is turned into JSON by the data model and returned under
                // "result", not "messageList".
                JSONObject result = dataModel.jsMessageSearchResult(searchResult);

                JSONObject dic = new JSONObject();
                dic.put("status", true);
                dic.put("result", result);
                callback.invoke(dic);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }
}
