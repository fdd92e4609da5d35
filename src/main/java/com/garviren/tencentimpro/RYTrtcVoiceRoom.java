/*
 * Exposes a voice-room engine to uni-app JavaScript as a view component. Each @UniJSMethod reads a
 * fastjson options object, checks its required keys, and calls either the shared TRTCVoiceRoom or
 * its TXAudioEffectManager. It then answers through the JS callback, with {status:true} on success
 * or {code,msg} on error. init must run before the other methods: it requests permissions, sets
 * isAuth from an optional server check, and loads the data model, room engine and effect manager
 * that later calls share. Every method that touches audioEffectManager first requires isAuth, and
 * the listener methods keep their callback alive so later events reach the same JS function.
 */
package com.garviren.tencentimpro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoom;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomCallback;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDef;
import com.garviren.tencentimpro.model.voiceRoom.TRTCVoiceRoomDelegate;
import com.tencent.liteav.audio.TXAudioEffectManager;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 腾讯语音房
 */
public class RYTrtcVoiceRoom extends UniComponent {

    /**
     * Root view inflated from the voice_room layout in initComponentHostView and returned to
     * uni-app as this component's native view.
     */
    private View mMainViewLayout;
    /**
     * Child of mMainViewLayout found by its layout id; it is assigned once, when the host view is
     * built.
     */
    private RelativeLayout mContainer;
    /**
     * Room engine taken from its shared-instance accessor in init and set to null in destroy;
     * every room method dereferences it, so init has to run first, and again after destroy.
     */
    private TRTCVoiceRoom mVoiceRoom;
    /**
     * Effect manager obtained from mVoiceRoom during init; each effect and background-music method
     * calls it only after passing the isAuth check.
     */
    private TXAudioEffectManager audioEffectManager;
    /**
     * Wrapper built anew by setVoiceRoomListener; the delegate it hands out is what the room
     * engine reports its events to.
     */
    private RYVoiceRoomListener mVoiceRoomListener;
    /**
     * JS function that receives room events; replaced on each setVoiceRoomListener call and
     * cleared by removeVoiceRoomListener.
     */
    private UniJSCallback mVoiceRoomListenCallback;
    /**
     * Music callbacks keyed by music id. A concurrent map is used because observer events read it
     * while JS calls add and remove entries, with no other locking around it.
     */
    private final Map<Integer, UniJSCallback> mMusicListenCallbacks = new ConcurrentHashMap<>();
    /**
     * Forwarded to the listener wrapper; false unless setVoiceRoomListener receives an
     * isUserVolume key.
     */
    private Boolean isUserVolume;
    /**
     * Reset to false on every init and set true only when the server check there succeeds; it
     * gates all effect and music calls and lets login fetch a userSig by itself. It is null until
     * init has run.
     */
    private Boolean isAuth;
    /**
     * Converter between JS numbers and engine enums, and between engine lists and JSON arrays; set
     * in init and cleared by destroy.
     */
    private  RYTrtcVoiceRoomDataModel dataModel;

    /**
     * Only forwards to UniComponent; the engine, converter and effect manager stay null until
     * init.
     */
    public RYTrtcVoiceRoom(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        // Inflated without a parent because the framework attaches the returned view itself; the
        // container lookup must follow on the inflated root.
        mMainViewLayout = View.inflate(getContext(), R.layout.voice_room, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }


    /**
     * 插件初始化
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {


        /**
         * 检查权限
         */
        checkPermission();

        /**
         * 验证sdkToken
         */
        isAuth = false;
        // getBooleanValue yields false for a missing key, so the server check runs only when
        // isServerAuth is explicitly true and sdkAppId is present.
        Boolean isServerAuth = options.getBooleanValue("isServerAuth");
        if ( isServerAuth && options.containsKey("sdkAppId")){
            String pkgName = this.getContext().getPackageName();
            int sdkAppId = options.getIntValue("sdkAppId");
            // Request body for the check: the app id from JS, this app's package name and a fixed
            // module name.
            JSONObject postProps = new JSONObject();
            postProps.put("sdkAppId", sdkAppId);
            postProps.put("packageName", pkgName);
            postProps.put("module", "impro");
            String url = "/app/impro/auth";
            // The check result becomes isAuth directly; if the check is skipped, isAuth keeps the
            // false set just above.
            Boolean res = RYIMProUtils.getInstance().checkAuth(url, postProps);
            isAuth = res;
        }

        /**
         * TRTCVoiceRoom组件实例
         */
        dataModel = RYTrtcVoiceRoomDataModel.getInstance(); // 数据处理类
        // Taken from the shared-instance accessor that destroy later tears down; the effect
        // manager on the next line comes from this same engine.
        mVoiceRoom = TRTCVoiceRoom.sharedInstance(this.getContext());  // 腾讯语音房主类
        audioEffectManager = mVoiceRoom.getAudioEffectManager();  // 音效管理

        /**
         * 返回成功
         */
        callbackSucc(callback);
    }


