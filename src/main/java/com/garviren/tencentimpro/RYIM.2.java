package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSignalingManager;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Uni-app module that bridges the IM SDK signaling and message APIs to JS. Created messages and
 * elems stay on the native side in maps keyed by random UUIDs, and JS refers to them by those
 * keys.
 */
public class RYIM extends UniModule {
	private RYIMDataModel dataModel; // 数据转换模型类

	private V2TIMSignalingManager mSignalingManager;
	private V2TIMMessageManager mTIMMessageManager;
	
	private RYAdvancedMsgListener mAdvancedMsgListener;  // 针对setAdvancedMsgListener
	private UniJSCallback mAdvancedMsgListenCallback;    
	/**
	 * Listeners added through addAdvancedMsgListener, keyed by the listenerId returned to JS, so
	 * each one can be removed on its own.
	 */
	private HashMap<String, RYAdvancedMsgListener> mAdvancedMsgListenerList; // 可用Id移除

	/**
	 * Keyed by the messageKey returned from the create*Message methods.
	 */
	private HashMap<String, V2TIMMessage> messageList; 

	/**
	 * Keyed by the elemKey returned from the create*Elem methods.
	 */
	private HashMap<String, V2TIMElem> elemList;

	private Boolean isAuth;
	
	// 邀请通知
	@UniJSMethod(uiThread = false)
	public void invite(JSONObject options, final UniJSCallback callback) {
		if (options.containsKey("invitee") && options.containsKey("data")) {
			String invitee = options.getString("invitee");
			String data = options.getString("data");

			Boolean onlineUserOnly = false;
			if (options.containsKey("onlineUserOnly")) {
				onlineUserOnly = options.getBooleanValue("onlineUserOnly");
			}

			V2TIMOfflinePushInfo pushInfo = null;
			if (options.containsKey("offlinePushInfo")) {
				pushInfo = new V2TIMOfflinePushInfo();
				JSONObject offlinePushInfo = options.getJSONObject("offlinePushInfo");
				// Once offlinePushInfo is given, title and desc are both required. A missing one
				// fails the whole invite before anything is sent.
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
					// Uses the platform default charset, unlike the custom message paths, which
					// encode as UTF-8.
					pushInfo.setExt(ext.getBytes());
				}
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

			// Without a timeout option, 0 is passed to the SDK.
			int timeout = 0;
			if (options.containsKey("timeout")) {
				timeout = options.getIntValue("timeout");
			}

			// The SDK returns inviteId synchronously, so JS gets it right away below. A send
			// failure reported later by onError reaches JS through the same callback.
			String inviteId = mSignalingManager.invite(invitee, data, onlineUserOnly, pushInfo, timeout,
					new V2TIMCallback() {
						@Override
						public void onSuccess() {
							// 发送成功只管inviteId
						}

						@Override
						public void onError(int code, String desc) {
							callbackFail(callback, code, desc);
						}
					});
			// This success result only means the invite was handed to the SDK, not that it was
			// delivered.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", true);
			jsonObject.put("inviteId", inviteId);
			callback.invoke(jsonObject);
		} else {
			callbackParam(callback, "invitee和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void inviteInGroup(JSONObject options, final UniJSCallback callback) {
		if (options.containsKey("groupId") && options.containsKey("inviteeList") && options.containsKey("data")) {
			String groupId = options.getString("groupId");
			JSONArray invitee = options.getJSONArray("inviteeList");
			String data = options.getString("data");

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

			String inviteId = mSignalingManager.inviteInGroup(groupId, inviteeList, data, onlineUserOnly, timeout,
					new V2TIMCallback() {
						@Override
						public void onSuccess() {
							// 发送成功只管inviteId
						}

						@Override
						public void onError(int code, String desc) {
							callbackFail(callback, code, desc);
						}
					});
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", true);
			jsonObject.put("inviteId", inviteId);
			callback.invoke(jsonObject);
		} else {
			callbackParam(callback, "groupId、inviteeList和data为必填参数");
		}
	}

	@UniJSMethod(uiThread = false)
	public void cancel(JSONObject options, final UniJSCallback callback) {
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
				// An unknown msgId yields an empty list, not an SDK error, so it is reported as an
				// invalid argument here.
				if (msg.size()==0) {
					callbackFail(callback, "msgId参数值非法");
					return;
				}
				// Only one ID is queried, so only the first result matters.
				V2TIMMessage message = msg.get(0);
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
		if (options.containsKey("inviteId") && options.containsKey("inviter") && options.containsKey("inviteeList")
				&& options.containsKey("data") && options.containsKey("actionType")) {

			String inviteId = options.getString("inviteId");
			String inviter = options.getString("inviter");
			JSONArray inviteeList = options.getJSONArray("inviteeList");
			String data = options.getString("data");
			int actionType = options.getIntValue("actionType");
			// The JS actionType is mapped by dataModel to the SDK's value before it is stored on
			// the signaling info.
			int hyActionType = dataModel.hySingalingActionType(actionType);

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

			// groupId, timeout and businessId are optional. When absent, the SignalingInfo keeps
			// its own defaults.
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
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}

		// The random ID is the only handle JS has to remove this listener later.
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
		// invokeAndKeepAlive keeps the callback usable, so the listener can push later message
		// events through it after this first status reply.
		callback.invokeAndKeepAlive(returnObject);
	};

	// 单个高级消息监听器
	@UniJSMethod(uiThread = false)
	public void setAdvancedMsgListener(final JSONObject options, final UniJSCallback callback) {
		// Single-listener mode keeps only the latest callback and listener in fields. This is
		// separate from the ID-keyed listeners in mAdvancedMsgListenerList.
		mAdvancedMsgListenCallback = callback;
		mAdvancedMsgListener = new RYAdvancedMsgListener();
		mAdvancedMsgListener.setCallback(mAdvancedMsgListenCallback);
		V2TIMAdvancedMsgListener advancedMsgListener = mAdvancedMsgListener.getListener();
		mTIMMessageManager.addAdvancedMsgListener(advancedMsgListener);

		JSONObject returnObject = new JSONObject();
		returnObject.put("status", true);
		// Kept alive for the same reason as in addAdvancedMsgListener: later events reuse this
		// callback.
		mAdvancedMsgListenCallback.invokeAndKeepAlive(returnObject);
	};

	@UniJSMethod(uiThread = false)
	public void removeAdvancedMsgListener(final JSONObject options, final UniJSCallback callback) {
		// hyim.removeAdvancedMsgListener({listenerId:''}) hyim.removeAdvancedMsgListener()
		if (options.containsKey("listenerId")) {
			String listenerId = options.getString("listenerId");
			if (mAdvancedMsgListenerList.containsKey(listenerId)) {
				V2TIMAdvancedMsgListener listener = mAdvancedMsgListenerList.get(listenerId).getListener();
				mTIMMessageManager.removeAdvancedMsgListener(listener);
				mAdvancedMsgListenerList.remove(listenerId);
				return;
			}
		}

		// 单个置空
		if (mAdvancedMsgListenCallback != null) {
			mAdvancedMsgListenCallback = null;
		}

		// Unregisters from the SDK before the field is cleared, while the listener object is still
		// reachable.
		V2TIMAdvancedMsgListener listener = mAdvancedMsgListener.getListener();
		mTIMMessageManager.removeAdvancedMsgListener(listener);
		mAdvancedMsgListener = null;

		callbackSucc(callback);
	};

	/* ------创建消息-------- */
	@UniJSMethod(uiThread = false)
	public void createTextMessage(JSONObject options, final UniJSCallback callback) {
		if (!options.containsKey("text")) {
			callbackParam(callback, "text为必填字段");
			return;
		}
		String text = options.getString("text");
		V2TIMMessage message = mTIMMessageManager.createTextMessage(text);

		// The key is what JS passes back later to refer to this native message object.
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
	public void createTextAtMessage(JSONObject options, final UniJSCallback callback) {
		if (!options.containsKey("text") || !options.containsKey("userIdList")) {
			callbackParam(callback, "text和userIdList参数为必填");
			return;
		}

		String text = options.getString("text");
		JSONArray userIdList = options.getJSONArray("userIdList");
		List<String> userList = new ArrayList();
		for (int i = 0; i < userIdList.size(); i++) {
			String str = userIdList.getString(i);
			// "atAll" from JS is swapped for the SDK's at-all marker, so a mention of everyone
			// survives alongside ordinary user IDs in the same list.
			if ("atAll".equals(str)) {
				str = "__kImSDK_MesssageAtALL__";
			}
			userList.add(str);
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
		if (!isAuth) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}

		if (!options.containsKey("text")) {
			callbackParam(callback, "text为必填字段");
			return;
		}
		String text = options.getString("text");

		// An elem is only built and stored here, not sent. JS receives elemKey to use it in later
		// calls.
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

		String customMsg = options.getString("customMsg");
		byte[] customByte;
		try {
			// Custom payloads are always encoded as UTF-8 bytes. The checked exception is reported
			// to JS as a failure.
			customByte = customMsg.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			callbackFail(callback, e.getLocalizedMessage());
			return;
		}

		// If either description or extension is present, the three-argument overload is used, and
		// both values are read even if only one was supplied.
		if (options.containsKey("description") || options.containsKey("extension")) {
			String description = options.getString("description");
			String extension = options.getString("extension");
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
		// whether both are set on the elem. The data bytes are set in both branches.
		if (options.containsKey("description") || options.containsKey("extension")) {
			String description = options.getString("description");
			String extension = options.getString("extension");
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
		if (!options.containsKey("img")) {
			callbackParam(callback, "img为必填字段");
			return;
		}
		String img = options.getString("img");
		// img is passed to the SDK as a local file path, as in the sample path above.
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
		if (!options.containsKey("path") || !options.containsKey("duration")) {
			callbackParam(callback, "path和duration为必填字段");
			return;
		}
		String path = options.getString("path");
		int duration = options.getIntValue("duration");
		// The SDK takes duration as an integer, read here with getIntValue.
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
		// All four video fields are required. The SDK call takes the snapshot path together with
		// the video path.
		if (!options.containsKey("videoFilePath") || !options.containsKey("type") || !options.containsKey("duration")
				|| !options.containsKey("snapshotPath")) {
			callbackParam(callback, "videoFilePath、type、duration和snapshotPath参数为必填项");
			return;
		}

		String videoFilePath = options.getString("videoFilePath");
		String type = options.getString("type");
		// Duration may come from JS as a fractional number. The cast truncates toward zero, so 5.9
		// seconds becomes 5.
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
}
