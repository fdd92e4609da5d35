package com.garviren.tencentimpro;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RYIM extends UniModule {	

	private Boolean isAuth;//是否授权
	private RYIMDataModel dataModel;//传输数据模型
	
	private V2TIMMessageManager mTIMMessageManager;
	
	/******************** 主动监听 ********************/
	
	private UniJSCallback mDownloadVideoListenCallback;
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadVideoListener(JSONObject options, UniJSCallback callback) {
		// Every entry point checks authorization first. An unauthorized call gets a 110 error and
		// nothing else runs.
		if(isAuth == false) {
			callbackParam(callback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// Clearing the field is enough to stop events, because each download callback checks for
		// null before invoking.
		if(mDownloadVideoListenCallback != null){
			mDownloadVideoListenCallback = null;
		}
		callbackSucc(callback);
	}
	
	//下载视频
    @UniJSMethod(uiThread = false)
    public void downloadVideo(JSONObject options, UniJSCallback callback) {	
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
	            // findMessages can succeed with an empty list when the id is unknown. That case is
	            // reported as a failure with code 911.
	            if(msgArray.size() == 0) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMVideoElem videoElem = v2TIMMessage.getVideoElem();	
				// The local path comes from the element's UUID. The same video always maps to the
				// same file, and that file acts as the download cache.
				final String videoPath = dataModel.hyDownloadPath(videoElem.getVideoUUID());
				File downloadFile = new File(videoPath);
				if(downloadFile.exists()) {
					// The file at the UUID-derived path already exists, so no download runs. A
					// single onSuccess goes to the listener, and nothing is sent if no listener is
					// set.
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
							// The listener is read again on each event, so removing it
							// mid-download silences the events that follow. The download itself
							// keeps running.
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
    	// Replies at once, before findMessages answers. Lookup errors still reach this callback
    	// through onError, but download progress and results go only to the video listener.
    	callbackSucc(callback);
    }
    
	private UniJSCallback mDownloadSoundListenCallback;
	
	// 下载监听 - 设置
	@UniJSMethod(uiThread = false)
	public void setDownloadSoundListener(JSONObject options, UniJSCallback listenCallback) {
		if(isAuth == false) {
			callbackParam(listenCallback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// Only one sound listener is held. A new registration replaces the previous one for all
		// downloads, including ones already in progress.
		mDownloadSoundListenCallback = listenCallback;
		JSONObject res = new JSONObject();
		res.put("status", true);
		// The listener is invoked once right away with status true, which confirms registration.
		// invokeAndKeepAlive keeps it usable for the later download events.
		mDownloadSoundListenCallback.invokeAndKeepAlive(res);
	}
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadSoundListener(JSONObject options, UniJSCallback callback) {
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
	            // An unknown id returns an empty list rather than an error, so it is turned into a
	            // 911 failure here.
	            if(msgArray.size() == 0) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMSoundElem soundElem = v2TIMMessage.getSoundElem();
				// The same sound UUID always gives the same path, which lets an earlier download
				// be reused.
				final String soundPath = dataModel.hyDownloadPath(soundElem.getUUID());
				File downloadFile = new File(soundPath);
				if(downloadFile.exists()) {
					// A cached sound file skips the download. Only an onSuccess event is emitted,
					// and only when a listener is set.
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
							// The listener is rechecked per event, so removing it stops later
							// events but not the transfer.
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
    	// Replies at once, before findMessages answers. Download events reach JS only through the
    	// sound listener, so set that listener before calling.
    	callbackSucc(callback);
    }
	
	private UniJSCallback mDownloadFileListenCallback;
	
	// 下载监听 - 设置
	@UniJSMethod(uiThread = false)
	public void setDownloadFileListener(JSONObject options, UniJSCallback listenCallback) {
		if(isAuth == false) {
			callbackParam(listenCallback, "您未注册sdktoken平台应用, 请先开通");
			return;
		}
		// Only one file listener is held. A new registration replaces the previous one for all
		// downloads, including ones already in progress.
		mDownloadFileListenCallback = listenCallback;
		JSONObject res = new JSONObject();
		res.put("status", true);
		// The listener is invoked once right away with status true, which confirms registration.
		// invokeAndKeepAlive keeps it usable for the later download events.
		mDownloadFileListenCallback.invokeAndKeepAlive(res);
	}
	
	// 下载监听 - 移除
	@UniJSMethod(uiThread = false)
	public void removeDownloadFileListener(JSONObject options, UniJSCallback callback) {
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
	            // An unknown id returns an empty list rather than an error, so it is turned into a
	            // 911 failure here.
	            if(msgArray.size() == 0) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
				V2TIMMessage v2TIMMessage = msgArray.get(0);
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMFileElem fileElem = v2TIMMessage.getFileElem();	
				// The same file UUID always gives the same path, which lets an earlier download be
				// reused.
				final String filePath = dataModel.hyDownloadPath(fileElem.getUUID());
				File downloadFile = new File(filePath);
				if(downloadFile.exists()) {
					// A cached file skips the download. Only an onSuccess event is emitted, and
					// only when a listener is set.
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
							// The listener is rechecked per event, so removing it stops later
							// events but not the transfer.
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
    	// Replies at once, before findMessages answers. Download events reach JS only through the
    	// file listener, so set that listener before calling.
    	callbackSucc(callback);
    }
	
	// 下载转发消息列表
	@UniJSMethod(uiThread = false)
	public void downloadMergeMessage(JSONObject options, final UniJSCallback callback) {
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
	            // An unknown id returns an empty list rather than an error, so it is turned into a
	            // 911 failure here.
	            if(msgArray.size() == 0) {
					callbackFail(callback, "msgId参数值非法");		
	                return;
	            }			
				V2TIMMessage v2TIMMessage = msgArray.get(0);	
				final JSONObject jsMessage = dataModel.jsMessage(v2TIMMessage, false);
				V2TIMMergerElem mergerElem = v2TIMMessage.getMergerElem();
				mergerElem.downloadMergerMessage( new V2TIMValueCallback<List<V2TIMMessage>>() {
					@Override
					public void onError(int code, String desc) {
						callbackFail(callback, code, desc);
					}
					@Override
					public void onSuccess(List<V2TIMMessage> msgArray) {
						JSONArray subMessageList = dataModel.jsMessageList(msgArray, false);	
						JSONObject success = new JSONObject();
						success.put("status", true);
						success.put("msgId", msgId);
						success.put("message", jsMessage);
						success.put("messageList", subMessageList);
						// Unlike the file downloads, this reply comes only after the merged
						// messages are fetched. It uses invoke, so the callback fires once.
						callback.invoke(success);
					}
				});
			}		
		});	
	}
	
	// 获取视频缩略图以及信息
	@UniJSMethod(uiThread = false)
	public void genSnapshotImage(JSONObject options, UniJSCallback callback) {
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
			retriever.setDataSource(videoPath);
			String mDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Takes the first sync frame at or after time 0. The result can be null for unreadable
			// or audio-only sources, which is handled below.
			Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
			if(bitmap == null) {
				callbackParam(callback, "无法生成bitmap");
				return;
			}
			// A random UUID gives each snapshot its own name, so repeated calls never overwrite
			// earlier images.
			String imagePath = "tencentIM/snapshot/" + UUID.randomUUID().toString() + ".png";
			String showPath = dataModel.jsImage(bitmap, imagePath);
			int w = bitmap.getWidth(); // 宽
			int h = bitmap.getHeight(); // 高
			// The duration metadata is a string of milliseconds. Long.valueOf throws if the
			// metadata is absent, and that exception reaches the catch below.
			long duration = Long.valueOf(mDuration); // 获取视频时间
			retriever.release(); // 释放资源
						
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
     * Reads two hex digits per byte, and a trailing odd digit is ignored. Byte.decode only accepts
     * values 0x00 to 0x7f here; for example "7f" gives 127, while "80" throws
     * NumberFormatException.
     */
    private byte[] hexStr2Bytes(String hexStr){  
        int len = (hexStr.length() / 2);  
        System.out.println(len);  
        byte[] result = new byte[len];  
        for (int i = 0; i < len; i++)  
            result[i] = Byte.decode("0x" + hexStr.substring(i*2, i*2+1) + hexStr.substring(i*2+1, i*2+2));  
        return result;  
    }  
      
    /**
     * Decodes pairs of hex digits as UTF-8 bytes, for example "4a" gives 4*16+10 = 74. Only
     * lowercase digits are found by indexOf; any other character yields -1 and corrupts the byte.
     */
    private String hexStr2Str(String hexStr) throws UnsupportedEncodingException{  
        String str = "0123456789abcdef";  
        char[] hexs = hexStr.toCharArray();  
        byte[] bytes = new byte[hexStr.length() / 2];  
        int n;  
       
        for (int i = 0; i < bytes.length; i++) {  
            n = str.indexOf(hexs[2 * i]) * 16;  
            n += str.indexOf(hexs[2 * i + 1]);  
            // The mask keeps the low 8 bits, so pair values 128 to 255 wrap into negative bytes as
            // UTF-8 decoding expects.
            bytes[i] = (byte) (n & 0xff);  
        }  
        return new String(bytes, "UTF-8");  
    }  
	
	/******************** 共用方法 ********************/
	
	private void callbackParam(UniJSCallback callback, int code, String msg) {
		JSONObject fail = new JSONObject();
		fail.put("code", code);
		fail.put("msg", msg);	
		callback.invoke(fail);		
	}
	
	private void callbackParam(UniJSCallback callback, String msg) {
		// Parameter and authorization errors always use code 110, which separates them from SDK
		// and lookup failures.
		callbackParam(callback, 110, msg);
	}
	
	/**
	 * keepAlive decides whether the JS callback can be invoked again. Passing false releases it
	 * after this call.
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
	
	private void callbackSucc(UniJSCallback callback, Boolean status) {
		callbackSucc(callback, status, false);
	}
	
	private void callbackSucc(UniJSCallback callback) {
		callbackSucc(callback, true, false);
	}
	
	private void callbackFail(UniJSCallback callback, int code, String msg) {
		JSONObject fail = new JSONObject();
		fail.put("code", code);
		fail.put("msg", msg);
		callback.invoke(fail);
	}
	
	private void callbackFail(UniJSCallback callback, String msg) {
		// Lookup failures without an SDK code use 911. SDK errors pass their own code through the
		// int overload.
		callbackFail(callback, 911, msg);
	}
}
