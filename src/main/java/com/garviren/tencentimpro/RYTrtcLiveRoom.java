/*
 * Exposes a TRTC live-room engine, its audio effect manager and its beauty manager to uni-app
 * JavaScript as a component whose methods each take an options object and a callback. init must
 * run first: it sets isAuth, the data model, the remote view map, the shared room instance and the
 * two managers that later calls dereference. Calls check their keys, forward to the engine and
 * answer through callbackSucc, callbackParam or callbackFail, often from the engine's asynchronous
 * callback. Video views are created on demand inside mContainer, with remote ones keyed by userId,
 * while listener callbacks are kept alive to stream later events.
 */
package com.garviren.tencentimpro;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoom;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomCallback;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDelegate;
import com.garviren.tencentimpro.model.liveRoom.impl.av.trtc.TXTRTCLiveRoom;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replies to JS come in three shapes: {status} on success, {code:110,msg} for a missing key or a
 * failed isAuth gate, and {code,msg} carrying the engine's own code, or 911, on failure.
 */
public class RYTrtcLiveRoom extends UniComponent {

    /**
     * Obtained in init through sharedInstance and set to null by destroy; the room, publish, play,
     * link-mic, PK and messaging methods all dereference it, so init must come before them.
     */
    private TRTCLiveRoom mLiveRoom;                             //TXLiveRoom SDK 实例
    /**
     * Taken from mLiveRoom in init; the ear-monitor, voice effect and music methods call it.
     */
    private TXAudioEffectManager mAudioEffectManager;           //TXAudioEffectManager 音效管理
    /**
     * Taken from mLiveRoom in init; the beauty, sharpness and filter methods call it.
     */
    private TXBeautyManager mBeautyManager;                     //TXBeautyManager 美颜管理

    /**
     * Root of the inflated live_room layout, returned as the component's host view.
     */
    private View mMainViewLayout;                               //视图
    /**
     * Parent of the local preview view and of every remote view; each is added with left and top
     * margins taken from the caller's rect.
     */
    private RelativeLayout mContainer;

    /**
     * Null until init runs; init sets it to false, then to true only when the server check returns
     * true. It gates login without a userSig and every method that replies with the not-registered
     * message.
     */
    private Boolean isAuth;                                     //是否授权

    /**
     * Kept-alive callback handed to RYLiveRoomListener; it also receives the immediate
     * {status:true} reply of setLiveRoomListener.
     */
    private UniJSCallback mLiveRoomListenCallback;              //直播房间回调
    /**
     * Receives the later outcome of requestJoinAnchor as onSuccess or onFailure events; while it
     * is null those outcomes are dropped.
     */
    private UniJSCallback mLinkMicListenCallback;               //连麦回调
    /**
     * Receives the later outcome of requestRoomPK as onSuccess or onFailure events; while it is
     * null those outcomes are dropped.
     */
    private UniJSCallback mRoomPKListenCallback;                //双房PK回调
    /**
     * The JS callback of each music id that has an observer set, by id.
     */
    private final Map<Integer, UniJSCallback> mMusicListenCallbacks = new ConcurrentHashMap<>(); //音乐事件回调

    /**
     * Replaced on each setLiveRoomListener call; its delegate is what mLiveRoom reports room
     * events to.
     */
    private RYLiveRoomListener mLiveRoomListener;               //直播房间监听器
    /**
     * Shared instance used to turn engine lists into JSON and to map numeric codes from JS to
     * engine values; destroy sets it to null.
     */
    private RYTrtcLiveRoomDataModel dataModel = null;           //数据模型

    /**
     * Current local preview view, or null before the first startCameraPreview. stopCameraPreview
     * detaches it from mContainer but keeps the reference.
     */
    private TXCloudVideoView mLocalView;                        //本地显示Video视窗
    /**
     * Maps a userId to the view startPlay created for that user; init creates it empty and
     * stopPlay removes entries.
     */
    private Map<String, TXCloudVideoView> mRemoteViewList;       //远端显示Video视窗列表

