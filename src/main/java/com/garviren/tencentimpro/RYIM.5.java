package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Bridge module exposing group operations of the IM SDK to JS. Every method replies through its
 * UniJSCallback with a JSON object whose "status" is true on success; failures go through the
 * shared callbackParam and callbackFail helpers.
 */
public class RYIM extends UniModule {
    private V2TIMManager mManager;
    private V2TIMGroupManager mTIMGroupManager;

    private Boolean isAuth; // 标识是否已注册appid
    private RYIMDataModel dataModel;

    // 注册群组监听
    private RYGroupListener mGroupListener;
    private UniJSCallback mGroupListenCallback;

    /**
     * Keyed by the random listenerId returned from addGroupListener. The same id must be passed
     * back to removeGroupListener to detach that one listener.
     */
    private HashMap<String, RYGroupListener> mGroupListenerList;

    @UniJSMethod(uiThread=false)
    public void addGroupListener(JSONObject options, final UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        // A random UUID lets several JS callers register listeners side by side without
        // overwriting each other, unlike the single listener kept by setGroupListener.
        String listenerId = UUID.randomUUID().toString();

        RYGroupListener groupListener = new RYGroupListener();
        groupListener.setCallback(callback);

        // The wrapper is stored rather than the raw SDK listener, so the identical
        // V2TIMGroupListener instance can later be handed to removeGroupListener.
        V2TIMGroupListener listener = groupListener.getListener();
        this.mManager.addGroupListener(listener);
        this.mGroupListenerList.put(listenerId, groupListener);

        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("listenerId", listenerId);

        // invokeAndKeepAlive keeps the callback usable, so group events can reach JS through it
        // after this first reply with the listenerId.
        callback.invokeAndKeepAlive(res);
    }

    /**
     * Keeps only one listener in mGroupListener. Calling this again registers a new SDK listener
     * and replaces the stored reference, leaving the earlier one attached to the manager.
     */
    @UniJSMethod(uiThread=false)
    public void setGroupListener(JSONObject options, final UniJSCallback callback) {
        this.mGroupListenCallback = callback;

        this.mGroupListener = new RYGroupListener();
        this.mGroupListener.setCallback(this.mGroupListenCallback);

        V2TIMGroupListener listener = this.mGroupListener.getListener();
        this.mManager.addGroupListener(listener);

        JSONObject res = new JSONObject();
        res.put("status", true);

        // Kept alive so the same callback goes on receiving group events after this initial status
        // reply.
        this.mGroupListenCallback.invokeAndKeepAlive(res);
    }

    /**
     * With "listenerId", detaches only that listener from the map. This branch returns without
     * invoking the callback. Without it, detaches the single listener set by setGroupListener and
     * replies with success.
     */
    @UniJSMethod(uiThread=false)
    public void removeGroupListener(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");

            RYGroupListener groupListener = this.mGroupListenerList.get(listenerId);

            // Removal matches the instance stored at registration; a freshly built listener would
            // not be detached.
            V2TIMGroupListener listener = groupListener.getListener();
            this.mManager.removeGroupListener(listener);
            this.mGroupListenerList.remove(listenerId);
            
            return;
        }

        if (this.mGroupListenCallback != null) this.mGroupListenCallback = null;

        // Depends on setGroupListener having run first, since mGroupListener is only assigned
        // there.
        V2TIMGroupListener listener = this.mGroupListener.getListener();
        this.mManager.removeGroupListener(listener);

        this.mGroupListener = null;

