/*
 * Implements a voice chat room on top of the IM SDK and the TRTC engine, held as a single
 * process-wide instance. login initialises IM and registers the listeners. createRoom or enterRoom
 * then reads the group's attributes, confirms through getRoomInfoList that the group is a voice
 * room, and joins TRTC as audience; onEnterRoom finishes the entry. Each seat operation goes
 * through changeSeats, which reads the latest attributes, edits a parsed copy, writes it back and
 * hands it to applySeats, and remote attribute changes reach applySeats through the group
 * listener. mRoomId, mRoomInfo and mSeats are the per-room state that leaveRoom clears, and
 * mInviteIds lets each invitation end with at most one delegate event.
 */
package com.garviren.tencentimpro.model.voiceRoom;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 语音房: 房间是以房间号为 id 的 IM 群(AVChatRoom, 群名/封面/群主即房间名/封面/房主, 群简介是 {"needRequest": ...}, 非成员也能读);
 * 麦位 seat0..seatN 存为群属性, 所有成员读到同一份麦位; 房间消息是群消息; 邀请走信令; 音频走 TRTC。
 * 麦位变化(本端操作写回的, 或其他成员改动后群属性变更通知的)都经 applySeats 比较, 每个变化回调 delegate 一次;
 * 本端的进出房、消息和邀请应答也回调一次(IM 不把自己的操作通知给自己)。
 */
public class TRTCVoiceRoom {
    /**
     * Key in the group introduction JSON; getRoomInfoList treats a group as a voice room only if
     * this key is present.
     */
    private static final String KEY_NEED_REQUEST = "needRequest";
    /**
     * Prefix of the seat attribute keys; seat i is stored under this prefix followed by i, e.g.
     * seat2 for index 2.
     */
    private static final String KEY_SEAT = "seat";
    /**
     * Tag written into every invitation payload; the signaling listener ignores incoming
     * invitations that do not carry it.
     */
    private static final String BUSINESS_ID = "voiceRoom";
    /**
     * Code for errors detected locally, as opposed to codes passed through unchanged from the
     * SDKs.
     */
    private static final int ERR = -1;
    private static final int PRIORITY = 0;      // 消息默认优先级

    private static TRTCVoiceRoom sInstance;

    private final Context mContext;
    private TRTCVoiceRoomDelegate mDelegate;
    private int mSdkAppId;
    private String mUserId;
    private String mUserSig;
    private String mRoomId;                      // 所在房间(群 id), 不在房间时为 null
    private TRTCVoiceRoomDef.RoomInfo mRoomInfo;
    /**
     * Last seat list applied, against which applySeats diffs new lists; leaveRoom resets it to
     * empty, so the first list applied after entering differs in size and raises only
     * onSeatListChange.
     */
    private List<TRTCVoiceRoomDef.SeatInfo> mSeats = new ArrayList<>();
    /**
     * Quality passed to startLocalAudio each time local capture starts, whether from a seat change
     * or from startMicrophone.
     */
    private int mAudioQuality = TRTCCloudDef.TRTC_AUDIO_QUALITY_DEFAULT;
    /**
     * Callback of the entry in progress; onEnterRoom takes it once and clears it, so an
     * onEnterRoom without a pending entry does nothing.
     */
    private TRTCVoiceRoomCallback.ActionCallback mEnterCallback;
    /**
     * Attributes read before entering TRTC; they are applied as the first seat list once entry
     * succeeds.
     */
    private Map<String, String> mEnterAttributes;
    /**
     * Ids are added when an invitation is sent or received and removed on accept, reject or cancel
     * from either side, so only the first end event reaches the delegate.
     */
    private final Set<String> mInviteIds = new HashSet<>();   // 未结束的邀请(发出或收到)

    /**
     * One edit to a seat list inside changeSeats; the list it gets is a freshly parsed copy, so
     * edits made before an error is returned touch no shared state.
     */
    private interface SeatChange {
        // 修改 seats, 返回错误信息或 null
        String apply(List<TRTCVoiceRoomDef.SeatInfo> seats);
    }

