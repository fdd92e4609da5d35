/*
 * Runs a live room as a single shared instance over IM and TRTC. login initialises IM, registers
 * the message, group and signaling listeners once, then logs in and caches the user's profile.
 * createRoom and enterRoom both end in enter: it reads or joins the group, loads room info and the
 * anchor table, and starts a TRTC enterRoom that completes when mTRTCListener fires
 * mEnterCallback. mRoomId, mRoomInfo, mAnchors and mPKUserId describe the current room, and leave
 * resets them together. Public calls pass check first and chain SDK steps through then and value,
 * which send any failure to done. Waiting requests sit in mRequests until a signaling answer
 * arrives.
 */
package com.garviren.tencentimpro.model.liveRoom;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomCallback.ActionCallback;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef.TRTCLiveRoomInfo;
import com.garviren.tencentimpro.model.liveRoom.TRTCLiveRoomDef.TRTCLiveUserInfo;
import com.garviren.tencentimpro.model.liveRoom.impl.av.trtc.TXTRTCLiveRoom;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupManager;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 直播房间。房间是以 roomId 为群 ID 的 IM 直播群: 群名、封面、群主就是房间名、封面、房主;
 * 正在推流的主播记在群属性 "anchors" ({userId: streamId}) 里, 每个成员读到同一份; 房间消息是群消息;
 * 连麦和 PK 的请求、应答、踢出与退出通知走信令 (data 里 "liveRoom" 是命令), 请求超时即信令邀请超时;
 * 音视频走 TRTC (与 TXTRTCLiveRoom 共用同一个 TRTCCloud)。
 */
public class TRTCLiveRoom {
    /**
     * Local error codes reported through done. 0 means success, and SDK failures are passed on
     * with the SDK's own code and text.
     */
    private static final int ERR_NOT_LOGIN = -1, ERR_NOT_IN_ROOM = -2, ERR_NOT_OWNER = -3, ERR_NOT_ANCHOR = -4,
            ERR_TIMEOUT = -5, ERR_REFUSED = -6, ERR_NO_ROOM = -7, ERR_NOT_IN_PK = -8;
    /**
     * ANCHORS is the group-attribute key of the anchor table. CMD is the key in signaling and
     * custom-message JSON that marks data as belonging to this room.
     */
    private static final String ANCHORS = "anchors", CMD = "liveRoom";
    private static TRTCLiveRoom sInstance;

    private final Context mContext;
    private TRTCLiveRoomDelegate mDelegate;
    /**
     * Set once the three IM listeners are added, so repeated logins do not add them twice.
     * destroySharedInstance removes them only when it is set.
     */
    private boolean mListening;
    private int mSdkAppId;
    /**
     * Set by a successful login, and mUserId null means logged out, which check tests first.
     * mSdkAppId and mUserSig are reused for each TRTC enterRoom.
     */
    private String mUserId, mUserSig, mUserName, mAvatarUrl;
    /**
     * The room ID is also the group ID in decimal; mine and leave test it against 0 before using
     * it.
     */
    private int mRoomId;                                                // 0: 不在房间
    /**
     * Set and cleared together with mRoomId, which is why check reads ownerId only after
     * confirming mRoomId is not 0.
     */
    private TRTCLiveRoomInfo mRoomInfo;
    /**
     * Cached copy of the anchors attribute (userId to streamId) in insertion order. It is
     * refreshed by anchorsOf callers, by updateAnchors after a write, and by
     * onGroupAttributeChanged.
     */
    private Map<String, String> mAnchors = new LinkedHashMap<>();
    private String mPKUserId;                                           // PK 中的对方主播
    /**
     * Completion for the pending TRTC enterRoom. mTRTCListener.onEnterRoom fires and clears it,
     * and a new enter overwrites it.
     */
    private ActionCallback mEnterCallback;
    /**
     * Each value completes its request's caller when answer is called with the invite ID.
     */
    private final Map<String, ActionCallback> mRequests = new HashMap<>();  // 本端发出待应答的 inviteId
    private final Map<String, String> mJoinInvites = new HashMap<>();   // 申请连麦者 -> inviteId
    /**
     * The requester's roomId is kept as the string from the signal data and parsed only if the
     * owner agrees.
     */
    private final Map<String, String[]> mPKInvites = new HashMap<>();   // 请求 PK 的主播 -> {inviteId, roomId}

