package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * UniApp bridge module exposing the IM SDK's user-profile and friendship calls to JS; every JS
 * method runs off the UI thread and answers through the given callback.
 */
public class RYIM extends UniModule {
  // 基础核心
  private V2TIMManager mManager;
  private Boolean isAuth;
  private RYIMDataModel dataModel;
  // 好友管理
  private V2TIMFriendshipManager mTIMFriendshipManager;
  /**
   * Listeners added by addFriendListener, keyed by the UUID returned to JS; removeFriendListener
   * with that id detaches exactly that one.
   */
  private HashMap<String, RYFriendListener> mFriendListenerList;
  /**
   * The single default listener installed by setFriendListener; calling setFriendListener again
   * replaces this reference without detaching the earlier listener from the SDK, so both keep
   * firing.
   */
  private RYFriendListener mFriendListener;
  private UniJSCallback mFriendListenCallback;
  /**
   * Snapshot from the last getFriendApplicationList; accept and refuse address applications by
   * index into this list, so the JS side must fetch the list first and indexes stay tied to that
   * snapshot until it is fetched again.
   */
  private List<V2TIMFriendApplication> mTimFriendApplicationList;

  @UniJSMethod(uiThread = false)
  public void getUsersInfo(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userIdList")) {
      this.callbackParam(callback, "userIdList参数为必填");
      return;
    }
    // Copies JSON ids to a plain list in order; duplicates and empty strings are passed to the SDK
    // unchanged, and an empty array still issues the call.
    List<String> userList = new ArrayList<>();
    JSONArray userIdList = options.getJSONArray("userIdList");
    for(int i = 0; i < userIdList.size(); i++) {
      String user = userIdList.getString(i);
      userList.add(user);
    }
    this.mManager.getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
      @Override
      public void onSuccess(List<V2TIMUserFullInfo> infoList) {
        JSONArray jsInfoList = RYIM.this.dataModel.jsUserFullInfoList(infoList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("infoList", jsInfoList);
        callback.invoke(result);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }

  @UniJSMethod(uiThread = false)
  public void setSelfInfo(JSONObject options, final UniJSCallback callback) {
    V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
    // selfSignature
    if (options.containsKey("selfSignature")) {
      String selfSignature = options.getString("selfSignature");
      v2TIMUserFullInfo.setSelfSignature(selfSignature);
    }
    // gender
    if (options.containsKey("gender")) {
      int jsGender = options.getIntValue("gender");
      // Gender arrives in the JS numbering and is converted by the data model before reaching the
      // SDK.
      int gender = this.dataModel.hyGender(jsGender);
      v2TIMUserFullInfo.setGender(gender);
    }
    // allowType
    if (options.containsKey("allowType")) {
      int jsAllowType = options.getIntValue("allowType");
      // Allow type likewise goes through the data model mapping rather than being used raw.
      int allowType = this.dataModel.hyFriendAllowType(jsAllowType);
      v2TIMUserFullInfo.setAllowType(allowType);
    }
    // nickName
    if (options.containsKey("nickName")) {
      String nickName = options.getString("nickName");
      v2TIMUserFullInfo.setNickname(nickName);
    }
    // faceUrl
    if (options.containsKey("faceUrl")) {
      String faceUrl = options.getString("faceUrl");
      v2TIMUserFullInfo.setFaceUrl(faceUrl);
    }
    // birthday
    if (options.containsKey("birthday")) {
      // getLongValue gives 0 for a missing or null value, so an explicit null birthday is sent as
      // 0.
      long birthday = options.getLongValue("birthday");
      v2TIMUserFullInfo.setBirthday(birthday);
    }
    // level
    if (options.containsKey("level")) {
      int level = options.getIntValue("level");
      v2TIMUserFullInfo.setLevel(level);
    }
    // role
    if (options.containsKey("role")) {
      int role = options.getIntValue("role");
      v2TIMUserFullInfo.setRole(role);
    }
    // customInfo
    if (options.containsKey("customInfo")) {
      JSONObject jsCustomInfo = options.getJSONObject("customInfo");
      // Custom info values are converted by the data model into the byte arrays the SDK expects,
      // keyed by field name.
      HashMap<String, byte[]> customInfo = this.dataModel.hyCustomInfo(jsCustomInfo);
      v2TIMUserFullInfo.setCustomInfo(customInfo);
    }
    // Only fields present in options were set, so absent keys are left out of the profile update.
    this.mManager.setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        RYIM.this.callbackSucc(callback);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }
  /* 好友关系链管理 */
  @UniJSMethod(uiThread = false)
  public void addToBlackList(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userIdList")) {
      this.callbackParam(callback, "userIdList参数为必填");
      return;
    }
    JSONArray jsUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    for(int i = 0; i < jsUserIdList.size(); i++) {
      String userId = jsUserIdList.getString(i);
      userIdList.add(userId);
    }
    // The result list reports per-user outcomes, so the call can succeed overall while individual
    // ids fail.
    this.mTIMFriendshipManager.addToBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
      @Override
      public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
        JSONArray jsResultList = RYIM.this.dataModel.jsFriendOperationResultList(resultList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("resultList", jsResultList);
        callback.invoke(result);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }
  @UniJSMethod(uiThread = false)
  public void deleteFromBlackList(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userIdList")) {
      this.callbackParam(callback, "userIdList参数为必填");
      return;
    }
    JSONArray jsUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    for(int i = 0; i < jsUserIdList.size(); i++) {
      String userId = jsUserIdList.getString(i);
      userIdList.add(userId);
    }
    // As with addToBlackList, the per-user results are passed back to JS as resultList.
    this.mTIMFriendshipManager.deleteFromBlackList(userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
      @Override
      public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
        JSONArray jsResultList = RYIM.this.dataModel.jsFriendOperationResultList(resultList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("resultList", jsResultList);
        callback.invoke(result);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }
  @UniJSMethod(uiThread = false)
  public void getBlackList(JSONObject options, final UniJSCallback callback) {
    this.mTIMFriendshipManager.getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
      @Override
      public void onSuccess(List<V2TIMFriendInfo> blackList) {
        JSONArray jsInfoList = RYIM.this.dataModel.jsFriendInfoList(blackList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("infoList", jsInfoList);
        callback.invoke(result);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }
  // 好友监听
  @UniJSMethod(uiThread = false)
  public void addFriendListener(JSONObject options, final UniJSCallback callback) {
    // Friend listeners and friend search are gated on isAuth; other methods here run without this
    // check.
    if (!this.isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    String listenerId = UUID.randomUUID().toString();
    RYFriendListener friendListener = new RYFriendListener();
    friendListener.setCallback(callback);
    V2TIMFriendshipListener listener = friendListener.getListener();
    this.mTIMFriendshipManager.addFriendListener(listener);
    this.mFriendListenerList.put(listenerId, friendListener);

    JSONObject result = new JSONObject();
    result.put("status", true);
    result.put("listenerId", listenerId);
    // invokeAndKeepAlive keeps the JS callback usable, so the same callback later receives the
    // listener's event payloads after this first status reply.
    callback.invokeAndKeepAlive(result);
  }
  @UniJSMethod(uiThread = false)
  public void setFriendListener(JSONObject options, final UniJSCallback callback) {
    // The callback is stored so removeFriendListener can drop it; it stays alive through
    // invokeAndKeepAlive below.
    this.mFriendListenCallback = callback;
    this.mFriendListener = new RYFriendListener();
    this.mFriendListener.setCallback(this.mFriendListenCallback);
    V2TIMFriendshipListener listener = this.mFriendListener.getListener();
    this.mTIMFriendshipManager.addFriendListener(listener);

    JSONObject result = new JSONObject();
    result.put("status", true);
    this.mFriendListenCallback.invokeAndKeepAlive(result);
  }

  @UniJSMethod(uiThread = false)
  public void removeFriendListener(JSONObject options, final UniJSCallback callback) {
    // An unknown or absent listenerId falls through to removing the default listener instead of
    // reporting an error.
    if (options.containsKey("listenerId")) {
      String listenerId = options.getString("listenerId");
      if (this.mFriendListenerList.containsKey(listenerId)) {
        RYFriendListener friendListener = this.mFriendListenerList.get(listenerId);
        V2TIMFriendshipListener listener = friendListener.getListener();
        this.mTIMFriendshipManager.removeFriendListener(listener);
        this.mFriendListenerList.remove(listenerId);
        // Returns without calling back on this path, unlike the default-listener path which
        // answers with callbackSucc.
        return;
      }
    }
    // 移除默认好友监听
    if (this.mFriendListenCallback != null) {
      this.mFriendListenCallback = null;
    }
    // Requires setFriendListener to have run; after one removal mFriendListener is null, so a
    // second default removal would dereference null.
    V2TIMFriendshipListener listener = this.mFriendListener.getListener();
    this.mTIMFriendshipManager.removeFriendListener(listener);
    this.mFriendListener = null;

    this.callbackSucc(callback);
  }

  // 好友管理
  @UniJSMethod(uiThread = false)
  public void getFriendList(JSONObject options, final UniJSCallback callback) {
    this.mTIMFriendshipManager.getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
      @Override
      public void onSuccess(List<V2TIMFriendInfo> friendInfoList) {
        JSONArray jsInfoList = RYIM.this.dataModel.jsFriendInfoList(friendInfoList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("infoList", jsInfoList);
        callback.invoke(result);
      }

      @Override
      public void onError(int i, String s) {
        RYIM.this.callbackFail(callback, i, s);
      }
    });
  }
  @UniJSMethod(uiThread = false)
  public void getFriendsInfo(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userIdList")) {
      this.callbackParam(callback, "userIdList参数为必填");
      return;
    }
    JSONArray jsUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    for(int i = 0; i < jsUserIdList.size(); i++) {
      String userId = jsUserIdList.getString(i);
      userIdList.add(userId);
    }
    this.mTIMFriendshipManager.getFriendsInfo(userIdList, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }

      @Override
      public void onSuccess(List<V2TIMFriendInfoResult> resultList) {
        JSONArray jsResultList = RYIM.this.dataModel.jsFriendInfoResultList(resultList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("resultList", jsResultList);
        callback.invoke(result);
      }
    });
  }
  @UniJSMethod(uiThread = false)
  public void setFriendInfo(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userId")) {
      this.callbackParam(callback, "userId参数为必填");
      return;
    }
    // userId selects which friend to update; remark and custom info are only sent when supplied.
    V2TIMFriendInfo friendInfo = new V2TIMFriendInfo();
    String userId = options.getString("userId");
    friendInfo.setUserID(userId);
    if (options.containsKey("friendRemark")) {
      String friendRemark = options.getString("friendRemark");
      friendInfo.setFriendRemark(friendRemark);
    }
    if (options.containsKey("customInfo")) {
      JSONObject jsCustomInfo = options.getJSONObject("customInfo");
      HashMap<String, byte[]> customInfo = this.dataModel.hyCustomInfo(jsCustomInfo);
      friendInfo.setFriendCustomInfo(customInfo);
    }

    this.mTIMFriendshipManager.setFriendInfo(friendInfo, new V2TIMCallback() {
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }

      @Override
      public void onSuccess() {
        RYIM.this.callbackSucc(callback);
      }
    });
  }

