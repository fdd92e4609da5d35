package com.garviren.tencentimpro;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMLogListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RYIM extends UniModule {

    private RYSDKListener mSDKListener;             // 单一SDK监听器
    private RYSimpleMsgListener mSimpleMsgListener; // 单一消息监听
    private RYSignalingListener mSignalingListener; // 单一信令监听器
    private RYGroupListener mGroupListener;         // 单一群组监听器
    private RYAdvancedMsgListener mAdvancedMsgListener; // 单一高级消息监听
    private RYConversationListener mConversationListener; // 单一会话监听器
    private RYFriendListener mFriendListener;       // 单一好友监听器

    private RYIMDataModel dataModel ;          // 数据模型

    // Module对象
    private V2TIMManager mManager;                  // IM SDK 管理主对象
    private V2TIMSDKConfig mTIMSDKConfig;           // IM SDK基础配置项
    private V2TIMMessageManager mTIMMessageManager; // 消息管理

    private V2TIMSignalingManager mSignalingManager; // 信令管理者

    private V2TIMGroupManager mTIMGroupManager;     // 群组管理类

    private V2TIMConversationManager mTIMConversationManager;    // 会话管理类

    private V2TIMFriendshipManager mTIMFriendshipManager;   // 好友管理类

    private V2TIMOfflinePushManager mTIMOfflinePushManager; // 离线推送管理类

    private HashMap<String, V2TIMMessage> messageList;      // 消息Map
    private HashMap<String, V2TIMElem> elemList;            // 元素Map

    // 监听列表
    private HashMap<String, RYSDKListener> mSDKListenerList;                // 单一SDK监听列表
    private HashMap<String, RYSimpleMsgListener> mSimpleMsgListenerList;    // 单一消息监听列表
    private HashMap<String, RYSignalingListener> mSignalingListenerList;    // 单一信令监听列表
    private HashMap<String, RYGroupListener> mGroupListenerList;            // 单一群组监听列表
    private HashMap<String, RYAdvancedMsgListener> mAdvancedMsgListenerList;// 单一高级消息监听列表
    private HashMap<String, RYConversationListener> mConversationListenerList; // 单一会话监听列表
    private HashMap<String, RYFriendListener> mFriendListenerList;          // 单一好友监听列表

    private List<V2TIMGroupApplication> mGroupApplicationList;      // 群组申请列表
    private List<V2TIMFriendApplication> mTimFriendApplicationList; // 好友申请列表

    private String docPath;
    private Boolean isAuth;

    private UniJSCallback mSdkListenCallback;                       // sdk监听回调函数
    private UniJSCallback mSimpleMsgListenCallback;                 // 单一简单消息监听回调函数
    private UniJSCallback mSignalingListenCallback;                 // 单一信令监听回调函数
    private UniJSCallback mGroupListenCallback;                 // 群组监听回调函数
    private UniJSCallback mAdvancedMsgListenCallback;           // 高级消息监听回调函数
    private UniJSCallback mConversationListenCallback;      // 会话监听回调函数
    private UniJSCallback mFriendListenCallback;                    // 好友监听回调函数
    private UniJSCallback mLogListenCallback;                       // 日志监听回调函数

    private UniJSCallback mDownloadFileListenCallback;      //文件内容下载监听回调
    private UniJSCallback mDownloadImageListenCallback;     //图片内容下载监听回调
    private UniJSCallback mDownloadSoundListenCallback;     //音频内容下载监听回调
    private UniJSCallback mDownloadVideoListenCallback;     //视频内容下载监听回调
    private UniJSCallback mDownloadSnapshotListenCallback; //视频快照内容下载监听回调

    private UniJSCallback sendMessageListenCallback;        //发送消息监听回调

    /**
     * The callback is kept alive so it first receives the status reply and later every onLog event
     * forwarded from the SDK log bridge set up in init.
     */
    @UniJSMethod(uiThread = true)
    public void setLogListener(JSONObject options, final UniJSCallback callback) {
        mLogListenCallback = callback;
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        this.mLogListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Clearing the field is enough to stop forwarding; the SDK log listener stays installed but
     * returns early while the callback is null.
     */
    @UniJSMethod(uiThread = false)
    public void removeLogListener(JSONObject options, final UniJSCallback callback) {
        if(mLogListenCallback!=null){
            mLogListenCallback = null;
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void init(JSONObject option, final UniJSCallback callback) {
        // sdkAppId must be present; getIntValue would otherwise yield 0 rather than fail.
        if (!option.containsKey("sdkAppId")) {
            callbackParam(callback,"sdkAppId为必填参数");
            return;
        }
        int sdkAppId = option.getIntValue("sdkAppId");
        Boolean isServerAuth = false;
        if (option.containsKey("isServerAuth")) {
            isServerAuth = option.getBooleanValue("isServerAuth");
        }
        // isServerAuth only turns on the remote check; when it is false or absent, isAuth is
        // forced to false, so every addXxxListener call is then refused and login requires an
        // explicit userSig.
        if (isServerAuth && option.containsKey("sdkAppId")) {
            String packageName = mWXSDKInstance.getContext().getPackageName();
            JSONObject json = new JSONObject();
            json.put("sdkAppId",sdkAppId);
            json.put("packageName",packageName);
            json.put("module","impro");

            String authPath = "/app/impro/auth";
            if (option.containsKey("authPath")){
                authPath = option.getString("authPath");
            }
            // The request body carries the app id, this app's package name and the fixed module
            // tag "impro"; authPath defaults to "/app/impro/auth" unless the caller supplies its
            // own path.
            isAuth = RYIMProUtils.getInstance().checkAuth(authPath,json);
        } else {
            isAuth = false;
        }
        // The listener maps and message caches are rebuilt on every init, so listener ids handed
        // out before a re-init no longer resolve in the remove methods.
        dataModel = RYIMDataModel.getInstance();
        //初始化监听列表
        mSDKListenerList = new HashMap<String,RYSDKListener>();
        mSimpleMsgListenerList = new HashMap<String,RYSimpleMsgListener>();
        mSignalingListenerList = new HashMap<String,RYSignalingListener>();
        mGroupListenerList = new HashMap<String,RYGroupListener>();
        mAdvancedMsgListenerList = new HashMap<String,RYAdvancedMsgListener>();
        mConversationListenerList = new HashMap<String,RYConversationListener>();
        mFriendListenerList = new HashMap<String,RYFriendListener>();

        //初始化
        messageList = new HashMap<String,V2TIMMessage>();
        elemList = new HashMap<String,V2TIMElem>();

        // The docPath check comes after the maps are created, so an init that fails here still
        // leaves empty maps in place but no SDK manager.
        if (!option.containsKey("docPath")) {
            callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }
        docPath = option.getString("docPath");
        dataModel.setPath(docPath);
        mManager = V2TIMManager.getInstance();
        mTIMSDKConfig = new V2TIMSDKConfig();
        if (option.containsKey("config")) {
            JSONObject jsConfig = option.getJSONObject("config");
            if (jsConfig.containsKey("logLevel")) {
                int jsLevel = jsConfig.getIntValue("logLevel");
                int logLevel = dataModel.hyLogLevel(jsLevel);
                mTIMSDKConfig.setLogLevel(logLevel);

                // The log bridge is installed only when config.logLevel is given; setLogListener
                // alone produces no onLog events unless init was called with a log level.
                mTIMSDKConfig.setLogListener(new V2TIMLogListener() {
                    @Override
                    public void onLog(int logLevel, String logContent) {
                        super.onLog(logLevel, logContent);
                        // Logs arriving before setLogListener, or after removeLogListener, are
                        // dropped.
                        if (mLogListenCallback == null) {
                            return;
                        }
                        // The SDK level is converted back to the JS numbering by dataModel, the
                        // reverse of the hyLogLevel mapping used when configuring.
                        int level = dataModel.jsLogLevel(logLevel);
                        JSONObject ret = new JSONObject();
                        ret.put("eventType", "onLog");
                        ret.put("logLevel", level);
                        ret.put("logContent", logContent);
                        mLogListenCallback.invokeAndKeepAlive(ret);
                    }
                });
            }
        }
        Boolean status = mManager.initSDK(mWXSDKInstance.getContext(), sdkAppId, mTIMSDKConfig);
        // The sub-managers are fetched only after a successful initSDK; on failure they keep their
        // previous values, which are null on a first init.
        if (status) {
            mTIMMessageManager = V2TIMManager.getMessageManager();
            mSignalingManager = V2TIMManager.getSignalingManager();
            mTIMGroupManager = V2TIMManager.getGroupManager();
            mTIMConversationManager = V2TIMManager.getConversationManager();
            mTIMFriendshipManager = V2TIMManager.getFriendshipManager();
            mTIMOfflinePushManager = V2TIMManager.getOfflinePushManager();
            callbackSucc(callback, status);
        } else {
            callbackFail(callback, "初始化失败");
        }
    }

    @UniJSMethod(uiThread = false)
    public void addSDKListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A fresh UUID per call lets the same JS page register several SDK listeners; the id
        // returned here is the only handle for removing one later.
        String listenerId = UUID.randomUUID().toString();

        RYSDKListener listener = new RYSDKListener();
        listener.setCallback(callback);
        V2TIMSDKListener imListener = listener.getListener();
        mManager.addIMSDKListener(imListener);
        mSDKListenerList.put(listenerId, listener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", listenerId);
        // invokeAndKeepAlive keeps the JS callback usable, so the same function receives this
        // registration result and then every SDK event.
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * setSDKListener manages a single slot separate from the id-keyed list; calling it again
     * replaces the field but does not remove the listener already added to the SDK.
     */
    @UniJSMethod(uiThread = false)
    public void setSDKListener(JSONObject options, final UniJSCallback callback) {
        mSdkListenCallback = callback;
        mSDKListener = new RYSDKListener();
        mSDKListener.setCallback(mSdkListenCallback);
        V2TIMSDKListener listener = mSDKListener.getListener();
        mManager.addIMSDKListener(listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSdkListenCallback.invokeAndKeepAlive(ret);
    }

    @UniJSMethod(uiThread = false)
    public void removeSDKListener(JSONObject options, final UniJSCallback callback) {
        // When listenerId is present, only the keyed listener is touched and the single slot is
        // left alone; an unknown id still reports success.
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");
            if (mSDKListenerList.containsKey(listenerId)) {
                V2TIMSDKListener listener = mSDKListenerList.get(listenerId).getListener();
                mManager.removeIMSDKListener(listener);
                mSDKListenerList.remove(listenerId);
            }
            callbackSucc(callback);
            return;
        }
        if(mSdkListenCallback!=null){
            mSdkListenCallback = null;
        }
        // Without a listenerId this path assumes setSDKListener was called earlier, since it reads
        // mSDKListener directly.
        V2TIMSDKListener listener = mSDKListener.getListener();
        mManager.removeIMSDKListener(listener);
        mSDKListener = null;
        callbackSucc(callback);
    }

    /**
     * After destroy every manager and map is null, so any module method other than init must not
     * be called until init runs again.
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, final UniJSCallback callback) {
        mManager.unInitSDK();
        mManager = null;
        mTIMMessageManager = null;
        mSignalingManager = null;
        mTIMGroupManager = null;
        mTIMConversationManager = null;
        mTIMFriendshipManager = null;
        mTIMOfflinePushManager = null;
        mSDKListenerList = null;
        mSimpleMsgListenerList = null;
        mSignalingListenerList = null;
        mGroupListenerList = null;
        mAdvancedMsgListenerList = null;
        mConversationListenerList = null;
        mFriendListenerList = null;
        messageList = null;
        elemList = null;
        mGroupApplicationList = null;
        mTimFriendApplicationList = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getVersion(JSONObject options, final UniJSCallback callback){
        String version = mManager.getVersion();
        JSONObject ret = new JSONObject();
        ret.put("status",true);
        ret.put("version", version);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void getServerTime(JSONObject options, final UniJSCallback callback){
        long serverTime = mManager.getServerTime();
        JSONObject ret = new JSONObject();
        ret.put("status",true);
        ret.put("serverTime", serverTime);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, final UniJSCallback callback) {
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userID = options.getString("userId");
        String userSig;
        if(options.containsKey("userSig")){
            userSig = options.getString("userSig");
        } else {
            // Without userSig the signature is fetched from the "/app/impro/getusersig" endpoint,
            // which is allowed only after a successful server authorization in init.
            if (!isAuth) {
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            String api = "/app/impro/getusersig";
            userSig = RYIMProUtils.getInstance().getUserSig(api, userID);
        }
        // The JS callback fires once, from the SDK's login result, not when this method returns.
        mManager.login(userID, userSig, new V2TIMCallback() {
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
    public void logout(JSONObject options, final UniJSCallback callback) {
        mManager.logout(new V2TIMCallback() {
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
    public void getLoginUser(JSONObject options, final UniJSCallback callback) {
        String userId = mManager.getLoginUser();
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("userId", userId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final UniJSCallback callback) {
        int status = mManager.getLoginStatus();
        // The SDK login status is translated into the JS numbering by dataModel before being
        // returned.
        int jsStatus = dataModel.jsLoginStatus(status);
        JSONObject ret = new JSONObject();
        ret.put("stauts", true);
        ret.put("loginStatus", jsStatus);
        callback.invoke(ret);
    }

    /**
     * Works like addSDKListener: each call gets its own UUID and a kept-alive callback that
     * receives the id and then message events.
     */
    @UniJSMethod(uiThread = false)
    public void addSimpleMsgListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        String listenerId = UUID.randomUUID().toString();
        RYSimpleMsgListener listener = new RYSimpleMsgListener();
        listener.setCallback(callback);
        V2TIMSimpleMsgListener imListener = listener.getListener();
        mManager.addSimpleMsgListener(imListener);
        mSimpleMsgListenerList.put(listenerId, listener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", listenerId);
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * Single-slot variant; a second call overwrites the field while the first SDK listener stays
     * registered.
     */
    @UniJSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject options, final UniJSCallback callback) {
        mSimpleMsgListenCallback = callback;
        mSimpleMsgListener = new RYSimpleMsgListener();
        mSimpleMsgListener.setCallback(mSimpleMsgListenCallback);
        V2TIMSimpleMsgListener listener = mSimpleMsgListener.getListener();
        mManager.addSimpleMsgListener(listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSimpleMsgListenCallback.invokeAndKeepAlive(ret);
    }

    @UniJSMethod(uiThread = false)
    public void removeSimpleMsgListener(JSONObject options, final UniJSCallback callback) {
        // With a listenerId, only the keyed entry is removed and success is returned whether or
        // not the id was known.
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");
            if (mSimpleMsgListenerList.containsKey(listenerId)) {
                V2TIMSimpleMsgListener listener = mSimpleMsgListenerList.get(listenerId).getListener();
                mManager.removeSimpleMsgListener(listener);
                mSimpleMsgListenerList.remove(listenerId);
            }
            callbackSucc(callback);
            return;
        }
        if (mSimpleMsgListenCallback != null) {
            mSimpleMsgListenCallback = null;
        }
        // The no-id path requires setSimpleMsgListener to have been called, as it reads
        // mSimpleMsgListener directly.
        V2TIMSimpleMsgListener listener = mSimpleMsgListener.getListener();
        mManager.removeSimpleMsgListener(listener);
        mSimpleMsgListener = null;
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject options, final UniJSCallback callback) {
        if (!(options.containsKey("text") && options.containsKey("userId"))) {
            callbackParam(callback, "text和userId为必填参数");
            return;
        }
        String text = options.getString("text");
        String userID = options.getString("userId");
        // The SDK returns the message id synchronously, before delivery completes.
        String msgId = mManager.sendC2CTextMessage(text, userID, new V2TIMValueCallback<V2TIMMessage>() {
            // Success is reported through the synchronous msgId reply below, so the send result
            // itself is not forwarded.
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // 成功时不回调
            }

            @Override
            public void onError(int code, String desc) {
                // A later send failure reaches the same callback after it has already been invoked
                // with status true and the msgId, so JS may receive a success and then a failure
                // for one message.
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject options, final UniJSCallback callback) {

        if (!(options.containsKey("customMsg") && options.containsKey("userId"))) {
            callbackParam(callback, "customMsg和userId参数为必填");
            return;
        }
        String customMsg = options.getString("customMsg");

        byte[] byteArray;
        try {
            // The custom payload is sent as the UTF-8 bytes of the string, so for example "ok"
            // becomes two bytes and each CJK character becomes three.
            byteArray = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure this returns without invoking the callback at all.
            return;
        }
        String userID = options.getString("userId");
        String msgId = mManager.sendC2CCustomMessage(byteArray, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // 成功时不回调
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject options, final UniJSCallback callback) {
        if (!(options.containsKey("text") && options.containsKey("groupId"))) {
            callbackParam(callback, "text和groupId参数为必填");
            return;
        }
        String text = options.getString("text");
        String groupId = options.getString("groupId");
        // Priority defaults to 0 in the JS numbering and is mapped to the SDK constant by
        // hyMessagePriority.
        int priority = 0;
        if(options.containsKey("priority")){
            priority = options.getIntValue("priority");
        }
        int hyPriority = dataModel.hyMessagePriority(priority);
        String msgId = mManager.sendGroupTextMessage(text, groupId, hyPriority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // 成功时不回调
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void sendGroupCustomMessage(JSONObject options, final UniJSCallback callback) {
        if (!(options.containsKey("customMsg") && options.containsKey("groupId"))) {
            callbackParam(callback, "customMsg和groupId参数为必填");
            return;
        }
        // Same payload rule as the C2C custom message: the string is sent as UTF-8 bytes.
        String str = options.getString("customMsg");
        byte[] customMsg = null;

        try {
            customMsg = str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }

        String groupId = options.getString("groupId");
        int priority = 0;
        if(options.containsKey("priority")){
            priority = options.getIntValue("priority");
        }
        int hyPriority = dataModel.hyMessagePriority(priority);
        String msgId = mManager.sendGroupCustomMessage(customMsg, groupId, hyPriority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                // 成功时不回调
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("msgId", msgId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void addSignalingListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Signaling listeners are registered on the signaling manager, not on mManager, so init
        // must have succeeded first or mSignalingManager is still null.
        String listenerId = UUID.randomUUID().toString();
        RYSignalingListener listener = new RYSignalingListener();
        listener.setCallback(callback);
        V2TIMSignalingListener imListener = listener.getListener();
        mSignalingManager.addSignalingListener(imListener);
        mSignalingListenerList.put(listenerId, listener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", listenerId);
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * Like setSDKListener, this fills one slot; repeat calls add another SDK listener without
     * removing the earlier one.
     */
    @UniJSMethod(uiThread = false)
    public void setSignalingListener(JSONObject options, final UniJSCallback callback) {
        mSignalingListenCallback = callback;
        mSignalingListener = new RYSignalingListener();
        mSignalingListener.setCallback(mSignalingListenCallback);
        V2TIMSignalingListener listener = mSignalingListener.getListener();
        mSignalingManager.addSignalingListener(listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        mSignalingListenCallback.invokeAndKeepAlive(ret);
    }

    @UniJSMethod(uiThread = false)
    public void removeSignalingListener(JSONObject options, final UniJSCallback callback) {
        // An id-based removal only affects the list entry and always answers with success, even if
        // the id is unknown.
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");
            if (mSignalingListenerList.containsKey(listenerId)) {
                V2TIMSignalingListener listener = mSignalingListenerList.get(listenerId).getListener();
                mSignalingManager.removeSignalingListener(listener);
                mSignalingListenerList.remove(listenerId);
            }
            callbackSucc(callback);
            return;
        }
        if (mSignalingListenCallback != null) {
            mSignalingListenCallback = null;
        }
        // The no-id path depends on setSignalingListener having run, because it dereferences
        // mSignalingListener.
        V2TIMSignalingListener listener = mSignalingListener.getListener();
        mSignalingManager.removeSignalingListener(listener);
        mSignalingListener = null;
        callbackSucc(callback);
    }
}