    /**
     * Builds the instance lazily; later calls ignore their context argument.
     */
    public static synchronized TRTCLiveRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCLiveRoom(context);
        }
        return sInstance;
    }

    /**
     * leave first exits TRTC, then the IM listeners are removed, then the shared TRTCCloud is
     * destroyed. The reference is cleared last so the next sharedInstance builds afresh; the IM
     * login is not touched.
     */
    public static synchronized void destroySharedInstance() {
        if (sInstance == null) return;
        TRTCLiveRoom room = sInstance;
        room.leave();
        if (room.mListening) {
            V2TIMManager.getInstance().removeSimpleMsgListener(room.mMsgListener);
            V2TIMManager.getInstance().removeGroupListener(room.mGroupListener);
            V2TIMManager.getSignalingManager().removeSignalingListener(room.mSignalingListener);
        }
        TRTCCloud.destroySharedInstance();
        sInstance = null;
    }

    private TRTCLiveRoom(Context context) {
        mContext = context.getApplicationContext();
        // Prepares the TRTC wrapper that trtc() reads its TRTCCloud from.
        TXTRTCLiveRoom.getInstance().init(mContext);
    }

    public void setDelegate(TRTCLiveRoomDelegate delegate) {
        mDelegate = delegate;
    }

    public void login(int sdkAppId, String userId, String userSig, TRTCLiveRoomDef.TRTCLiveRoomConfig config, ActionCallback callback) {
        String op = "login";
        V2TIMManager im = V2TIMManager.getInstance();
        // 已有用户登录(如经 RYIM)时 SDK 已初始化: 不再 initSDK, 免得换掉 RYIM 的配置(日志级别与监听)
        if (im.getLoginStatus() != 1 && !im.initSDK(mContext, sdkAppId, new V2TIMSDKConfig())) {
            done(op, callback, ERR_NOT_LOGIN, "IM初始化失败");
            return;
        }
        if (!mListening) {
            im.addSimpleMsgListener(mMsgListener);
            im.addGroupListener(mGroupListener);
            V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);
            mListening = true;
        }
        // Leaves any room held by the previous identity; the IM group and the anchor table stay as
        // they are.
        leave();
        // The cached identity is set only after IM login succeeds, so until then check still sees
        // the previous user or none. The caller hears success only after the profile has been
        // read.
        im.login(userId, userSig, then(op, callback, () -> {
            mSdkAppId = sdkAppId;
            mUserId = userId;
            mUserSig = userSig;
            // One ID is requested, so index 0 is this user's profile. Name and avatar are cached
            // because every signal sends them.
            im.getUsersInfo(Collections.singletonList(userId), value(op, callback, users -> {
                mUserName = users.get(0).getNickName();
                mAvatarUrl = users.get(0).getFaceUrl();
                done(op, callback, 0, "success");
            }));
        }));
    }

    /**
     * Leaves the room first. Once IM logout succeeds it clears the login marker and any pending
     * incoming join and PK requests.
     */
    public void logout(ActionCallback callback) {
        leave();
        V2TIMManager.getInstance().logout(then("logout", callback, () -> {
            mUserId = null;
            mJoinInvites.clear();
            mPKInvites.clear();
            done("logout", callback, 0, "success");
        }));
    }

    /**
     * A null argument leaves that field unchanged both on the server profile and in the local
     * cache.
     */
    public void setSelfProfile(String userName, String avatarUrl, ActionCallback callback) {
        String op = "setSelfProfile";
        if (!check(op, callback, 0)) return;
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        if (userName != null) info.setNickname(userName);
        if (avatarUrl != null) info.setFaceUrl(avatarUrl);
        V2TIMManager.getInstance().setSelfInfo(info, then(op, callback, () -> {
            if (userName != null) mUserName = userName;
            if (avatarUrl != null) mAvatarUrl = avatarUrl;
            done(op, callback, 0, "success");
        }));
    }

    /**
     * The room ID becomes the group ID as a decimal string, for example 1234 becomes "1234". The
     * group is created as an AVChatRoom, its anchors attribute is initialised, and only then does
     * the creator enter like anyone else.
     */
    public void createRoom(int roomId, TRTCLiveRoomDef.TRTCCreateRoomParam param, ActionCallback callback) {
        String op = "createRoom";
        if (!check(op, callback, 0)) return;
        String groupId = String.valueOf(roomId);
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.setGroupType("AVChatRoom");
        info.setGroupID(groupId);
        info.setGroupName(param.roomName);
        info.setFaceUrl(param.coverUrl);
        groups().createGroup(info, null, value(op, callback, id -> {
            HashMap<String, String> attributes = new HashMap<>();
            // Starts as "{}" so parseAnchors yields an empty table.
            attributes.put(ANCHORS, "{}");
            groups().initGroupAttributes(groupId, attributes, then(op, callback, () -> enter(op, roomId, callback)));
        }));
    }

    /**
     * Owner only (level 2). leave runs before dismissGroup, so local TRTC state is gone whatever
     * the dismissal returns.
     */
    public void destroyRoom(ActionCallback callback) {
        String op = "destroyRoom";
        if (!check(op, callback, 2)) return;
        String groupId = String.valueOf(mRoomId);
        leave();
        V2TIMManager.getInstance().dismissGroup(groupId, then(op, callback, () -> done(op, callback, 0, "success")));
    }

    public void enterRoom(int roomId, ActionCallback callback) {
        if (check("enterRoom", callback, 0)) enter("enterRoom", roomId, callback);
    }

    public void exitRoom(ActionCallback callback) {
        String op = "exitRoom";
        if (!check(op, callback, 1)) return;
        String groupId = String.valueOf(mRoomId);
        // Role is captured here because leave, run inside quit, resets mRoomInfo and mAnchors
        // before the quit branches are chosen.
        boolean owner = mUserId.equals(mRoomInfo.ownerId), anchor = mAnchors.containsKey(mUserId);
        Runnable quit = () -> {
            leave();
            Runnable quitGroup = () -> V2TIMManager.getInstance().quitGroup(groupId, then(op, callback, () -> done(op, callback, 0, "success")));
            // The owner leaves TRTC but does not quit the group, so the room stays until
            // destroyRoom dismisses it; an anchor quits the group directly.
            if (owner) {
                done(op, callback, 0, "success");
            } else if (anchor) {
                quitGroup.run();
            } else {
                // 观众离开: 先发一条房间通知, 群里的人由它得知, 再退群
                byte[] notice = ("{\"" + CMD + "\":\"" + op + "\"}").getBytes(StandardCharsets.UTF_8);
                // The notice's JSON has the CMD key, and other members' mMsgListener treats any
                // such message as an audience exit.
                V2TIMManager.getInstance().sendGroupCustomMessage(notice, groupId, 0, value(op, callback, msg -> quitGroup.run()));
            }
        };
        // An anchor is first removed from the anchors attribute, so others get onAnchorExit, and
        // quit runs only after that write succeeds.
        if (anchor) updateAnchors(op, callback, a -> {
            a.remove(mUserId);
            return true;
        }, quit);
        else quit.run();
    }

    /**
     * rooms skips groups whose lookup fails, so the list can be shorter than roomIdList.
     */
    public void getRoomInfos(List<Integer> roomIdList, TRTCLiveRoomCallback.RoomInfoCallback callback) {
        // Adapts the list callback to ActionCallback so the shared error paths can report a code
        // and message with a null list.
        ActionCallback error = (code, msg) -> callback.onCallback(code, msg, null);
        if (check("getRoomInfos", error, 0)) roomInfos("getRoomInfos", roomIdList, error, list -> {
            log("getRoomInfos: " + list.size());
            callback.onCallback(0, "success", list);
        });
    }

    public void getAnchorList(TRTCLiveRoomCallback.UserListCallback callback) {
        String op = "getAnchorList";
        ActionCallback error = (code, msg) -> callback.onCallback(code, msg, null);
        if (!check(op, error, 1)) return;
        // The anchor table is refreshed before profiles are fetched, so users() attaches the
        // current stream IDs.
        anchorsOf(op, error, anchors -> {
            mAnchors = anchors;
            users(op, anchors.keySet(), error, list -> {
                log(op + ": " + list.size());
                callback.onCallback(0, "success", list);
            });
        });
    }

    public void getAudienceList(TRTCLiveRoomCallback.UserListCallback callback) {
        String op = "getAudienceList";
        ActionCallback error = (code, msg) -> callback.onCallback(code, msg, null);
        if (!check(op, error, 1)) return;
        anchorsOf(op, error, anchors -> {
            mAnchors = anchors;
            groups().getGroupMemberList(String.valueOf(mRoomId), 0, 0, value(op, error, result -> {
                List<TRTCLiveUserInfo> list = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    // Anyone in the group who is not in the anchor table counts as audience,
                    // including the caller when not publishing.
                    if (!anchors.containsKey(member.getUserID())) list.add(user(member));
                }
                log(op + ": " + list.size());
                callback.onCallback(0, "success", list);
            }));
        });
    }

    /**
     * Needs neither login nor a room; the preview is local only.
     */
    public void startCameraPreview(boolean isFront, TXCloudVideoView view, ActionCallback callback) {
        trtc().startLocalPreview(isFront, view);
        done("startCameraPreview", callback, 0, "success");
    }

    public void stopCameraPreview() {
        trtc().stopLocalPreview();
    }

    public void startPublish(String streamId, ActionCallback callback) {
        String op = "startPublish";
        if (!check(op, callback, 1)) return;
        // The anchors attribute is written first, and TRTC switches to the anchor role only after
        // that write succeeds. Others learn of the new anchor through onGroupAttributeChanged, and
        // calling again with another streamId overwrites the entry.
        updateAnchors(op, callback, a -> {
            a.put(mUserId, streamId);
            return true;
        }, () -> {
            trtc().switchRole(TRTCCloudDef.TRTCRoleAnchor);
            trtc().startLocalAudio(TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT);
            done(op, callback, 0, "success");
        });
    }

    public void stopPublish(ActionCallback callback) {
        String op = "stopPublish";
        if (!check(op, callback, 1)) return;
        // A null from remove means the caller was not in the table, which updateAnchors reports as
        // ERR_NOT_ANCHOR without writing.
        updateAnchors(op, callback, a -> a.remove(mUserId) != null, () -> {
            unpublish();
            done(op, callback, 0, "success");
        });
    }

    public void startPlay(String userId, TXCloudVideoView view, ActionCallback callback) {
        String op = "startPlay";
        if (!check(op, callback, 1)) return;
        // Only listed anchors or the PK peer can be played, judged against the locally cached
        // table.
        if (!mAnchors.containsKey(userId) && !userId.equals(mPKUserId)) {
            done(op, callback, ERR_NOT_ANCHOR, userId + "不是主播");
            return;
        }
        trtc().startRemoteView(userId, view);
        done(op, callback, 0, "success");
    }

    public void stopPlay(String userId, ActionCallback callback) {
        trtc().stopRemoteView(userId);
        done("stopPlay", callback, 0, "success");
    }

    public void requestJoinAnchor(String reason, int timeout, ActionCallback callback) {
        if (!check("requestJoinAnchor", callback, 1)) return;
        JSONObject data = new JSONObject();
        data.put("reason", reason);
        // Sent to the owner as a waiting request. The callback gets 0 on acceptance, ERR_REFUSED
        // on rejection or ERR_TIMEOUT, through mRequests and answer.
        signal("requestJoinAnchor", mRoomInfo.ownerId, data, timeout, true, callback);
    }

    public void responseJoinAnchor(String userId, boolean agree, String reason) {
        // remove lets each incoming request be answered once; a second response for the same user
        // finds nothing and only logs.
        String inviteId = mJoinInvites.remove(userId);
        if (inviteId == null) log("responseJoinAnchor: " + userId + "没有连麦请求");
        else respond("responseJoinAnchor", inviteId, agree, reason, () -> { });
    }

    public void kickoutJoinAnchor(String userId, ActionCallback callback) {
        String op = "kickoutJoinAnchor";
        // The member is removed from the anchor table first; only if that write succeeds is the
        // kick sent, as a notice with timeout 0.
        if (check(op, callback, 2)) updateAnchors(op, callback, a -> a.remove(userId) != null,
                () -> signal(op, userId, new JSONObject(), 0, false, callback));
    }

    public void requestRoomPK(int roomId, String userId, int timeout, ActionCallback callback) {
        if (!check("requestRoomPK", callback, 2)) return;
        JSONObject data = new JSONObject();
        // Sends this owner's own stream ID for the peer to show. On acceptance the requester
        // connects to the target room as well.
        data.put("streamId", mAnchors.get(mUserId));
        signal("requestRoomPK", userId, data, timeout, true, (code, msg) -> {
            if (code == 0) connectPK(roomId, userId);
            callback.onCallback(code, msg);
        });
    }

    public void responseRoomPK(String userId, boolean agree, String reason) {
        String op = "responseRoomPK";
        // With a null callback, a failed check shows only in the debug log.
        if (!check(op, null, 2)) return;
        String[] invite = mPKInvites.remove(userId);
        if (invite == null) log(op + ": " + userId + "没有PK请求");
        else respond(op, invite[0], agree, reason, () -> {
            // On refusal nothing is connected; on agreement the requester's room ID from the
            // signal data is used.
            if (agree) connectPK(Integer.parseInt(invite[1]), userId);
        });
    }

    public void quitRoomPK(ActionCallback callback) {
        String op = "quitRoomPK";
        if (!check(op, callback, 1)) return;
        if (mPKUserId == null) {
            done(op, callback, ERR_NOT_IN_PK, "不在PK中");
            return;
        }
        // The peer ID is copied before mPKUserId is cleared, because the notice must still be
        // addressed to it.
        String other = mPKUserId;
        // Disconnects locally at once; the peer disconnects when its listener receives the
        // quitRoomPK signal.
        trtc().DisconnectOtherRoom();
        mPKUserId = null;
        signal(op, other, new JSONObject(), 0, false, callback);
    }

    public void switchCamera() {
        trtc().switchCamera();
    }

    public void setMirror(boolean isMirror) {
        trtc().setLocalViewMirror(isMirror ? TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_ENABLE : TRTCCloudDef.TRTC_VIDEO_MIRROR_TYPE_DISABLE);
    }

    public void muteLocalAudio(boolean mute) {
        trtc().muteLocalAudio(mute);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        trtc().muteRemoteAudio(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        trtc().muteAllRemoteAudio(mute);
    }

    public TXBeautyManager getBeautyManager() {
        return trtc().getBeautyManager();
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return trtc().getAudioEffectManager();
    }

    public void sendRoomTextMsg(String message, ActionCallback callback) {
        String op = "sendRoomTextMsg";
        // Sent as an ordinary group message, which other members' mMsgListener turns into
        // onRecvRoomTextMsg.
        if (check(op, callback, 1)) V2TIMManager.getInstance().sendGroupTextMessage(message, String.valueOf(mRoomId), 0,
                value(op, callback, msg -> done(op, callback, 0, "success")));
    }

    public void sendRoomCustomMsg(String cmd, String message, ActionCallback callback) {
        String op = "sendRoomCustomMsg";
        if (!check(op, callback, 1)) return;
        // Wrapped as cmd/msg without the CMD key, so receivers deliver it as a custom message
        // rather than an exit notice.
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);
        data.put("msg", message);
        V2TIMManager.getInstance().sendGroupCustomMessage(data.toJSONString().getBytes(StandardCharsets.UTF_8), String.valueOf(mRoomId), 0,
                value(op, callback, msg -> done(op, callback, 0, "success")));
    }

    // 进房: 不是群成员就先加群, 再读房间信息与主播表, 按是否在推流以主播或观众进 TRTC 房间
    private void enter(String op, int roomId, ActionCallback callback) {
        String groupId = String.valueOf(roomId);
        groups().getGroupsInfo(Collections.singletonList(groupId), value(op, callback, results -> {
            // Only one group is requested, so result 0 decides whether the room exists.
            if (results.get(0).getResultCode() != 0) {
                done(op, callback, ERR_NO_ROOM, "房间" + roomId + "不存在");
                return;
            }
            // Runs once room info is known: it stores the info, reads anchors and enters TRTC.
            Consumer<List<TRTCLiveRoomInfo>> entered = list -> {
                TRTCLiveRoomInfo info = list.get(0);
                mRoomId = roomId;
                mRoomInfo = info;
                anchorsOf(op, callback, anchors -> {
                    mAnchors = anchors;
                    TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
                    params.sdkAppId = mSdkAppId;
                    params.userId = mUserId;
                    params.userSig = mUserSig;
                    params.roomId = roomId;
                    // Example: a user still listed from an earlier startPublish enters straight
                    // away as anchor.
                    params.role = anchors.containsKey(mUserId) ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience;
                    // Runs from onEnterRoom. On failure leave clears the half-set state; on
                    // success the delegate gets room info and one onAnchorEnter per other listed
                    // anchor.
                    mEnterCallback = (code, msg) -> {
                        if (code != 0) leave();
                        done(op, callback, code, msg);
                        if (code != 0) return;
                        emit(d -> d.onRoomInfoChange(info));
                        for (String anchor : anchors.keySet()) {
                            if (!anchor.equals(mUserId)) emit(d -> d.onAnchorEnter(anchor));
                        }
                    };
                    TRTCCloud trtc = trtc();
                    // The listener is set before enterRoom so the onEnterRoom result reaches
                    // mEnterCallback.
                    trtc.setListener(mTRTCListener);
                    trtc.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
                });
            };
            // 已是成员: 刚读到的群信息即房间信息; 新加群后成员数变了, 重读
            if (results.get(0).getGroupInfo().getRole() != 0) rooms(op, results, callback, entered);
            else V2TIMManager.getInstance().joinGroup(groupId, "", then(op, callback,
                    () -> roomInfos(op, Collections.singletonList(roomId), callback, entered)));
        }));
    }

    // 本端离开房间 (不动 IM 群与主播表)
    private void leave() {
        // A call before entering, or a second call, does nothing.
        if (mRoomId == 0) return;
        // The PK link is dropped before the TRTC room is left.
        if (mPKUserId != null) trtc().DisconnectOtherRoom();
        trtc().exitRoom();
        mRoomId = 0;
        mRoomInfo = null;
        mAnchors = new LinkedHashMap<>();
        mPKUserId = null;
    }

    /**
     * Undoes startPublish's TRTC steps; callers take care of the anchors attribute.
     */
    private void unpublish() {
        trtc().stopLocalAudio();
        trtc().switchRole(TRTCCloudDef.TRTCRoleAudience);
    }

    /**
     * TRTC's cross-room connect takes a JSON string, for example roomId 5678 and userId b as its
     * two fields.
     */
    private void connectPK(int roomId, String userId) {
        JSONObject param = new JSONObject();
        param.put("roomId", roomId);
        param.put("userId", userId);
        trtc().ConnectOtherRoom(param.toJSONString());
        mPKUserId = userId;
    }

    private void roomInfos(String op, List<Integer> roomIds, ActionCallback callback,
                           Consumer<List<TRTCLiveRoomInfo>> next) {
        List<String> groupIds = new ArrayList<>();
        for (Integer roomId : roomIds) groupIds.add(String.valueOf(roomId));
        // Room IDs become group IDs and are fetched in one call before rooms builds the list.
        groups().getGroupsInfo(groupIds, value(op, callback, results -> rooms(op, results, callback, next)));
    }

    private void rooms(String op, List<V2TIMGroupInfoResult> results, ActionCallback callback,
                       Consumer<List<TRTCLiveRoomInfo>> next) {
        List<TRTCLiveRoomInfo> rooms = new ArrayList<>();
        List<String> owners = new ArrayList<>();
        for (V2TIMGroupInfoResult result : results) {
            // Groups that failed to load, such as missing rooms, are skipped rather than failing
            // the whole call.
            if (result.getResultCode() != 0) continue;
            V2TIMGroupInfo group = result.getGroupInfo();
            TRTCLiveRoomInfo room = new TRTCLiveRoomInfo();
            // Group IDs are parsed back to int, so the groups must have numeric IDs like the ones
            // createRoom makes.
            room.roomId = Integer.parseInt(group.getGroupID());
            room.roomName = group.getGroupName();
            room.coverUrl = group.getFaceUrl();
            room.ownerId = group.getOwner();
            room.memberCount = group.getMemberCount();
            rooms.add(room);
            owners.add(room.ownerId);
        }
        // Continues with an empty list rather than calling getUsersInfo with no IDs.
        if (rooms.isEmpty()) {
            next.accept(rooms);
            return;
        }
        // Owner names are matched by ID in a nested loop. An owner absent from the results keeps a
        // null ownerName.
        V2TIMManager.getInstance().getUsersInfo(owners, value(op, callback, users -> {
            for (TRTCLiveRoomInfo room : rooms) {
                for (V2TIMUserFullInfo user : users) {
                    if (user.getUserID().equals(room.ownerId)) room.ownerName = user.getNickName();
                }
            }
            next.accept(rooms);
        }));
    }

    private void users(String op, Collection<String> userIds, ActionCallback callback,
                       Consumer<List<TRTCLiveUserInfo>> next) {
        List<TRTCLiveUserInfo> list = new ArrayList<>();
        // Example: a room with no anchors yields an empty list without an SDK call.
        if (userIds.isEmpty()) {
            next.accept(list);
            return;
        }
        V2TIMManager.getInstance().getUsersInfo(new ArrayList<>(userIds), value(op, callback, users -> {
            for (V2TIMUserFullInfo user : users) {
                // The stream ID comes from the cached anchor table and is null for users not in
                // it.
                list.add(new TRTCLiveUserInfo(user.getUserID(), user.getNickName(), user.getFaceUrl(), mAnchors.get(user.getUserID())));
            }
            next.accept(list);
        }));
    }

    private void anchorsOf(String op, ActionCallback callback, Consumer<Map<String, String>> next) {
        // Reads only the anchors attribute of the current room; if it is absent, parseAnchors
        // returns an empty map.
        groups().getGroupAttributes(String.valueOf(mRoomId), Collections.singletonList(ANCHORS),
                value(op, callback, attributes -> next.accept(parseAnchors(attributes.get(ANCHORS)))));
    }

    // 读主播表, change 改动 (返回 false 表示要改的人不是主播), 写回群属性
    private void updateAnchors(String op, ActionCallback callback, Predicate<Map<String, String>> change, Runnable next) {
        String groupId = String.valueOf(mRoomId);
        anchorsOf(op, callback, anchors -> {
            // change edits the fresh copy in place; false stops before any write.
            if (!change.test(anchors)) {
                done(op, callback, ERR_NOT_ANCHOR, "不是主播");
                return;
            }
            HashMap<String, String> attributes = new HashMap<>();
            // The whole table is written back as one JSON object, for example u1 to s1 and u2 to
            // s2.
            attributes.put(ANCHORS, JSON.toJSONString(anchors));
            groups().setGroupAttributes(groupId, attributes, then(op, callback, () -> {
                // The local table is replaced only after the server has accepted the write.
                mAnchors = anchors;
                next.run();
            }));
        });
    }

    private static Map<String, String> parseAnchors(String json) {
        Map<String, String> anchors = new LinkedHashMap<>();
        // OrderedField keeps the JSON key order, so the LinkedHashMap lists anchors in the order
        // they were stored.
        JSONObject object = json == null ? null : JSON.parseObject(json, Feature.OrderedField);
        if (object != null) {
            for (String userId : object.keySet()) anchors.put(userId, object.getString(userId));
        }
        return anchors;
    }

    // 发信令给 userId; request 为 true 时等对方接受 (回调 0) / 拒绝 / 超时, 否则是通知, 发出即回调
    private void signal(String op, String userId, JSONObject data, int timeout, boolean request, ActionCallback callback) {
        // Every signal carries the command under CMD, plus the sender's room, name, avatar and
        // timeout. The receiving onReceiveNewInvitation reads these to route the command and build
        // the user.
        data.put(CMD, op);
        data.put("roomId", mRoomId);
        data.put("userName", mUserName);
        data.put("avatarUrl", mAvatarUrl);
        data.put("timeout", timeout);
        // A one-element array lets the anonymous callback record an error that the code after
        // invite then reads.
        boolean[] failed = {false};
        String inviteId = V2TIMManager.getSignalingManager().invite(userId, data.toJSONString(), false, null, timeout, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Requests wait for answer instead of completing here; notices complete as soon as
                // the SDK sends them.
                if (!request) done(op, callback, 0, "success");
            }

            @Override
            public void onError(int code, String desc) {
                failed[0] = true;
                done(op, callback, code, desc);
            }
        });
        // Keyed by the returned invite ID so an accept, reject or timeout callback can find the
        // caller.
        if (request && !failed[0]) mRequests.put(inviteId, (code, msg) -> done(op, callback, code, msg));
    }

    private void answer(String inviteId, int code, String msg) {
        // remove makes each request complete at most once.
        ActionCallback request = mRequests.remove(inviteId);
        if (request != null) request.onCallback(code, msg);
    }

    /**
     * next runs only after the SDK confirms the accept or reject. Errors go only to the debug log,
     * since no caller callback exists.
     */
    private void respond(String op, String inviteId, boolean agree, String reason, Runnable next) {
        V2TIMSignalingManager signaling = V2TIMManager.getSignalingManager();
        V2TIMCallback callback = then(op, null, () -> {
            next.run();
            log(op + ": " + (agree ? "accepted" : "refused"));
        });
        if (agree) signaling.accept(inviteId, reason, callback);
        else signaling.reject(inviteId, reason, callback);
    }

    // need: 0 已登录, 1 且在房间中, 2 且是房主
    private boolean check(String op, ActionCallback callback, int need) {
        // Example: logged in but not in a room, need 1 gives ERR_NOT_IN_ROOM while need 0 passes.
        if (mUserId == null) done(op, callback, ERR_NOT_LOGIN, "未登录");
        else if (need > 0 && mRoomId == 0) done(op, callback, ERR_NOT_IN_ROOM, "不在房间中");
        else if (need > 1 && !mUserId.equals(mRoomInfo.ownerId)) done(op, callback, ERR_NOT_OWNER, "不是房主");
        else return true;
        return false;
    }

    private boolean mine(String groupId) {
        // Filters SDK events to the current room, and is false whenever no room is entered.
        return mRoomId != 0 && groupId.equals(String.valueOf(mRoomId));
    }

    private TRTCLiveUserInfo user(V2TIMGroupMemberInfo member) {
        // The stream ID comes from the cached anchor table, so only current anchors get one.
        return new TRTCLiveUserInfo(member.getUserID(), member.getNickName(), member.getFaceUrl(), mAnchors.get(member.getUserID()));
    }

    private static V2TIMGroupManager groups() {
        return V2TIMManager.getGroupManager();
    }

    private TRTCCloud trtc() {
        return TXTRTCLiveRoom.getInstance().getTRTCCloud();
    }

    private void done(String op, ActionCallback callback, int code, String msg) {
        // Every completion is also logged through onDebugLog; a null callback is allowed.
        log(op + ": " + code + " " + msg);
        if (callback != null) callback.onCallback(code, msg);
    }

    private void log(String message) {
        emit(d -> d.onDebugLog(message));
    }

    private void emit(Consumer<TRTCLiveRoomDelegate> event) {
        // Events are dropped while no delegate is set.
        if (mDelegate != null) event.accept(mDelegate);
    }

    /**
     * Success continues the chain; failure ends it and passes the SDK code and text to the caller.
     */
    private V2TIMCallback then(String op, ActionCallback callback, Runnable next) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                next.run();
            }

            @Override
            public void onError(int code, String desc) {
                done(op, callback, code, desc);
            }
        };
    }

    private <T> V2TIMValueCallback<T> value(String op, ActionCallback callback, Consumer<T> next) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T t) {
                next.accept(t);
            }

            @Override
            public void onError(int code, String desc) {
                done(op, callback, code, desc);
            }
        };
    }

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            ActionCallback callback = mEnterCallback;
            // Cleared before the call, so a repeated onEnterRoom does not complete the same entry
            // twice.
            mEnterCallback = null;
            // A positive result is reported as 0 "success"; otherwise the result itself is passed
            // on as the error code.
            if (callback != null) callback.onCallback(result > 0 ? 0 : (int) result, result > 0 ? "success" : "进入TRTC房间失败");
        }
    };

    private final V2TIMSimpleMsgListener mMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            // Text from other groups the user belongs to is ignored.
            if (mine(groupID)) emit(d -> d.onRecvRoomTextMsg(text, user(sender)));
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            // Payloads that do not parse to a JSON object give null, and the message is ignored.
            JSONObject data = json(new String(customData, StandardCharsets.UTF_8));
            if (!mine(groupID) || data == null) return;
            // Any payload with the CMD key is taken as the exit notice exitRoom sends; others are
            // delivered as cmd/msg custom messages.
            if (data.containsKey(CMD)) emit(d -> d.onAudienceExit(user(sender)));
            else emit(d -> d.onRecvRoomCustomMsg(data.getString("cmd"), data.getString("msg"), user(sender)));
        }
    };

    private final V2TIMGroupListener mGroupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            if (!mine(groupID)) return;
            for (V2TIMGroupMemberInfo member : memberList) {
                // The local user's own entry is skipped, so only others raise onAudienceEnter.
                if (!member.getUserID().equals(mUserId)) emit(d -> d.onAudienceEnter(user(member)));
            }
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            if (!mine(groupID)) return;
            // Local TRTC state is cleared before the delegate is told.
            leave();
            emit(d -> d.onRoomDestroy(groupID));
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            if (!mine(groupID)) return;
            // Compares the old and new tables. IDs only in the new table raise onAnchorEnter and
            // IDs only in the old one raise onAnchorExit, never for this user. For example, a,b to
            // b,c raises enter c and exit a.
            Map<String, String> before = mAnchors;
            mAnchors = parseAnchors(groupAttributeMap.get(ANCHORS));
            for (String userId : mAnchors.keySet()) {
                if (!before.containsKey(userId) && !userId.equals(mUserId)) emit(d -> d.onAnchorEnter(userId));
            }
            for (String userId : before.keySet()) {
                if (!mAnchors.containsKey(userId) && !userId.equals(mUserId)) emit(d -> d.onAnchorExit(userId));
            }
        }
    };

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject d = json(data);
            // Invitations without CMD do not belong to this room and are left alone.
            if (d == null || !d.containsKey(CMD)) return;
            // The inviter's profile comes from the data attached by the sender's signal; only PK
            // requests include streamId.
            TRTCLiveUserInfo user = new TRTCLiveUserInfo(inviter, d.getString("userName"), d.getString("avatarUrl"), d.getString("streamId"));
            int timeout = d.getIntValue("timeout");
            switch (d.getString(CMD)) {
                case "requestJoinAnchor":
                    // A newer request from the same user replaces the older invite ID, so only the
                    // latest can be answered.
                    mJoinInvites.put(inviter, inviteID);
                    emit(e -> e.onRequestJoinAnchor(user, d.getString("reason"), timeout));
                    break;
                case "requestRoomPK":
                    mPKInvites.put(inviter, new String[]{inviteID, d.getString("roomId")});
                    emit(e -> e.onRequestRoomPK(user, timeout));
                    break;
                case "kickoutJoinAnchor":
                    // Notices are accepted at once, and nothing runs on success.
                    V2TIMManager.getSignalingManager().accept(inviteID, "", then("kickoutJoinAnchor", null, () -> { }));
                    // Unpublishes only if the kick names the current room and this user is still
                    // in the local table.
                    if (d.getIntValue("roomId") == mRoomId && mAnchors.remove(mUserId) != null) unpublish();
                    emit(TRTCLiveRoomDelegate::onKickoutJoinAnchor);
                    break;
                case "quitRoomPK":
                    V2TIMManager.getSignalingManager().accept(inviteID, "", then("quitRoomPK", null, () -> { }));
                    // Only a quit from the current PK peer disconnects, but the delegate is told
                    // either way.
                    if (inviter.equals(mPKUserId)) {
                        trtc().DisconnectOtherRoom();
                        mPKUserId = null;
                    }
                    emit(TRTCLiveRoomDelegate::onQuitRoomPK);
                    break;
            }
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            // Acceptance reports code 0, with the invitee's data as the message.
            answer(inviteID, 0, data);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            answer(inviteID, ERR_REFUSED, "对方拒绝: " + data);
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            answer(inviteID, ERR_TIMEOUT, "请求超时");
        }
    };

    /**
     * Returns null instead of throwing on malformed or non-object text; callers treat null as not
     * theirs.
     */
    private static JSONObject json(String text) {
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
