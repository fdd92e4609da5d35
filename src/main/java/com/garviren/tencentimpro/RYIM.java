/*
 * Bridges the Tencent IM SDK to uni-app JavaScript. The methods read a fastjson options object,
 * check its required keys, call a V2TIM manager and answer through a UniJSCallback:
 * {status:true,...} on success, or {code,msg} where 110 marks a parameter error and 911 or the
 * SDK's own code marks a failure. init must run first, because it fills the manager fields,
 * listener maps and object caches that most other methods read; destroy clears them again.
 * Messages are built across several calls: create methods store objects under UUID keys,
 * appendElem and setMessage edit them, and sendMessage consumes them.
 */
package com.garviren.tencentimpro;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationManager;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendAddApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMFriendSearchParam;
import com.tencent.imsdk.v2.V2TIMFriendshipListener;
import com.tencent.imsdk.v2.V2TIMFriendshipManager;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupApplicationResult;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberSearchParam;
import com.tencent.imsdk.v2.V2TIMGroupSearchParam;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMLogListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMOfflinePushManager;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * One instance carries all session state between JS calls, so many results depend on earlier
 * calls: the managers and caches come from init, the keys from the create methods, and the
 * application snapshots from the two get*ApplicationList methods. The set*Listener and
 * download-watcher methods keep their callbacks alive, so later events can still reach the same JS
 * function.
 */
public class RYIM extends UniModule {

    /**
     * Single-slot listeners. A set*Listener call replaces the one held here, and a remove*Listener
     * call without a listenerId clears it. These wrappers never appear in the id-keyed maps
     * further down, so the two kinds of registration can coexist and are removed by different
     * paths.
     */
    private RYSDKListener mSDKListener;             // 单一SDK监听器
    private RYSimpleMsgListener mSimpleMsgListener; // 单一消息监听
    private RYSignalingListener mSignalingListener; // 单一信令监听器
    private RYGroupListener mGroupListener;         // 单一群组监听器
    private RYAdvancedMsgListener mAdvancedMsgListener; // 单一高级消息监听
    private RYConversationListener mConversationListener; // 单一会话监听器
    private RYFriendListener mFriendListener;       // 单一好友监听器

    /**
     * Shared converter obtained in init. Its hy* methods turn JS numbers into SDK values and its
     * js* methods turn SDK objects into JSON. It also receives docPath in init, and the download
     * methods ask it for the local paths they build from a message's UUIDs.
     */
    private RYIMDataModel dataModel ;          // 数据模型

    // Module对象
    private V2TIMManager mManager;                  // IM SDK 管理主对象
    /**
     * Rebuilt on every init. It carries a log level and a log listener only when
     * options.config.logLevel is given; otherwise the SDK gets a config with its defaults.
     */
    private V2TIMSDKConfig mTIMSDKConfig;           // IM SDK基础配置项
    /**
     * The manager fields are assigned only after initSDK returns true. A failed init therefore
     * leaves whatever an earlier successful init stored, and a first init that fails leaves them
     * null.
     */
    private V2TIMMessageManager mTIMMessageManager; // 消息管理

    private V2TIMSignalingManager mSignalingManager; // 信令管理者

    private V2TIMGroupManager mTIMGroupManager;     // 群组管理类

    private V2TIMConversationManager mTIMConversationManager;    // 会话管理类

    private V2TIMFriendshipManager mTIMFriendshipManager;   // 好友管理类

    private V2TIMOfflinePushManager mTIMOfflinePushManager; // 离线推送管理类

    /**
     * Maps messageKey to message. The create*Message methods fill it, and appendElem, setMessage,
     * sendMessage and the two insert methods read it. An entry leaves the map only when
     * sendMessage succeeds, so a message that was only inserted stays reachable by its key. init
     * replaces the whole map and destroy sets it to null.
     */
    private HashMap<String, V2TIMMessage> messageList;      // 消息Map
    /**
     * Maps elemKey to a free-standing elem. The create*Elem methods fill it and appendElem reads
     * it. Appending does not remove the entry, so the key still resolves after it has been used.
     */
    private HashMap<String, V2TIMElem> elemList;            // 元素Map

    // 监听列表
    private HashMap<String, RYSDKListener> mSDKListenerList;                // 单一SDK监听列表
    /**
     * Id-keyed listener maps. The key is the UUID handed to JS as listenerId, and the value is the
     * wrapper whose getListener() object must go back to the SDK to unregister it. Removing only
     * the map entry would leave the SDK listener firing.
     */
    private HashMap<String, RYSimpleMsgListener> mSimpleMsgListenerList;    // 单一消息监听列表
    private HashMap<String, RYSignalingListener> mSignalingListenerList;    // 单一信令监听列表
    private HashMap<String, RYGroupListener> mGroupListenerList;            // 单一群组监听列表
    private HashMap<String, RYAdvancedMsgListener> mAdvancedMsgListenerList;// 单一高级消息监听列表
    private HashMap<String, RYConversationListener> mConversationListenerList; // 单一会话监听列表
    private HashMap<String, RYFriendListener> mFriendListenerList;          // 单一好友监听列表

    /**
     * Snapshot of the last getGroupApplicationList result. acceptGroupApplication and
     * refuseGroupApplication read the JS index as a position in this list, so an index only has
     * meaning relative to the most recent fetch.
     */
    private List<V2TIMGroupApplication> mGroupApplicationList;      // 群组申请列表
    /**
     * Same snapshot rule for friend applications. getFriendApplicationList sets it, and the
     * accept, refuse and delete friend-application methods index into it. Null or empty makes
     * every index invalid.
     */
    private List<V2TIMFriendApplication> mTimFriendApplicationList; // 好友申请列表

    /**
     * Last docPath passed to init, where it is also handed to the data model before the SDK
     * starts.
     */
    private String docPath;
    /**
     * Result of the server auth check in init; it is false when isServerAuth is not requested.
     * While it is false, the methods that test it answer code 110: the add*Listener and
     * create*Elem methods, appendElem, setMessage, the search methods, the offline-push methods,
     * genSnapshotImage, and the image, snapshot, video, sound and file download methods and their
     * watchers.
     */
    private Boolean isAuth;

    /**
     * Callbacks of the single-slot listeners and of the log listener. They are stored so that the
     * remove methods can drop them. Each is first answered with invokeAndKeepAlive, so the same JS
     * function can be called again for later events.
     */
    private UniJSCallback mSdkListenCallback;                       // sdk监听回调函数
    private UniJSCallback mSimpleMsgListenCallback;                 // 单一简单消息监听回调函数
    private UniJSCallback mSignalingListenCallback;                 // 单一信令监听回调函数
    private UniJSCallback mGroupListenCallback;                 // 群组监听回调函数
    private UniJSCallback mAdvancedMsgListenCallback;           // 高级消息监听回调函数
    private UniJSCallback mConversationListenCallback;      // 会话监听回调函数
    private UniJSCallback mFriendListenCallback;                    // 好友监听回调函数
    private UniJSCallback mLogListenCallback;                       // 日志监听回调函数

    /**
     * Download watchers, one per media kind. The download callbacks read these fields at each
     * event, so replacing or clearing one mid-download redirects or silences the events that are
     * still to come.
     */
    private UniJSCallback mDownloadFileListenCallback;      //文件内容下载监听回调
    private UniJSCallback mDownloadImageListenCallback;     //图片内容下载监听回调
    private UniJSCallback mDownloadSoundListenCallback;     //音频内容下载监听回调
    private UniJSCallback mDownloadVideoListenCallback;     //视频内容下载监听回调
    private UniJSCallback mDownloadSnapshotListenCallback; //视频快照内容下载监听回调

    /**
     * Receives progress, error and success events from every sendMessage call, each tagged with
     * its messageKey. When no watcher is set, sends still run and only their events are dropped.
     */
    private UniJSCallback sendMessageListenCallback;        //发送消息监听回调

    /**
     * Stores the callback that init's log listener forwards SDK log lines to. That listener exists
     * only when init got config.logLevel; without it, this callback receives only the
     * {status:true} ack. It may be set before or after init, because onLog reads the field at
     * every event.
     */
    @UniJSMethod(uiThread = true)
    public void setLogListener(JSONObject options, final UniJSCallback callback) {
        mLogListenCallback = callback;
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        this.mLogListenCallback.invokeAndKeepAlive(ret);
    }

    /**
     * Clearing the field is enough to stop delivery. onLog copies it to a local and returns when
     * it is null, so the SDK log listener itself stays installed and needs no removal here.
     */
    @UniJSMethod(uiThread = false)
    public void removeLogListener(JSONObject options, final UniJSCallback callback) {
        if(mLogListenCallback!=null){
            mLogListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * The order of steps matters. sdkAppId is checked first, then auth is resolved and the caches
     * are rebuilt, and docPath is checked only after that. A call missing docPath therefore still
     * changes isAuth and empties messageList and elemList before it answers 110.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject option, final UniJSCallback callback) {
        if (!option.containsKey("sdkAppId")) {
            callbackParam(callback,"sdkAppId为必填参数");
            return;
        }
        int sdkAppId = option.getIntValue("sdkAppId");
        // isServerAuth defaults to false. In that case isAuth is set to false as well, and no
        // network check is made.
        Boolean isServerAuth = false;
        if (option.containsKey("isServerAuth")) {
            isServerAuth = option.getBooleanValue("isServerAuth");
        }
        if (isServerAuth && option.containsKey("sdkAppId")) {
            String packageName = mWXSDKInstance.getContext().getPackageName();
            JSONObject json = new JSONObject();
            json.put("sdkAppId",sdkAppId);
            json.put("packageName",packageName);
            json.put("module","impro");

            // The auth path defaults to a fixed path and can be overridden by options.authPath.
            String authPath = "/app/impro/auth";
            if (option.containsKey("authPath")){
                authPath = option.getString("authPath");
            }
            // checkAuth receives sdkAppId, the app's package name and a module tag along with the
            // path. Its Boolean result is awaited on this call's thread before any SDK setup
            // starts.
            isAuth = RYIMProUtils.getInstance().checkAuth(authPath,json);
        } else {
            isAuth = false;
        }
        // The message caches are rebuilt on every init; the listener maps only after destroy (or
        // on a first init), so listener ids handed out before a re-init still resolve in the
        // remove methods.
        dataModel = RYIMDataModel.getInstance();
        //初始化监听列表
        if (mSDKListenerList == null) {
            mSDKListenerList = new HashMap<String,RYSDKListener>();
            mSimpleMsgListenerList = new HashMap<String,RYSimpleMsgListener>();
            mSignalingListenerList = new HashMap<String,RYSignalingListener>();
            mGroupListenerList = new HashMap<String,RYGroupListener>();
            mAdvancedMsgListenerList = new HashMap<String,RYAdvancedMsgListener>();
            mConversationListenerList = new HashMap<String,RYConversationListener>();
            mFriendListenerList = new HashMap<String,RYFriendListener>();
        }

        //初始化
        messageList = new HashMap<String,V2TIMMessage>();
        elemList = new HashMap<String,V2TIMElem>();

        if (!option.containsKey("docPath")) {
            callbackParam(callback, "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')");
            return;
        }
        docPath = option.getString("docPath");
        // The data model gets docPath before the SDK starts, so every path it builds later for the
        // download methods is rooted there.
        dataModel.setPath(docPath);
        mManager = V2TIMManager.getInstance();
        // A fresh config on each init means a log level passed to an earlier init is not carried
        // over.
        mTIMSDKConfig = new V2TIMSDKConfig();
        if (option.containsKey("config")) {
            JSONObject jsConfig = option.getJSONObject("config");
            if (jsConfig.containsKey("logLevel")) {
                int jsLevel = jsConfig.getIntValue("logLevel");
                // The JS level is mapped to the SDK constant before it is set. onLog maps it back,
                // so JS sees the same scale it passed in.
                int logLevel = dataModel.hyLogLevel(jsLevel);
                mTIMSDKConfig.setLogLevel(logLevel);

                // The log listener is installed only inside this branch. setLogListener therefore
                // receives log lines only when init was given config.logLevel.
                mTIMSDKConfig.setLogListener(new V2TIMLogListener() {
                    @Override
                    public void onLog(int logLevel, String logContent) {
                        super.onLog(logLevel, logContent);
                        // Reading the field once into a local keeps the null check and the invoke
                        // on the same object, even if removeLogListener runs between them.
                        UniJSCallback logCallback = mLogListenCallback;
                        if (logCallback == null) {
                            return;
                        }
                        int level = dataModel.jsLogLevel(logLevel);
                        JSONObject ret = new JSONObject();
                        ret.put("eventType", "onLog");
                        ret.put("logLevel", level);
                        ret.put("logContent", logContent);
                        logCallback.invokeAndKeepAlive(ret);
                    }
                });
            }
        }
        // initSDK gets the uni-app instance's context and reports success as a Boolean. The
        // manager getters below are reached only when it returns true.
        Boolean status = mManager.initSDK(mWXSDKInstance.getContext(), sdkAppId, mTIMSDKConfig);
        if (status) {
            mTIMMessageManager = V2TIMManager.getMessageManager();
            mSignalingManager = V2TIMManager.getSignalingManager();
            mTIMGroupManager = V2TIMManager.getGroupManager();
            mTIMConversationManager = V2TIMManager.getConversationManager();
            mTIMFriendshipManager = V2TIMManager.getFriendshipManager();
            mTIMOfflinePushManager = V2TIMManager.getOfflinePushManager();
            // callbackSucc with the Boolean sends {status:true} once; the failure branch sends
            // code 911.
            callbackSucc(callback, status);
        } else {
            callbackFail(callback, "初始化失败");
        }
    }

    /**
     * Each call registers a new SDK listener, even for a JS callback that is already registered.
     * Two calls give two listenerIds and two deliveries of every event until one of them is
     * removed with its id.
     */
    @UniJSMethod(uiThread = false)
    public void addSDKListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // A random UUID names this registration. JS must keep it to remove exactly this listener
        // later through removeSDKListener.
        String listenerId = UUID.randomUUID().toString();

        RYSDKListener listener = new RYSDKListener();
        listener.setCallback(callback);
        V2TIMSDKListener imListener = listener.getListener();
        // The SDK listener is registered before the map entry is made, and the wrapper holds the
        // JS callback, so SDK events reach that callback.
        mManager.addIMSDKListener(imListener);
        mSDKListenerList.put(listenerId, listener);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("listenerId", listenerId);
        // invokeAndKeepAlive sends the ack carrying listenerId while keeping the callback usable
        // for the SDK events that follow.
        callback.invokeAndKeepAlive(ret);
    }

