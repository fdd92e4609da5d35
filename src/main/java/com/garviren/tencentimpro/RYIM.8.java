package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RYIM extends UniModule {
  private V2TIMMessageManager mTIMMessageManager;
  private V2TIMFriendshipManager mTIMFriendshipManager;
  private V2TIMOfflinePushManager mTIMOfflinePushManager;
  private List<V2TIMFriendApplication> mTimFriendApplicationList;
  private UniJSCallback mDownloadImageListenCallback;
  private UniJSCallback mDownloadSnapshotListenCallback;
  private UniJSCallback mDownloadVideoListenCallback;
  private Boolean isAuth;
  private RYIMDataModel dataModel;

  /**
   * 删除好友申请
   *
   * @param options args {
   *                     index: 1 //number（必填）,要删除的申请下标
   *                 }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void deleteFriendApplication(JSONObject options, final UniJSCallback callback) {
    // Returns without calling the callback at all when no applications are cached, so the JS side
    // receives no reply in that case.
    if (mTimFriendApplicationList.size() == 0) {
      return;
    }
    if (!options.containsKey("index")) {
      callbackParam(callback, "index参数为必填");
      return;
    }
    // getIntValue yields 0 for a value that is not a number, so such input acts as index 0 instead
    // of being rejected.
    int index = options.getIntValue("index");
    // The index is a position in the cached application list, valid from 0 to size - 1; with 3
    // cached applications, 3 is rejected.
    if (index < 0 || index >= mTimFriendApplicationList.size()) {
      callbackParam(callback, "index参数值非法");
      return;
    }
    V2TIMFriendApplication timFriendApplication = mTimFriendApplicationList.get(index);
    // The cached list can hold null entries, which are reported as an illegal index rather than
    // passed to the SDK.
    if (timFriendApplication == null) {
      callbackParam(callback, "index参数值非法");
      return;
    }
    mTIMFriendshipManager.deleteFriendApplication(timFriendApplication, new V2TIMCallback() {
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

  /**
   * 设置好友申请为已读
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setFriendApplicationRead(JSONObject options, final UniJSCallback callback) {
    mTIMFriendshipManager.setFriendApplicationRead(new V2TIMCallback() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess() {
        // Returns the same status-only shape as callbackSucc, but builds it directly.
        JSONObject uniModuleBack = new JSONObject();
        uniModuleBack.put("status", true);
        callback.invoke(uniModuleBack);
      }
    });
  }

  /**
   * 创建好友分组
   *
   * @param options args {
   *                    groupName: '好友', //string（必填）
   *                    userIdList: ['2','3'], //array（必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void createFriendGroup(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("groupName") || !options.containsKey("userIdList")) {
      callbackParam(callback, "groupName和userIdList参数为必填");
      return;
    }
    String groupName = options.getString("groupName");
    JSONArray jsonUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    // Each entry is read with getString, so numeric ids such as 2 become "2".
    for (int i = 0; i < jsonUserIdList.size(); i++) {
      userIdList.add(jsonUserIdList.getString(i));
    }
    mTIMFriendshipManager.createFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
        // The per-user results are returned in full, so a partial failure for some ids still
        // reports status true.
        JSONArray resultList = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);
        JSONObject uniModuleBack = new JSONObject();
        uniModuleBack.put("status", true);
        uniModuleBack.put("resultList", resultList);
        callback.invoke(uniModuleBack);
      }
    });
  }

  /**
   * 获取好友分组列表
   *
   * @param options args {
   *                    groupNameList: ['好友'],//array（非必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void getFriendGroupList(JSONObject options, final UniJSCallback callback) {
    // Null, not an empty list, is passed when groupNameList is absent; an empty array given by the
    // caller is passed as an empty list.
    List<String> groupNameList = null;
    if (options.containsKey("groupNameList")) {
      groupNameList = new ArrayList<>();
      JSONArray jsonGroupNameList = options.getJSONArray("groupNameList");
      for (int i = 0; i < jsonGroupNameList.size(); i++) {
        groupNameList.add(jsonGroupNameList.getString(i));
      }
    }
    mTIMFriendshipManager.getFriendGroups(groupNameList, new V2TIMValueCallback<List<V2TIMFriendGroup>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMFriendGroup> v2TIMFriendGroups) {
        JSONArray groupList = dataModel.jsFriendGroupList(v2TIMFriendGroups);
        JSONObject uniModuleBack = new JSONObject();
        uniModuleBack.put("status", true);
        uniModuleBack.put("groupList", groupList);
        callback.invoke(uniModuleBack);
      }
    });
  }

  /**
   * 删除好友分组
   *
   * @param options args {
   *                    groupNameList: ['好友'],//array（必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void deleteFriendGroup(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("groupNameList")) {
      callbackParam(callback, "groupNameList参数为必填");
      return;
    }
    JSONArray jsonGroupNameList = options.getJSONArray("groupNameList");
    List<String> groupNameList = new ArrayList<>();
    for (int i = 0; i < jsonGroupNameList.size(); i++) {
      groupNameList.add(jsonGroupNameList.getString(i));
    }
    mTIMFriendshipManager.deleteFriendGroup(groupNameList, new V2TIMCallback() {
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

  /**
   * 重命名好友分组
   *
   * @param options args {
   *                    oldName: '好友',//string（必填）
   *                    newName: '同事',//string（必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void renameFriendGroup(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("oldName") || !options.containsKey("newName")) {
      callbackParam(callback, "oldName和newName参数为必填");
      return;
    }
    String oldName = options.getString("oldName");
    String newName = options.getString("newName");
    mTIMFriendshipManager.renameFriendGroup(oldName, newName, new V2TIMCallback() {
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

  /**
   * 添加好友到分组
   *
   * @param options args {
   *                    groupName: '好友',
   *                    userIdList: ['2','3'],
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void addFriendsToFriendGroup(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("groupName") || !options.containsKey("userIdList")) {
      callbackParam(callback, "groupName和userIdList参数为必填项");
      return;
    }
    String groupName = options.getString("groupName");
    JSONArray jsonUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    for (int i = 0; i < jsonUserIdList.size(); i++) {
      userIdList.add(jsonUserIdList.getString(i));
    }
    mTIMFriendshipManager.addFriendsToFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
        JSONArray resultList = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);
        JSONObject uniModuleBack = new JSONObject();
        uniModuleBack.put("status", true);
        uniModuleBack.put("resultList", resultList);
        callback.invoke(uniModuleBack);
      }
    });
  }

  /**
   * 从分组中删除好友
   *
   * @param options args {
   *                    groupName: '好友',
   *                    userIdList: ['2','3'],
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void deleteFriendsFromFriendGroup(JSONObject options, final UniJSCallback callback) {
    if (!options.containsKey("groupName") || !options.containsKey("userIdList")) {
      callbackParam(callback, "groupName和userIdList参数为必填项");
      return;
    }
    String groupName = options.getString("groupName");
    JSONArray jsonUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
    for (int i = 0; i < jsonUserIdList.size(); i++) {
      userIdList.add(jsonUserIdList.getString(i));
    }
    mTIMFriendshipManager.deleteFriendsFromFriendGroup(groupName, userIdList, new V2TIMValueCallback<List<V2TIMFriendOperationResult>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMFriendOperationResult> v2TIMFriendOperationResults) {
        JSONArray resultList = dataModel.jsFriendOperationResultList(v2TIMFriendOperationResults);
        JSONObject uniModuleBack = new JSONObject();
        uniModuleBack.put("status", true);
        uniModuleBack.put("resultList", resultList);
        callback.invoke(uniModuleBack);
      }
    });
  }

  /**
   * 设置 APP 離線推送配置
   *
   * @param options args {
   *                    businessId: 23948,//number（非必填）
   *                    deviceToken: '238748sdfff',//string（非必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setOfflinePushConfig(JSONObject options, final UniJSCallback callback) {
    // Push and download calls are refused until isAuth is set; the Boolean is unboxed here, so it
    // must hold a value before any of these calls.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    V2TIMOfflinePushConfig config = null;
    // Both fields are needed to build a config; if either is missing, config stays null and is
    // passed to the SDK as null.
    if (options.containsKey("businessId") && options.containsKey("deviceToken")) {
      // getLongValue yields 0 for a missing or non-numeric value, but the containsKey check above
      // already requires the key to be present.
      long businessId = options.getLongValue("businessId");
      String deviceToken = options.getString("deviceToken");
      config = new V2TIMOfflinePushConfig(businessId, deviceToken);
    }
    mTIMOfflinePushManager.setOfflinePushConfig(config, new V2TIMCallback() {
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

  /**
   * 切换到後台
   *
   * @param options args {
   *                    unreadCount: 2,//number（必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void doBackground(JSONObject options, final UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("unreadCount")) {
      callbackParam(callback, "unreadCount参数为必填");
      return;
    }
    // The unread count is passed unchanged; getIntValue yields 0 for a non-numeric value.
    int unreadCount = options.getIntValue("unreadCount");
    mTIMOfflinePushManager.doBackground(unreadCount, new V2TIMCallback() {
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

  /**
   * 切换到前台
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void doForeground(JSONObject options, final UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    mTIMOfflinePushManager.doForeground(new V2TIMCallback() {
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

  /**
   * 设置图片下载监听器
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setDownloadImageListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // Replaces any earlier listener; keep-alive lets this single callback receive every later
    // download event.
    mDownloadImageListenCallback = callback;
    JSONObject uniModuleBack = new JSONObject();
    uniModuleBack.put("status", true);
    // The first keep-alive call confirms registration and tells the JS side that the listener is
    // active.
    mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
  }

  /**
   * 移除图片下载监听器
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void removeDownloadImageListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // Clearing makes every pending and future download event be dropped, because each event checks
    // this field.
    if (mDownloadImageListenCallback != null) {
      mDownloadImageListenCallback = null;
    }
    callbackSucc(callback);
  }

  /**
   * 根据消息 ID 获取消息对象,下载看存在本地的图片
   *
   * @param options args {
   *                    msgId: '2349289238923',//string（必填）
   *                    type: 2,//number（必填）0=缩略图，1=大图，2=原图
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void downloadImage(JSONObject options, final UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("msgId") || !options.containsKey("type")) {
      callbackParam(callback, "msgId参数为必填");
      return;
    }
    String msgId = options.getString("msgId");
    // The type is compared with the converted SDK type: 0 for thumbnail, 1 for large and 2 for
    // original.
    int type = options.getIntValue("type");
    List<String> timMessageIdList = new ArrayList<>();
    timMessageIdList.add(msgId);
    mTIMMessageManager.findMessages(timMessageIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
        // An empty list means no local message matched msgId, so get(0) below would throw; this
        // failure reaches a callback that has already been sent success.
        if (v2TIMMessages.size() == 0) {
          callbackFail(callback, "msgId参数值非法");
          return;
        }
        V2TIMMessage v2TIMMessage = v2TIMMessages.get(0);
        JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
        List<V2TIMImageElem.V2TIMImage> imgList = v2TIMMessage.getImageElem().getImageList();
        for (V2TIMImageElem.V2TIMImage img : imgList) {
          String uuid = img.getUUID();
          int nativeType = img.getType();
          int jsImgType = dataModel.jsImageType(nativeType);
          // Only the image whose converted type equals the requested type is handled; if none
          // matches, nothing is downloaded and no listener event is sent.
          if (type != jsImgType) {
            continue;
          }
          // Stays empty if jsImgType is outside 0 to 2, but the type check above only lets a
          // matching requested value through.
          String path = "";
          if (jsImgType == 0) {
            // 缩略图
            path = dataModel.hyDownloadPath(uuid);
          } else if (jsImgType == 1) {
            // 大图
            path = dataModel.hyLargeImagePath(uuid);
          } else if (jsImgType == 2) {
            // 原图
            path = dataModel.hyOriginImagePath(uuid);
          }
          // An existing file counts as already downloaded: the listener gets one onSuccess and the
          // SDK download is skipped.
          File file = new File(path);
          if (file.exists()) {
            // Without a listener there is nobody to notify, so the loop ends and the cached file
            // is left as it is.
            if (mDownloadImageListenCallback == null) {
              break;
            }
            JSONObject uniModuleBack = new JSONObject();
            uniModuleBack.put("eventType", "onSuccess");
            uniModuleBack.put("msgId", msgId);
            uniModuleBack.put("message", jsMessage);
            mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
            // Stops after the first matching image so that one request produces at most one
            // onSuccess.
            break;
          }
          // Progress, success and failure go to the listener registered at event time, so removing
          // it during a download silences the remaining events instead of failing.
          img.downloadImage(path, new V2TIMDownloadCallback() {
            @Override
            public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
              if (mDownloadImageListenCallback == null) {
                return;
              }
              JSONObject uniModuleBack = new JSONObject();
              uniModuleBack.put("eventType", "onProgress");
              uniModuleBack.put("msgId", msgId);
              uniModuleBack.put("message", jsMessage);
              uniModuleBack.put("currentSize", v2ProgressInfo.getCurrentSize());
              uniModuleBack.put("totalSize", v2ProgressInfo.getTotalSize());
              mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
            }

            @Override
            public void onSuccess() {
              if (mDownloadImageListenCallback == null) {
                return;
              }
              JSONObject uniModuleBack = new JSONObject();
              uniModuleBack.put("eventType", "onSuccess");
              uniModuleBack.put("msgId", msgId);
              uniModuleBack.put("message", jsMessage);
              mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
            }

            @Override
            public void onError(int i, String s) {
              if (mDownloadImageListenCallback == null) {
                return;
              }
              JSONObject uniModuleBack = new JSONObject();
              uniModuleBack.put("eventType", "onFailure");
              uniModuleBack.put("msgId", msgId);
              uniModuleBack.put("message", jsMessage);
              uniModuleBack.put("code", i);
              uniModuleBack.put("desc", s);
              mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
            }
          });
        }
      }
    });
    // The success callback fires as soon as the lookup is queued, before findMessages answers;
    // lookup failures and an empty result still reach this same callback afterwards, while
    // download progress, success and failure go only to the image listener.
    callbackSucc(callback);
  }

  /**
   * 设置快照下载监听器
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setDownloadSnapshotListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // Replaces any earlier snapshot listener; the registration reply is sent over keep-alive so
    // later events can use the same callback.
    mDownloadSnapshotListenCallback = callback;
    JSONObject uniModuleBack = new JSONObject();
    uniModuleBack.put("status", true);
    mDownloadSnapshotListenCallback.invokeAndKeepAlive(uniModuleBack);
  }

  /**
   * 移除快照下载监听器
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void removeDownloadSnapshotListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (mDownloadSnapshotListenCallback != null) {
      mDownloadSnapshotListenCallback = null;
    }
    callbackSucc(callback);
  }

  /**
   * 根据消息 ID 获取消息对象，下载视频快照到本地
   *
   * @param options args {
   *                    msgId: 'sdlsdol993lsdd',//string（必填）
   *                }
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void downloadSnapshot(JSONObject options, final UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("msgId")) {
      callbackParam(callback, "msgId参数为必填");
      return;
    }
    String msgId = options.getString("msgId");
    List<String> timMessageIdList = new ArrayList<>();
    timMessageIdList.add(msgId);
    mTIMMessageManager.findMessages(timMessageIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
        // An empty list means msgId matched no message; the failure goes to a callback that was
        // already given success.
        if (v2TIMMessages.size() == 0) {
          callbackFail(callback, "msgId参数值非法");
          return;
        }
        V2TIMMessage v2TIMMessage = v2TIMMessages.get(0);
        JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
        V2TIMVideoElem videoElem = v2TIMMessage.getVideoElem();
        String snapshotUUID = videoElem.getSnapshotUUID();
        String path = dataModel.hySnapshotPath(snapshotUUID);
        File file = new File(path);
        // A snapshot already on disk is reported once as onSuccess and not downloaded again; with
        // no listener nothing happens at all.
        if (file.exists()) {
          if (mDownloadSnapshotListenCallback == null) {
            return;
          }
          JSONObject uniModuleBack = new JSONObject();
          uniModuleBack.put("eventType", "onSuccess");
          uniModuleBack.put("msgId", msgId);
          uniModuleBack.put("message", jsMessage);
          mDownloadSnapshotListenCallback.invokeAndKeepAlive(uniModuleBack);
          return;
        }
        // Events are read from the snapshot listener field when they fire, so a listener set or
        // removed during the download affects the remaining events.
        videoElem.downloadSnapshot(path, new V2TIMDownloadCallback() {
          @Override
          public void onProgress(V2TIMElem.V2ProgressInfo v2ProgressInfo) {
            if (mDownloadSnapshotListenCallback == null) {
              return;
            }
            JSONObject uniModuleBack = new JSONObject();
            uniModuleBack.put("eventType", "onProgress");
            uniModuleBack.put("msgId", msgId);
            uniModuleBack.put("message", jsMessage);
            uniModuleBack.put("currentSize", v2ProgressInfo.getCurrentSize());
            uniModuleBack.put("totalSize", v2ProgressInfo.getTotalSize());
            mDownloadSnapshotListenCallback.invokeAndKeepAlive(uniModuleBack);
          }

          @Override
          public void onSuccess() {
            if (mDownloadSnapshotListenCallback == null) {
              return;
            }
            JSONObject uniModuleBack = new JSONObject();
            uniModuleBack.put("eventType", "onSuccess");
            uniModuleBack.put("msgId", msgId);
            uniModuleBack.put("message", jsMessage);
            mDownloadSnapshotListenCallback.invokeAndKeepAlive(uniModuleBack);
          }

          @Override
          public void onError(int i, String s) {
            if (mDownloadSnapshotListenCallback == null) {
              return;
            }
            JSONObject uniModuleBack = new JSONObject();
            uniModuleBack.put("eventType", "onFailure");
            uniModuleBack.put("msgId", msgId);
            uniModuleBack.put("message", jsMessage);
            uniModuleBack.put("code", i);
            uniModuleBack.put("desc", s);
            mDownloadSnapshotListenCallback.invokeAndKeepAlive(uniModuleBack);
          }
        });
      }
    });
    // The success callback fires before findMessages answers; a failed or empty lookup still
    // reaches this same callback later, and snapshot events go only to the snapshot listener.
    callbackSucc(callback);
  }

  /**
   * 设置视频下载监听事件
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setDownloadVideoListener(JSONObject options, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    // Replaces any earlier video listener and confirms registration over the same keep-alive
    // callback.
    mDownloadVideoListenCallback = callback;
    JSONObject uniModuleBack = new JSONObject();
    uniModuleBack.put("status", true);
    mDownloadVideoListenCallback.invokeAndKeepAlive(uniModuleBack);
  }
}