        this.callbackSucc(callback);
    }
    
    @UniJSMethod(uiThread=false)
    public void createGroup(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupType") || !options.containsKey("groupName")) {
            this.callbackParam(callback, "groupType和groupName参数为必填");
            return;
        }
        
        String groupType = options.getString("groupType");
        // groupId is optional; null is passed through when the key is absent.
        String groupId = options.containsKey("groupId") ? options.getString("groupId") : null;
        String groupName = options.getString("groupName");

        this.mManager.createGroup(groupType, groupId, groupName, new V2TIMValueCallback<String>(){
            @Override
            public void onSuccess(String groupId) {
                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupId", groupId);

                // The id comes from the SDK result, not the request, so callers also get an id
                // when none was supplied.
                callback.invoke(res);
            }
            
            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void createGroupWithMemberList(JSONObject options, final UniJSCallback callback) {
        // Only "groupInfo" is checked here. groupId, groupType and groupName inside it are read
        // without a presence check and may be null.
        if (!options.containsKey("groupInfo")) {
            this.callbackParam(callback, "groupInfo参数为必填");
            return;
        }

        // 群基本资料
        JSONObject groupInfoObject = options.getJSONObject("groupInfo");

        String groupId = groupInfoObject.getString("groupId");
        String groupType = groupInfoObject.getString("groupType");
        String groupName = groupInfoObject.getString("groupName");

        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupID(groupId);
        groupInfo.setGroupType(groupType);
        groupInfo.setGroupName(groupName);

        // Optional fields are set only when the key is present, so absent keys keep the defaults
        // of the new V2TIMGroupInfo.
        if (groupInfoObject.containsKey("notification")) groupInfo.setNotification(groupInfoObject.getString("notification"));
        if (groupInfoObject.containsKey("introduction")) groupInfo.setIntroduction(groupInfoObject.getString("introduction"));
        if (groupInfoObject.containsKey("faceUrl")) groupInfo.setFaceUrl(groupInfoObject.getString("faceUrl"));
        if (groupInfoObject.containsKey("allMuted")) groupInfo.setAllMuted(groupInfoObject.getBooleanValue("allMuted"));
        if (groupInfoObject.containsKey("groupAddOpt")) {
            int optnum = groupInfoObject.getIntValue("groupAddOpt");
            // The JS number is mapped through the data model before reaching the SDK. The raw
            // value from JS is never passed on directly.
            groupInfo.setGroupAddOpt(this.dataModel.hyGroupAddOpt(optnum));
        }
        if (groupInfoObject.containsKey("customInfo")) {
            JSONObject customInfoObject = groupInfoObject.getJSONObject("customInfo");
            groupInfo.setCustomInfo(this.dataModel.hyCustomInfo(customInfoObject));
        }

        // 群成员
        List<V2TIMCreateGroupMemberInfo> memberList = null;

        if (options.containsKey("memberList")) {
            JSONArray memberArray = options.getJSONArray("memberList");

            memberList = new ArrayList<V2TIMCreateGroupMemberInfo>();

            for(int i = 0; i < memberArray.size(); i++) {
                JSONObject object = memberArray.getJSONObject(i);

                String userId = object.getString("userId");
                // getIntValue yields 0 when "role" is missing, and that 0 still goes through
                // hyGroupMemberRole.
                int rolenum = object.getIntValue("role");

                int role = this.dataModel.hyGroupMemberRole(rolenum);

                V2TIMCreateGroupMemberInfo memberInfo = new V2TIMCreateGroupMemberInfo();
                memberInfo.setUserID(userId);
                memberInfo.setRole(role);

                memberList.add(memberInfo);
            }
        }

        this.mTIMGroupManager.createGroup(groupInfo, memberList, new V2TIMValueCallback<String>(){
            @Override
            public void onSuccess(String groupId) {
                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupId", groupId);

                callback.invoke(res);
            }
            
            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void joinGroup(JSONObject options, final UniJSCallback callback) {
        // "msg" is required by this bridge even though it is only the join message sent with the
        // request.
        if (!options.containsKey("groupId") || !options.containsKey("msg")) {
            this.callbackParam(callback, "groupId和msg参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        String msg = options.getString("msg");

        this.mManager.joinGroup(groupId, msg, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void quitGroup(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数值为必填");
            return;
        }
        
        String groupId = options.getString("groupId");

        this.mManager.quitGroup(groupId, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void dismissGroup(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = options.getString("groupId");

        this.mManager.dismissGroup(groupId, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    /**
     * Takes no options. The whole list of joined groups is returned in one reply as "groupList".
     */
    @UniJSMethod(uiThread=false)
    public void getJoinedGroupList(JSONObject options, final UniJSCallback callback) {
        this.mTIMGroupManager.getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>(){
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONArray groupList = RYIM.this.dataModel.jsGroupInfoList(v2TIMGroupInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupList", groupList);

                callback.invoke(res);
            }
            
            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void getGroupsInfo(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupIdList")) {
            this.callbackParam(callback, "groupIdList参数值为必填");
            return;
        }

        JSONArray groupIdList = options.getJSONArray("groupIdList");
        List<String> groupIds = new ArrayList<>();

        // Each JSON entry is copied into a plain List<String>, the type the SDK call expects.
        for (int i = 0; i < groupIdList.size(); i++) {
            groupIds.add(groupIdList.getString(i));
        }

        this.mTIMGroupManager.getGroupsInfo(groupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>(){
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Returned as "groupResultList", one converted entry per result the SDK hands
                // back.
                JSONArray groupResultList = RYIM.this.dataModel.jsGroupInfoResultList(v2TIMGroupInfoResults);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupResultList", groupResultList);

                callback.invoke(res);
            }
            
            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void searchGroups(JSONObject options, final UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if (!options.containsKey("keywordList")) {
            this.callbackParam(callback, "keywordList参数为必填");
            return;
        }

        JSONArray array = options.getJSONArray("keywordList");
        List<String> keywordList = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            keywordList.add(array.getString(i));
        }

        // Both search flags default to false when their keys are absent. With both false, the
        // parameters ask for neither ID nor name matching.
        Boolean isSearchGroupId = false;
        if (options.containsKey("isSearchGroupId")) isSearchGroupId = options.getBooleanValue("isSearchGroupId");

        Boolean isSearchGroupName = false;
        if (options.containsKey("isSearchGroupName")) isSearchGroupName = options.getBooleanValue("isSearchGroupName");

        V2TIMGroupSearchParam param = new V2TIMGroupSearchParam();
        param.setKeywordList(keywordList);
        param.setSearchGroupID(isSearchGroupId);
        param.setSearchGroupName(isSearchGroupName);

        this.mTIMGroupManager.searchGroups(param, new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                JSONArray groupInfoList = RYIM.this.dataModel.jsGroupInfoList(v2TIMGroupInfos);

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("groupInfoList", groupInfoList);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void setGroupInfo(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = options.getString("groupId");
        // Only groupId is required. Every other field is set only when its key is present, so
        // absent keys are left untouched by the update.
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupID(groupId);

        if (options.containsKey("groupName")) groupInfo.setGroupName(options.getString("groupName"));
        // groupType is forwarded like any other field when supplied.
        if (options.containsKey("groupType")) groupInfo.setGroupType(options.getString("groupType"));
        if (options.containsKey("faceUrl")) groupInfo.setFaceUrl(options.getString("faceUrl"));
        if (options.containsKey("groupAddOpt")) {
            int optnum = options.getIntValue("groupAddOpt");
            groupInfo.setGroupAddOpt(this.dataModel.hyGroupAddOpt(optnum));
        }
        if (options.containsKey("notification")) groupInfo.setNotification(options.getString("notification"));
        if (options.containsKey("introduction")) groupInfo.setIntroduction(options.getString("introduction"));
        if (options.containsKey("allMuted")) groupInfo.setAllMuted(options.getBooleanValue("allMuted"));
        if (options.containsKey("customInfo")) {
            JSONObject customInfoObject = options.getJSONObject("customInfo");
            groupInfo.setCustomInfo(this.dataModel.hyCustomInfo(customInfoObject));
        }

        this.mTIMGroupManager.setGroupInfo(groupInfo, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                JSONObject res = new JSONObject();
                res.put("status", true);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void initGroupAttributes(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("attributes")) {
            this.callbackParam(callback, "groupId和attributes参数为必填");
            return;
        }

        String groupId = options.getString("groupId");

        JSONObject attributeObject = options.getJSONObject("attributes");

        // Attribute values are read with getString, so non-string JSON values are sent as their
        // string form. Keys keep the JSON object's names.
        HashMap<String, String> map = new HashMap<String, String>();

        Set<String> keys = attributeObject.keySet();
        for(String key : keys) {
            String value = attributeObject.getString(key);
            map.put(key, value);
        }

        // Sends the whole map built above through initGroupAttributes.
        this.mTIMGroupManager.initGroupAttributes(groupId, map, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void setGroupAttributes(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("attributes")) {
            this.callbackParam(callback, "groupId和attributes参数为必填");
            return;
        }

        String groupId = options.getString("groupId");

        JSONObject attributeObject = options.getJSONObject("attributes");

        HashMap<String, String> map = new HashMap<String, String>();

        Set<String> keys = attributeObject.keySet();
        for(String key : keys) {
            String value = attributeObject.getString(key);
            map.put(key, value);
        }

        // Same map building as initGroupAttributes. Only the SDK call differs.
        this.mTIMGroupManager.setGroupAttributes(groupId, map, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void deleteGroupAttributes(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        // Left null when "keyList" is absent, and null is passed straight to the SDK. An empty
        // array gives an empty list instead.
        List<String> keys = null;

        if (options.containsKey("keyList")) {
            JSONArray keyArray = options.getJSONArray("keyList");
            keys = new ArrayList<>();
            for(int i = 0; i < keyArray.size(); i++) {
                keys.add(keyArray.getString(i));
            }
        }

        this.mTIMGroupManager.deleteGroupAttributes(groupId, keys, new V2TIMCallback(){
            @Override
            public void onSuccess() {
                RYIM.this.callbackSucc(callback);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void getGroupAttributes(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        // Null when "keyList" is absent, handed to the SDK as is. A supplied empty array becomes
        // an empty list.
        List<String> keys = null;

        if (options.containsKey("keyList")) {
            keys = new ArrayList<>();
            JSONArray keyArray = options.getJSONArray("keyList");
            for(int i = 0; i < keyArray.size(); i++) {
                keys.add(keyArray.getString(i));
            }
        }

        this.mTIMGroupManager.getGroupAttributes(groupId, keys, new V2TIMValueCallback<Map<String, String>>(){
            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                // The SDK map is flattened into an array of {key, value} objects. Order follows
                // the map's iteration order. For example, {"a":"1"} becomes
                // [{"key":"a","value":"1"}].
                JSONArray attributesList = new JSONArray();

                Set<String> keyset = stringStringMap.keySet();
                for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    JSONObject item = new JSONObject();
                    item.put("key", key);
                    item.put("value", value);

                    attributesList.add(item);
                }

                JSONObject res = new JSONObject();
                res.put("status", true);
                // The reply key is "attributeList", singular, though the local variable is
                // attributesList.
                res.put("attributeList", attributesList);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void getGroupOnlineMemberCount(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数为必填");
            return;
        }
        
        String groupId = options.getString("groupId");

        this.mTIMGroupManager.getGroupOnlineMemberCount(groupId, new V2TIMValueCallback<Integer>(){
            @Override
            public void onSuccess(Integer count) {
                JSONObject res = new JSONObject();
                res.put("status", true);
                // count is boxed as Integer and placed into the reply as is.
                res.put("count", count);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
    public void getGroupMemberList(JSONObject options, final UniJSCallback callback) {
        // nextSeq is required even for the first page. The returned "nextSeq" is what the caller
        // passes back to fetch the following page.
        if (!options.containsKey("groupId") || !options.containsKey("filter") || !options.containsKey("nextSeq")) {
            this.callbackParam(callback, "groupId、filter和nextSeq参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        int filternum = options.getIntValue("filter");

        // The JS filter number is mapped through the data model before use.
        int filter = this.dataModel.hyGroupMemberFilter(filternum);
        // Read as long, so large sequence values from JS are not cut down to int.
        long nextseq = options.getLongValue("nextSeq");

        this.mTIMGroupManager.getGroupMemberList(groupId, filter, nextseq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>(){
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                JSONArray memberList = RYIM.this.dataModel.jsGroupMemberFullInfoList(
                    v2TIMGroupMemberInfoResult.getMemberInfoList()
                );

                JSONObject res = new JSONObject();
                res.put("status", true);
                // Taken from the SDK result and sent back unchanged for the next call.
                res.put("nextSeq", v2TIMGroupMemberInfoResult.getNextSeq());
                res.put("memberList", memberList);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                // Errors here go through callbackParam with the SDK code and message, not
                // callbackFail as in the other callbacks.
                RYIM.this.callbackParam(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
     public void getGroupMembersInfo(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("groupId") || !options.containsKey("memberList")) {
            this.callbackParam(callback, "groupId和memberList参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        JSONArray memberArray = options.getJSONArray("memberList");
        // Entries are user IDs converted with getString. The request key "memberList" holds IDs
        // here, while the reply's "memberList" holds full member info.
        List<String> memberList = new ArrayList<>();

        for(int i = 0; i < memberArray.size(); i++) {
            memberList.add(memberArray.getString(i));
        }

        this.mTIMGroupManager.getGroupMembersInfo(groupId, memberList, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>(){
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfoList) {
                JSONArray memberList = RYIM.this.dataModel.jsGroupMemberFullInfoList(
                    v2TIMGroupMemberFullInfoList
                );

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("memberList", memberList);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackFail(callback, code, msg);
            }
        });
     }

}