    /**
     * Lazily creates the single instance; the context passed on any later call is ignored.
     */
    public static synchronized TRTCVoiceRoom sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCVoiceRoom(context);
        }
        return sInstance;
    }

    // TRTCCloud 是进程内共享的引擎(直播间也用), 这里只退出本房间, 不销毁引擎
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            // Listeners are removed before leaving, so no IM event reaches an instance that is
            // being dropped.
            sInstance.listen(false);
            sInstance.leaveRoom();
            sInstance = null;
        }
    }

    private TRTCVoiceRoom(Context context) {
        mContext = context.getApplicationContext();
    }

    private TRTCCloud trtc() {
        return TRTCCloud.sharedInstance(mContext);
    }

    /**
     * All three listeners are removed first, so calling with true twice still leaves one
     * registration each; with false the method only removes them.
     */
    private void listen(boolean on) {
        V2TIMManager.getInstance().removeSimpleMsgListener(mMsgListener);
        V2TIMManager.getInstance().removeGroupListener(mGroupListener);
        V2TIMManager.getSignalingManager().removeSignalingListener(mSignalingListener);
        if (!on) return;
        V2TIMManager.getInstance().addSimpleMsgListener(mMsgListener);
        V2TIMManager.getInstance().addGroupListener(mGroupListener);
        V2TIMManager.getSignalingManager().addSignalingListener(mSignalingListener);
    }

    public void setDelegate(TRTCVoiceRoomDelegate delegate) {
        mDelegate = delegate;
    }

    public TXAudioEffectManager getAudioEffectManager() {
        return trtc().getAudioEffectManager();
    }

    // ---------------- 登录 ----------------

    public void login(int sdkAppId, String userId, String userSig, TRTCVoiceRoomCallback.ActionCallback callback) {
        // 已有用户登录(如经 RYIM)时 SDK 已初始化: 不再 initSDK, 免得换掉 RYIM 的配置(日志级别与监听)
        if (V2TIMManager.getInstance().getLoginStatus() != 1 && !V2TIMManager.getInstance().initSDK(mContext, sdkAppId, new V2TIMSDKConfig())) {
            // Reached only when the SDK was not logged in and initialisation was attempted and
            // failed.
            callback.onCallback(ERR, "IM SDK init failed, sdkAppId: " + sdkAppId);
            return;
        }
        listen(true);
        // Credentials are stored only after IM login succeeds; enter copies them into the TRTC
        // params, and createRoom treats a non-null mUserId as logged in.
        V2TIMManager.getInstance().login(userId, userSig, done(callback, () -> {
            mSdkAppId = sdkAppId;
            mUserId = userId;
            mUserSig = userSig;
        }));
    }

    public void logout(TRTCVoiceRoomCallback.ActionCallback callback) {
        // The room is left before the IM call, so TRTC is exited even if the IM logout later
        // fails.
        leaveRoom();
        V2TIMManager.getInstance().logout(done(callback, () -> {
            // With mUserId cleared, createRoom reports not logged in.
            mUserId = null;
            mInviteIds.clear();
        }));
    }

    public void setSelfProfile(String userName, String avatarUrl, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        if (userName != null) info.setNickname(userName);
        if (avatarUrl != null) info.setFaceUrl(avatarUrl);
        // Nothing is done locally on success; done only reports success to the caller.
        V2TIMManager.getInstance().setSelfInfo(info, done(callback, () -> {
        }));
    }

    // ---------------- 房间 ----------------

    public void createRoom(int roomId, TRTCVoiceRoomDef.RoomParam roomParam, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (mUserId == null) {
            callback.onCallback(ERR, "not logged in");
            return;
        }
        // The numeric room id is used as the group id in decimal text, e.g. room 1001 becomes
        // group "1001", and getRoomInfoList parses it back.
        String groupId = String.valueOf(roomId);
        List<TRTCVoiceRoomDef.SeatInfo> seats = roomParam.seatInfoList;
        // Without an explicit list, seatCount default SeatInfo objects are created, e.g. seatCount
        // 3 produces attributes seat0 to seat2.
        if (seats == null) {
            seats = new ArrayList<>();
            for (int i = 0; i < roomParam.seatCount; i++) seats.add(new TRTCVoiceRoomDef.SeatInfo());
        }
        HashMap<String, String> attributes = seatAttributes(seats);
        JSONObject info = new JSONObject();
        // The introduction holds only the needRequest flag as JSON; getRoomInfoList later requires
        // this flag to recognise the group.
        info.put(KEY_NEED_REQUEST, roomParam.needRequest);
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupType("AVChatRoom");
        groupInfo.setGroupID(groupId);
        groupInfo.setGroupName(roomParam.roomName);
        groupInfo.setFaceUrl(roomParam.coverUrl);
        groupInfo.setIntroduction(info.toJSONString());
        // The chain is: create the group, write the seat attributes, then enter. Passing null as
        // finish means the caller hears success only from the TRTC entry, while a failure at any
        // step is reported directly.
        V2TIMManager.getGroupManager().createGroup(groupInfo, null, value(callback, id ->
                V2TIMManager.getGroupManager().initGroupAttributes(groupId, attributes, done(callback, null, () -> enter(groupId, callback)))));
    }

    public void destroyRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        // When isOwner returns false it has already reported the error.
        if (!isOwner(callback)) return;
        // The room id is captured so that roomDestroyed compares against the room this call
        // dismissed, even if mRoomId changes before the reply.
        String roomId = mRoomId;
        // roomDestroyed leaves TRTC and raises onRoomDestroy here; any later dismiss notice for
        // the same group finds mRoomId cleared and is ignored.
        V2TIMManager.getInstance().dismissGroup(roomId, done(callback, () -> roomDestroyed(roomId)));
    }

    // 已是群成员(如房主)直接进入, 否则先加群
    public void enterRoom(int roomId, TRTCVoiceRoomCallback.ActionCallback callback) {
        String groupId = String.valueOf(roomId);
        V2TIMManager.getGroupManager().getGroupAttributes(groupId, null, new V2TIMValueCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> attributes) {
                enter(groupId, attributes, callback);
            }

            @Override
            public void onError(int code, String desc) {
                // Any error reading the attributes, not only non-membership, leads to a join
                // attempt; a failed join is reported to the caller.
                V2TIMManager.getInstance().joinGroup(groupId, "", done(callback, null, () -> enter(groupId, callback)));
            }
        });
    }

    public void exitRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!inRoom(callback)) return;
        String roomId = mRoomId;
        // leaveRoom runs before the exit event, and mUserId is still set at that point because
        // only logout clears it.
        V2TIMCallback left = done(callback, () -> {
            leaveRoom();
            withUser(mUserId, user -> mDelegate.onAudienceExit(user));
        });
        // 房主留在群里(房间仍在), 只退出 TRTC
        Runnable quit = () -> {
            // The owner check uses the ownerId loaded at entry into mRoomInfo.
            if (mUserId.equals(mRoomInfo.ownerId)) left.onSuccess(); else V2TIMManager.getInstance().quitGroup(roomId, left);
        };
        // Whether the user holds a seat is judged from the locally applied list, mSeats.
        if (indexOf(mSeats, mUserId) < 0) {
            quit.run();
            return;
        }
        // The seat is released first; if that fails the exit stops and the user stays in the room
        // and on the seat.
        leaveSeat((code, msg) -> {
            if (code == 0) quit.run(); else callback.onCallback(code, msg);
        });
    }

    // 不存在的群和不是语音房的群(群简介没有 needRequest)不在列表里; 最后补房主昵称
    public void getRoomInfoList(List<Integer> roomIdList, TRTCVoiceRoomCallback.RoomInfoCallback callback) {
        List<String> groupIds = new ArrayList<>();
        for (Integer id : roomIdList) groupIds.add(String.valueOf(id));
        V2TIMManager.getGroupManager().getGroupsInfo(groupIds, value((code, msg) -> callback.onCallback(code, msg, null), results -> {
            List<TRTCVoiceRoomDef.RoomInfo> rooms = new ArrayList<>();
            List<String> owners = new ArrayList<>();
            for (V2TIMGroupInfoResult result : results) {
                V2TIMGroupInfo group = result.getGroupInfo();
                // json returns null on a parse error instead of throwing, so one malformed
                // introduction drops only that group.
                JSONObject info = result.getResultCode() != 0 ? null : json(group.getIntroduction());
                if (info == null || !info.containsKey(KEY_NEED_REQUEST)) continue;
                TRTCVoiceRoomDef.RoomInfo room = new TRTCVoiceRoomDef.RoomInfo();
                // parseInt expects a numeric group id, which is the case for groups made by
                // createRoom.
                room.roomId = Integer.parseInt(group.getGroupID());
                room.roomName = group.getGroupName();
                room.coverUrl = group.getFaceUrl();
                room.ownerId = group.getOwner();
                room.memberCount = group.getMemberCount();
                room.needRequest = info.getBooleanValue(KEY_NEED_REQUEST);
                rooms.add(room);
                // An owner id can appear more than once when one user owns several rooms; each
                // room is matched by id below.
                owners.add(room.ownerId);
            }
            // The profile lookup is skipped when no room qualified, and an empty list is returned
            // with code 0.
            if (rooms.isEmpty()) {
                callback.onCallback(0, "success", rooms);
                return;
            }
            // Owner names are filled in by matching each room against every returned user; if the
            // lookup fails, the whole result is null rather than rooms without names.
            getUserInfoList(owners, (code, msg, users) -> {
                if (code == 0) {
                    for (TRTCVoiceRoomDef.RoomInfo room : rooms) {
                        for (TRTCVoiceRoomDef.UserInfo user : users) {
                            if (user.userId.equals(room.ownerId)) room.ownerName = user.userName;
                        }
                    }
                }
                callback.onCallback(code, msg, code == 0 ? rooms : null);
            });
        }));
    }

    // userIdList 为 null 时取当前房间的成员
    public void getUserInfoList(List<String> userIdList, TRTCVoiceRoomCallback.UserListCallback callback) {
        // Adapts the three-argument list callback so that every failure delivers a null list.
        TRTCVoiceRoomCallback.ActionCallback error = (code, msg) -> callback.onCallback(code, msg, null);
        List<TRTCVoiceRoomDef.UserInfo> users = new ArrayList<>();
        if (userIdList != null) {
            V2TIMManager.getInstance().getUsersInfo(userIdList, value(error, (List<V2TIMUserFullInfo> infos) -> {
                for (V2TIMUserFullInfo info : infos) users.add(userInfo(info.getUserID(), info.getNickName(), info.getFaceUrl()));
                callback.onCallback(0, "success", users);
            }));
        } else if (mRoomId == null) {
            error.onCallback(ERR, "not in a room");
        } else {
            V2TIMManager.getGroupManager().getGroupMemberList(mRoomId, 0, 0, value(error, (V2TIMGroupMemberInfoResult result) -> {
                for (V2TIMGroupMemberFullInfo m : result.getMemberInfoList()) users.add(userInfo(m.getUserID(), m.getNickName(), m.getFaceUrl()));
                callback.onCallback(0, "success", users);
            }));
        }
    }

    // 读房间属性后进入 TRTC 房间, 进房结果在 onEnterRoom 中回调
    private void enter(String groupId, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Used after createRoom or joinGroup, when the attributes have not yet been read.
        V2TIMManager.getGroupManager().getGroupAttributes(groupId, null, value(callback, attributes -> enter(groupId, attributes, callback)));
    }

    private void enter(String groupId, Map<String, String> attributes, TRTCVoiceRoomCallback.ActionCallback callback) {
        // RoomInfo is rebuilt through getRoomInfoList, which also rejects a group whose
        // introduction lacks needRequest.
        getRoomInfoList(Collections.singletonList(Integer.parseInt(groupId)), (code, msg, rooms) -> {
            if (code != 0 || rooms.isEmpty()) {
                callback.onCallback(code != 0 ? code : ERR, code != 0 ? msg : "not a voice room: " + groupId);
                return;
            }
            // Any current room is left before the new state is set, so switching rooms exits the
            // old TRTC room first.
            leaveRoom();
            mRoomId = groupId;
            mRoomInfo = rooms.get(0);
            // The callback and attributes are kept for onEnterRoom, which completes the entry
            // asynchronously.
            mEnterCallback = callback;
            mEnterAttributes = attributes;
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.sdkAppId = mSdkAppId;
            params.userId = mUserId;
            params.userSig = mUserSig;
            params.roomId = mRoomInfo.roomId;
            // Everyone enters as audience; applySeats switches the role to anchor only when this
            // user appears on a seat.
            params.role = TRTCCloudDef.TRTCRoleAudience;
            // The listener is set on every entry, before enterRoom, so that this entry's
            // onEnterRoom reaches mTRTCListener.
            trtc().setListener(mTRTCListener);
            trtc().enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VOICE_CHATROOM);
        });
    }

    private void roomDestroyed(String roomId) {
        // Notices for other groups are ignored, e.g. a dismissal of a room already left.
        if (!roomId.equals(mRoomId)) return;
        leaveRoom();
        if (mDelegate != null) mDelegate.onRoomDestroy(roomId);
    }

    private void leaveRoom() {
        // Does nothing when not in a room, so repeated calls have no effect.
        if (mRoomId == null) return;
        mRoomId = null;
        mRoomInfo = null;
        mSeats = new ArrayList<>();
        trtc().exitRoom();
    }

    // ---------------- 麦位 ----------------

    public void enterSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Any room member may take a seat. The checks run on freshly read attributes, so a seat
        // that someone else took since the last local update is reported as taken.
        changeSeats(false, callback, seats -> {
            TRTCVoiceRoomDef.SeatInfo seat = seat(seats, seatIndex);
            if (seat == null) return "no seat " + seatIndex;
            // A user may hold only one seat at a time.
            if (indexOf(seats, mUserId) >= 0) return "already on seat " + indexOf(seats, mUserId);
            if (seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE) return "seat " + seatIndex + " is closed";
            if (seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED) return "seat " + seatIndex + " is taken";
            seat.status = TRTCVoiceRoomDef.SeatInfo.STATUS_USED;
            seat.userId = mUserId;
            return null;
        });
    }

    public void leaveSeat(TRTCVoiceRoomCallback.ActionCallback callback) {
        // The seat is found by indexOf, which counts only seats with USED status.
        changeSeats(false, callback, seats -> {
            int index = indexOf(seats, mUserId);
            if (index < 0) return "not on a seat";
            seats.get(index).status = TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED;
            seats.get(index).userId = null;
            return null;
        });
    }

    public void pickSeat(int seatIndex, String userId, TRTCVoiceRoomCallback.ActionCallback callback) {
        // The single UNUSED check refuses closed seats as well as taken ones.
        changeSeats(true, callback, seats -> {
            TRTCVoiceRoomDef.SeatInfo seat = seat(seats, seatIndex);
            if (seat == null) return "no seat " + seatIndex;
            if (seat.status != TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED) return "seat " + seatIndex + " is not free";
            if (indexOf(seats, userId) >= 0) return userId + " is already on a seat";
            seat.status = TRTCVoiceRoomDef.SeatInfo.STATUS_USED;
            seat.userId = userId;
            return null;
        });
    }

    public void kickSeat(int seatIndex, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Only a USED seat can be emptied; its mute flag is kept.
        changeSeats(true, callback, seats -> {
            TRTCVoiceRoomDef.SeatInfo seat = seat(seats, seatIndex);
            if (seat == null) return "no seat " + seatIndex;
            if (seat.status != TRTCVoiceRoomDef.SeatInfo.STATUS_USED) return "no one on seat " + seatIndex;
            seat.status = TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED;
            seat.userId = null;
            return null;
        });
    }

    public void muteSeat(int seatIndex, boolean isMute, TRTCVoiceRoomCallback.ActionCallback callback) {
        // Mute applies to a seat of any status and carries over to later occupants, since taking
        // or emptying a seat leaves the flag alone.
        changeSeats(true, callback, seats -> {
            TRTCVoiceRoomDef.SeatInfo seat = seat(seats, seatIndex);
            if (seat == null) return "no seat " + seatIndex;
            seat.mute = isMute;
            return null;
        });
    }

    // 关闭时麦上的人被请下; 打开只对已关闭的麦位生效
    public void closeSeat(int seatIndex, boolean isClose, TRTCVoiceRoomCallback.ActionCallback callback) {
        changeSeats(true, callback, seats -> {
            TRTCVoiceRoomDef.SeatInfo seat = seat(seats, seatIndex);
            if (seat == null) return "no seat " + seatIndex;
            // When opening, a seat that is not closed is left as it is; e.g. opening a used seat
            // still writes the unchanged list and reports success, and applySeats then finds no
            // change.
            if (isClose || seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE) {
                seat.status = isClose ? TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE : TRTCVoiceRoomDef.SeatInfo.STATUS_UNUSED;
                seat.userId = null;
            }
            return null;
        });
    }

    // 读最新麦位 -> 修改 -> 写回群属性 -> 本地应用(回调事件)
    private void changeSeats(boolean ownerOnly, TRTCVoiceRoomCallback.ActionCallback callback, SeatChange change) {
        // Owner-only edits need isOwner, the others only room membership; both checks report their
        // own error.
        if (ownerOnly ? !isOwner(callback) : !inRoom(callback)) return;
        // The room id is captured; applySeats drops a list for any room other than the current
        // one, so a reply that arrives after leaving changes nothing.
        String roomId = mRoomId;
        V2TIMManager.getGroupManager().getGroupAttributes(roomId, null, value(callback, attributes -> {
            // The freshly read attributes are applied first, so local state and events catch up
            // with other members' changes before this edit.
            applyAttributes(roomId, attributes);
            // The attributes are parsed again to get a separate list for the edit, because the
            // list applied above is now mSeats; mutating it would make applySeats see no change.
            List<TRTCVoiceRoomDef.SeatInfo> seats = parseSeats(attributes);
            String error = change.apply(seats);
            if (error != null) {
                callback.onCallback(ERR, error);
                return;
            }
            // Every seat key is written, not only the changed one, and the local list is applied
            // only after the write succeeds.
            V2TIMManager.getGroupManager().setGroupAttributes(roomId, seatAttributes(seats), done(callback, () -> applySeats(roomId, seats)));
        }));
    }

    private void applyAttributes(String roomId, Map<String, String> attributes) {
        List<TRTCVoiceRoomDef.SeatInfo> seats = parseSeats(attributes);
        // A map with no seat0 key parses to an empty list, which is ignored instead of clearing
        // the seats.
        if (!seats.isEmpty()) applySeats(roomId, seats);
    }

    // 与当前麦位比较, 每个变化回调一次; 自己上/下麦时切换 TRTC 角色和采集, 自己的麦位被禁时静音
    private void applySeats(String roomId, List<TRTCVoiceRoomDef.SeatInfo> seats) {
        // Lists for any other room are dropped, including every list after leaveRoom has set
        // mRoomId to null.
        if (!roomId.equals(mRoomId)) return;
        List<TRTCVoiceRoomDef.SeatInfo> old = mSeats;
        // Lists are compared through their serialized attribute maps, so lists with equal content
        // count as unchanged and raise no events.
        if (seatAttributes(old).equals(seatAttributes(seats))) return;
        mSeats = seats;
        // This user's seat index before and after the change, or -1 when not seated.
        int oldMine = indexOf(old, mUserId);
        int mine = indexOf(seats, mUserId);
        // Role and capture change only when the user goes from no seat to a seat or back; moving
        // between seats keeps both.
        if ((oldMine >= 0) != (mine >= 0)) {
            trtc().switchRole(mine >= 0 ? TRTCCloudDef.TRTCRoleAnchor : TRTCCloudDef.TRTCRoleAudience);
            if (mine >= 0) trtc().startLocalAudio(mAudioQuality); else trtc().stopLocalAudio();
        }
        // Local mute follows the seat's flag on taking a seat or when the held seat's flag
        // changes; e.g. moving from muted seat 1 to unmuted seat 3 unmutes.
        if (mine >= 0 && (oldMine < 0 || old.get(oldMine).mute != seats.get(mine).mute)) {
            trtc().muteLocalAudio(seats.get(mine).mute);
        }
        // The TRTC state above is updated even without a delegate; only the events need one.
        if (mDelegate == null) return;
        mDelegate.onSeatListChange(seats);
        // Per-seat events pair old and new seats by index, so a change in seat count raises only
        // onSeatListChange.
        if (old.size() != seats.size()) return;
        for (int i = 0; i < seats.size(); i++) {
            TRTCVoiceRoomDef.SeatInfo o = old.get(i), n = seats.get(i);
            // A user counts as seated only with USED status, so a leftover userId on a free or
            // closed seat is ignored.
            String oldUser = o.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED ? o.userId : null;
            String newUser = n.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED ? n.userId : null;
            // A seat that switches from user A to user B raises a leave for A, then an enter for
            // B.
            if (oldUser != null && !oldUser.equals(newUser)) seatEvent(i, oldUser, false);
            if (newUser != null && !newUser.equals(oldUser)) seatEvent(i, newUser, true);
            if (o.mute != n.mute) mDelegate.onSeatMute(i, n.mute);
            boolean closed = n.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE;
            // onSeatClose fires when a seat enters or leaves CLOSE status, and carries the new
            // state.
            if ((o.status == TRTCVoiceRoomDef.SeatInfo.STATUS_CLOSE) != closed) mDelegate.onSeatClose(i, closed);
        }
    }

    private void seatEvent(int index, String userId, boolean enter) {
        // The event waits on a profile lookup, so it can arrive after onSeatListChange and in a
        // different order than the seats.
        withUser(userId, user -> {
            if (enter) mDelegate.onAnchorEnterSeat(index, user); else mDelegate.onAnchorLeaveSeat(index, user);
        });
    }

    private static List<TRTCVoiceRoomDef.SeatInfo> parseSeats(Map<String, String> attributes) {
        List<TRTCVoiceRoomDef.SeatInfo> seats = new ArrayList<>();
        // Reads seat0, seat1 and so on until the first missing index, so a gap ends the list; e.g.
        // keys seat0, seat1 and seat3 give two seats.
        for (int i = 0; attributes.containsKey(KEY_SEAT + i); i++) {
            JSONObject json = JSON.parseObject(attributes.get(KEY_SEAT + i));
            TRTCVoiceRoomDef.SeatInfo seat = new TRTCVoiceRoomDef.SeatInfo();
            // Missing fields read as 0, false and null through fastjson's value getters.
            seat.status = json.getIntValue("status");
            seat.mute = json.getBooleanValue("mute");
            seat.userId = json.getString("userId");
            seats.add(seat);
        }
        return seats;
    }

    /**
     * Inverse of parseSeats: seat i becomes key seat plus i with a JSON object of status, mute and
     * userId. applySeats also uses it to compare two lists.
     */
    private static HashMap<String, String> seatAttributes(List<TRTCVoiceRoomDef.SeatInfo> seats) {
        HashMap<String, String> attributes = new HashMap<>();
        for (int i = 0; i < seats.size(); i++) {
            TRTCVoiceRoomDef.SeatInfo seat = seats.get(i);
            JSONObject json = new JSONObject();
            json.put("status", seat.status);
            json.put("mute", seat.mute);
            json.put("userId", seat.userId);
            attributes.put(KEY_SEAT + i, json.toJSONString());
        }
        return attributes;
    }

    private static TRTCVoiceRoomDef.SeatInfo seat(List<TRTCVoiceRoomDef.SeatInfo> seats, int index) {
        // An index outside the list gives null, which every seat edit reports as no such seat.
        return index >= 0 && index < seats.size() ? seats.get(index) : null;
    }

    /**
     * Only USED seats match, and a null userId argument matches nothing.
     */
    private static int indexOf(List<TRTCVoiceRoomDef.SeatInfo> seats, String userId) {
        for (int i = 0; i < seats.size(); i++) {
            TRTCVoiceRoomDef.SeatInfo seat = seats.get(i);
            if (seat.status == TRTCVoiceRoomDef.SeatInfo.STATUS_USED && seat.userId != null && seat.userId.equals(userId)) return i;
        }
        return -1;
    }

    // ---------------- 音频 ----------------

    public void startMicrophone() {
        // Starts capture with the stored quality, whether or not this user holds a seat.
        trtc().startLocalAudio(mAudioQuality);
    }

    public void stopMicrophone() {
        trtc().stopLocalAudio();
    }

    // 下次打开采集时生效
    public void setAudioQuality(int quality) {
        mAudioQuality = quality;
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

    public void setSpeaker(boolean useSpeaker) {
        // true routes audio to the speaker, false to the earpiece.
        trtc().setAudioRoute(useSpeaker ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    public void setAudioCaptureVolume(int volume) {
        trtc().setAudioCaptureVolume(volume);
    }

    public void setAudioPlayoutVolume(int volume) {
        trtc().setAudioPlayoutVolume(volume);
    }

    public void setVoiceEarMonitorEnable(boolean enable) {
        trtc().getAudioEffectManager().enableVoiceEarMonitor(enable);
    }

    // ---------------- 消息 ----------------

    public void sendRoomTextMsg(String message, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!inRoom(callback)) return;
        // The sender's own message is also given to the delegate. That echo waits on a profile
        // lookup, while the caller's success is reported at once.
        V2TIMManager.getInstance().sendGroupTextMessage(message, mRoomId, PRIORITY, value(callback, (V2TIMMessage sent) -> {
            withUser(mUserId, user -> mDelegate.onRecvRoomTextMsg(message, user));
            callback.onCallback(0, "success");
        }));
    }

    public void sendRoomCustomMsg(String cmd, String message, TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!inRoom(callback)) return;
        JSONObject data = new JSONObject();
        data.put("cmd", cmd);
        data.put("message", message);
        // The payload is JSON with cmd and message, the shape onRecvGroupCustomMessage parses;
        // both ends convert between text and bytes with the platform default charset.
        V2TIMManager.getInstance().sendGroupCustomMessage(data.toJSONString().getBytes(), mRoomId, PRIORITY, value(callback, (V2TIMMessage sent) -> {
            withUser(mUserId, user -> mDelegate.onRecvRoomCustomMsg(cmd, message, user));
            callback.onCallback(0, "success");
        }));
    }

    // ---------------- 邀请 ----------------

    public String sendInvitation(String cmd, String userId, String content, TRTCVoiceRoomCallback.ActionCallback callback) {
        JSONObject data = new JSONObject();
        data.put("businessID", BUSINESS_ID);
        data.put("roomId", mRoomId);
        data.put("cmd", cmd);
        data.put("content", content);
        // One-element arrays let the callback lambda record the id and the failure, because a
        // lambda cannot assign local variables.
        String[] id = new String[1];
        boolean[] failed = new boolean[1];
        id[0] = V2TIMManager.getSignalingManager().invite(userId, data.toJSONString(), false, null, 0, done((code, msg) -> {
            failed[0] = true;
            mInviteIds.remove(id[0]);
            callback.onCallback(code, msg);
        }, null, () -> callback.onCallback(0, "success")));
        // If the SDK reports failure before invite returns, failed is already set and the id is
        // not tracked; a later failure removes the tracked id instead.
        if (!failed[0]) mInviteIds.add(id[0]);
        // The returned id is the one cancelInvitation and the signaling events use.
        return id[0];
    }

    public void acceptInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getSignalingManager().accept(id, null, invitationEnded(id, callback, () -> mDelegate.onInviteeAccepted(id, mUserId)));
    }

    public void rejectInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getSignalingManager().reject(id, null, invitationEnded(id, callback, () -> mDelegate.onInviteeRejected(id, mUserId)));
    }

    public void cancelInvitation(String id, TRTCVoiceRoomCallback.ActionCallback callback) {
        V2TIMManager.getSignalingManager().cancel(id, null, invitationEnded(id, callback, () -> mDelegate.onInvitationCancelled(id, mUserId)));
    }

    private V2TIMCallback invitationEnded(String id, TRTCVoiceRoomCallback.ActionCallback callback, Runnable event) {
        return done(callback, () -> {
            // The delegate event fires only if the id was still open, so a response that arrives
            // after the other side ended the invitation is not reported twice.
            if (mInviteIds.remove(id) && mDelegate != null) event.run();
        });
    }

    // ---------------- 工具 ----------------

    private boolean inRoom(TRTCVoiceRoomCallback.ActionCallback callback) {
        // The error is reported here, so callers only need to return on false.
        if (mRoomId == null) callback.onCallback(ERR, "not in a room");
        return mRoomId != null;
    }

    private boolean isOwner(TRTCVoiceRoomCallback.ActionCallback callback) {
        if (!inRoom(callback)) return false;
        // The owner is compared against the RoomInfo loaded at entry; it is not read again.
        boolean owner = mRoomInfo.ownerId != null && mRoomInfo.ownerId.equals(mUserId);
        if (!owner) callback.onCallback(ERR, "only the room owner can do this");
        return owner;
    }

    // 取用户资料后回调事件(有 delegate 时)
    private void withUser(String userId, Consumer<TRTCVoiceRoomDef.UserInfo> event) {
        getUserInfoList(Collections.singletonList(userId), (code, msg, users) -> {
            // A failed or empty lookup still fires the event, with a bare UserInfo that holds only
            // the id.
            if (mDelegate != null) event.accept(code == 0 && !users.isEmpty() ? users.get(0) : userInfo(userId, null, null));
        });
    }

    private static JSONObject json(String text) {
        // Parse failures become null, so callers can skip data they cannot read.
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TRTCVoiceRoomDef.UserInfo userInfo(String userId, String userName, String userAvatar) {
        TRTCVoiceRoomDef.UserInfo user = new TRTCVoiceRoomDef.UserInfo();
        user.userId = userId;
        user.userName = userName;
        user.userAvatar = userAvatar;
        return user;
    }

    private static TRTCVoiceRoomDef.UserInfo userInfo(V2TIMGroupMemberInfo member) {
        return userInfo(member.getUserID(), member.getNickName(), member.getFaceUrl());
    }

    // IM 回调: 成功时先做 success, 再回调 callback 成功; 失败时回调 code/desc
    private static V2TIMCallback done(TRTCVoiceRoomCallback.ActionCallback callback, Runnable success) {
        return done(callback, callback, success);
    }

    // then 非空时成功后不回调 callback, 交给 then 继续
    private static V2TIMCallback done(TRTCVoiceRoomCallback.ActionCallback callback, TRTCVoiceRoomCallback.ActionCallback finish, Runnable then) {
        return new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // then runs before the success report, so state it sets, e.g. the credentials in
                // login, is in place when the caller hears success.
                then.run();
                if (finish != null) finish.onCallback(0, "success");
            }

            @Override
            public void onError(int code, String desc) {
                callback.onCallback(code, desc);
            }
        };
    }

    /**
     * Adapts a value callback: the result goes to success, and errors go to the action callback as
     * code and description.
     */
    private static <T> V2TIMValueCallback<T> value(TRTCVoiceRoomCallback.ActionCallback error, Consumer<T> success) {
        return new V2TIMValueCallback<T>() {
            @Override
            public void onSuccess(T t) {
                success.accept(t);
            }

            @Override
            public void onError(int code, String desc) {
                error.onCallback(code, desc);
            }
        };
    }

    // ---------------- 事件来源 ----------------

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onEnterRoom(long result) {
            // The pending callback is taken and cleared first, so each entry completes only once.
            TRTCVoiceRoomCallback.ActionCallback callback = mEnterCallback;
            mEnterCallback = null;
            if (callback == null) return;
            if (result < 0) {
                // On failure mRoomId is cleared so inRoom reports not in a room, and the negative
                // TRTC result is passed on as the code.
                mRoomId = null;
                callback.onCallback((int) result, "enter TRTC room failed");
                return;
            }
            // Volume reports every 300 ms feed onUserVoiceVolume.
            trtc().enableAudioVolumeEvaluation(300);
            if (mDelegate != null) mDelegate.onRoomInfoChange(mRoomInfo);
            // The seats read before entry are applied now, which switches the role and raises seat
            // events; nothing happens if the group has no seat0.
            applyAttributes(mRoomId, mEnterAttributes);
            withUser(mUserId, user -> mDelegate.onAudienceEnter(user));
            // The caller's success comes last, after the room info and seats are applied.
            callback.onCallback(0, "success");
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            if (mDelegate == null) return;
            // Each user's volume is forwarded; totalVolume is not used.
            for (TRTCCloudDef.TRTCVolumeInfo info : userVolumes) mDelegate.onUserVolumeUpdate(info.userId, info.volume);
        }
    };

    private final V2TIMSimpleMsgListener mMsgListener = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvGroupTextMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, String text) {
            // Messages for other groups, or when there is no delegate, are dropped.
            if (groupID.equals(mRoomId) && mDelegate != null) mDelegate.onRecvRoomTextMsg(text, userInfo(sender));
        }

        @Override
        public void onRecvGroupCustomMessage(String msgID, String groupID, V2TIMGroupMemberInfo sender, byte[] customData) {
            if (!groupID.equals(mRoomId) || mDelegate == null) return;
            // Decodes the JSON that sendRoomCustomMsg builds.
            JSONObject data = JSON.parseObject(new String(customData));
            mDelegate.onRecvRoomCustomMsg(data.getString("cmd"), data.getString("message"), userInfo(sender));
        }
    };

    private final V2TIMGroupListener mGroupListener = new V2TIMGroupListener() {
        @Override
        public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
            if (!groupID.equals(mRoomId) || mDelegate == null) return;
            for (V2TIMGroupMemberInfo member : memberList) {
                // This user's own entry is skipped here because onEnterRoom reports it.
                if (!member.getUserID().equals(mUserId)) mDelegate.onAudienceEnter(userInfo(member));
            }
        }

        @Override
        public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
            // A dismissal leaves TRTC and reports onRoomDestroy, but only for the current room.
            roomDestroyed(groupID);
        }

        @Override
        public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
            // Seat edits made by other members arrive here and go through the same diff as local
            // ones.
            applyAttributes(groupID, groupAttributeMap);
        }
    };

    private final V2TIMSignalingListener mSignalingListener = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, String groupID, List<String> inviteeList, String data) {
            JSONObject json = json(data);
            // Invitations with unreadable data or from another business are ignored and not
            // tracked.
            if (json == null || !BUSINESS_ID.equals(json.getString("businessID"))) return;
            // Tracked so that the first end event, from either side, is reported exactly once.
            mInviteIds.add(inviteID);
            if (mDelegate != null) mDelegate.onReceiveNewInvitation(inviteID, inviter, json.getString("cmd"), json.getString("content"));
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            // Events for ids that are not tracked, or that have already ended, are ignored.
            if (mInviteIds.remove(inviteID) && mDelegate != null) mDelegate.onInviteeAccepted(inviteID, invitee);
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            if (mInviteIds.remove(inviteID) && mDelegate != null) mDelegate.onInviteeRejected(inviteID, invitee);
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            if (mInviteIds.remove(inviteID) && mDelegate != null) mDelegate.onInvitationCancelled(inviteID, inviter);
        }
    };
}
