package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RYIM extends UniModule {

  private HashMap<String, V2TIMElem> elemList;
  private HashMap<String, V2TIMMessage> messageList;

  private V2TIMMessageManager mTIMMessageManager;

  private UniJSCallback sendMessageListenCallback;

  private RYIMDataModel dataModel;
  private Boolean isAuth;

  /**
   * 创建文件消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createFileMessage(JSONObject object, UniJSCallback callback) {
    if (object.containsKey("filePath") && object.containsKey("fileName")) {
      String filePath = object.getString("filePath");
      String fileName = object.getString("fileName");

      V2TIMMessage message = mTIMMessageManager.createFileMessage(filePath, fileName);

      // A fresh UUID per created message is the handle JS uses for later appendElem, setMessage
      // and sendMessage calls; the Java object itself never crosses the bridge.
      String key = UUID.randomUUID().toString();
      // The key is stored before the null check, so a failed creation still leaves a null entry
      // under a key the caller never receives.
      messageList.put(key, message);

      if (message == null) {
        callbackFail(callback, "创建消息失败");
        return;
      }
      JSONObject jsMessage = dataModel.jsMessage(message, false);

      JSONObject json = new JSONObject();
      json.put("status", true);
      json.put("messageKey", key);
      json.put("message", jsMessage);

      callback.invoke(json);
    } else {
      callbackParam(callback, "filePath和fileName参数为必填项");
    }
  }

  /**
   * 创建位置消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createLocationMessage(JSONObject object, UniJSCallback callback) {
    if (object.containsKey("desc") && object.containsKey("longitude") && object.containsKey("latitude")) {
      String desc = object.getString("desc");
      double longitude = object.getDouble("longitude");
      double latitude = object.getDouble("latitude");

      V2TIMMessage message = mTIMMessageManager.createLocationMessage(desc, longitude, latitude);

      String key = UUID.randomUUID().toString();
      messageList.put(key, message);

      if (message == null) {
        callbackFail(callback, "创建消息失败");
        return;
      }
      JSONObject jsMessage = dataModel.jsMessage(message, false);

      JSONObject json = new JSONObject();
      json.put("status", true);
      json.put("messageKey", key);
      json.put("message", jsMessage);

      callback.invoke(json);
    } else {
      callbackParam(callback, "desc、longitude和latitude为必填项");
    }
  }

  /**
   * 创建位置消息elem
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createLocationElem(JSONObject object, UniJSCallback callback) {
    // Only the elem-building and message-editing entry points are gated by isAuth; the
    // create*Message and send methods are not.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (object.containsKey("desc") && object.containsKey("longitude") && object.containsKey("latitude")) {
      String desc = object.getString("desc");
      double longitude = object.getDouble("longitude");
      double latitude = object.getDouble("latitude");

      V2TIMLocationElem elem = new V2TIMLocationElem();

      elem.setDesc(desc);
      elem.setLongitude(longitude);
      elem.setLatitude(latitude);

      // Elems go into a separate map from messages, and appendElem needs one key from each;
      // elemList entries are never removed in this class.
      String key = UUID.randomUUID().toString();
      elemList.put(key, elem);

      JSONObject json = new JSONObject();
      json.put("status", true);
      json.put("elemKey", key);

      callback.invoke(json);
    } else {
      callbackParam(callback, "desc、longitude和latitude为必填项");
    }
  }

  /**
   * 创建表情消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createFaceMessage(JSONObject object, UniJSCallback callback) {
    if (object.containsKey("index") && object.containsKey("dataMsg")) {
      int index = object.getIntValue("index");
      String dataMsg = object.getString("dataMsg");

      byte[] datam = null;
      // UTF-8 is always present on the JVM, so this catch cannot fire in practice; if it did, the
      // method would report failure and then carry on with null data and call the callback a
      // second time.
      try {
        datam = dataMsg.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        callbackFail(callback, e.getLocalizedMessage());
      }

      V2TIMMessage message = mTIMMessageManager.createFaceMessage(index, datam);

      String key = UUID.randomUUID().toString();
      messageList.put(key, message);

      if (message == null) {
        callbackFail(callback, "创建消息失败");
        return;
      }
      JSONObject jsMessage = dataModel.jsMessage(message, false);

      JSONObject json = new JSONObject();
      json.put("status", true);
      json.put("messageKey", key);
      json.put("message", jsMessage);

      callback.invoke(json);
    } else {
      callbackParam(callback, "index和dataMsg参数为必填项");
    }
  }

  /**
   * 创建表情消息elem
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createFaceElem(JSONObject object, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (object.containsKey("index") && object.containsKey("dataMsg")) {
      int index = object.getIntValue("index");
      String dataMsg = object.getString("dataMsg");
      byte[] datam = null;
      // Same fallthrough as in createFaceMessage: after a failure report the elem is still built
      // with null data and success is sent as well.
      try {
        datam = dataMsg.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        callbackFail(callback, e.getLocalizedMessage());
      }

      V2TIMFaceElem elem = new V2TIMFaceElem();

      elem.setIndex(index);
      elem.setData(datam);

      String key = UUID.randomUUID().toString();
      elemList.put(key, elem);

      JSONObject json = new JSONObject();
      json.put("status", true);
      json.put("elemKey", key);

      callback.invoke(json);
    } else {
      callbackParam(callback, "index和dataMsg参数为必填项");
    }
  }

  /**
   * 创建合并消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createMergerMessage(JSONObject object, final UniJSCallback callback) {
    if (object.containsKey("msgIdList") && object.containsKey("title") && object.containsKey("abstractList") && object.containsKey("compatibleText")) {
      final JSONArray msgIdArr = object.getJSONArray("msgIdList");
      final String title = object.getString("title");
      final JSONArray absArr = object.getJSONArray("abstractList");
      final String compatibleText = object.getString("compatibleText");

      List<String> msgIdList = new ArrayList<>();
      for (int i = 0; i < msgIdArr.size(); ++i) {
        msgIdList.add(msgIdArr.getString(i));
      }

      final List<String> tAbstractList = new ArrayList<>();
      for (int i = 0; i < absArr.size(); ++i) {
        tAbstractList.add(absArr.getString(i));
      }

      // findMessages answers asynchronously, so the result is delivered from the SDK callback and
      // the method itself returns without invoking callback.
      mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
        @Override
        public void onSuccess(List<V2TIMMessage> msgList) {
          // An empty result means none of the ids resolved; if only some resolve, the merge goes
          // ahead with the messages that were found.
          if (msgList.size() == 0) {
            callbackFail(callback, "msgIdList参数值非法");
            return;
          }

          V2TIMMessage message = mTIMMessageManager.createMergerMessage(msgList, title, tAbstractList, compatibleText);
          String mKey = UUID.randomUUID().toString();
          messageList.put(mKey, message);

          if (message == null) {
            callbackFail(callback, "创建消息失败");
            return;
          }
          JSONObject jsMessage = dataModel.jsMessage(message, false);

          JSONObject json = new JSONObject();
          json.put("status", true);
          json.put("messageKey", mKey);
          json.put("message", jsMessage);

          callback.invoke(json);
        }

        @Override
        public void onError(int code, String desc) {
          callbackFail(callback, code, desc);
        }

      });
    } else {
      callbackParam(callback, "msgIdList、title、abstractList和compatibleText参数为必填");
    }
  }

  /**
   * 创建转发消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createForwardMessage(JSONObject object, final UniJSCallback callback) {
    if (!object.containsKey("msgId")) {
      callbackParam(callback, "msgId参数为必填");
      return;
    }
    String msgId = object.getString("msgId");

    List<String> list = new ArrayList<>();
    list.add(msgId);

    mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> msgList) {
        if (msgList.size() == 0) {
          callbackFail(callback, "msgId参数值非法");
          return;
        }

        // Only one id was requested, so the first element is the message to forward.
        V2TIMMessage originalMessage = msgList.get(0);
        V2TIMMessage forwardMessage = mTIMMessageManager.createForwardMessage(originalMessage);

        if (forwardMessage == null) {
          callbackFail(callback, "创建消息失败");
          return;
        }
        // Unlike the other creators, the key is stored only after the null check, so no null entry
        // is left behind.
        String key = UUID.randomUUID().toString();
        messageList.put(key, forwardMessage);

        JSONObject jsMessage = dataModel.jsMessage(forwardMessage, false);

        JSONObject json = new JSONObject();
        json.put("status", true);
        json.put("messageKey", key);
        json.put("message", jsMessage);

        callback.invoke(json);
      }

      @Override
      public void onError(int code, String desc) {
        callbackFail(callback, code, desc);
      }

    });
  }

  /**
   * 拼接创建消息元素类型
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void appendElem(JSONObject object, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (object.containsKey("messageKey") && object.containsKey("elemKey")) {
      String messageKey = object.getString("messageKey");
      String elemKey = object.getString("elemKey");

      // Both lookups return null for an unknown or already-consumed key, and the switch below
      // dereferences message with no check, so a stale messageKey throws rather than reporting a
      // parameter error.
      V2TIMMessage message = messageList.get(messageKey);
      V2TIMElem elem = elemList.get(elemKey);

      // element type as mapped by the data model
      int type = dataModel.jsElemType(message.getElemType());
      switch (type) {
        case 1:
          message.getTextElem().appendElem(elem);
          break;
        case 2:
          message.getCustomElem().appendElem(elem);
          break;
        case 8:
          message.getFaceElem().appendElem(elem);
          break;
        case 7:
          message.getLocationElem().appendElem(elem);
          break;
        case 10:
          message.getMergerElem().appendElem(elem);
          break;
        case 9:
          message.getGroupTipsElem().appendElem(elem);
          break;
        case 4:
          message.getSoundElem().appendElem(elem);
          break;
        case 5:
          message.getVideoElem().appendElem(elem);
          break;
        case 3:
          message.getImageElem().appendElem(elem);
          break;
        case 6:
          message.getFileElem().appendElem(elem);
          break;
        // Any type the data model maps outside the listed cases falls through silently, and the
        // caller still receives success although nothing was appended.
        default:
          break;
      }

      callbackSucc(callback);
    } else {
      callbackParam(callback, "messageKey和elemKey参数为必填");
    }
  }

  /**
   * 设置消息属性
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void setMessage(JSONObject object, UniJSCallback callback) {
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!object.containsKey("messageKey")) {
      callbackParam(callback, "messageKey参数为必填");
      return;
    }
    String messageKey = object.getString("messageKey");
    // An unknown messageKey gives null here, and any of the setters below would then throw; with
    // no optional fields present the call reports success without touching the message.
    V2TIMMessage message = messageList.get(messageKey);

    if (object.containsKey("localCustomData")) {
      message.setLocalCustomData(object.getString("localCustomData"));
    }

    if (object.containsKey("localCustomInt")) {
      message.setLocalCustomInt(object.getIntValue("localCustomInt"));
    }
    if (object.containsKey("cloudCustomData")) {
      message.setCloudCustomData(object.getString("cloudCustomData"));
    }
    if (object.containsKey("isExcludedFromUnreadCount")) {
      message.setExcludedFromUnreadCount(object.getBooleanValue("isExcludedFromUnreadCount"));
    }
    if (object.containsKey("isExcludedFromLastMessage")) {
      message.setExcludedFromLastMessage(object.getBooleanValue("isExcludedFromLastMessage"));
    }

    callbackSucc(callback);

  }

  /**
   * 设置消息发送监听
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void setSendMessageListener(JSONObject object, UniJSCallback callback) {
    // Only one send listener is held; a second registration replaces the first, and every later
    // send reports through whichever callback is current when its events fire.
    sendMessageListenCallback = callback;

    JSONObject json = new JSONObject();
    json.put("status", true);
    // invokeAndKeepAlive is needed because this same callback is reused for every later send
    // event; a plain invoke would end it after this acknowledgement.
    sendMessageListenCallback.invokeAndKeepAlive(json);
  }

  /**
   * 移除消息发送监听
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void removeSendMessageListener(JSONObject object, UniJSCallback callback) {
    // Clearing the listener also stops sendMessage from removing sent messages from messageList,
    // since that removal runs inside the listener guard.
    if (sendMessageListenCallback != null) {
      sendMessageListenCallback = null;
    }
    callbackSucc(callback);
  }

  /**
   * 发送消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void sendMessage(JSONObject object, final UniJSCallback callback) {
    if (!object.containsKey("messageKey")) {
      callbackParam(callback, "messageKey参数为必填");
      return;
    }
    final String messageKey = object.getString("messageKey");
    // At least one target key must be present, but both may be, and either value may still be
    // null; the SDK call decides between a one-to-one and a group send.
    if (!object.containsKey("receiver") && !object.containsKey("groupId")) {
      callbackParam(callback, "receiver和groupId参数必须一个不为空");
      return;
    }
    // This may be null for an unknown key, and it is passed to the SDK unchecked.
    V2TIMMessage message = messageList.get(messageKey);
    String receiver = object.getString("receiver");
    String groupId = object.getString("groupId");

    int priority = 0;
    if (object.containsKey("priority")) {
      priority = object.getIntValue("priority");
    }
    // The JS priority number is translated into the SDK's constant; the default 0 is translated
    // the same way as an explicit 0.
    priority = dataModel.hyMessagePriority(priority);

    Boolean onlineUserOnly = false;
    if (object.containsKey("onlineUserOnly")) {
      onlineUserOnly = object.getBooleanValue("onlineUserOnly");
    }

    V2TIMOfflinePushInfo offlinePushInfo = null;
    if (object.containsKey("offlinePushInfo")) {
      offlinePushInfo = new V2TIMOfflinePushInfo();
      JSONObject pushInfo = object.getJSONObject("offlinePushInfo");
      // Push info without both title and desc is rejected outright instead of being sent partially
      // filled.
      if (pushInfo.containsKey("title") && pushInfo.containsKey("desc")) {
        String title = pushInfo.getString("title");
        String desc = pushInfo.getString("desc");
        offlinePushInfo.setTitle(title);
        offlinePushInfo.setDesc(desc);
        if (pushInfo.containsKey("ext")) {
          String ext = pushInfo.getString("ext");
          // getBytes() with no argument uses the platform default charset, unlike the explicit
          // UTF-8 in the face methods.
          offlinePushInfo.setExt(ext.getBytes());
        }
        if (pushInfo.containsKey("disablePush")) {
          Boolean disablePush = pushInfo.getBoolean("disablePush");
          offlinePushInfo.disablePush(disablePush);
        }
        if (pushInfo.containsKey("androidOppoChannelId")) {
          String androidOppoChannelId = pushInfo.getString("androidOppoChannelId");
          offlinePushInfo.setAndroidOPPOChannelID(androidOppoChannelId);
        }
        if (pushInfo.containsKey("androidVivoClassification")) {
          int androidVivoClassification = pushInfo.getIntValue("androidVivoClassification");
          offlinePushInfo.setAndroidVIVOClassification(androidVivoClassification);
        }
      } else {
        callbackFail(callback, "offlinePushInfo的title和desc参数为必填");
        return;
      }
    }

    // The call returns the message id at once, and the JS callback below answers with it before
    // delivery completes; progress, errors and the final result arrive only through the keep-alive
    // listener.
    String msgId = mTIMMessageManager.sendMessage(message, receiver, groupId, priority, onlineUserOnly, offlinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {
        if (sendMessageListenCallback == null) return;

        JSONObject json = new JSONObject();
        json.put("eventType", "onProgress");
        json.put("messageKey", messageKey);
        json.put("progress", progress);

        sendMessageListenCallback.invokeAndKeepAlive(json);
      }

      @Override
      public void onError(int code, String desc) {
        if (sendMessageListenCallback == null) return;

        JSONObject json = new JSONObject();
        json.put("eventType", "onError");
        json.put("messageKey", messageKey);
        json.put("code", code);
        json.put("msg", desc);

        sendMessageListenCallback.invokeAndKeepAlive(json);
      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        // This guard sits before the cache removal, so sending without a listener never frees the
        // entry from messageList.
        if (sendMessageListenCallback == null) return;

        // The cached message is dropped only after a successful send and only while a listener is
        // registered; on error, or with no listener, the key stays usable, so a failed send can be
        // retried with the same messageKey.
        messageList.remove(messageKey);

        JSONObject jsonMessage = dataModel.jsMessage(message, true);

        JSONObject json = new JSONObject();
        json.put("eventType", "onSuccess");
        json.put("messageKey", messageKey);
        json.put("message", jsonMessage);

        sendMessageListenCallback.invokeAndKeepAlive(json);
      }

    });

    JSONObject json = new JSONObject();
    json.put("status", true);
    json.put("msgId", msgId);

    callback.invoke(json);

  }

  /**
   * 设置 C2C 消息接收选项
   *
   * @param object
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setC2CReceiveMessageOpt(JSONObject object, final UniJSCallback callback) {
    if (object.containsKey("userIdList") && object.containsKey("opt")) {
      JSONArray idArr = object.getJSONArray("userIdList");
      int opt = object.getIntValue("opt");

      List<String> list = new ArrayList<>();
      for (int i = 0; i < idArr.size(); ++i) {
        list.add(idArr.getString(i));
      }
      // The JS opt value is translated into the SDK constant before the call; the group variant
      // below does the same.
      opt = dataModel.hyReceiveMessageOpt(opt);

      mTIMMessageManager.setC2CReceiveMessageOpt(list, opt, new V2TIMCallback() {
        @Override
        public void onError(int code, String desc) {
          callbackFail(callback, code, desc);
        }

        @Override
        public void onSuccess() {
          callbackSucc(callback);
        }
      });

    } else {
      callbackParam(callback, "userIdList和opt参数为必填");
    }
  }

  /**
   * 获取 C2C 消息接收选项
   *
   * @param object
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void getC2CReceiveMessageOpt(JSONObject object, final UniJSCallback callback) {
    if (!object.containsKey("userIdList")) {
      callbackParam(callback, "userIdList参数为必填");
      return;
    }
    JSONArray idArr = object.getJSONArray("userIdList");
    List<String> list = new ArrayList<>();
    for (int i = 0; i < idArr.size(); ++i) {
      list.add(idArr.getString(i));
    }

    mTIMMessageManager.getC2CReceiveMessageOpt(list, new V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>>() {
      @Override
      public void onSuccess(List<V2TIMReceiveMessageOptInfo> v2TIMReceiveMessageOptInfos) {
        JSONArray jsInfoArr = dataModel.jsReceiveMessageOptInfoList(v2TIMReceiveMessageOptInfos);

        JSONObject json = new JSONObject();
        json.put("status", true);
        json.put("infoList", jsInfoArr);

        callback.invoke(json);
      }

      @Override
      public void onError(int code, String desc) {
        callbackFail(callback, code, desc);
      }
    });

  }

  /**
   * 设置群消息接收选项
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void setGroupReceiveMessageOpt(JSONObject object, final UniJSCallback callback) {
    if (object.containsKey("groupId") && object.containsKey("opt")) {
      String groupId = object.getString("groupId");
      int opt = object.getIntValue("opt");
      opt = dataModel.hyReceiveMessageOpt(opt);

      mTIMMessageManager.setGroupReceiveMessageOpt(groupId, opt, new V2TIMCallback() {
        @Override
        public void onError(int code, String desc) {
          callbackFail(callback, code, desc);
        }

        @Override
        public void onSuccess() {
          callbackSucc(callback);
        }
      });

    } else {
      callbackParam(callback, "groupId和opt参数为必填");
    }
  }

}