    /**
     * setSDKListener manages a single slot separate from the id-keyed list; calling it again
     * removes the listener it added before from the SDK and replaces the field.
     */
    @UniJSMethod(uiThread = false)
    public void setSDKListener(JSONObject options, final UniJSCallback callback) {
        if (mSDKListener != null) mManager.removeIMSDKListener(mSDKListener.getListener());
        mSdkListenCallback = callback;
        mSDKListener = new RYSDKListener();
        mSDKListener.setCallback(mSdkListenCallback);
        V2TIMSDKListener listener = mSDKListener.getListener();
        mManager.addIMSDKListener(listener);

        JSONObject ret = new JSONObject();
        ret.put("status", true);
        // The ack goes through invokeAndKeepAlive on the stored callback, so the same JS function
        // keeps receiving SDK events after this reply.
        mSdkListenCallback.invokeAndKeepAlive(ret);
    }

    @UniJSMethod(uiThread = false)
    public void removeSDKListener(JSONObject options, final UniJSCallback callback) {
        // When a listenerId is given, only the map is consulted. An unknown id still answers
        // success, and the single-slot listener from setSDKListener survives such a call.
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
        // Without a listenerId this path removes the listener set by setSDKListener, if any.
        if (mSDKListener != null) {
            V2TIMSDKListener listener = mSDKListener.getListener();
            mManager.removeIMSDKListener(listener);
            mSDKListener = null;
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, final UniJSCallback callback) {
        // unInitSDK runs before the fields are cleared. Afterwards, every method that reaches a
        // manager, a listener map or a cache needs init to run again first.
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
        // Dropping the caches invalidates every messageKey and elemKey that JS still holds.
        messageList = null;
        elemList = null;
        // With both snapshots gone, the accept, refuse and delete application methods reject every
        // index until the lists are fetched again.
        mGroupApplicationList = null;
        mTimFriendApplicationList = null;

        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void getVersion(JSONObject options, final UniJSCallback callback){
        // A synchronous SDK query; the single reply carries the version string.
        String version = mManager.getVersion();
        JSONObject ret = new JSONObject();
        ret.put("status",true);
        ret.put("version", version);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void getServerTime(JSONObject options, final UniJSCallback callback){
        // Server time as the SDK reports it, returned in one synchronous reply.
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
        // An explicit userSig wins. Without one, it is fetched from the auth server, which is
        // allowed only when init's check passed; otherwise the call ends here with code 110 and no
        // login is attempted.
        if(options.containsKey("userSig")){
            userSig = options.getString("userSig");
        } else {
            if (!isAuth) {
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            String api = "/app/impro/getusersig";
            // getUserSig runs on this call's thread, and the login below uses its result as it is.
            userSig = RYIMProUtils.getInstance().getUserSig(api, userID);
        }
        // There is exactly one reply: success after the SDK confirms the login, or its error code
        // and description.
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
        // One reply, from the SDK result. Listeners, caches and snapshots are left untouched by a
        // logout.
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
        // Reads the SDK's current user id synchronously and returns it as userId, whatever the
        // login state.
        String userId = mManager.getLoginUser();
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("userId", userId);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void getLoginStatus(JSONObject options, final UniJSCallback callback) {
        int status = mManager.getLoginStatus();
        // The SDK status code is converted to the JS numbering before it is returned as
        // loginStatus.
        int jsStatus = dataModel.jsLoginStatus(status);
        JSONObject ret = new JSONObject();
        ret.put("status", true);
        ret.put("loginStatus", jsStatus);
        callback.invoke(ret);
    }

    @UniJSMethod(uiThread = false)
    public void addSimpleMsgListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Same registration pattern as addSDKListener, but the wrapper's listener is attached as a
        // simple message listener. The returned listenerId is what removeSimpleMsgListener
        // expects.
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
     * Single-slot variant; a second call removes the first SDK listener and overwrites the field.
     */
    @UniJSMethod(uiThread = false)
    public void setSimpleMsgListener(JSONObject options, final UniJSCallback callback) {
        if (mSimpleMsgListener != null) mManager.removeSimpleMsgListener(mSimpleMsgListener.getListener());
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
        // A call with a listenerId leaves the single-slot listener alone and answers success even
        // when the id is unknown.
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
        // The no-id path removes the listener set by setSimpleMsgListener, if any.
        if (mSimpleMsgListener != null) {
            V2TIMSimpleMsgListener listener = mSimpleMsgListener.getListener();
            mManager.removeSimpleMsgListener(listener);
            mSimpleMsgListener = null;
        }
        callbackSucc(callback);
    }

    @UniJSMethod(uiThread = false)
    public void sendC2CTextMessage(JSONObject options, final UniJSCallback callback) {
        // Both text and userId must be present. The SDK builds and sends the text message in one
        // step, so nothing is stored in messageList and no send watcher events are produced.
        if (!(options.containsKey("text") && options.containsKey("userId"))) {
            callbackParam(callback, "text和userId为必填参数");
            return;
        }
        String text = options.getString("text");
        String userID = options.getString("userId");
        // The SDK returns the message id synchronously, before delivery completes; JS gets one
        // answer, from the send result: the msgId on success, else the failure.
        mManager.sendC2CTextMessage(text, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void sendC2CCustomMessage(JSONObject options, final UniJSCallback callback) {

        // Same one-step send as sendC2CTextMessage, with customMsg turned into UTF-8 bytes first.
        // The reply again carries only msgId on success.
        if (!(options.containsKey("customMsg") && options.containsKey("userId"))) {
            callbackParam(callback, "customMsg和userId参数为必填");
            return;
        }
        String customMsg = options.getString("customMsg");

        byte[] byteArray;
        try {
            // UTF-8 is a charset every Java platform must support, so this conversion does not
            // throw in practice.
            byteArray = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        String userID = options.getString("userId");
        mManager.sendC2CCustomMessage(byteArray, userID, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void sendGroupTextMessage(JSONObject options, final UniJSCallback callback) {
        if (!(options.containsKey("text") && options.containsKey("groupId"))) {
            callbackParam(callback, "text和groupId参数为必填");
            return;
        }
        String text = options.getString("text");
        String groupId = options.getString("groupId");
        // priority is optional. It defaults to 0, and hyMessagePriority maps it to the SDK value
        // before the send.
        int priority = 0;
        if(options.containsKey("priority")){
            priority = options.getIntValue("priority");
        }
        int hyPriority = dataModel.hyMessagePriority(priority);
        mManager.sendGroupTextMessage(text, groupId, hyPriority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void sendGroupCustomMessage(JSONObject options, final UniJSCallback callback) {
        // Same shape as sendGroupTextMessage, with the custom payload sent as UTF-8 bytes and
        // priority mapped the same way.
        if (!(options.containsKey("customMsg") && options.containsKey("groupId"))) {
            callbackParam(callback, "customMsg和groupId参数为必填");
            return;
        }
        String customMsg = options.getString("customMsg");
        byte[] byteArray = null;

        try {
            byteArray = customMsg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            callbackFail(callback, e.getLocalizedMessage());
        }

        String groupId = options.getString("groupId");
        int priority = 0;
        if(options.containsKey("priority")){
            priority = options.getIntValue("priority");
        }
        int hyPriority = dataModel.hyMessagePriority(priority);
        mManager.sendGroupCustomMessage(byteArray, groupId, hyPriority, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("msgId", v2TIMMessage.getMsgID());
                callback.invoke(ret);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void addSignalingListener(JSONObject options, final UniJSCallback callback) {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        // Registers on the signaling manager rather than the main manager, so invitation events
        // reach this callback. The returned id is what removeSignalingListener expects.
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
     * Like setSDKListener, this fills one slot; a repeat call removes the earlier SDK listener
     * before adding the new one.
     */
    @UniJSMethod(uiThread = false)
    public void setSignalingListener(JSONObject options, final UniJSCallback callback) {
        if (mSignalingListener != null) mSignalingManager.removeSignalingListener(mSignalingListener.getListener());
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
        // With a listenerId, only that map entry is removed, if it exists. An unknown id still
        // answers success, and the single-slot listener is kept.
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
        // The no-id path removes the listener set by setSignalingListener, if any.
        if (mSignalingListener != null) {
            V2TIMSignalingListener listener = mSignalingListener.getListener();
            mSignalingManager.removeSignalingListener(listener);
            mSignalingListener = null;
        }
        callbackSucc(callback);
    }


	



	
	// 邀请通知
	@UniJSMethod(uiThread = false)
	public void invite(JSONObject options, final UniJSCallback callback) {
		// invitee and data are required. Everything else is optional: onlineUserOnly defaults to
		// false, push info to none, and timeout to 0, which is passed to the SDK as given.
		if (options.containsKey("invitee") && options.containsKey("data")) {
			String invitee = options.getString("invitee");
			String data = options.getString("data");

			Boolean onlineUserOnly = false;
			if (options.containsKey("onlineUserOnly")) {
				onlineUserOnly = options.getBooleanValue("onlineUserOnly");
			}

			// pushInfo stays null unless offlinePushInfo is given. When it is given, title and
			// desc are both required inside it, and a missing one fails with 911 before any invite
			// is sent.
			V2TIMOfflinePushInfo pushInfo = null;
			if (options.containsKey("offlinePushInfo")) {
				pushInfo = new V2TIMOfflinePushInfo();
				JSONObject offlinePushInfo = options.getJSONObject("offlinePushInfo");
				if (!offlinePushInfo.containsKey("title") || !offlinePushInfo.containsKey("desc")) {
					callbackFail(callback, "offlinePushInfo的title和desc参数为必填");
					return;
				}
				String title = offlinePushInfo.getString("title");
				String desc = offlinePushInfo.getString("desc");
				pushInfo.setTitle(title);
				pushInfo.setDesc(desc);

				if (offlinePushInfo.containsKey("ext")) {
					String ext = offlinePushInfo.getString("ext");
					// String.getBytes() with no charset uses the platform default encoding for
					// ext.
					pushInfo.setExt(ext.getBytes());
				}
				// The remaining keys are vendor push options. Each is applied only when present,
				// so absent ones keep the info object's defaults.
				if (offlinePushInfo.containsKey("disablePush")) {
					boolean disablePush = offlinePushInfo.getBoolean("disablePush");
					pushInfo.disablePush(disablePush);
				}
				if (offlinePushInfo.containsKey("androidOppoChannelId")) {
					String androidOPPOChannelId = offlinePushInfo.getString("androidOppoChannelId");
					pushInfo.setAndroidOPPOChannelID(androidOPPOChannelId);
				}
				if (offlinePushInfo.containsKey("androidVivoClassification")) {
					int androidVIVOClassification = offlinePushInfo.getIntValue("androidVivoClassification");
					pushInfo.setAndroidVIVOClassification(androidVIVOClassification);
				}
			}

			int timeout = 0;
			if (options.containsKey("timeout")) {
				timeout = options.getIntValue("timeout");
			}

			// JS gets one reply: a failure as soon as the SDK reports it, or success with the
			// inviteId the call returns. The SDK may report success before or after the call
			// returns, so whichever of the two comes second sends the success reply.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", true);
			AtomicBoolean half = new AtomicBoolean();
			// invite returns the invite id at once, while the callback reports the outcome later,
			// or possibly before this call returns.
			String inviteId = mSignalingManager.invite(invitee, data, onlineUserOnly, pushInfo, timeout,
					new V2TIMCallback() {
						@Override
						public void onSuccess() {
							if (!half.compareAndSet(false, true)) callback.invoke(jsonObject);
						}

						@Override
						public void onError(int code, String desc) {
							callbackFail(callback, code, desc);
						}
					});
			jsonObject.put("inviteId", inviteId);
			// Trace the case where onSuccess runs inside invite(): it flips half from false to
			// true and sends nothing. Back here, inviteId is added, compareAndSet(false,true)
			// fails, and this line sends {status:true, inviteId}. If onSuccess comes later
			// instead, this line wins the flip, and onSuccess sends the object, which by then
			// holds inviteId.
			if (!half.compareAndSet(false, true)) callback.invoke(jsonObject);
		} else {
			callbackParam(callback, "invitee和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void inviteInGroup(JSONObject options, final UniJSCallback callback) {
		// Group invites take no offlinePushInfo. groupId, inviteeList and data are required, and
		// onlineUserOnly and timeout default to false and 0.
		if (options.containsKey("groupId") && options.containsKey("inviteeList") && options.containsKey("data")) {
			String groupId = options.getString("groupId");
			JSONArray invitee = options.getJSONArray("inviteeList");
			String data = options.getString("data");

			// The JSON array is copied entry by entry into a List<String>, the type the SDK call
			// takes.
			List<String> inviteeList = new ArrayList();
			for (int i = 0; i < invitee.size(); i++) {
				inviteeList.add(invitee.getString(i));
			}

			Boolean onlineUserOnly = false;
			if (options.containsKey("onlineUserOnly")) {
				onlineUserOnly = options.getBooleanValue("onlineUserOnly");
			}

			int timeout = 0;
			if (options.containsKey("timeout")) {
				timeout = options.getIntValue("timeout");
			}

			// One reply, as in invite.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", true);
			AtomicBoolean half = new AtomicBoolean();
			String inviteId = mSignalingManager.inviteInGroup(groupId, inviteeList, data, onlineUserOnly, timeout,
					new V2TIMCallback() {
						@Override
						public void onSuccess() {
							if (!half.compareAndSet(false, true)) callback.invoke(jsonObject);
						}

						@Override
						public void onError(int code, String desc) {
							callbackFail(callback, code, desc);
						}
					});
			jsonObject.put("inviteId", inviteId);
			// Same two-way handshake as invite: whichever of onSuccess and this return comes
			// second sends the reply, with inviteId already set.
			if (!half.compareAndSet(false, true)) callback.invoke(jsonObject);
		} else {
			callbackParam(callback, "groupId、inviteeList和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void cancel(JSONObject options, final UniJSCallback callback) {
		// Both keys are required. A missing one is answered through callbackFail, so JS sees code
		// 911 here rather than 110.
		if (options.containsKey("inviteId") && options.containsKey("data")) {
			String inviteId = options.getString("inviteId");
			String data = options.getString("data");
			mSignalingManager.cancel(inviteId, data, new V2TIMCallback() {
				@Override
				public void onSuccess() {
					callbackSucc(callback);
				}

				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
			});
		} else {
			callbackFail(callback, "inviteId和data为必填参数");
		}

	}

	@UniJSMethod(uiThread = false)
	public void accept(JSONObject options, final UniJSCallback callback) {
		// Same checks and reply codes as cancel. The SDK call accepts the invitation named by
		// inviteId and passes data along.
		if (options.containsKey("inviteId") && options.containsKey("data")) {
			String inviteId = options.getString("inviteId");
			String data = options.getString("data");
			mSignalingManager.accept(inviteId, data, new V2TIMCallback() {
				@Override
				public void onSuccess() {
					callbackSucc(callback);
				}

				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
			});
		} else {
			callbackFail(callback, "inviteId和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void reject(JSONObject options, final UniJSCallback callback) {
		// Same checks and reply codes as cancel and accept, here rejecting the invitation.
		if (options.containsKey("inviteId") && options.containsKey("data")) {
			String inviteId = options.getString("inviteId");
			String data = options.getString("data");
			mSignalingManager.reject(inviteId, data, new V2TIMCallback() {
				@Override
				public void onSuccess() {
					callbackSucc(callback);
				}

				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
			});
		} else {
			callbackFail(callback, "inviteId和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void getSignalingInfo(JSONObject options, final UniJSCallback callback) {
		// Signaling info is read from a locally stored message, so msgId is first resolved through
		// findMessages. An empty result is answered with 911.
		if (!options.containsKey("msgId")) {
			callbackParam(callback, "msgId为必填参数");
			return;
		}
		
		String msgId = options.getString("msgId");
		List<String> msgIds = new ArrayList<>();
		msgIds.add(msgId);
		
		mTIMMessageManager.findMessages(msgIds, new V2TIMValueCallback<List<V2TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				callbackFail(callback, code, desc);
				return;
			}

			@Override
			public void onSuccess(List<V2TIMMessage> msg) {
				if (msg.size()==0) {
					callbackFail(callback, "msgId参数值非法");
					return;
				}
				V2TIMMessage message = msg.get(0);
				// The SDK parses the found message into signaling info, and jsSignalingInfo turns
				// it into the JSON returned as signalingInfo.
				V2TIMSignalingInfo info = mSignalingManager.getSignalingInfo(message);
				JSONObject signalingInfo = dataModel.jsSignalingInfo(info);

				JSONObject returnObject = new JSONObject();
				returnObject.put("status", true);
				returnObject.put("signalingInfo", signalingInfo);
				callback.invoke(returnObject);
			}
		});
	}

	@UniJSMethod(uiThread = false)
	public void addInvitedSignaling(final JSONObject options, final UniJSCallback callback) {
		// Rebuilds a signaling record from JS fields and hands it to the SDK. The five listed keys
		// are required; any missing one answers 110 before anything is built.
		if (options.containsKey("inviteId") && options.containsKey("inviter") && options.containsKey("inviteeList")
				&& options.containsKey("data") && options.containsKey("actionType")) {

			String inviteId = options.getString("inviteId");
			String inviter = options.getString("inviter");
			JSONArray inviteeList = options.getJSONArray("inviteeList");
			String data = options.getString("data");
			int actionType = options.getIntValue("actionType");
			// actionType is converted to the SDK's numbering before it is stored in the signaling
			// info.
			int hyActionType = dataModel.hySignalingActionType(actionType);

			V2TIMSignalingInfo signalingInfo = new V2TIMSignalingInfo();
			signalingInfo.setInviteID(inviteId);
			signalingInfo.setInviter(inviter);

			List<String> inviteeListStr = new ArrayList();
			for (int i = 0; i < inviteeList.size(); i++) {
				inviteeListStr.add(inviteeList.getString(i));
			}

			signalingInfo.setInviteeList(inviteeListStr);
			signalingInfo.setData(data);
			signalingInfo.setActionType(hyActionType);

			// groupId, timeout and businessId are optional and stay at the info object's defaults
			// when they are absent.
			if (options.containsKey("groupId")) {
				String groupId = options.getString("groupId");
				signalingInfo.setGroupID(groupId);
			}

			if (options.containsKey("timeout")) {
				signalingInfo.setTimeout(options.getIntValue("timeout"));
			}

			if (options.containsKey("businessId")) {
				signalingInfo.setBusinessID(options.getIntValue("businessId"));
			}

			mSignalingManager.addInvitedSignaling(signalingInfo, new V2TIMCallback() {
				@Override
				public void onSuccess() {
					callbackSucc(callback);
				}

				@Override
				public void onError(int code, String desc) {
					callbackFail(callback, code, desc);
				}
			});
		} else {
			callbackParam(callback, "inviteId、inviter、inviteeList、data、actionType参数为必填");
		}

	}

	/** -----消息相关 */
	@UniJSMethod(uiThread = false)
	public void addAdvancedMsgListener(final JSONObject options, final UniJSCallback callback) {
		// Same gate and registration pattern as the other add methods, on the message manager. The
		// returned listenerId is what removeAdvancedMsgListener takes.
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}

		String listenerId = UUID.randomUUID().toString();
		Boolean isProgress = options.getBoolean("isProgress");

		RYAdvancedMsgListener hyAdvancedMsgListener = new RYAdvancedMsgListener();
		hyAdvancedMsgListener.setCallback(callback);
		V2TIMAdvancedMsgListener advancedMsgListener = hyAdvancedMsgListener.getListener();
		mTIMMessageManager.addAdvancedMsgListener(advancedMsgListener);
		mAdvancedMsgListenerList.put(listenerId, hyAdvancedMsgListener);
		
		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("listenerId", listenerId);
		callback.invokeAndKeepAlive(returnObject);
	};

	// 单个高级消息监听器
	@UniJSMethod(uiThread = false)
	public void setAdvancedMsgListener(final JSONObject options, final UniJSCallback callback) {
		// Single-listener mode keeps only the latest callback and listener in fields, removing the
		// earlier one from the SDK. This is separate from the ID-keyed listeners in
		// mAdvancedMsgListenerList.
		if (mAdvancedMsgListener != null) mTIMMessageManager.removeAdvancedMsgListener(mAdvancedMsgListener.getListener());
		mAdvancedMsgListenCallback = callback;
		mAdvancedMsgListener = new RYAdvancedMsgListener();
		mAdvancedMsgListener.setCallback(mAdvancedMsgListenCallback);
		V2TIMAdvancedMsgListener advancedMsgListener = mAdvancedMsgListener.getListener();
		mTIMMessageManager.addAdvancedMsgListener(advancedMsgListener);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		mAdvancedMsgListenCallback.invokeAndKeepAlive(returnObject);
	};

	@UniJSMethod(uiThread = false)
	public void removeAdvancedMsgListener(final JSONObject options, final UniJSCallback callback) {
		// hyim.removeAdvancedMsgListener({listenerId:''}) hyim.removeAdvancedMsgListener()
		if (options.containsKey("listenerId")) {
			String listenerId = options.getString("listenerId");
			// An unknown listenerId is not an error here. It falls through to clearing the
			// single-slot listener, so a stale id also removes the listener set by
			// setAdvancedMsgListener.
			if (mAdvancedMsgListenerList.containsKey(listenerId)) {
				V2TIMAdvancedMsgListener listener = mAdvancedMsgListenerList.get(listenerId).getListener();
				mTIMMessageManager.removeAdvancedMsgListener(listener);
				mAdvancedMsgListenerList.remove(listenerId);
				callbackSucc(callback);
				return;
			}
		}

		// 单个置空
		if (mAdvancedMsgListenCallback != null) {
			mAdvancedMsgListenCallback = null;
		}

		if (mAdvancedMsgListener != null) {
			V2TIMAdvancedMsgListener listener = mAdvancedMsgListener.getListener();
			mTIMMessageManager.removeAdvancedMsgListener(listener);
			mAdvancedMsgListener = null;
		}

		callbackSucc(callback);
	};

	/* ------创建消息-------- */
	@UniJSMethod(uiThread = false)
	public void createTextMessage(JSONObject options, final UniJSCallback callback) {
		// Messages made here are not sent. The returned messageKey lets later calls edit the
		// object through appendElem and setMessage, and finally hand it to sendMessage or one of
		// the insert methods.
		if (!options.containsKey("text")) {
			callbackParam(callback, "text为必填字段");
			return;
		}
		String text = options.getString("text");
		V2TIMMessage message = mTIMMessageManager.createTextMessage(text);

		// A fresh UUID per call means two identical texts give two independent keys and two
		// separate messages.
		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		// The JSON view uses the flag false; sendMessage's success event builds its view with
		// true.
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}

	@UniJSMethod(uiThread = false)
	public void createTextAtMessage(JSONObject options, final UniJSCallback callback) {
		// Both keys are required. The ids are copied into a list in their original order before
		// the SDK builds the message.
		if (!options.containsKey("text") || !options.containsKey("userIdList")) {
			callbackParam(callback, "text和userIdList参数为必填");
			return;
		}

		String text = options.getString("text");
		JSONArray userIdList = options.getJSONArray("userIdList");
		List<String> userList = new ArrayList();
		for (int i = 0; i < userIdList.size(); i++) {
			String userId = userIdList.getString(i);
			// JS marks a mention of everyone with "atAll", which is swapped for the id string the
			// SDK uses for that case; other ids pass through unchanged. Example: ["u1","atAll"]
			// becomes ["u1", that string].
			if ("atAll".equals(userId)) {
				userId = "__kImSDK_MesssageAtALL__";
			}
			userList.add(userId);
		}

		V2TIMMessage message = mTIMMessageManager.createTextAtMessage(text, userList);

		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}

	// 创建消息体
	@UniJSMethod(uiThread = false)
	public void createTextElem(JSONObject options, final UniJSCallback callback) {
		// An elem made here does nothing until appendElem joins it to a message by key. Unlike the
		// create*Message methods, the elem creators require isAuth.
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}

		if (!options.containsKey("text")) {
			callbackParam(callback, "text为必填字段");
			return;
		}
		String text = options.getString("text");

		V2TIMTextElem textElem = new V2TIMTextElem();
		textElem.setText(text);

		String key = UUID.randomUUID().toString();
		elemList.put(key, textElem);
		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("elemKey", key);
		callback.invoke(returnObject);
	}

	@UniJSMethod(uiThread = false)
	public void createCustomMessage(final JSONObject options, final UniJSCallback callback) {
		if (!options.containsKey("customMsg")) {
			callbackParam(callback, "customMsg为必填字段");
			return;
		}

		V2TIMMessage message;

		// getString returns null for an absent description. When only extension is given, that
		// null reaches the SDK as the description.
		String customMsg = options.getString("customMsg");
		byte[] customByte;
		try {
			customByte = customMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			callbackFail(callback, e.getLocalizedMessage());
			return;
		}

		// If either description or extension is present, the three-argument overload is used, and
		// both values are read even if only one was supplied (a missing extension as empty).
		if (options.containsKey("description") || options.containsKey("extension")) {
			String description = options.getString("description");
			String extension = options.containsKey("extension") ? options.getString("extension") : "";
			byte[] extensionByte;
			try {
				extensionByte = extension.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				callbackFail(callback, e.getLocalizedMessage());
				return;
			}

			message = mTIMMessageManager.createCustomMessage(customByte, description, extensionByte);
		} else {
			message = mTIMMessageManager.createCustomMessage(customByte);
		}

		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}

	@UniJSMethod(uiThread = false)
	public void createCustomElem(JSONObject options, final UniJSCallback callback) {
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// customMsg is required. Its UTF-8 bytes become the elem's data in both branches below.
		if (!options.containsKey("customMsg")) {
			callbackParam(callback, "customMsg为必填字段");
			return;
		}

		String customMsg = options.getString("customMsg");
		byte[] customByte;
		try {
			customByte = customMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			callbackFail(callback, e.getLocalizedMessage());
			return;
		}

		V2TIMCustomElem customElem = new V2TIMCustomElem();
		// As with createCustomMessage, the presence of either description or extension decides
		// whether both are set on the elem (a missing extension as empty). The data bytes are set
		// in both branches.
		if (options.containsKey("description") || options.containsKey("extension")) {
			String description = options.getString("description");
			String extension = options.containsKey("extension") ? options.getString("extension") : "";
			byte[] extensionByte;
			try {
				extensionByte = extension.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				callbackFail(callback, e.getLocalizedMessage());
				return;
			}
			customElem.setData(customByte);
			customElem.setDescription(description);
			customElem.setExtension(extensionByte);

		} else {
			customElem.setData(customByte);
		}

		String key = UUID.randomUUID().toString();
		elemList.put(key, customElem);
		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("elemKey", key);
		callback.invoke(returnObject);
	}

	// imgPath: "/storage/emulated/0/Android/data/com.tencent.imsdk/cache/test.png"
	@UniJSMethod(uiThread = false)
	public void createImageMessage(final JSONObject options, final UniJSCallback callback) {	
		// img is a local file path handed to the SDK. The reply's message JSON describes the new
		// message before it is sent anywhere.
		if (!options.containsKey("img")) {
			callbackParam(callback, "img为必填字段");
			return;
		}
		String img = options.getString("img");
		V2TIMMessage message = mTIMMessageManager.createImageMessage(img);
		
		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}

	// path: "/storage/emulated/0/Android/data/com.tencent.imsdk/cache/test.mp3",
	// duration: 5,
	@UniJSMethod(uiThread = false)
	public void createSoundMessage(final JSONObject options, final UniJSCallback callback) {
		// Both keys are required. duration is read with getIntValue and passed to the SDK
		// unchanged.
		if (!options.containsKey("path") || !options.containsKey("duration")) {
			callbackParam(callback, "path和duration为必填字段");
			return;
		}
		String path = options.getString("path");
		int duration = options.getIntValue("duration");
		V2TIMMessage message = mTIMMessageManager.createSoundMessage(path, duration);

		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}

	@UniJSMethod(uiThread = false)
	public void createVideoMessage(final JSONObject options, final UniJSCallback callback) {
		if (!options.containsKey("videoFilePath") || !options.containsKey("type") || !options.containsKey("duration")
				|| !options.containsKey("snapshotPath")) {
			callbackParam(callback, "videoFilePath、type、duration和snapshotPath参数为必填项");
			return;
		}

		String videoFilePath = options.getString("videoFilePath");
		String type = options.getString("type");
		// duration is read as a float and cast, which truncates toward zero: 12.8 becomes 12.
		int duration = (int) options.getFloatValue("duration");
		String snapshotPath = options.getString("snapshotPath");
		V2TIMMessage message = mTIMMessageManager.createVideoMessage(videoFilePath, type, duration, snapshotPath);

		String key = UUID.randomUUID().toString();
		messageList.put(key, message);

		if (message == null) {
			callbackFail(callback, "创建消息失败");
			return;
		}
		JSONObject dataMsg = dataModel.jsMessage(message,false);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		returnObject.put("messageKey", key);
		returnObject.put("message", dataMsg);
		callback.invoke(returnObject);
	}






  /**
   * 创建文件消息
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void createFileMessage(JSONObject object, UniJSCallback callback) {
    // Both filePath and fileName are required. The SDK builds the file message from the local path
    // and the display name.
    if (object.containsKey("filePath") && object.containsKey("fileName")) {
      String filePath = object.getString("filePath");
      String fileName = object.getString("fileName");

      V2TIMMessage message = mTIMMessageManager.createFileMessage(filePath, fileName);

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
    // All three keys are required. longitude and latitude are read with getDouble and unboxed to
    // double for the SDK call.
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
    // Same fields as createLocationMessage, set on a free-standing elem that appendElem can later
    // join to a message.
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
    // Both keys are required. index and the UTF-8 bytes of dataMsg go to the SDK as they are.
    if (object.containsKey("index") && object.containsKey("dataMsg")) {
      int index = object.getIntValue("index");
      String dataMsg = object.getString("dataMsg");

      byte[] dataByte = null;
      try {
        dataByte = dataMsg.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        callbackFail(callback, e.getLocalizedMessage());
      }

      V2TIMMessage message = mTIMMessageManager.createFaceMessage(index, dataByte);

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
    // Same fields as createFaceMessage, set on a free-standing elem stored under a new elemKey.
    if (object.containsKey("index") && object.containsKey("dataMsg")) {
      int index = object.getIntValue("index");
      String dataMsg = object.getString("dataMsg");
      byte[] dataByte = null;
      try {
        dataByte = dataMsg.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        callbackFail(callback, e.getLocalizedMessage());
      }

      V2TIMFaceElem elem = new V2TIMFaceElem();

      elem.setIndex(index);
      elem.setData(dataByte);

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
    // All four keys are required. The ids are resolved through findMessages first, because
    // createMergerMessage needs message objects. Only an empty result is rejected; a partial
    // result goes ahead with the messages that were found.
    if (object.containsKey("msgIdList") && object.containsKey("title") && object.containsKey("abstractList") && object.containsKey("compatibleText")) {
      final JSONArray msgIdArr = object.getJSONArray("msgIdList");
      final String title = object.getString("title");
      final JSONArray absArr = object.getJSONArray("abstractList");
      final String compatibleText = object.getString("compatibleText");

      List<String> msgIdList = new ArrayList<>();
      for (int i = 0; i < msgIdArr.size(); ++i) {
        msgIdList.add(msgIdArr.getString(i));
      }

      // Declared final because the callback below reads the list after this method has returned.
      final List<String> tAbstractList = new ArrayList<>();
      for (int i = 0; i < absArr.size(); ++i) {
        tAbstractList.add(absArr.getString(i));
      }

      mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
        @Override
        public void onSuccess(List<V2TIMMessage> msgList) {
          if (msgList.size() == 0) {
            callbackFail(callback, "msgIdList参数值非法");
            return;
          }

          V2TIMMessage message = mTIMMessageManager.createMergerMessage(msgList, title, tAbstractList, compatibleText);
          String key = UUID.randomUUID().toString();
          // The merged message is stored under a fresh key, like the other created messages, so it
          // can be sent with sendMessage.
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
    // Forwarding needs the original message object, so msgId is resolved first. An empty result
    // answers 911.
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

        V2TIMMessage originalMessage = msgList.get(0);
        V2TIMMessage forwardMessage = mTIMMessageManager.createForwardMessage(originalMessage);

        // The forward message is cached only once it exists, then returned with its key like the
        // others.
        if (forwardMessage == null) {
          callbackFail(callback, "创建消息失败");
          return;
        }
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
    // Requires isAuth and both keys. The elem is attached to the message's first elem of its own
    // type, chosen below.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (object.containsKey("messageKey") && object.containsKey("elemKey")) {
      String messageKey = object.getString("messageKey");
      String elemKey = object.getString("elemKey");

      // Both lookups return null for an unknown or already-consumed key; a stale messageKey is
      // reported as a parameter error.
      V2TIMMessage message = messageList.get(messageKey);
      V2TIMElem elem = elemList.get(elemKey);
      if (message == null) {
        callbackParam(callback, "messageKey参数值非法");
        return;
      }

      // element type as mapped by the data model
      int type = dataModel.jsElemType(message.getElemType());
      // The JS element type of the base message picks the getter: 1 text, 2 custom, 3 image, 4
      // sound, 5 video, 6 file, 7 location, 8 face, 9 group tips, 10 merger. Example: a message of
      // type 3 appends through getImageElem(). Any other value skips the append, and the call
      // still answers success.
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
        default:
          break;
      }

      // The elem stays in elemList after it has been appended.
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
    // An unknown messageKey gives null here and is reported as a parameter error.
    V2TIMMessage message = messageList.get(messageKey);
    if (message == null) {
      callbackParam(callback, "messageKey参数值非法");
      return;
    }

    // Only keys present in options are applied. A call with just cloudCustomData leaves the local
    // fields of the cached message as they were.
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
    // Replaces any earlier watcher. One watcher serves every sendMessage call, and events tell
    // sends apart by messageKey.
    sendMessageListenCallback = callback;

    JSONObject json = new JSONObject();
    json.put("status", true);
    sendMessageListenCallback.invokeAndKeepAlive(json);
  }

  /**
   * 移除消息发送监听
   *
   * @param object
   */
  @UniJSMethod(uiThread = false)
  public void removeSendMessageListener(JSONObject object, UniJSCallback callback) {
    // Sends already in flight keep running. Their events stop reaching JS because each event
    // checks the field before it is sent.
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
    // The message must come from a create call. The direct reply only confirms that the send
    // started and carries the msgId the SDK returns at once; progress and the final outcome go to
    // the watcher set by setSendMessageListener, tagged with this messageKey.
    if (!object.containsKey("messageKey")) {
      callbackParam(callback, "messageKey参数为必填");
      return;
    }
    final String messageKey = object.getString("messageKey");
    // Either receiver or groupId is required. getString gives null for the absent one, and both
    // values are passed to the SDK as they are.
    if (!object.containsKey("receiver") && !object.containsKey("groupId")) {
      callbackParam(callback, "receiver和groupId参数必须一个不为空");
      return;
    }
    V2TIMMessage message = messageList.get(messageKey);
    String receiver = object.getString("receiver");
    String groupId = object.getString("groupId");

    int priority = 0;
    if (object.containsKey("priority")) {
      priority = object.getIntValue("priority");
    }
    // priority defaults to 0 and is mapped to the SDK value, as in the group send methods.
    priority = dataModel.hyMessagePriority(priority);

    Boolean onlineUserOnly = false;
    if (object.containsKey("onlineUserOnly")) {
      onlineUserOnly = object.getBooleanValue("onlineUserOnly");
    }

    V2TIMOfflinePushInfo offlinePushInfo = null;
    // offlinePushInfo is optional, but when present its title and desc are required. A missing one
    // answers 911, and nothing is sent.
    if (object.containsKey("offlinePushInfo")) {
      offlinePushInfo = new V2TIMOfflinePushInfo();
      JSONObject pushInfo = object.getJSONObject("offlinePushInfo");
      if (pushInfo.containsKey("title") && pushInfo.containsKey("desc")) {
        String title = pushInfo.getString("title");
        String desc = pushInfo.getString("desc");
        offlinePushInfo.setTitle(title);
        offlinePushInfo.setDesc(desc);
        if (pushInfo.containsKey("ext")) {
          String ext = pushInfo.getString("ext");
          // String.getBytes() without a charset uses the platform default encoding for ext.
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

    // sendMessage returns the msgId immediately. The callback fires later, possibly after this
    // method has already replied.
    String msgId = mTIMMessageManager.sendMessage(message, receiver, groupId, priority, onlineUserOnly, offlinePushInfo, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {
        // The watcher field is read at event time, so a watcher set after the send began still
        // receives the remaining events.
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
        // The cached message is dropped after every successful send, with or without a listener;
        // on error the key stays usable, so a failed send can be retried with the same messageKey.
        messageList.remove(messageKey);

        if (sendMessageListenCallback == null) return;

        // The JSON of the sent message is built with the flag true, whereas the create methods
        // pass false.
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
    // Both keys are required. opt is mapped to the SDK constant and applied to all listed users in
    // one SDK call, followed by one reply.
    if (object.containsKey("userIdList") && object.containsKey("opt")) {
      JSONArray idArr = object.getJSONArray("userIdList");
      int opt = object.getIntValue("opt");

      List<String> list = new ArrayList<>();
      for (int i = 0; i < idArr.size(); ++i) {
        list.add(idArr.getString(i));
      }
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
    // userIdList is required. The reply's infoList holds the SDK's per-user options, converted by
    // jsReceiveMessageOptInfoList.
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
    // Both keys are required. opt is mapped the same way as in setC2CReceiveMessageOpt, for a
    // single group.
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




    @UniJSMethod(uiThread = false)
    public void getC2CHistoryMessageList(JSONObject options, final UniJSCallback callback) {
        if (options.containsKey("userId") && options.containsKey("count")) {
            final String userId = options.getString("userId");
            final int count = options.getIntValue("count");


            // msgId is optional. When it is present and non-empty, the message is resolved first
            // and used as the page anchor; otherwise a null anchor is passed. An empty string
            // counts as absent.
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

                        mTIMMessageManager.getC2CHistoryMessageList(userId, count, lastMsg, new V2TIMValueCallback<List<V2TIMMessage>>() {
                            @Override
                            public void onError(int code, String desc) {
                                callbackFail(callback, code, desc);
                            }
                            @Override
                            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                                // isDownload defaults to true and is handed to jsMessageList
                                // together with the returned page.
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
                // Same query without an anchor; the reply is built the same way as in the anchored
                // branch.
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
        // Same two-branch flow as getC2CHistoryMessageList, keyed by groupId instead of userId.
        if (options.containsKey("groupId") && options.containsKey("count")) {
            final String groupId = options.getString("groupId");
            final int count = options.getIntValue("count");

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
        // getType and count are required, and getType is mapped to the SDK value. The other option
        // fields are set only when their keys are present, and the anchor message is attached
        // last, once it has been found.
        if (options.containsKey("getType") && options.containsKey("count")) {
            int getType = options.getIntValue("getType");
            getType = dataModel.hyGetType(getType);
            int count = options.getIntValue("count");

            // Declared final so the findMessages callback can attach the anchor to this same
            // option before the query runs.
            final V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
            option.setGetType(getType);
            option.setCount(count);

            if (options.containsKey("userId")) {
                option.setUserID(options.getString("userId"));
            }
            if (options.containsKey("groupId")) {
                option.setGroupID(options.getString("groupId"));
            }
            if (options.containsKey("getTimeBegin")) {
                option.setGetTimeBegin(options.getIntValue("getTimeBegin"));
            }
            if (options.containsKey("getTimePeriod")) {
                option.setGetTimePeriod(options.getIntValue("getTimePeriod"));
            }
            if (options.containsKey("lastMsgSeq")) {
                option.setLastMsgSeq(options.getIntValue("lastMsgSeq"));
            }


            // Same anchor rule as the other history methods: an empty or absent msgId skips the
            // lookup.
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
                // The no-anchor branch sets lastMsg to null explicitly before querying.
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
        // Revoking needs the message object, so the id is resolved with findMessages first. An
        // empty result fails with 911 before any revoke request.
        if (!options.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }
        String msgId = options.getString("msgId");
        List<String> msgIdList = new ArrayList<>();
        msgIdList.add(msgId);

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
        // userId is required. The SDK marks that one-to-one conversation as read and answers once.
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
        // groupId is required. The SDK marks that group's messages as read and answers once.
        if (!options.containsKey("groupId")) {
            callbackParam(callback, "groupId为必填参数");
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
        // Needs no options. There is one reply, from the SDK result.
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
        // Resolves one id and deletes that message from local storage; deleteMessages below
        // handles a list.
        if (!options.containsKey("msgId")) {
            callbackParam(callback, "msgId为必填参数");
            return;
        }

        String msgId = options.getString("msgId");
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

        // The ids are resolved together, and the SDK receives only the messages that were found.
        // Unknown ids in a mixed list are left out, and only a fully empty result fails.
        if (!options.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }
        JSONArray msgIdArr = options.getJSONArray("msgIdList");
        List<String> msgIdList = new ArrayList<>();

        for (int i = 0; i < msgIdArr.size(); ++i) {
            msgIdList.add(msgIdArr.getString(i));
        }

        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "msgIdList参数值非法");
                    return;
                }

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
        // userId is required. The SDK clears that conversation's history and answers once.
        if (!options.containsKey("userId")) {
            callbackParam(callback, "userId参数值为必填");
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
        // groupId is required. The SDK clears that group's history and answers once.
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
        // messageKey names a message from a create call, and sender is recorded as given. The map
        // entry is kept after insertion, unlike after a successful sendMessage.
        if (!options.containsKey("messageKey") || !options.containsKey("groupId") || !options.containsKey("sender")) {
            callbackParam(callback, "messageKey、groupId和sender为必填参数");
            return;
        }

        String messageKey = options.getString("messageKey");
        V2TIMMessage message = messageList.get(messageKey);
        String groupId = options.getString("groupId");
        String sender = options.getString("sender");

        // The success reply is sent from onSuccess with the inserted message's id, so a failure
        // is the only answer when the insert fails.
        mTIMMessageManager.insertGroupMessageToLocalStorage(message, groupId, sender, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                JSONObject dic = new JSONObject();
                dic.put("status", true);
                dic.put("msgId", message.getMsgID());
                callback.invoke(dic);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void insertC2CMessageToLocalStorage(JSONObject options, final UniJSCallback callback) {

        // Same flow as insertGroupMessageToLocalStorage, addressed to a user instead of a group.
        if (!options.containsKey("messageKey") || !options.containsKey("userId") || !options.containsKey("sender")) {
            callbackParam(callback, "messageKey、userId和sender为必填参数");
            return;
        }

        String messageKey = options.getString("messageKey");
        V2TIMMessage message = messageList.get(messageKey);
        String userId = options.getString("userId");
        String sender = options.getString("sender");

        // The success reply is sent from onSuccess with the inserted message's id, so a failure
        // is the only answer when the insert fails.
        mTIMMessageManager.insertC2CMessageToLocalStorage(message, userId, sender, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMMessage message) {
                JSONObject dic = new JSONObject();
                dic.put("status", true);
                dic.put("msgId", message.getMsgID());
                callback.invoke(dic);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void findMessages(JSONObject options, final UniJSCallback callback) {
        // An empty result is reported as a failure rather than as an empty list. The one-argument
        // jsMessageList is used here, with no isDownload option.
        if (!options.containsKey("msgIdList")) {
            callbackParam(callback, "msgIdList参数为必填");
            return;
        }

        JSONArray msgIdArr = options.getJSONArray("msgIdList");
        List<String> msgIdList = new ArrayList<>();

        for (int i = 0; i < msgIdArr.size(); ++i) {
            msgIdList.add(msgIdArr.getString(i));
        }
        mTIMMessageManager.findMessages(msgIdList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                if (v2TIMMessages.size() == 0) {
                    callbackFail(callback, "查找消息不存在");
                    return;
                }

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
        // Requires isAuth and the three paging keys. The result is converted by
        // jsMessageSearchResult and returned as result.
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
        int pageIndex = options.getIntValue("pageIndex");
        int pageSize = options.getIntValue("pageSize");

        V2TIMMessageSearchParam searchParam = new V2TIMMessageSearchParam();
        searchParam.setKeywordList(keywordList);
        searchParam.setPageIndex(pageIndex);
        searchParam.setPageSize(pageSize);

        if (options.containsKey("conversationId")) {
            searchParam.setConversationID(options.getString("conversationId"));
        }
        // keywordListMatchType is mapped from the JS value to the SDK value; conversationId and
        // the time fields pass through unchanged.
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
        if (options.containsKey("searchTimePosition")) {
            searchParam.setSearchTimePosition(options.getIntValue("searchTimePosition"));
        }
        if (options.containsKey("searchTimePeriod")) {
            searchParam.setSearchTimePeriod(options.getIntValue("searchTimePeriod"));
        }
        // Each entry of messageTypeList is mapped through hyElemType. Example: [1, 3] becomes the
        // SDK's type values for those two JS types, in the same order.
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



    // 注册群组监听


    @UniJSMethod(uiThread=false)
    public void addGroupListener(JSONObject options, final UniJSCallback callback) {
        if (!this.isAuth) {
            this.callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        String listenerId = UUID.randomUUID().toString();

        RYGroupListener groupListener = new RYGroupListener();
        groupListener.setCallback(callback);

        V2TIMGroupListener listener = groupListener.getListener();
        // Registered on the main manager, not the group manager. The returned listenerId is what
        // removeGroupListener takes.
        this.mManager.addGroupListener(listener);
        this.mGroupListenerList.put(listenerId, groupListener);

        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("listenerId", listenerId);

        callback.invokeAndKeepAlive(res);
    }

    /**
     * Keeps only one listener in mGroupListener. Calling this again detaches the earlier one from
     * the manager, registers a new SDK listener and replaces the stored reference.
     */
    @UniJSMethod(uiThread=false)
    public void setGroupListener(JSONObject options, final UniJSCallback callback) {
        if (this.mGroupListener != null) this.mManager.removeGroupListener(this.mGroupListener.getListener());
        this.mGroupListenCallback = callback;

        this.mGroupListener = new RYGroupListener();
        this.mGroupListener.setCallback(this.mGroupListenCallback);

        V2TIMGroupListener listener = this.mGroupListener.getListener();
        this.mManager.addGroupListener(listener);

        JSONObject res = new JSONObject();
        res.put("status", true);

        // The ack is sent with invokeAndKeepAlive, so group events can keep reaching the same
        // callback.
        this.mGroupListenCallback.invokeAndKeepAlive(res);
    }

    /**
     * With "listenerId", detaches only that listener (if known) from the map. Without it, detaches
     * the single listener set by setGroupListener, if any. Both reply with success.
     */
    @UniJSMethod(uiThread=false)
    public void removeGroupListener(JSONObject options, UniJSCallback callback) {
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");

            RYGroupListener groupListener = this.mGroupListenerList.get(listenerId);

            if (groupListener != null) {
                V2TIMGroupListener listener = groupListener.getListener();
                this.mManager.removeGroupListener(listener);
                this.mGroupListenerList.remove(listenerId);
            }
            this.callbackSucc(callback);
            return;
        }

        if (this.mGroupListenCallback != null) this.mGroupListenCallback = null;

        // mGroupListener is only assigned by setGroupListener.
        if (this.mGroupListener != null) {
            V2TIMGroupListener listener = this.mGroupListener.getListener();
            this.mManager.removeGroupListener(listener);

            this.mGroupListener = null;
        }

        this.callbackSucc(callback);
    }
    
    @UniJSMethod(uiThread=false)
    public void createGroup(JSONObject options, final UniJSCallback callback) {
        // groupType and groupName are required, and groupId is null when absent. The reply carries
        // the id from onSuccess, which JS should use when it did not choose one.
        if (!options.containsKey("groupType") || !options.containsKey("groupName")) {
            this.callbackParam(callback, "groupType和groupName参数为必填");
            return;
        }
        
        String groupType = options.getString("groupType");
        String groupId = options.containsKey("groupId") ? options.getString("groupId") : null;
        String groupName = options.getString("groupName");

        this.mManager.createGroup(groupType, groupId, groupName, new V2TIMValueCallback<String>(){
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
    public void createGroupWithMemberList(JSONObject options, final UniJSCallback callback) {
        // Only groupInfo is required. Its groupId, groupType and groupName are read without
        // checks, so absent ones reach the SDK as null.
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

        if (groupInfoObject.containsKey("notification")) groupInfo.setNotification(groupInfoObject.getString("notification"));
        if (groupInfoObject.containsKey("introduction")) groupInfo.setIntroduction(groupInfoObject.getString("introduction"));
        if (groupInfoObject.containsKey("faceUrl")) groupInfo.setFaceUrl(groupInfoObject.getString("faceUrl"));
        if (groupInfoObject.containsKey("allMuted")) groupInfo.setAllMuted(groupInfoObject.getBooleanValue("allMuted"));
        // groupAddOpt and customInfo are converted by the data model; the plain fields are copied
        // only when present.
        if (groupInfoObject.containsKey("groupAddOpt")) {
            int optnum = groupInfoObject.getIntValue("groupAddOpt");
            groupInfo.setGroupAddOpt(this.dataModel.hyGroupAddOpt(optnum));
        }
        if (groupInfoObject.containsKey("customInfo")) {
            JSONObject customInfoObject = groupInfoObject.getJSONObject("customInfo");
            groupInfo.setCustomInfo(this.dataModel.hyCustomInfo(customInfoObject));
        }

        // 群成员
        List<V2TIMCreateGroupMemberInfo> memberList = null;

        // Without memberList, the SDK receives null. Each entry gives userId and role, and role is
        // mapped by hyGroupMemberRole. Example: [{userId:"a", role:r}] becomes one member with the
        // mapped role.
        if (options.containsKey("memberList")) {
            JSONArray memberArray = options.getJSONArray("memberList");

            memberList = new ArrayList<V2TIMCreateGroupMemberInfo>();

            for(int i = 0; i < memberArray.size(); i++) {
                JSONObject object = memberArray.getJSONObject(i);

                String userId = object.getString("userId");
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
        // Both keys are required; msg travels with the join request.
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
        // groupId is required. One reply follows, from the SDK result.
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
        // groupId is required. One reply follows, from the SDK result of dismissing the group.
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

    @UniJSMethod(uiThread=false)
    public void getJoinedGroupList(JSONObject options, final UniJSCallback callback) {
        // Needs no options. The joined groups are converted by jsGroupInfoList and returned as
        // groupList.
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
        // groupIdList is required. The SDK's per-group results are converted by
        // jsGroupInfoResultList.
        if (!options.containsKey("groupIdList")) {
            this.callbackParam(callback, "groupIdList参数值为必填");
            return;
        }

        JSONArray groupIdList = options.getJSONArray("groupIdList");
        List<String> groupIds = new ArrayList<>();

        for (int i = 0; i < groupIdList.size(); i++) {
            groupIds.add(groupIdList.getString(i));
        }

        this.mTIMGroupManager.getGroupsInfo(groupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>(){
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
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

        // Both search flags default to false when absent and are set on the search param as given.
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
        // Only groupId is required. The other fields are set only when their keys are present, and
        // groupAddOpt and customInfo are converted by the data model.
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数值为必填");
            return;
        }

        String groupId = options.getString("groupId");
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupID(groupId);

        if (options.containsKey("groupName")) groupInfo.setGroupName(options.getString("groupName"));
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
        // Both keys are required. Each attribute value is read with getString, so a non-string
        // JSON value is stored as its text form: {"level":3} becomes "level" mapped to "3".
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
        // Builds the map the same way as initGroupAttributes and passes it to setGroupAttributes.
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
        // keys stays null when keyList is absent and is passed to the SDK as null.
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
        // keys is built the same way as in deleteGroupAttributes, null when keyList is absent.
        if (!options.containsKey("groupId")) {
            this.callbackParam(callback, "groupId参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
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
                JSONArray attributesList = new JSONArray();

                // Each map entry becomes {key, value}, in the iteration order of the returned map.
                // An empty map gives an empty attributeList.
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
        // groupId is required. The count is returned as the SDK gives it.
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
        // All three keys are required. nextSeq is read as a long, and the reply returns the next
        // one for the following page.
        if (!options.containsKey("groupId") || !options.containsKey("filter") || !options.containsKey("nextSeq")) {
            this.callbackParam(callback, "groupId、filter和nextSeq参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        int jsFilter = options.getIntValue("filter");

        // filter is mapped from the JS value to the SDK value before the query.
        int filter = this.dataModel.hyGroupMemberFilter(jsFilter);
        long nextSeq = options.getLongValue("nextSeq");

        this.mTIMGroupManager.getGroupMemberList(groupId, filter, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>(){
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                JSONArray memberList = RYIM.this.dataModel.jsGroupMemberFullInfoList(
                    v2TIMGroupMemberInfoResult.getMemberInfoList()
                );

                JSONObject res = new JSONObject();
                res.put("status", true);
                res.put("nextSeq", v2TIMGroupMemberInfoResult.getNextSeq());
                res.put("memberList", memberList);

                callback.invoke(res);
            }

            @Override
            public void onError(int code, String msg) {
                RYIM.this.callbackParam(callback, code, msg);
            }
        });
    }

    @UniJSMethod(uiThread=false)
     public void getGroupMembersInfo(JSONObject options, final UniJSCallback callback) {
        // Both keys are required. memberList is a list of user ids, copied into a List<String> for
        // the SDK.
        if (!options.containsKey("groupId") || !options.containsKey("memberList")) {
            this.callbackParam(callback, "groupId和memberList参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        JSONArray memberArray = options.getJSONArray("memberList");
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


    // 关键词查询群成员
    @UniJSMethod(uiThread = false)
    public void searchGroupMembers(JSONObject options, final UniJSCallback callback) {
        // Requires isAuth and keywordList. groupIdList stays null when absent, and the four search
        // flags default to false.
        if (!isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if (!options.containsKey("keywordList")) {
            callbackParam(callback, "keywordList参数为必填");
            return;
        }

        JSONArray keywordArr = options.getJSONArray("keywordList");
        List<String> keywordList = new ArrayList<>();
        for (int i = 0; i < keywordArr.size(); i++) {
            keywordList.add(keywordArr.getString(i));
        }

        List<String> groupIdList = null;
        if (options.containsKey("groupIdList")) {
            groupIdList = new ArrayList<>();
            JSONArray groupIdArr = options.getJSONArray("groupIdList");
            for (int i = 0; i < groupIdArr.size(); i++) {
                groupIdList.add(groupIdArr.getString(i));
            }
        }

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

                // The result keeps the SDK's grouping: one key per group id, each holding that
                // group's converted members.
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
        // groupId and info are required, and info must name userId. Only nameCard and customInfo
        // are optional additions.
        if (!options.containsKey("groupId") || !options.containsKey("info")) {
            callbackParam(callback, "groupId和info参数为必填");
            return ;
        }
        String groupId = options.getString("groupId");
        JSONObject infoObj = options.getJSONObject("info");
        V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
        String userId = infoObj.getString("userId");
        // A missing userId ends the call here, with no SDK request, as a parameter error.
        if (userId == null) {
            callbackParam(callback, "info的userId参数为必填");
            return;
        }
        info.setUserID(userId);
        if (infoObj.containsKey("nameCard")) {
            info.setNameCard(infoObj.getString("nameCard"));
        }
        if (infoObj.containsKey("customInfo")) {
            JSONObject customInfoObject = infoObj.getJSONObject("customInfo");
            info.setCustomInfo(dataModel.hyCustomInfo(customInfoObject));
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
        // All three keys are required. seconds is passed to the SDK as given.
        if (!options.containsKey("groupId") || !options.containsKey("userId") || !options.containsKey("seconds")) {
            callbackParam(callback, "groupId、userId和seconds参数为必填");
            return;
        }
        String groupId = options.getString("groupId");
        String userId = options.getString("userId");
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
        // The reply carries the per-user results converted by jsGroupMemberOperationResultList, so
        // JS can see which users succeeded.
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
        // All three keys are required. The reply lists per-member results like inviteUserToGroup.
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
        // All three keys are required. role is mapped by hyGroupMemberRole, as in
        // createGroupWithMemberList.
        if (!options.containsKey("groupId") || !options.containsKey("userId") || !options.containsKey("role")) {
            callbackParam(callback, "groupId、userId和role参数为必填");
            return;
        }

        String groupId = options.getString("groupId");
        String userId = options.getString("userId");
        int role = options.getIntValue("role");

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
        // Both keys are required. One reply follows, from the SDK result.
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
        // Each successful fetch replaces mGroupApplicationList, the snapshot that the accept and
        // refuse methods index into.
        mTIMGroupManager.getGroupApplicationList(new V2TIMValueCallback<V2TIMGroupApplicationResult>() {
            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }

            @Override
            public void onSuccess(V2TIMGroupApplicationResult v2TIMGroupApplicationResult) {
                // Replacing the snapshot re-bases the indices: index 0 now means the first
                // application of this result.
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
        // A missing reason or index answers through callbackFail with 911.
        if (!options.containsKey("reason") || !options.containsKey("index")) {
            callbackFail(callback, "index和reason参数值不能为空");
            return;
        }
        String reason = options.getString("reason");
        int index = options.getIntValue("index");
        // The index must fall inside the snapshot. Example: with three cached applications, 0 to 2
        // pass, while 3 or -1 answer 110.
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
        // Same snapshot and index rules as acceptGroupApplication; here a missing key answers 110.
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
        // Needs no options. One reply follows, from the SDK result.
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

        // Same gate and registration pattern as the other add methods, on the conversation
        // manager.
        if (!this.isAuth) {
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        String listenerId = UUID.randomUUID().toString();
        RYConversationListener listener = new RYConversationListener();
        listener.setCallback(callback);

        V2TIMConversationListener imListener = listener.getListener();
        mTIMConversationManager.addConversationListener(imListener);
        mConversationListenerList.put(listenerId, listener);

        JSONObject obj = new JSONObject();
        obj.put("status", true);
        obj.put("listenerId", listenerId);

        callback.invokeAndKeepAlive(obj);
    }

    // 设置默认会话监听
    @UniJSMethod(uiThread = false)
    public void setConversationListener(JSONObject nouse, final UniJSCallback callback) {
        // This default listener is held in its own fields rather than in the id map. Each call
        // removes the SDK listener of the call before, then creates and registers a new one.
        if (mConversationListener != null) mTIMConversationManager.removeConversationListener(mConversationListener.getListener());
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
        // A listenerId found in the map removes only that listener and answers success at once. A
        // missing or unknown id falls through and removes the default listener instead, if one is
        // set.
        if (options.containsKey("listenerId")) {
            String listenerId = options.getString("listenerId");
            if (mConversationListenerList.containsKey(listenerId)) {
                RYConversationListener listener = mConversationListenerList.get(listenerId);
                V2TIMConversationListener imListener = listener.getListener();
                mTIMConversationManager.removeConversationListener(imListener);
                mConversationListenerList.remove(listenerId);
                callbackSucc(callback);
                return;
            }
        }
        if (mConversationListenCallback != null) {
            mConversationListenCallback = null;
        }
        // 未匹配到listenerId时移除默认会话监听
        if (mConversationListener != null) {
            V2TIMConversationListener imListener = mConversationListener.getListener();
            mTIMConversationManager.removeConversationListener(imListener);
            mConversationListener = null;
        }
        callbackSucc(callback);
    }

    // 分页获取会话列表
    @UniJSMethod(uiThread = false)
    public void getConversationList(JSONObject options, final UniJSCallback callback) {
        // Both keys are required. The reply returns the next nextSeq and isFinished, so JS can
        // keep paging until isFinished is true.
        if (options.containsKey("nextSeq") && options.containsKey("count")) {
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

    @UniJSMethod(uiThread = false)
    public void getConversation(JSONObject options, final UniJSCallback callback) {
        // conversationId is required. The single conversation is converted by jsConversation.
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
        // conversationIdList is required. The SDK's list is converted by jsConversationList, as in
        // the paged call.
        if (!options.containsKey("conversationIdList")) {
            callbackParam(callback, "conversationIdList参数为必填");
            return;
        }

        JSONArray idArr = options.getJSONArray("conversationIdList");
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < idArr.size(); i++) {
            idList.add(idArr.getString(i));
        }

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

    @UniJSMethod(uiThread = false)
    public void deleteConversation(JSONObject options, final UniJSCallback callback) {
        // conversationId is required. One reply follows, from the SDK result.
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
        // Only conversationId is required. draftText stays null when absent and is passed to the
        // SDK as null.
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填");
            return;
        }

        String conversationId = options.getString("conversationId");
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
        // isPinned defaults to false, so a call without it asks the SDK to unpin.
        if (!options.containsKey("conversationId")) {
            callbackParam(callback, "conversationId参数为必填");
            return;
        }
        String conversationId = options.getString("conversationId");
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
        // Needs no options. The total is the SDK's Long value.
        mTIMConversationManager.getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                JSONObject obj = new JSONObject();
                obj.put("status", true);
                obj.put("total", aLong);
                callback.invoke(obj);
            }

            @Override
            public void onError(int code, String desc) {
                callbackFail(callback, code, desc);
            }
        });
    }


  // 基础核心
  // 好友管理

  @UniJSMethod(uiThread = false)
  public void getUsersInfo(JSONObject options, final UniJSCallback callback) {
    // userIdList is required. The SDK's profiles are converted by jsUserFullInfoList and returned
    // as infoList.
    if (!options.containsKey("userIdList")) {
      this.callbackParam(callback, "userIdList参数为必填");
      return;
    }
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
    // No key is required. Only fields present in options are set on the info object, so an empty
    // options object sends an info with nothing set.
    V2TIMUserFullInfo v2TIMUserFullInfo = new V2TIMUserFullInfo();
    // selfSignature
    if (options.containsKey("selfSignature")) {
      String selfSignature = options.getString("selfSignature");
      v2TIMUserFullInfo.setSelfSignature(selfSignature);
    }
    // gender
    if (options.containsKey("gender")) {
      int jsGender = options.getIntValue("gender");
      // gender is mapped by hyGender before it is set.
      int gender = this.dataModel.hyGender(jsGender);
      v2TIMUserFullInfo.setGender(gender);
    }
    // allowType
    if (options.containsKey("allowType")) {
      int jsAllowType = options.getIntValue("allowType");
      // allowType is mapped by hyFriendAllowType before it is set.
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
      // birthday is read as a long and passed unchanged; level and role below are ints passed
      // unchanged.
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
      // customInfo becomes a map of byte arrays through hyCustomInfo.
      HashMap<String, byte[]> customInfo = this.dataModel.hyCustomInfo(jsCustomInfo);
      v2TIMUserFullInfo.setCustomInfo(customInfo);
    }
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
    // userIdList is required. The reply lists per-user results from jsFriendOperationResultList.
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
    // Same flow as addToBlackList, removing the users instead.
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
    // Needs no options. The block list is converted by jsFriendInfoList and returned as infoList.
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
    // Same gate and registration pattern as the other add methods, on the friendship manager.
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
    callback.invokeAndKeepAlive(result);
  }
  @UniJSMethod(uiThread = false)
  public void setFriendListener(JSONObject options, final UniJSCallback callback) {
    // The callback is stored so removeFriendListener can drop it; it stays alive through
    // invokeAndKeepAlive below. The listener of an earlier call is removed first.
    if (this.mFriendListener != null) this.mTIMFriendshipManager.removeFriendListener(this.mFriendListener.getListener());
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
    // reporting an error. Both paths answer with callbackSucc.
    if (options.containsKey("listenerId")) {
      String listenerId = options.getString("listenerId");
      if (this.mFriendListenerList.containsKey(listenerId)) {
        RYFriendListener friendListener = this.mFriendListenerList.get(listenerId);
        V2TIMFriendshipListener listener = friendListener.getListener();
        this.mTIMFriendshipManager.removeFriendListener(listener);
        this.mFriendListenerList.remove(listenerId);
        this.callbackSucc(callback);
        return;
      }
    }
    // 移除默认好友监听
    if (this.mFriendListenCallback != null) {
      this.mFriendListenCallback = null;
    }
    // Does nothing more when setFriendListener never ran or its listener was already removed.
    if (this.mFriendListener != null) {
      V2TIMFriendshipListener listener = this.mFriendListener.getListener();
      this.mTIMFriendshipManager.removeFriendListener(listener);
      this.mFriendListener = null;
    }

    this.callbackSucc(callback);
  }

  // 好友管理
  @UniJSMethod(uiThread = false)
  public void getFriendList(JSONObject options, final UniJSCallback callback) {
    // Needs no options. The friends are converted by jsFriendInfoList and returned as infoList.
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
    // userIdList is required. The per-user results are converted by jsFriendInfoResultList.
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
    // Only userId is required. friendRemark and customInfo are set only when present.
    if (!options.containsKey("userId")) {
      this.callbackParam(callback, "userId参数为必填");
      return;
    }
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
    // Requires isAuth and keywordList. The three search flags default to false.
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
    // Only userId is required. Each other field is set on the application only when present.
    if (!options.containsKey("userId")) {
      this.callbackParam(callback, "userId参数为必填");
      return;
    }

    String userId = options.getString("userId");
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
      // addType is mapped by hyFriendType, the same mapping used for deleteType and checkType.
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
    // Both keys are required. deleteType uses the same hyFriendType mapping as addFriend's
    // addType.
    if (options.containsKey("userIdList") && options.containsKey("deleteType")) {
      JSONArray jsUserIdList = options.getJSONArray("userIdList");
      List<String> userIdList = new ArrayList<>();
      for(int i = 0; i < jsUserIdList.size(); i++) {
        String userId = jsUserIdList.getString(i);
        userIdList.add(userId);
      }
      int jsDeleteType = options.getIntValue("deleteType");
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
    // Both keys are required. checkType is mapped by hyFriendType, and the per-user results come
    // back as resultList.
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
      public void onSuccess(V2TIMFriendApplicationResult applicationResult) {
        // Each successful fetch replaces the snapshot, so indices for accept, refuse and delete
        // refer to this result.
        RYIM.this.mTimFriendApplicationList = applicationResult.getFriendApplicationList();
        JSONArray jsApplicationList = RYIM.this.dataModel.jsFriendApplicationList(applicationResult.getFriendApplicationList());
        JSONObject result = new JSONObject();
        result.put("status", true);
        result.put("unreadCount", applicationResult.getUnreadCount());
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
    // Before getFriendApplicationList has succeeded, or when its snapshot is empty, every index is
    // rejected.
    if (this.mTimFriendApplicationList == null || this.mTimFriendApplicationList.size() == 0) {
      this.callbackParam(callback, "index参数值非法");
      return;
    }
    // index and type are both required. type is mapped by hyFriendAcceptType.
    if (options.containsKey("index") && options.containsKey("type")) {
      int index = options.getIntValue("index");
      // 越界的 index 按非法值处理
      V2TIMFriendApplication application = index >= 0 && index < this.mTimFriendApplicationList.size()
          ? this.mTimFriendApplicationList.get(index) : null;
      if (application == null) {
        this.callbackParam(callback, "index参数值非法");
        return;
      }
      int jsType = options.getIntValue("type");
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
    // Same empty-snapshot rule as acceptFriendApplication: every index is rejected.
    if (this.mTimFriendApplicationList == null || this.mTimFriendApplicationList.size() == 0) {
      this.callbackParam(callback, "index参数值非法");
      return;
    }
    // index is required. Refusing takes no type, unlike acceptFriendApplication.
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
    // With no applications cached, every index is rejected.
    if (mTimFriendApplicationList == null || mTimFriendApplicationList.size() == 0) {
      callbackParam(callback, "index参数值非法");
      return;
    }
    // index is required. It is then checked against the snapshot bounds before use.
    if (!options.containsKey("index")) {
      callbackParam(callback, "index参数为必填");
      return;
    }
    int index = options.getIntValue("index");
    if (index < 0 || index >= mTimFriendApplicationList.size()) {
      callbackParam(callback, "index参数值非法");
      return;
    }
    V2TIMFriendApplication timFriendApplication = mTimFriendApplicationList.get(index);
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
    // Needs no options. The success reply is built inline as {status:true}.
    mTIMFriendshipManager.setFriendApplicationRead(new V2TIMCallback() {
      @Override
      public void onError(int i, String s) {
        callbackFail(callback, i, s);
      }

      @Override
      public void onSuccess() {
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
    // Both keys are required. The per-user results come back as resultList.
    if (!options.containsKey("groupName") || !options.containsKey("userIdList")) {
      callbackParam(callback, "groupName和userIdList参数为必填");
      return;
    }
    String groupName = options.getString("groupName");
    JSONArray jsonUserIdList = options.getJSONArray("userIdList");
    List<String> userIdList = new ArrayList<>();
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
    // groupNameList stays null when absent and is passed to getFriendGroups as null.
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
    // groupNameList is required. One reply follows, from the SDK result.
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
    // Both names are required. One reply follows, from the SDK result.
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
    // Both keys are required. The per-user results come back as resultList.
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
    // Same shape as addFriendsToFriendGroup, removing the users from the named group.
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
    // config stays null unless both businessId and deviceToken are given, and then it is passed to
    // the SDK as null.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    V2TIMOfflinePushConfig config = null;
    if (options.containsKey("businessId") && options.containsKey("deviceToken")) {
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
    // unreadCount is required and passed to the SDK as given.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("unreadCount")) {
      callbackParam(callback, "unreadCount参数为必填");
      return;
    }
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
    // Needs only isAuth. One reply follows, from the SDK result.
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
    // Replaces any earlier image watcher. The ack keeps the callback alive for the download events
    // from downloadImage.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    mDownloadImageListenCallback = callback;
    JSONObject uniModuleBack = new JSONObject();
    uniModuleBack.put("status", true);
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
    // Clearing the field silences downloads already in progress, because their callbacks check it
    // at each event.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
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
    // msgId and type are both required. The flow is findMessages, then a success reply, then, for
    // each image of the requested type, either a cached-file event or a download.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    if (!options.containsKey("msgId") || !options.containsKey("type")) {
      callbackParam(callback, "msgId参数为必填");
      return;
    }
    String msgId = options.getString("msgId");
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
        // An empty list means no local message matched msgId, so get(0) below would throw; that,
        // or a message without an image, is the one failure reply, else success is.
        if (v2TIMMessages.size() == 0 || v2TIMMessages.get(0).getImageElem() == null) {
          callbackFail(callback, "msgId参数值非法");
          return;
        }
        callbackSucc(callback);
        V2TIMMessage v2TIMMessage = v2TIMMessages.get(0);
        JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
        // The image list of the found message is walked in the order the SDK returns it.
        List<V2TIMImageElem.V2TIMImage> imgList = v2TIMMessage.getImageElem().getImageList();
        for (V2TIMImageElem.V2TIMImage img : imgList) {
          String uuid = img.getUUID();
          int nativeType = img.getType();
          int jsImgType = dataModel.jsImageType(nativeType);
          // Only images whose JS type equals the requested type are handled. Example: type 1 over
          // images of JS types 0, 1 and 2 acts on the second one only.
          if (type != jsImgType) {
            continue;
          }
          // The target path depends on the JS type: 0 uses hyDownloadPath, 1 hyLargeImagePath and
          // 2 hyOriginImagePath, each keyed by the image UUID.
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
          File file = new File(path);
          // An existing file counts as downloaded. One onSuccess event is sent, or none when no
          // watcher is set, and the loop stops without downloading.
          if (file.exists()) {
            if (mDownloadImageListenCallback == null) {
              break;
            }
            JSONObject uniModuleBack = new JSONObject();
            uniModuleBack.put("eventType", "onSuccess");
            uniModuleBack.put("msgId", msgId);
            uniModuleBack.put("message", jsMessage);
            mDownloadImageListenCallback.invokeAndKeepAlive(uniModuleBack);
            break;
          }
          // The download's progress, success and failure events go only to the image watcher, read
          // at each event.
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
    // The success callback fires once findMessages finds the image message; download progress,
    // success and failure go only to the image listener.
  }

  /**
   * 设置快照下载监听器
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setDownloadSnapshotListener(JSONObject options, UniJSCallback callback) {
    // Replaces any earlier snapshot watcher. The ack keeps the callback alive for events from
    // downloadSnapshot.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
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
    // Clearing the field silences snapshot events still to come.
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
    // msgId is required. The message must hold a video, since the snapshot comes from its video
    // elem.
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
        // An empty list means msgId matched no message; that, or a message without a video, gets
        // the failure reply instead of success.
        if (v2TIMMessages.size() == 0 || v2TIMMessages.get(0).getVideoElem() == null) {
          callbackFail(callback, "msgId参数值非法");
          return;
        }
        callbackSucc(callback);
        V2TIMMessage v2TIMMessage = v2TIMMessages.get(0);
        JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
        V2TIMVideoElem videoElem = v2TIMMessage.getVideoElem();
        String snapshotUUID = videoElem.getSnapshotUUID();
        // The path is built from the snapshot UUID, so the same video always maps to the same
        // local file, and a second call finds it already cached.
        String path = dataModel.hySnapshotPath(snapshotUUID);
        File file = new File(path);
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
        // Snapshot events go only to the snapshot watcher, read at each event.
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
    // The success callback fires once findMessages finds the video message; snapshot events go
    // only to the snapshot listener.
  }

  /**
   * 设置视频下载监听事件
   *
   * @param options args {}
   * @param callback
   */
  @UniJSMethod(uiThread = false)
  public void setDownloadVideoListener(JSONObject options, UniJSCallback callback) {
    // Replaces any earlier video watcher. The ack keeps the callback alive for events from
    // downloadVideo.
    if (!isAuth) {
      callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
      return;
    }
    mDownloadVideoListenCallback = callback;
    JSONObject uniModuleBack = new JSONObject();
    uniModuleBack.put("status", true);
    mDownloadVideoListenCallback.invokeAndKeepAlive(uniModuleBack);
  }


	
	
	/******************** 主动监听 ********************/
	
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadVideoListener(JSONObject options, UniJSCallback callback) {
		// Clearing the field silences video events still to come.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(mDownloadVideoListenCallback != null){
			mDownloadVideoListenCallback = null;
		}
		callbackSucc(callback);
	}
	
	//下载视频
    @UniJSMethod(uiThread = false)
    public void downloadVideo(JSONObject options, UniJSCallback callback) {	
		// msgId is required. The message must hold a video.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(!options.containsKey("msgId")) {
			callbackParam(callback, "msgId参数为必填");
			return;
		}
		final String msgId = options.getString("msgId");
		List<String> list = new ArrayList<>();
		list.add(msgId);
		mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				callbackFail(callback, code, desc);
			}
			@Override
			public void onSuccess(List<V2TIMMessage> msgArray) {
	            // findMessages can succeed with an empty list when the id is unknown. That case, and
	            // a message without a video, is reported as a failure with code 911, else success.
	            if(msgArray.size() == 0 || msgArray.get(0).getVideoElem() == null) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
	            callbackSucc(callback);
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMVideoElem videoElem = v2TIMMessage.getVideoElem();	
				// The path comes from hyDownloadPath keyed by the video UUID, the same builder
				// used for thumbnails, sounds and files, so distinct UUIDs keep their files apart.
				final String videoPath = dataModel.hyDownloadPath(videoElem.getVideoUUID());
				File downloadFile = new File(videoPath);
				// A file already at the path counts as downloaded, and only an onSuccess event is
				// sent.
				if(downloadFile.exists()) {
					if(mDownloadVideoListenCallback == null) return;
					JSONObject res = new JSONObject();
					res.put("eventType", "onSuccess");
					res.put("msgId", msgId);
					res.put("message", jsMessage);
					mDownloadVideoListenCallback.invokeAndKeepAlive(res);						
				}else {
					videoElem.downloadVideo(videoPath, new V2TIMDownloadCallback() {						
						@Override
						public void onProgress(final V2TIMElem.V2ProgressInfo progressInfo) {
							if(mDownloadVideoListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onProgress");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("currentSize", progressInfo.getCurrentSize());
							res.put("totalSize", progressInfo.getTotalSize());							
							mDownloadVideoListenCallback.invokeAndKeepAlive(res);								
						}							
						@Override
						public void onSuccess() {			
							if(mDownloadVideoListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onSuccess");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							mDownloadVideoListenCallback.invokeAndKeepAlive(res);							
						}
						@Override
						public void onError(int code, String desc) {
							if(mDownloadVideoListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onFailure");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("code", code);
							res.put("desc", desc);
							mDownloadVideoListenCallback.invokeAndKeepAlive(res);							
						}
					});						
				}
			}			
		});    	
    	// Replies once findMessages answers. Download progress and results go only to the video
    	// listener.
    }
    
	
	// 下载监听 - 设置
	@UniJSMethod(uiThread = false)
	public void setDownloadSoundListener(JSONObject options, UniJSCallback listenCallback) {
		// Replaces any earlier sound watcher. The ack keeps the callback alive for events from
		// downloadSound.
		if(isAuth == false) {
			callbackParam(listenCallback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		mDownloadSoundListenCallback = listenCallback;
		JSONObject res = new JSONObject();
		res.put("status", true);
		mDownloadSoundListenCallback.invokeAndKeepAlive(res);
	}
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadSoundListener(JSONObject options, UniJSCallback callback) {
		// Clearing the field silences sound events still to come.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(mDownloadSoundListenCallback != null){
			mDownloadSoundListenCallback = null;
		}
		callbackSucc(callback);
	}
	
	//下载语音
    @UniJSMethod(uiThread = false)
    public void downloadSound(JSONObject options, UniJSCallback callback) {	
		// msgId is required. The message must hold a sound.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(!options.containsKey("msgId")) {
			callbackParam(callback, "msgId参数为必填");
			return;
		}
		final String msgId = options.getString("msgId");
		List<String> list = new ArrayList<>();
		list.add(msgId);
		mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				callbackFail(callback, code, desc);
			}
			@Override
			public void onSuccess(List<V2TIMMessage> msgArray) {
	            // An unknown id returns an empty list rather than an error; it, or a message without
	            // a sound, is turned into a 911 failure here, else success is answered.
	            if(msgArray.size() == 0 || msgArray.get(0).getSoundElem() == null) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
	            callbackSucc(callback);
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMSoundElem soundElem = v2TIMMessage.getSoundElem();
				// The path is keyed by the sound UUID, so repeat calls for the same message find
				// the cached file.
				final String soundPath = dataModel.hyDownloadPath(soundElem.getUUID());
				File downloadFile = new File(soundPath);
				if(downloadFile.exists()) {
					if(mDownloadSoundListenCallback == null) return;
					JSONObject res = new JSONObject();
					res.put("eventType", "onSuccess");
					res.put("msgId", msgId);
					res.put("message", jsMessage);
					mDownloadSoundListenCallback.invokeAndKeepAlive(res);						
				}else {
					soundElem.downloadSound(soundPath, new V2TIMDownloadCallback() {						
						@Override
						public void onProgress(final V2TIMElem.V2ProgressInfo progressInfo) {
							if(mDownloadSoundListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onProgress");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("currentSize", progressInfo.getCurrentSize());
							res.put("totalSize", progressInfo.getTotalSize());							
							mDownloadSoundListenCallback.invokeAndKeepAlive(res);								
						}							
						@Override
						public void onSuccess() {			
							if(mDownloadSoundListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onSuccess");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							mDownloadSoundListenCallback.invokeAndKeepAlive(res);							
						}
						@Override
						public void onError(int code, String desc) {
							if(mDownloadSoundListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onFailure");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("code", code);
							res.put("desc", desc);
							mDownloadSoundListenCallback.invokeAndKeepAlive(res);							
						}
					});						
				}
			}			
		});    	
    	// Replies once findMessages answers. Download events reach JS only through the sound
    	// listener, so set that listener before calling.
    }
	
	
	// 下载监听 - 设置
	@UniJSMethod(uiThread = false)
	public void setDownloadFileListener(JSONObject options, UniJSCallback listenCallback) {
		// Replaces any earlier file watcher. The ack keeps the callback alive for events from
		// downloadFile.
		if(isAuth == false) {
			callbackParam(listenCallback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		mDownloadFileListenCallback = listenCallback;
		JSONObject res = new JSONObject();
		res.put("status", true);
		mDownloadFileListenCallback.invokeAndKeepAlive(res);
	}
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadFileListener(JSONObject options, UniJSCallback callback) {
		// Clearing the field silences file events still to come.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(mDownloadFileListenCallback != null){
			mDownloadFileListenCallback = null;
		}
		callbackSucc(callback);
	}
	
	//下载文件
    @UniJSMethod(uiThread = false)
    public void downloadFile(JSONObject options, UniJSCallback callback) {	
		// msgId is required. The message must hold a file.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		if(!options.containsKey("msgId")) {
			callbackParam(callback, "msgId参数为必填");
			return;
		}
		final String msgId = options.getString("msgId");
		List<String> list = new ArrayList<>();
		list.add(msgId);
		mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				callbackFail(callback, code, desc);
			}
			@Override
			public void onSuccess(List<V2TIMMessage> msgArray) {
	            // An unknown id returns an empty list rather than an error; it, or a message without
	            // a file, is turned into a 911 failure here, else success is answered.
	            if(msgArray.size() == 0 || msgArray.get(0).getFileElem() == null) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
	            callbackSucc(callback);
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMFileElem fileElem = v2TIMMessage.getFileElem();	
				// The path is keyed by the file UUID through hyDownloadPath, as for videos and
				// sounds.
				final String filePath = dataModel.hyDownloadPath(fileElem.getUUID());
				File downloadFile = new File(filePath);
				if(downloadFile.exists()) {
					if(mDownloadFileListenCallback == null) return;
					JSONObject res = new JSONObject();
					res.put("eventType", "onSuccess");
					res.put("msgId", msgId);
					res.put("message", jsMessage);
					mDownloadFileListenCallback.invokeAndKeepAlive(res);						
				}else {
					fileElem.downloadFile(filePath, new V2TIMDownloadCallback() {						
						@Override
						public void onProgress(final V2TIMElem.V2ProgressInfo progressInfo) {
							if(mDownloadFileListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onProgress");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("currentSize", progressInfo.getCurrentSize());
							res.put("totalSize", progressInfo.getTotalSize());							
							mDownloadFileListenCallback.invokeAndKeepAlive(res);								
						}							
						@Override
						public void onSuccess() {			
							if(mDownloadFileListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onSuccess");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							mDownloadFileListenCallback.invokeAndKeepAlive(res);							
						}
						@Override
						public void onError(int code, String desc) {
							if(mDownloadFileListenCallback == null) return;
							JSONObject res = new JSONObject();
							res.put("eventType", "onFailure");
							res.put("msgId", msgId);
							res.put("message", jsMessage);
							res.put("code", code);
							res.put("desc", desc);
							mDownloadFileListenCallback.invokeAndKeepAlive(res);							
						}
					});						
				}
			}			
		});    	
    	// Replies once findMessages answers. Download events reach JS only through the file
    	// listener, so set that listener before calling.
    }
	
	// 下载转发消息列表
	@UniJSMethod(uiThread = false)
	public void downloadMergeMessage(JSONObject options, final UniJSCallback callback) {
		// Unlike the other download methods, this one has no isAuth gate and no watcher. It
		// answers once, after the merged messages are downloaded, with the merged message and its
		// sub-messages.
		if(!options.containsKey("msgId")) {
			callbackParam(callback, "msgId参数为必填");
			return;
		}
		final String msgId = options.getString("msgId");
		List<String> list = new ArrayList<>();
		list.add(msgId);
		mTIMMessageManager.findMessages(list, new V2TIMValueCallback<List<V2TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				callbackFail(callback, code, desc);
			}
			@Override
			public void onSuccess(List<V2TIMMessage> msgArray) {
	            // An unknown id returns an empty list rather than an error; it, or a message that is
	            // not a merged message, is turned into a 911 failure here.
	            if(msgArray.size() == 0 || msgArray.get(0).getMergerElem() == null) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
				V2TIMMessage v2TIMMessage = msgArray.get(0);	
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMMergerElem mergerElem = v2TIMMessage.getMergerElem();
				// A failure of the merged download is answered with the SDK's code and
				// description.
				mergerElem.downloadMergerMessage( new V2TIMValueCallback<List<V2TIMMessage>>() {
					@Override
					public void onError(int code, String desc) {
						callbackFail(callback, code, desc);
					}
					@Override
					public void onSuccess(List<V2TIMMessage> mergedMessages) {
						// The sub-messages are converted with the flag false, the same flag the
						// create methods pass.
						JSONArray subMessageList = dataModel.jsMessageList(mergedMessages, false);	
						JSONObject success = new JSONObject();
						success.put("status", true);
						success.put("msgId", msgId);
						success.put("message", jsMessage);
						success.put("messageList", subMessageList);
						callback.invoke(success);
					}
				});
			}		
		});	
	}
	
	// 获取视频缩略图以及信息
	@UniJSMethod(uiThread = false)
	public void genSnapshotImage(JSONObject options, UniJSCallback callback) throws java.io.IOException {
		// Requires isAuth and videoPath. It reads a local video's duration and first sync frame,
		// saves the frame as an image, and replies once with its path and size.
		try{
			if(isAuth == false) {
				callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
				return;
			}
			if(!options.containsKey("videoPath")) {
				callbackParam(callback, "videoPath参数为必填");
				return;
			}
			String videoPath = options.getString("videoPath");
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			// setDataSource opens the local path. The duration metadata comes back as text holding
			// a millisecond count.
			retriever.setDataSource(videoPath);
			String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// With time 0 and OPTION_NEXT_SYNC, getFrameAtTime takes the first sync frame at or
			// after the start of the video.
			Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
			// The retriever is released once the duration text and the frame have been taken; the
			// Bitmap and String it returned are used after that.
			retriever.release(); // 释放资源
			if(bitmap == null) {
				callbackParam(callback, "无法生成bitmap");
				return;
			}
			// A random UUID names each image, so every call writes a new file instead of replacing
			// an earlier snapshot.
			String imagePath = "tencentIM/snapshot/" + UUID.randomUUID().toString() + ".png";
			// The data model receives the bitmap and this relative path and returns the path sent
			// back as snapshotPath.
			String showPath = dataModel.jsImage(bitmap, imagePath);
			int w = bitmap.getWidth(); // 宽
			int h = bitmap.getHeight(); // 高
			// Long.valueOf parses the millisecond text: "12500" becomes 12500, sent as duration.
			long duration = Long.valueOf(durationText); // 获取视频时间
						
			JSONObject success = new JSONObject();
			success.put("status", true);
			success.put("snapshotPath", showPath);
			success.put("duration", duration);
			success.put("imgWidth", w);
			success.put("imgHeight", h);
			callback.invoke(success);
		}catch(Throwable e){
			throw e;
		}
	}
	    
    /**
     * Turns a hex string into bytes, two characters per byte.
     */
    private byte[] hexStr2Bytes(String hexStr){  
        // len counts whole pairs, so an odd trailing character is ignored: "0a1" gives one byte.
        int len = (hexStr.length() / 2);  
        System.out.println(len);  
        byte[] result = new byte[len];  
        // Each pair is prefixed with 0x and parsed by Byte.decode: "0a1f" gives {10, 31}.
        for (int i = 0; i < len; i++)  
            result[i] = Byte.decode("0x" + hexStr.substring(i*2, i*2+1) + hexStr.substring(i*2+1, i*2+2));  
        return result;  
    }  
      
    /**
     * Decodes lowercase hex pairs into bytes and reads them as UTF-8 text.
     */
    private String hexStr2Str(String hexStr) throws UnsupportedEncodingException{  
        String str = "0123456789abcdef";  
        char[] hexs = hexStr.toCharArray();  
        byte[] bytes = new byte[hexStr.length() / 2];  
        int n;  
       
        for (int i = 0; i < bytes.length; i++) {  
            // A digit's value is its position in the digit string, so "41" gives 4*16+1 = 65, the
            // text "A".
            n = str.indexOf(hexs[2 * i]) * 16;  
            n += str.indexOf(hexs[2 * i + 1]);  
            bytes[i] = (byte) (n & 0xff);  
        }  
        return new String(bytes, "UTF-8");  
    }  
	
	/******************** 共用方法 ********************/
	
	private void callbackParam(UniJSCallback callback, int code, String msg) {
		// Builds {code, msg} with no status key and answers with invoke, a one-time reply, rather
		// than invokeAndKeepAlive.
		JSONObject fail = new JSONObject();
		fail.put("code", code);
		fail.put("msg", msg);	
		callback.invoke(fail);		
	}
	
	/**
	 * Parameter errors get code 110: callbackParam(cb, "x") sends {code:110, msg:"x"}.
	 */
	private void callbackParam(UniJSCallback callback, String msg) {
		callbackParam(callback, 110, msg);
	}
	
	/**
	 * keepAlive chooses between invokeAndKeepAlive, which lets the callback be called again, and
	 * invoke, a one-time reply.
	 */
	private void callbackSucc(UniJSCallback callback, Boolean status, Boolean keepAlive) {
		JSONObject success = new JSONObject();
		success.put("status", status);
		if(keepAlive) {
			callback.invokeAndKeepAlive(success);
		}else {
			callback.invoke(success);
		}
	}
	
	/**
	 * Passes status through as a one-time reply: callbackSucc(cb, true) sends {status:true}.
	 */
	private void callbackSucc(UniJSCallback callback, Boolean status) {
		callbackSucc(callback, status, false);
	}
	
	/**
	 * The plain success reply is {status:true}, sent once.
	 */
	private void callbackSucc(UniJSCallback callback) {
		callbackSucc(callback, true, false);
	}
	
	/**
	 * Same {code, msg} shape as callbackParam. SDK errors pass their own code and description
	 * through here.
	 */
	private void callbackFail(UniJSCallback callback, int code, String msg) {
		JSONObject fail = new JSONObject();
		fail.put("code", code);
		fail.put("msg", msg);
		callback.invoke(fail);
	}
	
	/**
	 * Local failures get code 911, for example a msgId that matches no message.
	 */
	private void callbackFail(UniJSCallback callback, String msg) {
		callbackFail(callback, 911, msg);
	}
}
