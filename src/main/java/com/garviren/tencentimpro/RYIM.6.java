package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * This uni-app module bridges JS calls to the IM SDK's group and conversation managers. Every
 * method answers through its UniJSCallback with a status field.
 */
public class RYIM extends UniModule {

    // 会话管理器
    private V2TIMConversationManager mTIMConversationManager;
    // 新增会话监听listener
    private RYConversationListener mConversationListener;
    // 新增会话监听基础回调实例
    private UniJSCallback mConversationListenCallback;
    // 新增会话监听Listener实例列表
    private HashMap<String, RYConversationListener> mConversationListenerList;

    // 群管理器
    private V2TIMGroupManager mTIMGroupManager;
    // 获取群请求列表的数据模型
    private List<V2TIMGroupApplication> mGroupApplicationList;

    private Boolean isAuth;

    // Model 数据转换类
    private RYIMDataModel dataModel;

    // 关键词查询群成员
    @UniJSMethod(uiThread = false)
    public void searchGroupMembers(JSONObject options, final UniJSCallback callback) {
        // This entry point checks isAuth first, so no search is sent while the module is
        // unauthorized.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("keywordList")) {
            callbackParam(callback, "keywordList参数为必填");
            return;
        }

        // Keywords are copied into a plain List<String> because the SDK param takes Java lists.
        // Each element is read as a string, so numbers arrive in text form.
        JSONArray keywordArr = options.getJSONArray("keywordList");
        List<String> keywordList = new ArrayList<>();
        for (int i = 0; i < keywordArr.size(); i++) {
            keywordList.add(keywordArr.getString(i));
        }

        // groupIdList stays null when the key is absent, which leaves the group scope of the
        // search to the SDK. An empty array is passed on as an empty list.
        List<String> groupIdList = null;
        if (options.containsKey("groupIdList")) {
            groupIdList = new ArrayList<>();
            JSONArray groupIdArr = options.getJSONArray("groupIdList");
            for (int i = 0; i < groupIdArr.size(); i++) {
                groupIdList.add(groupIdArr.getString(i));
            }
        }

        // Each search-field flag defaults to false when its key is absent. getBooleanValue also
        // turns an explicit null into false.
        Boolean isSearchMemberUserID = false;
        if (options.containsKey("isSearchMemberUserId")) {
            isSearchMemberUserID = options.getBooleanValue("isSearchMemberUserId");
        }
        Boolean isSearchMemberNickName = false;
        if (options.containsKey("isSearchMemberNickName")) {
            isSearchMemberNickName = options.getBooleanValue("isSearchMemberNickName");
        }
        Boolean isSearchMemberRemark = false;
        if (options.containsKey("isSearchMemberRemark")) {
            isSearchMemberRemark = options.getBooleanValue("isSearchMemberRemark");
        }
        Boolean isSearchMemberNameCard = false;
        if (options.containsKey("isSearchMemberNameCard")) {
            isSearchMemberNameCard = options.getBooleanValue("isSearchMemberNameCard");
        }

        V2TIMGroupMemberSearchParam param = new V2TIMGroupMemberSearchParam();
        param.setGroupIDList(groupIdList);
        param.setKeywordList(keywordList);
        param.setSearchMemberUserID(isSearchMemberUserID);
        param.setSearchMemberNickName(isSearchMemberNickName);
        param.setSearchMemberRemark(isSearchMemberRemark);
        param.setSearchMemberNameCard(isSearchMemberNameCard);