  @UniJSMethod(uiThread = false)
  public void searchFriends(JSONObject options, final UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("keywordList")) {
      this.callbackParam(callback, "keywordList参数为必填");
      return;
    }
    JSONArray jsKeywordList = options.getJSONArray("keywordList");
    List<String> keywordList = new ArrayList<>();
    for(int i = 0; i < jsKeywordList.size(); i++) {
      String keyword = jsKeywordList.getString(i);
      keywordList.add(keyword);
    }

    // Each search flag defaults to false when its key is absent; with all three false the SDK is
    // given no field to match.
    Boolean isSearchUserId = false;
    if (options.containsKey("isSearchUserId")) {
      isSearchUserId = options.getBooleanValue("isSearchUserId");
    }
    Boolean isSearchNickName = false;
    if (options.containsKey("isSearchNickName")) {
      isSearchNickName = options.getBooleanValue("isSearchNickName");
    }
    Boolean isSearchRemark = false;
    if (options.containsKey("isSearchRemark")) {
      isSearchRemark = options.getBooleanValue("isSearchRemark");
    }

    V2TIMFriendSearchParam searchParams = new V2TIMFriendSearchParam();
    searchParams.setKeywordList(keywordList);
    searchParams.setSearchUserID(isSearchUserId);
    searchParams.setSearchNickName(isSearchNickName);
    searchParams.setSearchRemark(isSearchRemark);
    this.mTIMFriendshipManager.searchFriends(searchParams, new V2TIMValueCallback<List<V2TIMFriendInfoResult>>() {
      @Override
      public void onSuccess(List<V2TIMFriendInfoResult> resultList) {
        JSONArray jsResultList = RYIM.this.dataModel.jsFriendInfoResultList(resultList);
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("resultList", jsResultList);
        callback.invoke(result);
      }
      @Override
      public void onError(int i, String s) {
        RYIM.this.callbackFail(callback, i, s);
      }
    });
  }

  @UniJSMethod(uiThread = false)
  public void addFriend(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("userId")) {
      this.callbackParam(callback, "userId参数为必填");
      return;
    }

    String userId = options.getString("userId");
    // The application is built around the target user id; optional fields are applied only when
    // present in options.
    V2TIMFriendAddApplication application = new V2TIMFriendAddApplication(userId);
    if (options.containsKey("friendRemark")) {
      String friendRemark = options.getString("friendRemark");
      application.setFriendRemark(friendRemark);
    }
    if (options.containsKey("addWording")) {
      String addWording = options.getString("addWording");
      application.setAddWording(addWording);
    }
    if (options.containsKey("addSource")) {
      String addSource = options.getString("addSource");
      application.setAddSource(addSource);
    }
    if (options.containsKey("addType")) {
      int jsAddType = options.getIntValue("addType");
      // Add type, delete type and check type all share the hyFriendType mapping from JS codes to
      // SDK constants.
      int addType = this.dataModel.hyFriendType(jsAddType);
      application.setAddType(addType);
    }
    if (options.containsKey("friendGroup")) {
      String friendGroup = options.getString("friendGroup");
      application.setFriendGroup(friendGroup);
    }

    this.mTIMFriendshipManager.addFriend(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
      @Override
      public void onSuccess(V2TIMFriendOperationResult result) {
        JSONObject jsResult = RYIM.this.dataModel.jsFriendOperationResult(result);
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("result", jsResult);
        callback.invoke(res);
      }

      @Override
      public void onError(int i, String s) {
        RYIM.this.callbackFail(callback, i, s);
      }
    });
  }

  @UniJSMethod(uiThread = false)
  public void deleteFromFriendList(JSONObject options, final UniJSCallback callback) {
    // Both keys are required; missing either reports one combined parameter message.
    if (options.containsKey("userIdList") && options.containsKey("deleteType")) {
      JSONArray jsuserIdList = options.getJSONArray("userIdList");
      List<String> userIdList = new ArrayList<>();
      for(int i = 0; i < jsuserIdList.size(); i++) {
        String userId = jsuserIdList.getString(i);
        userIdList.add(userId);
      }
      int jsDeleteType = options.getIntValue("deleteType");
      // Delete type uses the same JS-to-SDK friend type mapping as add and check.
      int deleteType = this.dataModel.hyFriendType(jsDeleteType);
      this.mTIMFriendshipManager.deleteFromFriendList(userIdList, deleteType, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
        @Override
        public void onSuccess(List<V2TIMFriendOperationResult> resultList) {
          JSONArray jsResultList = RYIM.this.dataModel.jsFriendOperationResultList(resultList);
          JSONObject result = new JSONObject();
          result.put("status", true);
          result.put("resultList", jsResultList);
          callback.invoke(result);
        }
        @Override
        public void onError(int code, String desc) {
          RYIM.this.callbackFail(callback, code, desc);
        }
      });
    } else {
      this.callbackParam(callback, "userIdList和deleteType参数为必填");
    }
  }

  @UniJSMethod(uiThread = false)
  public void checkFriend(JSONObject options, final UniJSCallback callback) {
    // Both userIdList and checkType must be present, otherwise the combined parameter message is
    // returned.
    if (options.containsKey("userIdList") && options.containsKey("checkType")) {
      List<String> userIdList = new ArrayList<>();
      JSONArray jsUserIdList = options.getJSONArray("userIdList");
      for(int i = 0; i < jsUserIdList.size(); i++) {
        String userId = jsUserIdList.getString(i);
        userIdList.add(userId);
      }

      int jsCheckType = options.getIntValue("checkType");
      int checkType = this.dataModel.hyFriendType(jsCheckType);

      this.mTIMFriendshipManager.checkFriend(userIdList, checkType, new V2TIMValueCallback<List<V2TIMFriendCheckResult>>() {
        @Override
        public void onSuccess(List<V2TIMFriendCheckResult> resultList) {
          JSONArray jsResultList = RYIM.this.dataModel.jsFriendCheckResultList(resultList);
          JSONObject result = new JSONObject();
          result.put("status", true);
          result.put("resultList", jsResultList);
          callback.invoke(result);
        }

        @Override
        public void onError(int i, String s) {
          RYIM.this.callbackFail(callback, i, s);
        }
      });
    } else {
      this.callbackParam(callback, "userIdList和checkType参数为必填");
    }
  }

  @UniJSMethod(uiThread = false)
  public void getFriendApplicationList(JSONObject options, final UniJSCallback callback) {
    this.mTIMFriendshipManager.getFriendApplicationList(new V2TIMValueCallback<V2TIMFriendApplicationResult>() {
      @Override
      public void onSuccess(V2TIMFriendApplicationResult application) {
        // Keeps the raw SDK objects because accept and refuse must hand back the original
        // application instances, not their JSON copies.
        RYIM.this.mTimFriendApplicationList = application.getFriendApplicationList();
        JSONArray jsApplicationList = RYIM.this.dataModel.jsFriendApplicationList(application.getFriendApplicationList());
        JSONObject result = new JSONObject();
        result.put("status", true);
        // unreadCount comes from the SDK result and is independent of the list length.
        result.put("unreadCount", application.getUnreadCount());
        result.put("applicationList", jsApplicationList);
        callback.invoke(result);
      }
      @Override
      public void onError(int i, String s) {
        RYIM.this.callbackFail(callback, i, s);
      }
    });
  }

  @UniJSMethod(uiThread = false)
  public void acceptFriendApplication(JSONObject options, final UniJSCallback callback) {
    // Returns without invoking the callback when the snapshot is empty, so the JS promise or
    // callback never settles in that case; the list must be non-null here, meaning
    // getFriendApplicationList has succeeded at least once.
    if (this.mTimFriendApplicationList.size() == 0) return;
    if (options.containsKey("index") && options.containsKey("type")) {
      // getIntValue yields 0 for a non-numeric value, so a bad index silently targets the first
      // application rather than failing.
      int index = options.getIntValue("index");
      // 越界的 index 按非法值处理
      V2TIMFriendApplication application = index >= 0 && index < this.mTimFriendApplicationList.size()
          ? this.mTimFriendApplicationList.get(index) : null;
      if (application == null) {
        this.callbackParam(callback, "index参数值非法");
        return;
      }
      int jsType = options.getIntValue("type");
      // JS accept-type codes are mapped to SDK constants by the data model; passing SDK values
      // directly would be remapped.
      int type = this.dataModel.hyFriendAcceptType(jsType);
      this.mTIMFriendshipManager.acceptFriendApplication(application, type, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
        @Override
        public void onSuccess(V2TIMFriendOperationResult result) {
          JSONObject jsResult = RYIM.this.dataModel.jsFriendOperationResult(result);
          JSONObject res = new JSONObject();
          res.put("status", true);
          res.put("result", jsResult);
          callback.invoke(res);
        }
        @Override
        public void onError(int code, String desc) {
          RYIM.this.callbackFail(callback, code, desc);
        }
      });
    } else {
      this.callbackParam(callback, "index和type参数为必填");
    }
  }
  @UniJSMethod(uiThread = false)
  public void refuseFriendApplication(JSONObject options, final UniJSCallback callback) {
    // Same empty-snapshot rule as acceptFriendApplication: no callback fires and the call is
    // dropped.
    if (this.mTimFriendApplicationList.size() == 0) return;
    if (!options.containsKey("index")) {
      this.callbackParam(callback, "index参数为必填");
      return;
    }
    int index = options.getIntValue("index");
    // 越界的 index 按非法值处理
    V2TIMFriendApplication application = index >= 0 && index < this.mTimFriendApplicationList.size()
        ? this.mTimFriendApplicationList.get(index) : null;
    if (application == null) {
      this.callbackParam(callback, "index参数值非法");
      return;
    }
    // Refusing needs no type, only the application chosen from the cached snapshot.
    this.mTIMFriendshipManager.refuseFriendApplication(application, new V2TIMValueCallback<V2TIMFriendOperationResult>() {
      @Override
      public void onSuccess(V2TIMFriendOperationResult result) {
        JSONObject jsResult = RYIM.this.dataModel.jsFriendOperationResult(result);
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("result", jsResult);
        callback.invoke(res);
      }
      @Override
      public void onError(int code, String desc) {
        RYIM.this.callbackFail(callback, code, desc);
      }
    });
  }
}