    public RYTrtcLiveRoom(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Inflates the live_room layout and keeps its container so later calls can add video views;
     * the layout root, not the container, becomes the host view.
     */
    @Override
    protected View initComponentHostView(Context context) {

        mMainViewLayout = View.inflate(getContext(), R.layout.live_room, null);
        mContainer = mMainViewLayout.findViewById(R.id.container);
        return mMainViewLayout;
    }

    /**
     * Requests missing permissions, runs the optional server auth check, then binds the shared
     * engine and its managers. The permission request is asynchronous and init does not wait for
     * the user's answer. A repeated call resets isAuth to false before checking again and replaces
     * mRemoteViewList with a new empty map.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {

        checkPermission();
        isAuth = false;
        // The check runs only when isServerAuth is true and sdkAppId is present; otherwise isAuth
        // stays false. The app's package name and a module tag are sent with the id, and authPath
        // overrides the default endpoint path.
        if(options.getBooleanValue("isServerAuth")&&options.containsKey("sdkAppId")){
            Context context = getContext();
            String packageName = context.getPackageName();
            int sdkAppId = options.getIntValue("sdkAppId");
            JSONObject params = new JSONObject();
            params.put("sdkAppId",sdkAppId);
            params.put("packageName",packageName);
            params.put("module","impro");
            String authPath = "/app/impro/auth";
            if (options.containsKey("authPath")) {
                authPath = options.getString("authPath");
            }
            // checkAuth hands back its boolean directly, so it completes before init replies; this
            // method runs off the UI thread because of uiThread = false.
            isAuth = RYIMProUtils.getInstance().checkAuth(authPath,params);
        }

        dataModel = RYTrtcLiveRoomDataModel.getInstance();
        mRemoteViewList = new  HashMap<>();
        mLiveRoom = TRTCLiveRoom.sharedInstance(getContext());
        mAudioEffectManager = mLiveRoom.getAudioEffectManager();
        mBeautyManager = mLiveRoom.getBeautyManager();
        // The success reply is sent only after every field above has been set.
        callbackSucc(callback);
    }

    /**
     * Builds a new RYLiveRoomListener around the callback and installs its delegate on mLiveRoom,
     * replacing any earlier delegate. isDebugLog is false unless given. The callback is first
     * invoked with {status:true} through invokeAndKeepAlive, so it stays usable for the room
     * events the listener forwards later.
     */
    @UniJSMethod(uiThread = false)
    public void setLiveRoomListener(JSONObject options, UniJSCallback callback) {

        mLiveRoomListenCallback = callback;
        Boolean isDebugLog = false;
        if(options.containsKey("isDebugLog")){
            isDebugLog = options.getBooleanValue("isDebugLog");
        }

        mLiveRoomListener = new RYLiveRoomListener();
        mLiveRoomListener.setCallback(mLiveRoomListenCallback);
        mLiveRoomListener.setIsDebugLog(isDebugLog);
        TRTCLiveRoomDelegate listener = mLiveRoomListener.getListener();
        mLiveRoom.setDelegate(listener);
        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        mLiveRoomListenCallback.invokeAndKeepAlive(retParam);
    }

    /**
     * Clears the JS callback, the engine delegate and the listener, so room events stop reaching
     * JS. The null check only guards an assignment to null, so the field ends up null either way.
     */
    @UniJSMethod(uiThread = false)
    public void removeLiveRoomListener(JSONObject options, UniJSCallback callback) {

        if (mLiveRoomListenCallback != null) {
            mLiveRoomListenCallback = null;
        }
        mLiveRoom.setDelegate(null);
        mLiveRoomListener = null;
        callbackSucc(callback);
    }

    /**
     * Runs on the UI thread because it touches window flags. It clears the keep-screen-on flag
     * added by startCameraPreview and startScreenCapture, then destroys the shared engine; with
     * mLiveRoom and dataModel null, init is needed before any further engine call. Views already
     * in mContainer stay where they are.
     */
    @UniJSMethod(uiThread = true)
    public void destroy(JSONObject options, UniJSCallback callback) {

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TRTCLiveRoom.destroySharedInstance();
        mLiveRoom = null;
        dataModel = null;
        callbackSucc(callback);
    }

    /**
     * sdkAppId and userId are required. userSig is taken from options when given; without it,
     * login goes on only if init's server check passed, fetching a signature for this userId from
     * urlPath or its default path. A result code of 0 is reported as success, any other code is
     * passed through with its message.
     */
    @UniJSMethod(uiThread = false)
    public void login(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("sdkAppId")||!options.containsKey("userId")){
            callbackParam(callback, "sdkAppId、userId和userSig参数为必填");
            return;
        }

        int sdkAppId = options.getIntValue("sdkAppId");
        String userId = options.getString("userId");
        String userSig = "";

        if(options.containsKey("userSig")){
            userSig = options.getString("userSig");
        }else{
            if(!isAuth){
                callbackParam(callback, "userSig参数为必填");
                return;
            }
            String urlPath = "/app/impro/getusersig";
            if (options.containsKey("urlPath")) {
                urlPath = options.getString("urlPath");
            }
            userSig = RYIMProUtils.getInstance().getUserSig(urlPath,userId);
        }

        // config is read only when the key exists; otherwise useCDNFirst stays false and
        // cdnPlayDomain null, and both go into the room config either way.
        JSONObject config = options.getJSONObject("config");
        Boolean useCDNFirst = false;
        String cdnPlayDomain = null;
        if(options.containsKey("config")){
            useCDNFirst = config.getBooleanValue("useCDNFirst");
            cdnPlayDomain = config.getString("cdnPlayDomain");
        }

        TRTCLiveRoomDef.TRTCLiveRoomConfig trtcLiveRoomConfig = new TRTCLiveRoomDef.TRTCLiveRoomConfig(useCDNFirst, cdnPlayDomain);
        mLiveRoom.login(sdkAppId, userId, userSig, trtcLiveRoomConfig, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });

    }

    @UniJSMethod(uiThread = false)
    public void logout(JSONObject options, UniJSCallback callback) {

        mLiveRoom.logout(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * At least one of userName and avatarUrl must be present; the absent one is passed to the
     * engine as null.
     */
    @UniJSMethod(uiThread = false)
    public void setSelfProfile(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("userName")&&!options.containsKey("avatarUrl")){
            callbackParam(callback, "userName和avatarUrl参数其中一个为必填");
            return;
        }

        String userName = null;
        String avatarUrl = null;
        if(options.containsKey("userName")){
            userName = options.getString("userName");
        }
        if(options.containsKey("avatarUrl")){
            avatarUrl = options.getString("avatarUrl");
        }

        mLiveRoom.setSelfProfile(userName, avatarUrl, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * roomId, roomName and coverUrl are all required. Only roomName and coverUrl go into the
     * create param; roomId is passed to createRoom separately as an int.
     */
    @UniJSMethod(uiThread = false)
    public void createRoom(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("roomId")||!options.containsKey("roomName")||!options.containsKey("coverUrl")){
            callbackParam(callback, "roomId、roomName和coverUrl参数为必填");
            return;
        }
        int roomId = options.getIntValue("roomId");
        String roomName = options.getString("roomName");
        String coverUrl = options.getString("coverUrl");

        TRTCLiveRoomDef.TRTCCreateRoomParam param = new TRTCLiveRoomDef.TRTCCreateRoomParam();
        param.roomName = roomName;
        param.coverUrl = coverUrl;

        mLiveRoom.createRoom(roomId, param, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Takes no options; the reply waits for the engine's result code.
     */
    @UniJSMethod(uiThread = false)
    public void destroyRoom(JSONObject options, UniJSCallback callback) {
        mLiveRoom.destroyRoom(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * roomId is required and read as an int; the reply is sent from the engine callback, with code
     * 0 as success.
     */
    @UniJSMethod(uiThread = false)
    public void enterRoom(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("roomId")){
            callbackParam(callback, "roomId参数为必填");
            return;
        }
        int roomId = options.getIntValue("roomId");

        mLiveRoom.enterRoom(roomId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Takes no options; the reply waits for the engine's result code.
     */
    @UniJSMethod(uiThread = false)
    public void exitRoom(JSONObject options, UniJSCallback callback) {

        mLiveRoom.exitRoom(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Copies roomIdList into a List<Integer> in the same order, so [101, 102] becomes 101 then
     * 102, then asks the engine for their details. On code 0 the result is converted by dataModel
     * and returned as roomList with status true; otherwise the engine's code and message are
     * returned.
     */
    @UniJSMethod(uiThread = false)
    public void getRoomInfos(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("roomIdList")){
            callbackParam(callback, "roomIdList参数为必填");
            return;
        }
        JSONArray roomIdArray = options.getJSONArray("roomIdList");

        List<Integer> roomIdList = new ArrayList<>();
        for(int i=0;i<roomIdArray.size();i++){
            roomIdList.add(roomIdArray.getInteger(i).intValue());
        }

        mLiveRoom.getRoomInfos(roomIdList, new TRTCLiveRoomCallback.RoomInfoCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveRoomInfo> roomInfoList) {
                if (code == 0) {
                    JSONArray jsRoomInfoList = dataModel.jsLiveRoomInfoList(roomInfoList);
                    JSONObject retParam = new JSONObject();
                    retParam.put("status",true);
                    retParam.put("roomList",jsRoomInfoList);
                    callback.invoke(retParam);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * On code 0 the engine's anchor list is converted by dataModel.jsLiveUserInfoList and returned
     * as userList with status true.
     */
    @UniJSMethod(uiThread = false)
    public void getAnchorList(JSONObject options, UniJSCallback callback) {
        mLiveRoom.getAnchorList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfoList) {
                if (code == 0) {
                    JSONArray jsUserInfoList = dataModel.jsLiveUserInfoList(userInfoList);
                    JSONObject retParam = new JSONObject();
                    retParam.put("status",true);
                    retParam.put("userList",jsUserInfoList);
                    callback.invoke(retParam);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Same reply shape as getAnchorList, filled from the audience list instead.
     */
    @UniJSMethod(uiThread = false)
    public void getAudienceList(JSONObject options, UniJSCallback callback) {

        mLiveRoom.getAudienceList(new TRTCLiveRoomCallback.UserListCallback() {
            @Override
            public void onCallback(int code, String msg, List<TRTCLiveRoomDef.TRTCLiveUserInfo> userInfoList) {
                if (code == 0) {
                    JSONArray jsUserInfoList = dataModel.jsLiveUserInfoList(userInfoList);
                    JSONObject retParam = new JSONObject();
                    retParam.put("status",true);
                    retParam.put("userList",jsUserInfoList);
                    callback.invoke(retParam);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Runs on the UI thread because it adds a view. rect is required; isFront is false when absent
     * and selects the camera passed to the engine. Each rect value goes through pixToDip before
     * becoming the view's width, height and left and top margins.
     */
    @UniJSMethod(uiThread = true)
    public void startCameraPreview(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("rect")){
            callbackParam(callback, "rect参数为必填");
            return;
        }

        Boolean isFront = options.getBooleanValue("isFront");
        JSONObject rect =  options.getJSONObject("rect");
        int pixX =  rect.getIntValue("x"),
                pixY = rect.getIntValue("y"),
                pixW = rect.getIntValue("w"),
                pixH = rect.getIntValue("h");

        // Example: at densityDpi 320 a rect of x 10, y 20, w 180, h 320 becomes margins 20 and 40
        // and a size of 360 by 640.
        int x = pixToDip(pixX),
                y = pixToDip(pixY),
                w = pixToDip(pixW),
                h = pixToDip(pixH);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x,y,0,0);
        // A new view is created on each call. A second call without stopCameraPreview first removes
        // the earlier view, then re-points mLocalView at the new one.
        mContainer.removeView(mLocalView);
        mLocalView = new TXCloudVideoView(getContext());
        mContainer.addView(mLocalView, params);

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on flag added just above stays set until destroy clears it; the engine
        // renders the camera into mLocalView and the reply carries its result code.
        mLiveRoom.startCameraPreview(isFront, mLocalView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Requires isAuth and acts on mLocalView, so it depends on an earlier startCameraPreview. A
     * rect moves and resizes the view with the same scaling as startCameraPreview; isFront true
     * raises it above its siblings. With neither key present it only replies success.
     */
    @UniJSMethod(uiThread = true)
    public void updateLocalView(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(options.containsKey("rect")){
            JSONObject rect =  options.getJSONObject("rect");
            int pixX =  rect.getIntValue("x"),
                    pixY = rect.getIntValue("y"),
                    pixW = rect.getIntValue("w"),
                    pixH = rect.getIntValue("h");

            int x = pixToDip(pixX),
                    y = pixToDip(pixY),
                    w = pixToDip(pixW),
                    h = pixToDip(pixH);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x,y,0,0);
            mLocalView.setLayoutParams(params);
        }

        Boolean isFront = false;
        if(options.containsKey("isFront")){
            isFront = options.getBooleanValue("isFront");
        }

        // bringToFront changes the child order, so a relayout and a redraw are requested to show
        // the new stacking.
        if(isFront)
        {
            mLocalView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }
        callbackSucc(callback);
    }

    /**
     * Detaches mLocalView from the container before stopping the engine preview; the reply does
     * not wait for any engine result.
     */
    @UniJSMethod(uiThread = true)
    public void stopCameraPreview(JSONObject options, UniJSCallback callback) {

        mContainer.removeView(mLocalView);
        mLiveRoom.stopCameraPreview();
        callbackSucc(callback);
    }

    /**
     * streamId is required and passed unchanged; the reply comes from the engine callback.
     */
    @UniJSMethod(uiThread = false)
    public void startPublish(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("streamId")){
            callbackParam(callback, "streamId参数为必填");
            return;
        }
        String streamId = options.getString("streamId");

        mLiveRoom.startPublish(streamId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Takes no options; the reply waits for the engine's result code.
     */
    @UniJSMethod(uiThread = false)
    public void stopPublish(JSONObject options, UniJSCallback callback) {

        mLiveRoom.stopPublish(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. userId and rect are both required; the rect is scaled as in
     * startCameraPreview, and a fresh view is created and placed in mContainer before the engine
     * is asked to play that user into it.
     */
    @UniJSMethod(uiThread = true)
    public void startPlay(JSONObject options, UniJSCallback callback) {

        if((!options.containsKey("userId")||!options.containsKey("rect"))){
            callbackParam(callback, "userId和rect参数为必填");
            return;
        }
        String userId = options.getString("userId");
        JSONObject rect =  options.getJSONObject("rect");
        int pixX =  rect.getIntValue("x"),
                pixY = rect.getIntValue("y"),
                pixW = rect.getIntValue("w"),
                pixH = rect.getIntValue("h");

        int x = pixToDip(pixX),
                y = pixToDip(pixY),
                w = pixToDip(pixW),
                h = pixToDip(pixH);

        TXCloudVideoView videoView = new TXCloudVideoView(getContext());
        // The view is registered before playback starts, so updateRemoteView and stopPlay can find
        // it by userId even if startPlay later fails. A view from an earlier startPlay for the same
        // userId is removed first.
        mContainer.removeView(mRemoteViewList.put(userId,videoView));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.setMargins(x,y,0,0);
        mContainer.addView(videoView, params);

        mLiveRoom.startPlay(userId, videoView, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Requires isAuth, then userId. The rect and isFront handling matches updateLocalView but acts
     * on the view startPlay stored for that user.
     */
    @UniJSMethod(uiThread = true)
    public void updateRemoteView(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");
        // The view for userId comes from startPlay. The rect and isFront changes are applied to
        // that view; a userId with no view (never started, or stopped) fails with 911.
        TXCloudVideoView videoView = mRemoteViewList.get(userId);
        if(videoView == null){
            callbackFail(callback, "userId参数值非法");
            return;
        }

        if(options.containsKey("rect")){
            JSONObject rect =  options.getJSONObject("rect");
            int pixX =  rect.getIntValue("x"),
                    pixY = rect.getIntValue("y"),
                    pixW = rect.getIntValue("w"),
                    pixH = rect.getIntValue("h");

            int x = pixToDip(pixX),
                    y = pixToDip(pixY),
                    w = pixToDip(pixW),
                    h = pixToDip(pixH);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.setMargins(x,y,0,0);
            videoView.setLayoutParams(params);
        }

        Boolean isFront = false;
        if(options.containsKey("isFront")){
            isFront = options.getBooleanValue("isFront");
        }

        // Same stacking step as updateLocalView: reorder, then request relayout and redraw.
        if(isFront)
        {
            videoView.bringToFront();
            mContainer.requestLayout();
            mContainer.invalidate();
        }

        callbackSucc(callback);
    }

    /**
     * userId is required. The view and its map entry are removed before the engine call, so both
     * are gone even if the engine later reports a failure code.
     */
    @UniJSMethod(uiThread = true)
    public void stopPlay(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }
        String userId = options.getString("userId");

        TXCloudVideoView videoView = mRemoteViewList.get(userId);
        mContainer.removeView(videoView);
        mRemoteViewList.remove(userId);

        mLiveRoom.stopPlay(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Stores the callback and answers {status:true} through invokeAndKeepAlive so later
     * requestJoinAnchor outcomes can reuse it; a second call replaces the earlier callback.
     */
    @UniJSMethod(uiThread = false)
    public void setLinkMicListener(JSONObject options, UniJSCallback callback) {
        mLinkMicListenCallback = callback;
        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        mLinkMicListenCallback.invokeAndKeepAlive(retParam);
    }

    /**
     * With the callback cleared, requestJoinAnchor outcomes that arrive afterwards are dropped.
     */
    @UniJSMethod(uiThread = false)
    public void removeLinkMicListener(JSONObject options, UniJSCallback callback) {

        if (mLinkMicListenCallback != null) {
            mLinkMicListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * reason is required; timeout is 0 unless given and is passed unchanged. The direct callback
     * gets {status:true} as soon as the request is handed to the engine, and the engine's later
     * answer goes to the link-mic listener instead.
     */
    @UniJSMethod(uiThread = false)
    public void requestJoinAnchor(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("reason")){
            callbackParam(callback, "reason参数为必填");
            return;
        }
        String reason = options.getString("reason");
        int timeout = 0;
        if(options.containsKey("timeout")){
            timeout = options.getIntValue("timeout");
        }

        mLiveRoom.requestJoinAnchor(reason, timeout, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                // The listener field is read when the answer arrives, not when the request was
                // made, so setting or removing the listener in between decides delivery. Both
                // branches send the engine's message as reason, with eventType onSuccess for code
                // 0 and onFailure for any other code.
                if (mLinkMicListenCallback == null) return;
                if (code == 0) {
                    JSONObject retParam = new JSONObject();
                    retParam.put("eventType","onSuccess");
                    retParam.put("reason",msg);
                    mLinkMicListenCallback.invokeAndKeepAlive(retParam);
                } else {
                    JSONObject retParam = new JSONObject();
                    retParam.put("eventType","onFailure");
                    retParam.put("reason",msg);
                    mLinkMicListenCallback.invokeAndKeepAlive(retParam);
                }
            }
        });
        callbackSucc(callback);
    }

    /**
     * userId, isAgree and reason are all required. The engine call takes no callback, so success
     * here means only that the answer was handed over.
     */
    @UniJSMethod(uiThread = false)
    public void responseJoinAnchor(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("userId")||!options.containsKey("isAgree")||!options.containsKey("reason")){
            callbackParam(callback, "userId、isAgree和reason参数为必填");
            return;
        }

        String userId = options.getString("userId");
        Boolean isAgree = options.getBooleanValue("isAgree");
        String reason = options.getString("reason");

        mLiveRoom.responseJoinAnchor(userId, isAgree, reason);
        callbackSucc(callback);
    }

    /**
     * userId is required; the reply waits for the engine's result code.
     */
    @UniJSMethod(uiThread = false)
    public void kickoutJoinAnchor(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }

        String userId = options.getString("userId");

        mLiveRoom.kickoutJoinAnchor(userId, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Stores the callback and answers {status:true} through invokeAndKeepAlive so later
     * requestRoomPK outcomes can reuse it; a second call replaces the earlier callback.
     */
    @UniJSMethod(uiThread = false)
    public void setRoomPKListener(JSONObject options, UniJSCallback callback) {

        mRoomPKListenCallback = callback;
        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        mRoomPKListenCallback.invokeAndKeepAlive(retParam);
    }

    /**
     * With the callback cleared, requestRoomPK outcomes that arrive afterwards are dropped.
     */
    @UniJSMethod(uiThread = false)
    public void removeRoomPKListener(JSONObject options, UniJSCallback callback){

        if (mRoomPKListenCallback != null) {
            mRoomPKListenCallback = null;
        }
        callbackSucc(callback);
    }

    /**
     * roomId and userId are required and timeout is 0 unless given. As with requestJoinAnchor, the
     * caller gets {status:true} at once and the outcome reaches the PK listener later as onSuccess
     * or onFailure, with the engine's message as reason.
     */
    @UniJSMethod(uiThread = false)
    public void requestRoomPK(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("roomId")||!options.containsKey("userId")){
            callbackParam(callback, "roomId和userId参数为必填");
            return;
        }
        int roomId = options.getIntValue("roomId");
        String userId = options.getString("userId");
        int timeout = 0;
        if(options.containsKey("timeout")) {
            timeout = options.getIntValue("timeout");
        }

        mLiveRoom.requestRoomPK(roomId, userId, timeout, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (mRoomPKListenCallback == null) return;
                if (code == 0) {
                    JSONObject retParam = new JSONObject();
                    retParam.put("eventType","onSuccess");
                    retParam.put("reason",msg);
                    mRoomPKListenCallback.invokeAndKeepAlive(retParam);
                } else {
                    JSONObject retParam = new JSONObject();
                    retParam.put("eventType","onFailure");
                    retParam.put("reason",msg);
                    mRoomPKListenCallback.invokeAndKeepAlive(retParam);
                }
            }
        });
        callbackSucc(callback);
    }

    /**
     * Only userId and reason are checked; an absent isAgree is read by getBooleanValue as false
     * and passed on as such.
     */
    @UniJSMethod(uiThread = false)
    public void responseRoomPK(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("userId")||!options.containsKey("reason")){
            callbackParam(callback, "userId和reason参数为必填");
            return;
        }

        String userId = options.getString("userId");
        Boolean isAgree = options.getBooleanValue("isAgree");
        String reason = options.getString("reason");

        mLiveRoom.responseRoomPK(userId, isAgree, reason);
        callbackSucc(callback);
    }

    /**
     * Takes no options; the reply waits for the engine's result code.
     */
    @UniJSMethod(uiThread = false)
    public void quitRoomPK(JSONObject options, UniJSCallback callback){

        mLiveRoom.quitRoomPK(new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * No engine result is awaited; success is reported right after the switch is requested.
     */
    @UniJSMethod(uiThread = false)
    public void switchCamera(JSONObject options, UniJSCallback callback) {

        mLiveRoom.switchCamera();
        callbackSucc(callback);
    }

    /**
     * An absent isMirror reads as false.
     */
    @UniJSMethod(uiThread = false)
    public void setMirror(JSONObject options, UniJSCallback callback) {

        Boolean isMirror = options.getBooleanValue("isMirror");
        mLiveRoom.setMirror(isMirror);
        callbackSucc(callback);
    }

    /**
     * An absent isMute reads as false, so the engine is told not to mute.
     */
    @UniJSMethod(uiThread = false)
    public void muteLocalAudio(JSONObject options, UniJSCallback callback) {

        Boolean isMute = options.getBooleanValue("isMute");
        mLiveRoom.muteLocalAudio(isMute);
        callbackSucc(callback);
    }

    /**
     * userId is required but isMute is not; an absent isMute reads as false.
     */
    @UniJSMethod(uiThread = false)
    public void muteRemoteAudio(JSONObject options, UniJSCallback callback) {

        if(!options.containsKey("userId")){
            callbackParam(callback, "userId参数为必填");
            return;
        }

        String userId = options.getString("userId");
        Boolean isMute = options.getBooleanValue("isMute");
        mLiveRoom.muteRemoteAudio(userId, isMute);
        callbackSucc(callback);
    }

    /**
     * An absent isMute reads as false, so every remote stream is told not to be muted.
     */
    @UniJSMethod(uiThread = false)
    public void muteAllRemoteAudio(JSONObject options, UniJSCallback callback) {

        Boolean isMute = options.getBooleanValue("isMute");
        mLiveRoom.muteAllRemoteAudio(isMute);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; an absent enable reads as false and is passed to the manager.
     */
    @UniJSMethod(uiThread = false)
    public void enableVoiceEarMonitor(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        boolean enable = options.getBooleanValue("enable");
        mAudioEffectManager.enableVoiceEarMonitor(enable);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; volume is required and passed as an int with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceEarMonitorVolume(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("volume")){
            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");
        mAudioEffectManager.setVoiceEarMonitorVolume(volume);
        callbackSucc(callback);
    }

    /**
     * The numeric mode from JS is mapped to the manager's reverb enum by
     * dataModel.hyVoiceReverbType before being applied.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceReverbType(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = options.getIntValue("mode");
        TXAudioEffectManager.TXVoiceReverbType reverbType = dataModel.hyVoiceReverbType(mode);
        mAudioEffectManager.setVoiceReverbType(reverbType);
        callbackSucc(callback);
    }

    /**
     * The numeric mode from JS is mapped to the manager's voice changer enum by
     * dataModel.hyVoiceChangeType before being applied.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceChangerType(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = options.getIntValue("mode");
        TXAudioEffectManager.TXVoiceChangerType changerType = dataModel.hyVoiceChangeType(mode);
        mAudioEffectManager.setVoiceChangerType(changerType);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; volume is required and passed as an int with no range check here.
     */
    @UniJSMethod(uiThread = false)
    public void setVoiceCaptureVolume(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("volume")){
            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");
        mAudioEffectManager.setVoiceCaptureVolume(volume);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth and id, and both error replies go to the same callback that would receive
     * events. After the observer is registered, the callback gets {status:true} through
     * invokeAndKeepAlive so it stays live for onStart, onProgress and onComplete events.
     */
    @UniJSMethod(uiThread = false)
    public void setMusicListener(JSONObject options, UniJSCallback musicCallback) {

        if(!isAuth){
            callbackParam(musicCallback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")) {
            callbackParam(musicCallback, "id参数为必填");
            return;
        }

        // One music callback is held per id. Each observer reports to its own callback while that is
        // still the one held for its id.
        int id = options.getIntValue("id");
        mMusicListenCallbacks.put(id, musicCallback);
        mAudioEffectManager.setMusicObserver(id, new TXAudioEffectManager.TXMusicPlayObserver() {
            @Override
            public void onStart(int musicId,int errCode) {
                // Identity check: once setMusicListener replaces this callback for the id, or
                // removeMusicListener drops it, this observer's events are ignored. Example:
                // callback A then B set for id 7; an onStart reaching A's observer finds B in the
                // map and returns.
                if(mMusicListenCallbacks.get(id) != musicCallback) return;

                JSONObject retParam = new JSONObject();
                retParam.put("eventType","onStart");
                // The reported id is the one captured at registration, not the musicId argument of
                // the event.
                retParam.put("id",id);
                retParam.put("errCode",errCode);
                musicCallback.invokeAndKeepAlive(retParam);
            }

            @Override
            public void onPlayProgress(int musicId, long curPtsMS, long durationMS) {
                if(mMusicListenCallbacks.get(id) != musicCallback) return;

                JSONObject retParam = new JSONObject();
                // Both values are milliseconds, so progressMs 30000 with durationMs 180000 means
                // one sixth of the track has played.
                retParam.put("eventType","onProgress");
                retParam.put("id",id);
                retParam.put("progressMs",curPtsMS);
                retParam.put("durationMs",durationMS);
                musicCallback.invokeAndKeepAlive(retParam);
            }

            @Override
            public void onComplete(int musicId,int errCode) {
                if(mMusicListenCallbacks.get(id) != musicCallback) return;

                JSONObject retParam = new JSONObject();
                retParam.put("eventType","onComplete");
                retParam.put("id",id);
                retParam.put("errCode",errCode);
                musicCallback.invokeAndKeepAlive(retParam);
            }

        });

        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        musicCallback.invokeAndKeepAlive(retParam);
    }

    /**
     * Gated by isAuth and id; removing an id that has no observer still replies success.
     */
    @UniJSMethod(uiThread = false)
    public void removeMusicListener(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");

        // The observer and the JS callback of this id alone are dropped; other ids keep theirs.
        mAudioEffectManager.setMusicObserver(id, null);
        mMusicListenCallbacks.remove(id);
        callbackSucc(callback);
    }

    /**
     * id and path are required. publish is true unless given and isShortFile false unless given;
     * loopCount, startTimeMS and endTimeMS are set only when present, leaving the param's own
     * values otherwise.
     */
    @UniJSMethod(uiThread = false)
    public void startPlayMusic(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("path")){
            callbackParam(callback, "id和path为必填参数");
            return;
        }
        int id = options.getIntValue("id");
        String path = options.getString("path");
        TXAudioEffectManager.AudioMusicParam param = new TXAudioEffectManager.AudioMusicParam(id,path);

        Boolean publish = true;
        if(options.containsKey("publish")) {
            publish = options.getBooleanValue("publish");
        }
        param.publish = publish;
        param.isShortFile = options.getBooleanValue("isShortFile");
        if(options.containsKey("loopCount")) {
            param.loopCount = options.getIntValue("loopCount");
        }
        if(options.containsKey("startTimeMS")) {
            param.startTimeMS = options.getLongValue("startTimeMS");
        }
        if(options.containsKey("endTimeMS")) {
            param.endTimeMS = options.getLongValue("endTimeMS");
        }
        // The manager's boolean is returned as status, so {status:false} signals a failure without
        // any code.
        Boolean status = mAudioEffectManager.startPlayMusic(param);
        callbackSucc(callback,status);
    }

    /**
     * Gated by isAuth; id is required and success is reported without an engine result.
     */
    @UniJSMethod(uiThread = false)
    public void stopPlayMusic(JSONObject options, UniJSCallback callback) {

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        if(!options.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        mAudioEffectManager.stopPlayMusic(id);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; id is required and success is reported without an engine result.
     */
    @UniJSMethod(uiThread = false)
    public void pausePlayMusic(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        mAudioEffectManager.pausePlayMusic(id);
        callbackSucc(callback);
    }

    /**
     * Needs only id; success is reported without an engine result.
     */
    @UniJSMethod(uiThread = false)
    public void resumePlayMusic(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        mAudioEffectManager.resumePlayMusic(id);
        callbackSucc(callback);
    }

    /**
     * Both id and volume are required; volume is an int passed unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPublishVolume(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("volume")){
            callbackParam(callback, "id和volume参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");
        mAudioEffectManager.setMusicPublishVolume(id,volume);
        callbackSucc(callback);
    }

    /**
     * Both id and volume are required; volume is an int passed unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPlayoutVolume(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("volume")){
            callbackParam(callback, "id和volume参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        int volume = options.getIntValue("volume");
        mAudioEffectManager.setMusicPlayoutVolume(id,volume);
        callbackSucc(callback);
    }

    /**
     * volume is required and applied to every music id at once.
     */
    @UniJSMethod(uiThread = false)
    public void setAllMusicVolume(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("volume")){
            callbackParam(callback, "volume参数为必填");
            return;
        }

        int volume = options.getIntValue("volume");
        mAudioEffectManager.setAllMusicVolume(volume);
        callbackSucc(callback);
    }

    /**
     * pitch is read as a float, so 0.5 stays 0.5 rather than becoming 0.
     */
    @UniJSMethod(uiThread = false)
    public void setMusicPitch(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("pitch")){
            callbackParam(callback, "id和pitch参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        float pitch = options.getFloatValue("pitch");
        mAudioEffectManager.setMusicPitch(id,pitch);
        callbackSucc(callback);
    }

    /**
     * speedRate is read as a float, so 1.5 stays 1.5 rather than becoming 1.
     */
    @UniJSMethod(uiThread = false)
    public void setMusicSpeedRate(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("speedRate")){
            callbackParam(callback, "id和speedRate参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        float speedRate = options.getFloatValue("speedRate");
        mAudioEffectManager.setMusicSpeedRate(id,speedRate);
        callbackSucc(callback);
    }

    /**
     * A position of -1 from the manager is reported through callbackParam with code 110; any other
     * value is returned as pos with status true.
     */
    @UniJSMethod(uiThread = false)
    public void getMusicCurrentPosInMS(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")){
            callbackParam(callback, "id参数为必填");
            return;
        }

        int id = options.getIntValue("id");
        long pos = mAudioEffectManager.getMusicCurrentPosInMS(id);
        if(pos == -1){
            callbackParam(callback, "获取失败");
            return;
        }
        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        retParam.put("pos",pos);
        callback.invoke(retParam);
    }

    /**
     * pts is read as an int count of milliseconds and passed straight to the seek.
     */
    @UniJSMethod(uiThread = false)
    public void seekMusicToPosInMS(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("id")||!options.containsKey("pts")){
            callbackParam(callback, "id和pts参数为必填");
            return;
        }
        int id = options.getIntValue("id");
        int pts = options.getIntValue("pts");
        mAudioEffectManager.seekMusicToPosInMS(id,pts);
        callbackSucc(callback);
    }

    /**
     * Takes a file path rather than an id. A duration of -1 is reported through callbackFail with
     * code 911, whereas getMusicCurrentPosInMS reports -1 with code 110.
     */
    @UniJSMethod(uiThread = false)
    public void getMusicDurationInMS(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("path")){
            callbackParam(callback, "path参数为必填");
            return;
        }
        String path = options.getString("path");
        long duration = mAudioEffectManager.getMusicDurationInMS(path);
        if(duration == -1){
            callbackFail(callback, "获取失败");
            return;
        }
        JSONObject retParam = new JSONObject();
        retParam.put("status",true);
        retParam.put("duration",duration);
        callback.invoke(retParam);
    }

    /**
     * mode is mapped to the beauty style constant by dataModel.hyBeautyStyle before being applied.
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyStyle(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("mode")){
            callbackParam(callback, "mode参数为必填");
            return;
        }

        int mode = options.getIntValue("mode");
        int style = dataModel.hyBeautyStyle(mode);
        mBeautyManager.setBeautyStyle(style);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; level is required and passed as an int.
     */
    @UniJSMethod(uiThread = false)
    public void setBeautyLevel(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("level")){
            callbackParam(callback, "level参数为必填");
            return;
        }

        int level = options.getIntValue("level");
        mBeautyManager.setBeautyLevel(level);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; level is required and passed as an int.
     */
    @UniJSMethod(uiThread = false)
    public void setWhitenessLevel(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("level")){
            callbackParam(callback, "level参数为必填");
            return;
        }

        int level = options.getIntValue("level");
        mBeautyManager.setWhitenessLevel(level);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; level is required and passed as an int.
     */
    @UniJSMethod(uiThread = false)
    public void setRuddyLevel(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("level")){
            callbackParam(callback, "level参数为必填");
            return;
        }

        int level = options.getIntValue("level");
        mBeautyManager.setRuddyLevel(level);
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; an absent enable reads as false.
     */
    @UniJSMethod(uiThread = false)
    public void enableSharpnessEnhancement(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Boolean enable = options.getBooleanValue("enable");
        mBeautyManager.enableSharpnessEnhancement(enable);
        callbackSucc(callback);
    }

    /**
     * When img is given it is decoded from that file path; without img, or when
     * BitmapFactory.decodeFile yields null, null is passed to setFilter.
     */
    @UniJSMethod(uiThread = false)
    public void setFilter(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        Bitmap bitmap = null;
        if(options.containsKey("img")){
            bitmap = BitmapFactory.decodeFile(options.getString("img"));
        }
        mBeautyManager.setFilter(bitmap);
        callbackSucc(callback);
    }

    /**
     * strength is required and read as a float, so 0.3 stays 0.3.
     */
    @UniJSMethod(uiThread = false)
    public void setFilterStrength(JSONObject options, UniJSCallback callback)
    {
        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }
        if(!options.containsKey("strength")){
            callbackParam(callback, "strength参数为必填");
            return;
        }

        float strength = options.getFloatValue("strength");
        mBeautyManager.setFilterStrength(strength);
        callbackSucc(callback);
    }

    /**
     * The text is read from key msg; the msg parameter of onCallback below is the engine's reply
     * message, a different value.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomTextMsg(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("msg")) {
            callbackParam(callback, "msg参数为必填");
            return;
        }
        String message = options.getString("msg");

        mLiveRoom.sendRoomTextMsg(message, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * cmd and msg are both required and passed as strings; the reply waits for the engine's result
     * code.
     */
    @UniJSMethod(uiThread = false)
    public void sendRoomCustomMsg(JSONObject options, UniJSCallback callback){

        if(!options.containsKey("cmd")||!options.containsKey("msg")) {
            callbackParam(callback, "cmd和msg参数为必填");
            return;
        }

        String cmd = options.getString("cmd");
        String message = options.getString("msg");
        mLiveRoom.sendRoomCustomMsg(cmd, message, new TRTCLiveRoomCallback.ActionCallback() {
            @Override
            public void onCallback(int code, String msg) {
                if (code == 0) {
                    callbackSucc(callback);
                } else {
                    callbackFail(callback, code, msg);
                }
            }
        });
    }

    /**
     * Gated by isAuth. Builds optional encoder and share params, maps streamType through
     * dataModel, keeps the screen on and starts capture on TXTRTCLiveRoom.getInstance() rather
     * than on mLiveRoom; success is reported without an engine result.
     */
    @UniJSMethod(uiThread = false)
    public void startScreenCapture(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TRTCCloudDef.TRTCVideoEncParam encParams = null;
        if(options.containsKey("encParams")) {
            JSONObject encParamsObj = options.getJSONObject("encParams");
            // Encoder params are built only when videoResolution or videoBitrate is present;
            // otherwise null is passed. Absent fields become code 0 for resolution and resMode, 15
            // fps, bitrate 0, minimum bitrate 0 and adjust-res false. Example: only videoBitrate
            // 900 gives 15 fps, bitrate 900, minimum 0, with resolution and mode mapped from code
            // 0.
            if(encParamsObj.containsKey("videoResolution") || encParamsObj.containsKey("videoBitrate")) {
                int videoResolutionCode =  encParamsObj.getIntValue("videoResolution");
                int videoResolution = dataModel.hyVideoResolution(videoResolutionCode);
                int videoResolutionModeCode = 0;
                if(encParamsObj.containsKey("resMode")) {
                    videoResolutionModeCode = encParamsObj.getIntValue("resMode");
                }
                int videoResolutionMode = dataModel.hyVideoResolutionMode(videoResolutionModeCode);
                int videoFps = 15;
                if(encParamsObj.containsKey("videoFps")){
                    videoFps = encParamsObj.getIntValue("videoFps");
                }
                int videoBitrate = encParamsObj.getIntValue("videoBitrate");
                int minVideoBitrate = 0;
                if(encParamsObj.containsKey("minVideoBitrate")){
                    minVideoBitrate = encParamsObj.getIntValue("minVideoBitrate");
                }
                boolean enableAdjustRes = encParamsObj.getBooleanValue("enableAdjustRes");

                encParams = new TRTCCloudDef.TRTCVideoEncParam();

                encParams.videoResolution = videoResolution;
                encParams.videoResolutionMode = videoResolutionMode;
                encParams.videoFps = videoFps;
                encParams.videoBitrate = videoBitrate;
                encParams.minVideoBitrate = minVideoBitrate;
                encParams.enableAdjustRes = enableAdjustRes;
            }
        }
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = null;
        // When shareParams is present a TRTCScreenShareParams with its default field values is
        // passed; otherwise null is passed.
        if(options.containsKey("shareParams")) {
            screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
            JSONObject shareParamsObj = options.getJSONObject("shareParams");
        }

        // streamType is 0 unless given, then dataModel.hyVideoStreamType maps it to the engine's
        // stream type.
        int streamType = 0;
        if(options.containsKey("streamType")) {
            streamType = options.getIntValue("streamType");
        }
        int videoStreamType = dataModel.hyVideoStreamType(streamType);

        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TXTRTCLiveRoom.getInstance().startScreenCapture(videoStreamType,encParams,screenShareParams);

        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; acts on TXTRTCLiveRoom.getInstance() like startScreenCapture, and does not
     * clear the keep-screen-on flag.
     */
    @UniJSMethod(uiThread = false)
    public void stopScreenCapture(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TXTRTCLiveRoom.getInstance().stopScreenCapture();
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; acts on TXTRTCLiveRoom.getInstance() and replies success at once.
     */
    @UniJSMethod(uiThread = false)
    public void pauseScreenCapture(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }

        TXTRTCLiveRoom.getInstance().pauseScreenCapture();
        callbackSucc(callback);
    }

    /**
     * Gated by isAuth; acts on TXTRTCLiveRoom.getInstance() and replies success at once.
     */
    @UniJSMethod(uiThread = false)
    public void resumeScreenCapture(JSONObject options, UniJSCallback callback){

        if(!isAuth){
            callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
            return;
        }


        TXTRTCLiveRoom.getInstance().resumeScreenCapture();
        callbackSucc(callback);
    }



    /**
     * 检查 CAMERA/AUDIO 权限
     */
    private Boolean checkPermission(){

        // Before Android 6.0 there are no runtime permissions, so true is returned without any
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        int permissionWrite = ActivityCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int camera = ActivityCompat.checkSelfPermission(getContext(), "android.permission.CAMERA");
        int audio = ActivityCompat.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO");
        int permissionRead = ActivityCompat.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE");

        // Collects each of the four permissions not yet granted, in the order checked; with only
        // CAMERA denied the list holds that single name.
        List<String> permissions = new ArrayList<String>();

        if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (camera != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.CAMERA");
        }
        if (audio != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.RECORD_AUDIO");
        }
        if (permissionRead != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }

        // Any missing permission triggers one system request covering all of them and a false
        // return; the user's answer arrives later through the activity, not here.
        if (permissions.size() != 0) {
            ActivityCompat.requestPermissions((Activity) getContext(), permissions.toArray(new String[0]), 0x1000);
            return false;
        }
        return true;
    }

    /**
     * 像素转为 dp
     */
    public int pixToDip(int pix) {
        // Multiplies the value by densityDpi/160 and truncates toward zero; at densityDpi 420, 100
        // becomes 262 (from 262.5), and at 160 it is unchanged.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int density = dm.densityDpi;
        return (int)(pix*((float)density/DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 参数异常回调
     * @param callback
     * @param code  错误码
     * @param message 错误提示内容
     */
    private void callbackParam(UniJSCallback callback, int code, String message){
        // Replies once with code and msg; invoke releases the callback after use, unlike
        // invokeAndKeepAlive.
        JSONObject retParam = new JSONObject();
        retParam.put("code",code);
        retParam.put("msg",message);
        callback.invoke(retParam);
    }
    /**
     * Code 110 is used for missing keys, the not-registered reply and getMusicCurrentPosInMS
     * returning -1.
     */
    private void callbackParam(UniJSCallback callback, String message){
        callbackParam(callback, 110, message);
    }

    /**
     * 成功回调
     * @param callback
     */
    private void callbackSucc(UniJSCallback callback, Boolean status){
        // status holds either true or a boolean from the manager, as in startPlayMusic.
        JSONObject retParam = new JSONObject();
        retParam.put("status", status);
        callback.invoke(retParam);
    }
    private void callbackSucc(UniJSCallback callback){
        callbackSucc(callback, true);
    }

    /**
     * 错误回调
     *
     * @param code
     * @param message
     * @param callback
     */
    private void callbackFail(UniJSCallback callback, int code, String message){
        // Same reply shape as callbackParam; inside an engine callback the code is the engine's
        // own error code.
        JSONObject retParam = new JSONObject();
        retParam.put("code", code);
        retParam.put("msg", message);
        callback.invoke(retParam);
    }
    /**
     * Code 911 is used for updateRemoteView's unknown userId and for getMusicDurationInMS
     * returning -1.
     */
    private void callbackFail(UniJSCallback callback, String message){
        callbackFail(callback, 911, message);
    }
}