        mTIMGroupManager.searchGroupMembers(param, new V2TIMValueCallback<HashMap<String, List<V2TIMGroupMemberFullInfo>>>() {

            @Override
            public void onSuccess(HashMap<String, List<V2TIMGroupMemberFullInfo>> searchResult) {
                JSONObject data = new JSONObject();

                // The result is keyed by group ID, and each group's members are converted to a JS
                // array under that same key.
                for (String groupID : searchResult.keySet()) {
                    List<V2TIMGroupMemberFullInfo> info = searchResult.get(groupID);
                    data.put(groupID, dataModel.jsGroupMemberFullInfoList(info));
                }

                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("result", data);

                callback.invoke(obj);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    // 设置群成员信息
    @UniJSMethod(uiThread = false)
    public void setGroupMemberInfo(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("info")) {
            callbackParam(callback, "groupId和info参数为必填");
            return ;
        }
        String groupId = options.getString("groupId");
        JSONObject iObj = options.getJSONObject("info");
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        String userId = iObj.getString("userId");
        // A missing userId ends the call here, with no SDK request and no callback.
        if (userId == null) {
            return;
        }
        info.setUserID(userId);
        // Only keys that are present are set on the member info. Fields left unset are not sent as
        // changes.
        if (iObj.containsKey("nameCard")) {
            info.setNameCard(iObj.getString("nameCard"));
        }
        if (iObj.containsKey("customInfo")) {
            JSONObject ciObjc = iObj.getJSONObject("customInfo");
            info.setCustomInfo(dataModel.hyCustomInfo(ciObjc));
        }
        mTIMGroupManager.setGroupMemberInfo(groupId, info, new V2TIMCallback() {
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

    // 禁言群用户
    @UniJSMethod(uiThread = false)
    public void muteGroupMember(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("userId") || !options.containsKey("seconds")) {
            callbackParam(callback, "groupId、userId和seconds参数为必填");
            return;
        }
        String groupId = options.getString("groupId");
        String userId = options.getString("userId");
        // getIntValue returns 0 when the value is null. seconds is passed straight to the SDK as
        // the mute duration.
        int seconds = options.getIntValue("seconds");

        mTIMGroupManager.muteGroupMember(groupId, userId, seconds, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess() {
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                callback.invoke(obj);
            }
        });
    }

    // 邀请用户加入群
    @UniJSMethod(uiThread = false)
    public void inviteUserToGroup(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("userIdList")) {
            callbackParam(callback, "groupId和userIdList参数为必填");
            return;
        }
        String groupId = options.getString("groupId");
        JSONArray userIdArr = options.getJSONArray("userIdList");
        List<String> userIdList = new ArrayList<>();
        for (int i = 0; i < userIdArr.size(); i++) {
            userIdList.add(userIdArr.getString(i));
        }

        mTIMGroupManager.inviteUserToGroup(groupId, userIdList, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                // The result holds one entry per user in the request, so one invite or kick can
                // partly succeed. Callers should read resultList rather than rely on status alone.
                JSONArray arr = dataModel.jsGroupMemberOperationResultList(v2TIMGroupMemberOperationResults);
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("resultList", arr);

                callback.invoke(obj);
            }
        });
    }

    // 踢(移出)群成员
    @UniJSMethod(uiThread = false)
    public void kickGroupMember(JSONObject options, final UniJSCallback callback) {
        // reason is required here even though it is only free text forwarded to the SDK with the
        // kick request.
        if (!options.containsKey("groupId") || !options.containsKey("memberList") || !options.containsKey("reason")) {
            callbackParam(callback, "groupId、memberList和reason参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        JSONArray memberArr = options.getJSONArray("memberList");
        List<String> memberList = new ArrayList<>();
        for (int i=0; i<memberArr.size(); i++) {
            memberList.add(memberArr.getString(i));
        }
        String reason = options.getString("reason");

        mTIMGroupManager.kickGroupMember(groupId, memberList, reason, new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                JSONArray arr = dataModel.jsGroupMemberOperationResultList(v2TIMGroupMemberOperationResults);
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("resultList", arr);

                callback.invoke(obj);
            }
        });
    }