    /**
     * 监听语音房
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceRoomListener(JSONObject options, UniJSCallback callback) {

        // Stored before use so the listener wrapper and the acknowledgement below both reach the
        // same JS function.
        this.mVoiceRoomListenCallback = callback;
        // Reset on every call so an earlier true does not carry over when the key is left out this
        // time.
        this.isUserVolume = false;
        if (options.containsKey("isUserVolume")){
            this.isUserVolume = options.getBooleanValue("isUserVolume");
        }
        // A new wrapper each call; setDelegate replaces whatever delegate the engine held, so only
        // the latest listener receives events.
        mVoiceRoomListener = new RYVoiceRoomListener();
        mVoiceRoomListener.setCallback(mVoiceRoomListenCallback);
        mVoiceRoomListener.setIsUserVolume(this.isUserVolume);
        TRTCVoiceRoomDelegate listener = mVoiceRoomListener.getListener();
        mVoiceRoom.setDelegate(listener);
        JSONObject res = new JSONObject();
        res.put("status", true);
        // invokeAndKeepAlive rather than invoke, so the same callback can still be called for each
        // room event the listener pushes later.
        this.mVoiceRoomListenCallback.invokeAndKeepAlive(res);
    }


    /**
     * 取消监听语音房
     */
    @UniJSMethod(uiThread = false)
    public void removeVoiceRoomListener(JSONObject options, UniJSCallback callback) {

        if (mVoiceRoomListenCallback != null) {
            mVoiceRoomListenCallback = null;
        }
        // Detaching the delegate first stops room events from reaching the wrapper that is dropped
        // on the next line.
        mVoiceRoom.setDelegate(null);
        mVoiceRoomListener = null;
        callbackSucc(callback);
    }


    /**
     * 销毁语音房实例
     */
    @UniJSMethod(uiThread = false)
    public void destroy(JSONObject options, UniJSCallback callback) {

        // Tears down the shared engine; because mVoiceRoom and dataModel become null, any room,
        // list or enum call made before the next init dereferences null.
        TRTCVoiceRoom.destroySharedInstance();
        mVoiceRoom = null;
        dataModel = null;
        callbackSucc(callback);
    }


    /**
     * 登录服务器
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("sdkAppId") || !options.containsKey("userId")  ){
            // Parameter errors go out as {code:110,msg} through callbackParam and the engine is
            // not called.
            callbackParam(callback, "sdkAppId和userId参数为必填");
            return;
        }

        // getIntValue gives 0 if the value is absent or null, but containsKey above has already
        // required the key.
        int sdkAppId = options.getIntValue("sdkAppId");
        String userId = options.getString("userId");
        // userSig resolution: an explicit userSig wins; otherwise one is fetched from the server,
        // but only when init's auth check passed; otherwise the call stops with a parameter error.
        String userSig = null;
        if (options.containsKey("userSig")){
            userSig = options.getString("userSig");
        }else {
            if (!isAuth){
                callbackParam(callback, "userSig参数为必填");
                return;
            }

            // Default server path for the signature fetch; an authPath option overrides it.
            String urlPath = "/app/impro/getusersig";
            if (options.containsKey("authPath")){
                urlPath = options.getString("authPath");
            }
             // Fetched for the same userId that is passed to login below.
             userSig = RYIMProUtils.getInstance().getUserSig(urlPath, userId);
        }

        /**
         * 登录服务器
         */
        mVoiceRoom.login(sdkAppId, userId, userSig, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // Engine code 0 is success and becomes {status:true}; any other code and its
                // message go back unchanged as {code,msg}.
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }



    /**
     * 从服务器注销
     */
    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, UniJSCallback callback) {

        // Asynchronous: the JS callback is answered only when the engine reports the outcome.
        mVoiceRoom.logout(new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 设置用户昵称和头像
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("userName") && !options.containsKey("avatarUrl")){
            callbackParam(callback, "userName和avatarUrl其中一个参数为必填");
            return;
        }

        // A field left out is passed to the engine as null; the check above only guarantees that
        // at least one of the two is given.
        String userName = null;
        String avatarUrl = null;
        if (options.containsKey("userName")){
            userName = options.getString("userName");
        }
        if (options.containsKey("avatarUrl")){
            avatarUrl = options.getString("avatarUrl");
        }

        /**
         * 设置用户昵称和头像
         */
        mVoiceRoom.setSelfProfile(userName, avatarUrl, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 主播创建房间
     */
    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("roomId") || !options.containsKey("roomParam")  ){
            callbackParam(callback, "roomId和roomParam参数为必填");
            return;
        }
        // roomParam must be an object: getIntValue and getBooleanValue give 0 and false for its
        // missing fields, and getString gives null.
        int roomId = options.getIntValue("roomId");
        JSONObject roomParam = options.getJSONObject("roomParam");
        String roomName = roomParam.getString("roomName");
        int seatCount = roomParam.getIntValue("seatCount");
        // needRequest is false when omitted.
        Boolean needRequest = roomParam.getBooleanValue("needRequest");
        String coverUrl = roomParam.getString("coverUrl");

        /**
         * 房间参数
         */
        TRTCVoiceRoomDef.RoomParam newRoomParam = new TRTCVoiceRoomDef.RoomParam();
        newRoomParam.roomName = roomName;
        newRoomParam.seatCount = seatCount;
        newRoomParam.needRequest = needRequest;
        newRoomParam.coverUrl = coverUrl;

        /**
         * 房间麦位信息
         */
        if (options.containsKey("seatInfoList")){
            // Seat list is attached only when JS sends one; without it the RoomParam keeps its
            // default seat list.
            List<TRTCVoiceRoomDef.SeatInfo> seatInfoList = new ArrayList<>();
            JSONArray seatInfoListJson = options.getJSONArray("seatInfoList");
            for (int i=0; i<seatInfoListJson.size(); i++){
                JSONObject seatInfoJson = seatInfoListJson.getJSONObject(i);
                // Missing status reads as 0 and is still passed through dataModel.hyStatus before
                // reaching the engine.
                int status = seatInfoJson.getIntValue("status");
                // 枚举值转换
                int status_hy = dataModel.hyStatus(status);
                Boolean mute = seatInfoJson.getBooleanValue("mute");
                String userId = seatInfoJson.getString("userId");
                // One SeatInfo per JSON entry, appended in array order, so the engine sees the
                // seats in the order JS listed them.
                TRTCVoiceRoomDef.SeatInfo seatInfo = new TRTCVoiceRoomDef.SeatInfo();
                seatInfo.status = status_hy;
                seatInfo.mute = mute;
                seatInfo.userId = userId;
                seatInfoList.add(seatInfo);
            }
            newRoomParam.seatInfoList = seatInfoList;
        }

        /**
         * 创建房间
         */
        mVoiceRoom.createRoom(roomId, newRoomParam, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 主播销毁房间
     */
    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject options, UniJSCallback callback) {

        // Same code-to-reply mapping as login; the callback fires after the engine finishes.
        mVoiceRoom.destroyRoom(new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 进入房间
     */
    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("roomId") ){
            callbackParam(callback, "roomId参数为必填");
            return;
        }
        // Room id is read as an int; a non-numeric value would fail inside fastjson before the
        // engine is called.
        int roomId = options.getIntValue("roomId");

        /**
         * 进入房间
         */
        mVoiceRoom.enterRoom(roomId, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 观众退出房间
     */
    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject options, UniJSCallback callback) {

        // Answered asynchronously with {status:true} or the engine's code and message.
        mVoiceRoom.exitRoom(new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 获取房间列表信息
     */
    @UniJSMethod(uiThread = false)
    public void getRoomInfoList(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("roomIdList") ){
            callbackParam(callback, "roomIdList参数为必填");
            return;
        }
        // Each id is read with getInteger and copied in order; an empty array yields an empty list
        // that is still sent to the engine.
        JSONArray roomIdList_json = options.getJSONArray("roomIdList");
        List<Integer> roomIdList = new ArrayList<>();
        for (int i=0; i<roomIdList_json.size(); i++){
            Integer roomId = roomIdList_json.getInteger(i);
            roomIdList.add(roomId);
        }

        /**
         * 获取房间列表信息
         */
        mVoiceRoom.getRoomInfoList(roomIdList, new TRTCVoiceRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.RoomInfo> roomInfoList) {
                if (code == 0) {
                    // Engine RoomInfo objects are turned into JSON by dataModel.jsRoomInfoList;
                    // the reply is {status:true, roomInfoList:[...]}.
                    JSONArray roomInfoList_json = dataModel.jsRoomInfoList(roomInfoList);
                    JSONObject res = new JSONObject();
                    res.put("status", true);
                    res.put("roomInfoList", roomInfoList_json);
                    callback.invoke(res);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 获取房间成员列表(主播)
     */
    @UniJSMethod(uiThread = false)
    public void getUserInfoList(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        List<String> userIdList = null;
        // userIdList stays null when the key is absent and becomes an empty list for an empty
        // array; the two cases reach the engine distinctly.
        if (options.containsKey("userIdList") ){
            JSONArray userIdList_json = options.getJSONArray("userIdList");
            userIdList = new ArrayList<>();
            for (int i=0; i<userIdList_json.size(); i++){
                String userId = userIdList_json.getString(i);
                userIdList.add(userId);
            }
        }

        /**
         * 获取房间成员列表(主播)
         */
        mVoiceRoom.getUserInfoList(userIdList, new TRTCVoiceRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCVoiceRoomDef.UserInfo> userInfoList) {
                if (code == 0) {
                    // The reply is {status:true, userInfoList:[...]}, built by
                    // dataModel.jsUserInfoList.
                    JSONArray userInfoList_json = dataModel.jsUserInfoList(userInfoList);
                    JSONObject res = new JSONObject();
                    res.put("status", true);
                    res.put("userInfoList", userInfoList_json);
                    callback.invoke(res);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 上麦
     */
    @UniJSMethod(uiThread = true)
    public void enterSeat(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("seatIndex") ){
            callbackParam(callback, "seatIndex参数为必填");
            return;
        }
        // Runs on the UI thread per its annotation, unlike most methods here; seatIndex goes to
        // the engine with no range check.
        int seatIndex = options.getIntValue("seatIndex");


        /**
         * 上麦
         */
        mVoiceRoom.enterSeat(seatIndex, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }



    /**
     * 下麦
     */
    @UniJSMethod(uiThread = false)
    public void leaveSeat(JSONObject options, UniJSCallback callback) {

        // Takes no options; the seat being left is determined by the engine, not by JS.
        mVoiceRoom.leaveSeat(new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 邀请用户上麦
     */
    @UniJSMethod(uiThread = false)
    public void pickSeat(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("seatIndex") || !options.containsKey("userId")  ){
            callbackParam(callback, "seatIndex和userId参数为必填");
            return;
        }
        // Both seatIndex and userId are required; the engine result decides success.
        int seatIndex = options.getIntValue("seatIndex");
        String userId = options.getString("userId");

        mVoiceRoom.pickSeat(seatIndex,userId, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }



    /**
     * 主播踢用户下麦
     */
    @UniJSMethod(uiThread = false)
    public void kickSeat(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("seatIndex") ){
            callbackParam(callback, "seatIndex参数为必填");
            return;
        }
        // Only the seat index is sent; the user on that seat is resolved by the engine.
        int seatIndex = options.getIntValue("seatIndex");

        mVoiceRoom.kickSeat(seatIndex, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 主播禁麦用户麦克风
     */
    @UniJSMethod(uiThread = true)
    public void muteSeat(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("seatIndex") ){
            callbackParam(callback, "seatIndex参数为必填");
            return;
        }
        int seatIndex = options.getIntValue("seatIndex");
        // Defaults to false when isMute is absent, so a call without it unmutes the seat.
        Boolean isMute = false;
        if (options.containsKey("isMute")) {
            isMute = options.getBooleanValue("isMute");
        }

        mVoiceRoom.muteSeat(seatIndex, isMute, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 关闭或开启某个麦位
     */
    @UniJSMethod(uiThread = true)
    public void closeSeat(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("seatIndex") ){
            callbackParam(callback, "seatIndex参数为必填");
            return;
        }
        int seatIndex = options.getIntValue("seatIndex");
        // Not checked for presence: getBooleanValue returns false when isClose is missing, so
        // omitting it passes false.
        Boolean isClose = options.getBooleanValue("isClose");

        mVoiceRoom.closeSeat(seatIndex, isClose, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }



    /**
     * 打开麦克风采集
     */
    @UniJSMethod(uiThread = false)
    public void startMicrophone(JSONObject options, UniJSCallback callback) {

        // Synchronous call: success is reported right away, without an engine result code.
        mVoiceRoom.startMicrophone();
        this.callbackSucc(callback);
    }



    /**
     * 停止麦克风采集
     */
    @UniJSMethod(uiThread = false)
    public void stopMicrophone(JSONObject options, UniJSCallback callback) {

        // Reported as success at once, like startMicrophone.
        mVoiceRoom.stopMicrophone();
        this.callbackSucc(callback);
    }


    /**
     * 设置音频质量
     */
    @UniJSMethod(uiThread = false)
    public void setAudioQuality(JSONObject options, UniJSCallback callback) {

        if (!options.containsKey("quality") ){
            callbackParam(callback, "quality参数为必填");
            return;
        }
        // The JS quality number is converted by dataModel.hyAudioQuality before reaching the
        // engine.
        int quality = options.getIntValue("quality");

        // 枚举类型转化
        int quality_hy = dataModel.hyAudioQuality(quality);
        mVoiceRoom.setAudioQuality(quality_hy);
        this.callbackSucc(callback);
    }


    /**
     * 静音
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {

        // Defaults to false, so a call with no isMute unmutes local audio.
        Boolean isMute = false;
        if (options.containsKey("isMute")){
            isMute = options.getBooleanValue("isMute");
        }
        mVoiceRoom.muteLocalAudio(isMute);
        this.callbackSucc(callback);
    }


    /**
     * 切换扬声器
     */
    @UniJSMethod(uiThread = false)
    public void setSpeaker(JSONObject options, UniJSCallback callback) {

        // Missing isUseSpeaker reads as false and is passed as such.
        Boolean isUseSpeaker = options.getBooleanValue("isUseSpeaker");
        mVoiceRoom.setSpeaker(isUseSpeaker);
        this.callbackSucc(callback);
    }


    /**
     * 设置麦克风的收音音量
     */
    @UniJSMethod(uiThread = false)
    public void setAudioCaptureVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("volume") ){
            callbackParam(callback, "volume参数为必填");
            return;
        }
        // Volume is forwarded unchanged; any range limit is left to the engine.
        int volume = options.getIntValue("volume");

        /**
         * 设置麦克风的收音音量
         */
        mVoiceRoom.setAudioCaptureVolume(volume);
        this.callbackSucc(callback);
    }



    /**
     * 设置当前声音的播放音量
     */
    @UniJSMethod(uiThread = false)
    public void setAudioPlayoutVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("volume") ){
            callbackParam(callback, "volume参数为必填");
            return;
        }
        // Forwarded unchanged, with the same reply as setAudioCaptureVolume.
        int volume = options.getIntValue("volume");

        /**
         * 设置当前声音的播放音量
         */
        mVoiceRoom.setAudioPlayoutVolume(volume);
        this.callbackSucc(callback);
    }



    /**
     * 屏蔽远端用户的声音
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("userId") ){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        // userId is required; isMute defaults to false, so an omitted flag unmutes that user.
        String userId = options.getString("userId");
        Boolean isMute = false;
        if (options.containsKey("isMute")){
            isMute = options.getBooleanValue("isMute");
        }

        mVoiceRoom.muteRemoteAudio(userId, isMute);
        this.callbackSucc(callback);
    }


    /**
     * 设置是否屏蔽所有用户的声音
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {

        // Applies to all remote users at once; an omitted isMute passes false.
        Boolean isMute = false;
        if (options.containsKey("isMute")){
            isMute = options.getBooleanValue("isMute");
        }
        mVoiceRoom.muteAllRemoteAudio(isMute);
        this.callbackSucc(callback);
    }


    /**
     * 设置是否开启耳返效果
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorEnable(JSONObject options, UniJSCallback callback) {
        // Goes through mVoiceRoom rather than audioEffectManager, so unlike enableVoiceEarMonitor
        // it is not gated by isAuth.
        Boolean enable = false;
        if (options.containsKey("enable")){
            enable = options.getBooleanValue("enable");
        }
        mVoiceRoom.setVoiceEarMonitorEnable(enable);
        this.callbackSucc(callback);
    }



    /**
     * 开启/关闭耳返
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }
        // Not required: a missing enable reads as false and turns the monitor off.
        boolean enable = options.getBooleanValue("enable");
        audioEffectManager.enableVoiceEarMonitor(enable);
        this.callbackSucc(callback);
    }


    /**
     * 设置耳返音量
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("volume") ){
            callbackParam(callback, "volume参数为必填");
            return;
        }
        // Volume is required and forwarded unchanged to the effect manager.
        int volume = options.getIntValue("volume");
        audioEffectManager.setVoiceEarMonitorVolume(volume);
        this.callbackSucc(callback);
    }


    /**
     * 设置混响模式
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("mode")  ){
            callbackParam(callback, "mode参数为必填");
            return;
        }
        // The mode number is mapped to a TXVoiceReverbType by dataModel before use.
        int mode = options.getIntValue("mode");

        // 枚举类型转换
        TXAudioEffectManager.TXVoiceReverbType reverbType = dataModel.hyVoiceReverbType(mode);
        // The converted enum is applied as is; the reply is success once the call returns.
        audioEffectManager.setVoiceReverbType(reverbType);
        this.callbackSucc(callback);
    }


    /**
     * 设置变声模式
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }
        // Required, then mapped to a TXVoiceChangerType through dataModel.hyVoiceChangeType.
        int mode = options.getIntValue("mode");
        // 枚举类型转换
        TXAudioEffectManager.TXVoiceChangerType changerType = dataModel.hyVoiceChangeType(mode);
        audioEffectManager.setVoiceChangerType(changerType);
        this.callbackSucc(callback);
    }


    /**
     * 设置人声的音量
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceCaptureVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("volume") ){
            callbackParam(callback, "volume参数为必填");
            return;
        }
        // Forwarded unchanged after the auth and presence checks.
        int volume = options.getIntValue("volume");
        audioEffectManager.setVoiceCaptureVolume(volume);
        this.callbackSucc(callback);
    }


    /**
     * 背景音乐（BGM）监听开始播放、播放进度、播放结束
     */
    @UniJSMethod(uiThread = false)
    public void setMusicListener(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        // The music callback is kept per id so that removeMusicListener can drop it. Each
        // observer event first checks that its callback is still the one kept for its id, so
        // events that arrive after removal are dropped even if the engine still fires them.
        JSONObject res = new JSONObject();
        // Outer id; the observer methods below receive their own id argument, which shadows this
        // one and is the key they look up.
        int id = options.getIntValue("id");
        // put replaces any callback already kept for this id, so an observer registered earlier
        // for the same id fails its identity check and stops sending.
        this.mMusicListenCallbacks.put(id, callback);
        // Each observer event builds its own `res`; the one here carries only the
        // acknowledgement below.
        audioEffectManager.setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int id, int errCode) {
                // The kept callback is read on every event, so removing it stops delivery at once.
                if (RYTrtcVoiceRoom.this.mMusicListenCallbacks.get(id) != callback){
                    return;
                }
                // Each event reply carries an eventType field, while the acknowledgement at the
                // end carries a status field, which lets JS tell the two apart on one callback.
                JSONObject res = new JSONObject();
                res.put("eventType", "onStart");
                res.put("id", id);
                res.put("errCode", errCode); // 0是成功
                callback.invokeAndKeepAlive(res);
            }
            @Override
            public void onPlayProgress(int id, long curPtsMS, long durationMS) {
                if (RYTrtcVoiceRoom.this.mMusicListenCallbacks.get(id) != callback){
                    return;
                }
                JSONObject res = new JSONObject();
                res.put("eventType", "onProgress");
                res.put("id", id);
                // curPtsMS and durationMS are sent as progressMs and durationMs, both in
                // milliseconds.
                res.put("progressMs",curPtsMS);
                res.put("durationMs",durationMS);
                callback.invokeAndKeepAlive(res);
            }
            @Override
            public void onComplete(int id, int errCode) {
                if (RYTrtcVoiceRoom.this.mMusicListenCallbacks.get(id) != callback){
                    return;
                }
                JSONObject res = new JSONObject();
                res.put("eventType", "onComplete");
                res.put("id", id);
                res.put("errCode", errCode); // 0是成功
                callback.invokeAndKeepAlive(res);
            }
        });
        // The acknowledgement is sent after the observer is registered and is kept alive so the
        // same callback can still receive the events.
        res.put("status", true);
        callback.invokeAndKeepAlive(res);
    }


    /**
     * 移除背景音乐（BGM）监听开始播放、播放进度、播放结束
     */
    @UniJSMethod(uiThread = false)
    public void removeMusicListener(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Removing the kept callback first makes any event still in flight fail its identity check
        // and be dropped.
        this.mMusicListenCallbacks.remove(id);
        // Clearing the observer and the kept callback for this id alone; other ids keep theirs.
        audioEffectManager.setMusicObserver(id, null);
        this.callbackSucc(callback);

    }


    /**
     * 开始播放背景音乐
     */
    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("path")  ){
            callbackParam(callback, "id和path参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        String path = options.getString("path");
        // The music id keys the playback, matching the id used by setMusicListener and the other
        // music methods.
        TXAudioEffectManager.AudioMusicParam audioMusicParam = new TXAudioEffectManager.AudioMusicParam(id, path);
        // publish defaults to true unless JS passes publish explicitly; isShortFile below defaults
        // to false through getBooleanValue.
        audioMusicParam.publish = true;
        if (options.containsKey("publish")){
            audioMusicParam.publish = options.getBooleanValue("publish");
        }
        audioMusicParam.isShortFile = options.getBooleanValue("isShortFile");
        // loopCount and the start and end times are set only when given; otherwise AudioMusicParam
        // keeps its own defaults.
        if (options.containsKey("loopCount")){
            audioMusicParam.loopCount = options.getIntValue("loopCount");
        }
        if (options.containsKey("startTimeMS")){
            audioMusicParam.startTimeMS = options.getLongValue("startTimeMS");
        }
        if (options.containsKey("endTimeMS")){
            audioMusicParam.endTimeMS = options.getLongValue("endTimeMS");
        }
        // Reply means only that the request was handed over; start and completion error codes
        // arrive through a listener set for the same id.
        audioEffectManager.startPlayMusic(audioMusicParam);
        this.callbackSucc(callback);
    }


    /**
     * 停止播放背景音乐
     */
    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Stops by id; the reply does not depend on whether that id is playing.
        audioEffectManager.stopPlayMusic(id);
        this.callbackSucc(callback);
    }


    /**
     * 暂停播放背景音乐
     */
    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Pauses by id with the same reply rule as stopPlayMusic.
        audioEffectManager.pausePlayMusic(id);
        this.callbackSucc(callback);
    }


    /**
     * 恢复播放背景音乐
     */
    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Resumes by id; success is reported as soon as the call returns.
        audioEffectManager.resumePlayMusic(id);
        this.callbackSucc(callback);
    }


    /**
     * 设置背景音乐的远端音量大小
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("volume")  ){
            callbackParam(callback, "id和volume参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");
        // Publish volume is what remote listeners hear; setMusicPlayoutVolume below sets the local
        // level separately.
        audioEffectManager.setMusicPublishVolume(id, volume);
        this.callbackSucc(callback);
    }


    /**
     * 设置背景音乐的本地音量大小
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("volume")  ){
            callbackParam(callback, "id和volume参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");
        // Local-only counterpart of setMusicPublishVolume with the same id and volume
        // requirements.
        audioEffectManager.setMusicPlayoutVolume(id, volume);
        this.callbackSucc(callback);
    }


    /**
     * 设置所有背景音乐以及耳返的本地和远端播放音量的大小
     */
    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("volume") ){
            callbackParam(callback, "volume参数为必填");
            return;
        }
        int volume = options.getIntValue("volume");
        // One volume for all background music, with no id needed.
        audioEffectManager.setAllMusicVolume(volume);
        this.callbackSucc(callback);
    }


    /**
     * 调整音乐音调高低
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("pitch")  ){
            callbackParam(callback, "id和pitch参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Read as a float, so fractional pitch values pass through unchanged.
        float pitch = options.getFloatValue("pitch");
        audioEffectManager.setMusicPitch(id, pitch);
        this.callbackSucc(callback);
    }


    /**
     * 设置音乐的变速效果
     */
    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("speedRate")  ){
            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // Also a float and forwarded as given for the music id.
        float speedRate = options.getFloatValue("speedRate");
        audioEffectManager.setMusicSpeedRate(id, speedRate);
        this.callbackSucc(callback);
    }


    /**
     * 获取音乐或音效的当前播放位置，以毫秒为单位
     */
    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") ){
            callbackParam(callback, "id参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // A result of -1 is treated as failure and answered as {code:-1,msg}; any other value is
        // returned as {status:true,pos}.
        long posInMS = audioEffectManager.getMusicCurrentPosInMS(id);
        if (posInMS == -1){
            callbackFail(callback, -1, "获取失败");
            return;
        }
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("pos", posInMS);
        callback.invoke(res);
    }


    /**
     * 跳转到音乐或音效的指定播放位置，以毫秒为单位
     */
    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("id") || !options.containsKey("pts")  ){
            callbackParam(callback, "id和pts参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        // The position is read with getIntValue and passed as milliseconds; it is not compared
        // with the track's duration.
        int pts = options.getIntValue("pts");
        audioEffectManager.seekMusicToPosInMS(id, pts);
        this.callbackSucc(callback);
    }


    /**
     * 获取指定背景音乐的时长
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject options, UniJSCallback callback) {

        /**
         * 验证sdkToken
         */
        if (!isAuth){
            callbackParam(callback, "您未创建sdktoken平台应用, 请先开通");
            return;
        }

        /**
         * 参数校验
         */
        if (!options.containsKey("path") ){
            callbackParam(callback, "path参数为必填");
            return;
        }
        String path = options.getString("path");
        // Looks up by file path rather than id, so the track need not be playing; -1 is treated as
        // failure, the same way as getMusicCurrentPosInMS.
        long duration = audioEffectManager.getMusicDurationInMS(path);
        if (duration == -1){
            callbackFail(callback, -1, "获取失败");
            return;
        }
        JSONObject res = new JSONObject();
        res.put("status", true);
        res.put("duration", duration);
        callback.invoke(res);
    }


    /**
     * 广播文本消息
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("msg") ){
            callbackParam(callback, "msg参数为必填");
            return;
        }
        // Held in message because the callback's own parameter is named msg.
        String message = options.getString("msg");
        mVoiceRoom.sendRoomTextMsg(message, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 广播自定义消息
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("cmd") || !options.containsKey("msg")  ){
            callbackParam(callback, "cmd和msg参数为必填");
            return;
        }
        // cmd and the payload are forwarded as strings; message again avoids clashing with the
        // callback's msg parameter.
        String cmd = options.getString("cmd");
        String message = options.getString("msg");
        mVoiceRoom.sendRoomCustomMsg(cmd, message, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }



    /**
     * 邀请
     */
    @UniJSMethod(uiThread = false)
    public void sendInvitation(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("cmd") || !options.containsKey("userId") || !options.containsKey("content")  ){
            callbackParam(callback, "cmd、userId和content参数为必填");
            return;
        }
        String cmd = options.getString("cmd");
        String userId = options.getString("userId");
        String content = options.getString("content");
        // JS gets one reply: a failure as soon as the engine reports it, or success with the
        // invite id the call hands back. The engine may report success before or after the call
        // returns, so whichever of the two comes second sends the success reply.
        JSONObject res = new JSONObject();
        res.put("status", true);
        AtomicBoolean half = new AtomicBoolean();
        String inviteId = mVoiceRoom.sendInvitation(cmd, userId, content, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // Failure leaves the flag untouched. If it comes first, the compareAndSet at 1503
                // succeeds silently; if it comes after the return, 1503 has already set the flag.
                // Either way JS receives only the failure.
                if (code != 0) {
                    callbackFail(callback, code, msg);
                } else if (!half.compareAndSet(false, true)) {
                    callback.invoke(res);
                }
            }
        });

        // inviteId is added before the flag is tested, so either path that replies sends res with
        // inviteId filled in.
        res.put("inviteId", inviteId);
        if (!half.compareAndSet(false, true)) callback.invoke(res);
    }


    /**
     * 邀请接受
     */
    @UniJSMethod(uiThread = false)
    public void acceptInvitation(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("inviteId") ){
            callbackParam(callback, "inviteId参数为必填");
            return;
        }
        // The id is forwarded as given; the engine's result decides the reply.
        String inviteId = options.getString("inviteId");

        mVoiceRoom.acceptInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 邀请拒绝
     */
    @UniJSMethod(uiThread = false)
    public void rejectInvitation(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("inviteId") ){
            callbackParam(callback, "inviteId参数为必填");
            return;
        }
        // Same reply rule as acceptInvitation.
        String inviteId = options.getString("inviteId");

        mVoiceRoom.rejectInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 邀请取消
     */
    @UniJSMethod(uiThread = false)
    public void cancelInvitation(JSONObject options, UniJSCallback callback) {

        /**
         * 参数校验
         */
        if (!options.containsKey("inviteId") ){
            callbackParam(callback, "inviteId参数为必填");
            return;
        }
        // Requires the inviteId that sendInvitation returned in its reply.
        String inviteId = options.getString("inviteId");

        mVoiceRoom.cancelInvitation(inviteId, new TRTCVoiceRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    RYTrtcVoiceRoom.this.callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }


    /**
     * 获取权限
     */
    private  Boolean checkPermission() {
        // Runtime permission checks apply only from API 23; on older versions the method returns
        // true without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Holds every ungranted permission among the three, so a single dialog can ask for all
            // of them.
            List<String> unsafePermissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                unsafePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                unsafePermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                unsafePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (unsafePermissions.size() != 0) {
                // The context must be an Activity for this cast; 0x1000 is only the request code
                // handed back to the activity's permission-result callback.
                ActivityCompat.requestPermissions((Activity) getContext(),
                        unsafePermissions.toArray(new String[0]), 0x1000);
                // False means a request was shown, not that it was denied; the user's answer
                // arrives later through the activity.
                return false;
            }
        }
        // True means no request was needed.
        return true;
    }


    /**
     * 返回参数校验错误
     */
    private void callbackParam( UniJSCallback callback, int code, String msg) {
        // The error shape has no status field, so JS tells errors apart from {status:true} replies
        // by the presence of code.
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }
    private void callbackParam( UniJSCallback callback, String msg) {
        // Every parameter-check error uses the fixed code 110.
        this.callbackParam(callback, 110, msg);
    }


    /**
     * 返回成功
     */
    private void callbackSucc( UniJSCallback callback, Boolean status) {
        // Success replies carry only the status flag; methods that return data build their own
        // reply instead.
        JSONObject ret = new JSONObject();
        ret.put("status", status);
        callback.invoke(ret);
    }
    private void callbackSucc( UniJSCallback callback) {
        // Shorthand for {status:true}, used by most methods once the engine or manager call is
        // done.
        this.callbackSucc(callback, true);
    }



    /**
     * 返回失败
     */
    private void callbackFail( UniJSCallback callback, int code, String msg) {
        // Same {code,msg} shape as callbackParam; the code comes from the engine, or is -1 from
        // the two music getters.
        JSONObject res = new JSONObject();
        res.put("code", code);
        res.put("msg", msg);
        callback.invoke(res);
    }
    private void callbackFail( UniJSCallback callback, String msg) {
        // Without an explicit code, the failure code defaults to 911.
        this.callbackFail(callback, 911, msg);
    }


}