    // 设置群成员角色
    @UniJSMethod(uiThread = false)
    public void setGroupMemberRole(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("userId") || !options.containsKey("role")) {
            callbackParam(callback, "groupId、userId和role参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        String userId = options.getString("userId");
        int role = options.getIntValue("role");

        // The numeric role from JS is passed through the data model mapping before it reaches the
        // SDK. The SDK's role constants do not have to match the values JS sends.
        int hyrole = dataModel.hyGroupMemberRole(role);

        mTIMGroupManager.setGroupMemberRole(groupId, userId, hyrole, new V2TIMCallback() {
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

    // 转让群主操作
    @UniJSMethod(uiThread = false)
    public void transferGroupOwner(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("userId")) {
            callbackParam(callback,"groupId和userId参数值不能为空");
            return;
        }
        String groupId = options.getString("groupId");
        String userId = options.getString("userId");

        mTIMGroupManager.transferGroupOwner(groupId, userId, new V2TIMCallback() {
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

    // 获取群请求列表
    @UniJSMethod(uiThread = false)
    public void getGroupApplicationList(JSONObject options, final UniJSCallback callback) {
        mTIMGroupManager.getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                // The raw SDK application objects are cached here because accept and refuse need
                // the original objects, not their JSON form. Each successful fetch replaces the
                // cache, so indexes from an older result can point at different requests.
                mGroupApplicationList = v2TIMGroupApplicationResult.getGroupApplicationList();
                JSONArray arr = dataModel.jsGroupApplicationList(mGroupApplicationList);
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("unreadCount", v2TIMGroupApplicationResult.getUnreadCount());
                obj.put("applicationList", arr);
                callback.invoke(obj);
            }
        });
    }

    // 同意群请求
    @UniJSMethod(uiThread = false)
    public void acceptGroupApplication(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("reason") || !options.containsKey("index")) {
            // Unlike the other checks, this missing-parameter case is reported through
            // callbackFail rather than callbackParam.
            callbackFail(callback, "index和reason参数值不能为空");
            return;
        }
        String reason = options.getString("reason");
        int index = options.getIntValue("index");
        // The index refers to the list cached by the last successful getGroupApplicationList, so
        // callers must fetch that list first and pass a position from it. Before any fetch the
        // cache is null and every index is rejected.
        if (mGroupApplicationList == null || index < 0 || index >= mGroupApplicationList.size()) {
            callbackParam(callback,"index参数值非法");
            return;
        }
        V2TIMGroupApplication application = mGroupApplicationList.get(index);
        if (application == null) {
            callbackParam(callback,"index参数值非法");
            return;
        }

        mTIMGroupManager.acceptGroupApplication(application, reason, new V2TIMCallback() {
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

    // 拒绝群请求
    @UniJSMethod(uiThread = false)
    public void refuseGroupApplication(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("reason") || !options.containsKey("index")) {
            callbackParam(callback, "reason和index参数为必填");
            return;
        }
        String reason = options.getString("reason");
        int index = options.getIntValue("index");

        if (mGroupApplicationList == null || index < 0 || index >= mGroupApplicationList.size()) {
            callbackParam(callback,"index参数值非法");
            return;
        }
        // The bounds and null checks match acceptGroupApplication. A valid index is 0 to size
        // minus one, so with three cached requests only 0, 1 and 2 are accepted.
        V2TIMGroupApplication application = mGroupApplicationList.get(index);
        if (application == null) {
            callbackParam(callback,"index参数值非法");
            return;
        }

        mTIMGroupManager.refuseGroupApplication(application, reason, new V2TIMCallback() {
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

    // 将所有的群请求标记为已读
    @UniJSMethod(uiThread = false)
    public void setGroupApplicationRead(JSONObject options, final UniJSCallback callback) {
        // This marks every pending group request as read in one call, with no index needed.
        mTIMGroupManager.setGroupApplicationRead(new V2TIMCallback() {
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

    // 新增会话监听
    @UniJSMethod(uiThread = false)
    public void addConversationListener(JSONObject nouse, final UniJSCallback callback) {

        // This entry point also checks isAuth first, so no listener is registered while the module
        // is unauthorized.
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        String listenerId = UUID.randomUUID().toString();
        RYConversationListener listener = new RYConversationListener();
        listener.setCallback(callback);

        V2TIMConversationListener imListener = listener.getListener();
        mTIMConversationManager.addConversationListener(imListener);
        // The listener is registered with the SDK and also stored under a random UUID key. Removal
        // looks the SDK listener up through this map, so the two must stay paired.
        mConversationListenerList.put(listenerId, listener);

        JSONObject obj = new JSONObject();
        obj.put("status", true);
        obj.put("listenerId", listenerId);

        // The callback is kept alive so the listener can keep delivering conversation events
        // through it after this first status reply. The returned listenerId is the only handle
        // that removeConversationListener accepts for this listener.
        callback.invokeAndKeepAlive(obj);
    }

    // 设置默认会话监听
    @UniJSMethod(uiThread = false)
    public void setConversationListener(JSONObject nouse, final UniJSCallback callback) {
        // This default listener is held in its own fields rather than in the id map. Each call
        // creates and registers a new SDK listener, but only the latest one is kept here.
        mConversationListenCallback = callback;

        mConversationListener = new RYConversationListener();
        mConversationListener.setCallback(mConversationListenCallback);

        V2TIMConversationListener imListener = mConversationListener.getListener();
        mTIMConversationManager.addConversationListener(imListener);

        JSONObject obj = new JSONObject();
        obj.put("status", true);

        callback.invokeAndKeepAlive(obj);
    }

    // 移除会话监听回调
    @UniJSMethod(uiThread = false)
    public void removeConversationListener(JSONObject options, final UniJSCallback callback) {
        // A listenerId found in the map removes only that listener and returns at once, without a
        // success reply. A missing or unknown id falls through and removes the default listener
        // instead.
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");
            if (mConversationListenerList.containsKey(listenerId)) {
                RYConversationListener listener = mConversationListenerList.get(listenerId);
                V2TIMConversationListener imListener = listener.getListener();
                mTIMConversationManager.removeConversationListener(imListener);
                mConversationListenerList.remove(listenerId);
                return;
            }
        }
        if (mConversationListenCallback != null) {
            mConversationListenCallback = null;
        }
        // 未匹配到listenerId时移除默认会话监听
        V2TIMConversationListener imListener = mConversationListener.getListener();
        mTIMConversationManager.removeConversationListener(imListener);
        mConversationListener = null;
        callbackSucc(callback);
    }

    // 分页获取会话列表
    @UniJSMethod(uiThread = false)
    public void getConversationList(JSONObject options, final UniJSCallback callback) {
        // Both nextSeq and count must be present. If either is missing, nothing is requested and
        // only the parameter error is returned.
        if (options.containsKey("nextSeq") && options.containsKey("count")) {
            // nextSeq is the paging cursor. Pass back the nextSeq from the previous result to get
            // the next page, and stop once isFinished is true.
            long nextSeq = options.getLong("nextSeq");
            int count = options.getIntValue("count");
            mTIMConversationManager.getConversationList(nextSeq, count, new V2TIMValueCallback<V2TIMConversationResult>() {
                @Override
                public void onError(int code, String desc) {
                    callbackFail(callback, code, desc);
                }

                @Override
                public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                    JSONArray arr = dataModel.jsConversationList(v2TIMConversationResult.getConversationList());

                    JSONObject obj = new JSONObject();
                    obj.put("status", true);
                    obj.put("nextSeq", v2TIMConversationResult.getNextSeq());
                    obj.put("isFinished", v2TIMConversationResult.isFinished());
                    obj.put("conversationList", arr);

                    callback.invoke(obj);
                }
            });
        } else {
            callbackParam(callback, "nextSeq和count为参数为必填项");
        }
    }

    /**
     * This fetches a single conversation by ID and returns it converted to a JSON object under
     * conversation.
     */
    @UniJSMethod(uiThread = false)
    public void getConversation(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填");
            return;
        }
        String conversationId = options.getString("conversationId");
        mTIMConversationManager.getConversation(conversationId, new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation v2TIMConversation) {
                JSONObject cObj = dataModel.jsConversation(v2TIMConversation);

                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("conversation", cObj);

                callback.invoke(obj);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    // 按会话ID列表获取会话
    @UniJSMethod(uiThread = false)
    public void getConversationListWithId(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("conversationIdList")) {
            callbackParam(callback, "conversationIdList参数为必填");
            return;
        }

        JSONArray idArr = options.getJSONArray("conversationIdList");
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < idArr.size(); i++) {
            idList.add(idArr.getString(i));
        }

        // This overload fetches conversations by ID instead of by page. The result array comes
        // back without nextSeq or isFinished.
        mTIMConversationManager.getConversationList(idList, new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onSuccess(List<V2TIMConversation> v2TIMConversations) {
                JSONArray arr = dataModel.jsConversationList(v2TIMConversations);

                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("conversationList", arr);

                callback.invoke(obj);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    /**
     * This deletes a conversation by ID, and only a success or failure status comes back.
     */
    @UniJSMethod(uiThread = false)
    public void deleteConversation(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填项");
            return;
        }

        String conversationId = options.getString("conversationId");
        mTIMConversationManager.deleteConversation(conversationId, new V2TIMCallback() {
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
    public void setConversationDraft(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填");
            return;
        }

        String conversationId = options.getString("conversationId");
        // draftText stays null when absent and is passed to the SDK as null.
        String draftText = null;
        if (options.containsKey("draftText")) {
            draftText = options.getString("draftText");
        }
        mTIMConversationManager.setConversationDraft(conversationId, draftText, new V2TIMCallback() {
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
    public void pinConversation(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填");
            return;
        }
        String conversationId = options.getString("conversationId");
        // When isPinned is absent it defaults to false, so the same call with no flag unpins the
        // conversation.
        Boolean isPinned = false;
        if (options.containsKey("isPinned")) {
            isPinned = options.getBoolean("isPinned");
        }
        mTIMConversationManager.pinConversation(conversationId, isPinned, new V2TIMCallback() {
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
    public void getTotalUnreadMessageCount(JSONObject options, final UniJSCallback callback) {
        mTIMConversationManager.getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                // The total comes from the SDK as a Long and is returned unchanged under total.
                obj.put("total", aLong);
                callback.invoke(obj);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

}
