/*
 * Converts Tencent IM SDK objects and integer codes into fastjson JSONObject and JSONArray values
 * with fixed key names, and turns script-side integers and JSON back into SDK values. A single
 * shared instance from getInstance holds the document root set by setPath, and every path helper
 * and jsImage builds on that root, so setPath has to run before any media message or bitmap is
 * converted. Message conversion is the central path: jsMessage picks an element converter by
 * element type, walks the chain of extra elements, and may start background downloads into folders
 * under the root, while the JSON carries matching paths that begin with "_doc/". Each converter
 * that returns a JSONObject gives an empty object for null input, and each list converter gives an
 * empty array for a null or empty list. Nearly all code mappings give -1 for an unmatched value;
 * hyLogLevel falls back to 3 instead.
 */
package com.garviren.tencentimpro;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMFriendApplication;
import com.tencent.imsdk.v2.V2TIMFriendCheckResult;
import com.tencent.imsdk.v2.V2TIMFriendGroup;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMFriendInfoResult;
import com.tencent.imsdk.v2.V2TIMFriendOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupApplication;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMLocationElem;
import com.tencent.imsdk.v2.V2TIMMergerElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMReceiveMessageOptInfo;
import com.tencent.imsdk.v2.V2TIMSignalingInfo;
import com.tencent.imsdk.v2.V2TIMSoundElem;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.imsdk.v2.V2TIMVideoElem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no message or user state of its own, only the two path fields, so conversions of different
 * SDK objects do not affect each other. The js-prefixed methods read SDK values and produce JSON
 * or script codes. The hy-prefixed methods produce SDK-side values: disk paths, byte maps or SDK
 * constants.
 */
public class RYIMDataModel {
    /**
     * Shared instance created lazily by getInstance. The field is public, so other code can also
     * read or replace it directly.
     */
    public static RYIMDataModel instance;
    /**
     * Document root given to setPath. jsImage and the large, origin and snapshot path helpers read
     * its current value on every call. It stays null until setPath runs, and any path built from
     * it before then starts with the text "null".
     */
    private String docPath;
    /**
     * Download folder derived once inside setPath, always ending in "/tencentIM/download/".
     * Assigning docPath by any other route would not move it.
     */
    private String downloadDir;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * the paths set through setPath are seen by every caller.
     */
    public static RYIMDataModel getInstance() {
        if (instance == null) {
            instance = new RYIMDataModel();
        }
        return instance;
    }

    /**
     * Stores the root and derives the shared download folder, creating it and any missing parents
     * with mkdirs. For the path "/data/doc" the folder is "/data/doc/tencentIM/download/". Image
     * thumbnails, sounds, videos and files all resolve into this folder, so setPath must run
     * before any of them is converted with downloads enabled.
     */
    public void setPath(String path) {
        docPath = path;

        downloadDir = docPath + "/tencentIM/download/";
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Turns each JSON entry into a UTF-8 byte array under the same key, in the byte-valued form
     * the SDK custom info fields take. Values are read with getString, so the JSON number 5 is
     * stored as the bytes of the text "5". Each key is visited once, so the result has exactly as
     * many entries as the input. jsCustomInfo performs the reverse conversion.
     */
    public HashMap<String, byte[]> hyCustomInfo(JSONObject customInfo) {
        HashMap<String, byte[]> hyCustomInfo = new HashMap<String, byte[]>();
        for (String key : customInfo.keySet()) {
            String value = customInfo.getString(key);
            // Starts as an empty array so that, if encoding throws, the key is still stored with
            // zero bytes rather than being dropped.
            byte[] byteValue = new byte[0];
            try {
                byteValue = value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            hyCustomInfo.put(key, byteValue);
        }
        return hyCustomInfo;
    }

    /**
     * Reverse of hyCustomInfo: decodes each byte array as UTF-8 into a string under the same key.
     * A null map gives {}. Example: {"level": bytes of "7"} becomes {"level":"7"}, so every value
     * reaches the script as a string, never as a number.
     */
    JSONObject jsCustomInfo(Map<String, byte[]> customInfo) {
        JSONObject jsonCustomInfo = new JSONObject();
        if (customInfo == null) return jsonCustomInfo;

        for (String key : customInfo.keySet()) {
            byte[] value = customInfo.get(key);
            // Stays "" if decoding throws, so the key is still present in the output.
            String strValue = "";
            try {
                strValue = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            jsonCustomInfo.put(key, strValue);
        }
        return jsonCustomInfo;
    }

    /**
     * Copies profile fields under fixed keys. Gender goes through jsGender and allow type through
     * jsFriendAllowType so the script sees small 0-based codes, and custom info is decoded by
     * jsCustomInfo. Role, level and birthday are copied without any mapping. jsFriendInfo reuses
     * this for its nested userFullInfo object.
     */
    JSONObject jsUserFullInfo(V2TIMUserFullInfo userFullInfo) {
        JSONObject jsonUserInfo = new JSONObject();
        if (userFullInfo == null) return jsonUserInfo;
        int jsGender = jsGender(userFullInfo.getGender());
        int jsAllowType = jsFriendAllowType(userFullInfo.getAllowType());
        JSONObject jsonCustomInfo = jsCustomInfo(userFullInfo.getCustomInfo());

        jsonUserInfo.put("userId", userFullInfo.getUserID());
        jsonUserInfo.put("nickName", userFullInfo.getNickName());
        jsonUserInfo.put("faceUrl", userFullInfo.getFaceUrl());
        jsonUserInfo.put("selfSignature", userFullInfo.getSelfSignature());
        jsonUserInfo.put("gender", jsGender);
        jsonUserInfo.put("role", userFullInfo.getRole());
        jsonUserInfo.put("level", userFullInfo.getLevel());
        jsonUserInfo.put("birthday", userFullInfo.getBirthday());
        jsonUserInfo.put("allowType", jsAllowType);
        jsonUserInfo.put("customInfo", jsonCustomInfo);
        return jsonUserInfo;
    }

    /**
     * Keeps the input order. A null entry inside the list becomes {} through jsUserFullInfo rather
     * than being skipped.
     */
    JSONArray jsUserFullInfoList(List<V2TIMUserFullInfo> userFullInfoList) {
        JSONArray jsUserFullInfoList = new JSONArray();
        if (userFullInfoList == null || userFullInfoList.size() == 0) return jsUserFullInfoList;
        for (V2TIMUserFullInfo userFullInfo : userFullInfoList) {
            JSONObject jsUserFullInfo = jsUserFullInfo(userFullInfo);
            jsUserFullInfoList.add(jsUserFullInfo);
        }
        return jsUserFullInfoList;
    }

    /**
     * Reduced form with only userId, nickName and faceUrl, under the same three key names that
     * jsUserFullInfo uses for those fields.
     */
    JSONObject jsUserInfo(V2TIMUserInfo userInfo) {
        JSONObject jsUserInfo = new JSONObject();
        if (userInfo == null) return jsUserInfo;

        jsUserInfo.put("userId", userInfo.getUserID());
        jsUserInfo.put("nickName", userInfo.getNickName());
        jsUserInfo.put("faceUrl", userInfo.getFaceUrl());
        return jsUserInfo;
    }

    /**
     * Used both for a message's first text element and for text elements met in the chained
     * element walk of jsMessage.
     */
    private JSONObject jsTextElem(V2TIMTextElem textElem) {
        JSONObject jsTextElem = new JSONObject();
        if (textElem == null) return jsTextElem;
        jsTextElem.put("text", textElem.getText());
        return jsTextElem;
    }

    /**
     * Decodes data and extension as UTF-8. A null description or a null extension becomes "", so
     * those keys carry an empty string rather than null. The output keys are customMsg,
     * description and extension.
     */
    private JSONObject jsCustomElem(V2TIMCustomElem customElem) {
        JSONObject jsCustomElem = new JSONObject();
        if (customElem == null) return jsCustomElem;
        String strData = "";
        try {
            strData = new String(customElem.getData(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String description = customElem.getDescription();
        if (description == null) {
            description = "";
        }
        String extension = "";
        if (customElem.getExtension() != null) {
            try {
                extension = new String(customElem.getExtension(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        jsCustomElem.put("customMsg", strData);
        jsCustomElem.put("description", description);
        jsCustomElem.put("extension", extension);
        return jsCustomElem;
    }

    /**
     * Absolute disk path for a file in the shared download folder, named only by uuid. Thumbnails,
     * sounds, videos and files all resolve here, so their uuids share one namespace. It reads
     * downloadDir, which is only set by setPath.
     */
    String hyDownloadPath(String uuid) {
        return downloadDir + "/" + uuid;
    }

    /**
     * Script-side twin of hyDownloadPath: the same file under the "_doc/" prefix instead of the
     * absolute root. For the uuid "abc" it returns "_doc/tencentIM/download/abc".
     */
    private String jsDownloadPath(String uuid) {
        return "_doc/tencentIM/download/" + uuid;
    }

    /**
     * Creates docPath/tencentIM/large on each call if it is missing, then appends the uuid. With
     * docPath "/d" and the uuid "abc" it returns "/d/tencentIM/large/abc". jsImageElem calls it
     * for every large image, so the folder appears even when nothing is downloaded into it.
     */
    String hyLargeImagePath(String uuid) {
        String dir = docPath + "/tencentIM/large";
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return dir + "/" + uuid;
    }

    /**
     * Pairs with hyLargeImagePath. For the uuid "abc" it gives "_doc/tencentIM/large/abc", which
     * jsImageElem stores in the path key of the large slot.
     */
    private String jsLargeImagePath(String uuid) {
        return "_doc/tencentIM/large/" + uuid;
    }

    /**
     * Same scheme as hyLargeImagePath for the origin folder. With docPath "/d" and the uuid "abc"
     * it returns "/d/tencentIM/origin/abc", creating the folder first if needed.
     */
    String hyOriginImagePath(String uuid) {
        String dir = docPath + "/tencentIM/origin";
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return dir + "/" + uuid;
    }

    /**
     * Script-side form of hyOriginImagePath, for example "_doc/tencentIM/origin/abc".
     */
    private String jsOriginImagePath(String uuid) {
        return "_doc/tencentIM/origin/" + uuid;
    }

    /**
     * Builds imageList with three fixed slots indexed by jsImageType: thumb at 0, large at 1 and
     * origin at 2. Each SDK image fills its own slot with uuid, type, size, width, height and the
     * script path, and a slot with no matching image stays "". Only the thumbnail is ever
     * downloaded, and only when needDownload is true, its uuid is non-empty and the file is
     * absent. Example: a thumb alone with the uuid "t1" gives [item, "", ""], where item.path is
     * "_doc/tencentIM/download/t1".
     */
    private JSONObject jsImageElem(V2TIMImageElem imageElem, Boolean needDownload) {
        JSONObject jsImageElem = new JSONObject();
        if (imageElem == null) return jsImageElem;

        String localPath = imageElem.getPath();
        // one slot per image type: thumb, large, origin
        JSONArray imageList = new JSONArray();
        for (int i = 0; i < 3; i++) {
            imageList.add("");
        }

        // The slot comes from the mapped type, so if two images report the same type, the later
        // one overwrites the earlier one in that slot.
        for (V2TIMImageElem.V2TIMImage image : imageElem.getImageList()) {
            String uuid = image.getUUID();
            if (uuid == null) {
                uuid = "";
            }
            int type = jsImageType(image.getType());
            String hyPath = "";
            String jsPath = "";
            // An empty uuid leaves both paths as "", so the item's path is "" and the download
            // condition below fails.
            if (uuid.length() > 0) {
                if (type == 0) {
                    hyPath = hyDownloadPath(uuid);
                    jsPath = jsDownloadPath(uuid);
                }
                if (type == 1) {
                    hyPath = hyLargeImagePath(uuid);
                    jsPath = jsLargeImagePath(uuid);
                }
                if (type == 2) {
                    hyPath = hyOriginImagePath(uuid);
                    jsPath = jsOriginImagePath(uuid);
                }
            }

            // The download runs in the background and every callback is empty, so this method
            // returns at once. The path already placed in the item may name a file that is not
            // written yet. Once the file exists on disk, later conversions of the same message
            // skip the download.
            if (type == 0 && uuid.length() > 0 && needDownload && !new File(hyPath).exists()) {
                image.downloadImage(hyPath, new V2TIMDownloadCallback() {
                    @Override
                    public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String desc) {
                    }
                });
            }
            // Size, width and height are copied as the SDK reports them, whether or not a local
            // copy exists.
            int size = image.getSize();
            int width = image.getWidth();
            int height = image.getHeight();

            JSONObject item = new JSONObject();
            item.put("uuid", uuid);
            item.put("type", type);
            item.put("size", size);
            item.put("width", width);
            item.put("height", height);
            item.put("path", jsPath);
            // Uses set rather than add. The list already holds three placeholders, and replacing
            // by index keeps thumb, large and origin at fixed positions whatever order the SDK
            // lists them in.
            imageList.set(type, item);
        }


        jsImageElem.put("imageList", imageList);
        // Carries the element's own getPath value as is, apart from the per-size paths inside
        // imageList.
        jsImageElem.put("localPath", localPath);
        return jsImageElem;
    }

    /**
     * Follows the thumbnail pattern: it derives download-folder paths from the uuid and, when
     * asked and the file is missing, starts downloadSound with callbacks that ignore the outcome.
     * The path key holds the "_doc/" form, or "" when the uuid is empty. Size comes from
     * getDataSize, and localPath is the element's getPath value.
     */
    private JSONObject jsSoundElem(V2TIMSoundElem soundElem, Boolean needDownload) {
        JSONObject jsSoundElem = new JSONObject();
        if (soundElem == null) return jsSoundElem;
        String uuid = soundElem.getUUID();
        if (uuid == null) {
            uuid = "";
        }

        String hyPath = "";
        String jsPath = "";
        if (uuid.length() > 0) {
            hyPath = hyDownloadPath(uuid);
            jsPath = jsDownloadPath(uuid);
        }
        if (uuid.length() > 0 && needDownload && !new File(hyPath).exists()) {
            soundElem.downloadSound(hyPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }

        int size = soundElem.getDataSize();
        int duration = soundElem.getDuration();
        String localPath = soundElem.getPath();

        jsSoundElem.put("uuid", uuid);
        jsSoundElem.put("size", size);
        jsSoundElem.put("duration", duration);
        jsSoundElem.put("path", jsPath);
        jsSoundElem.put("localPath", localPath);
        return jsSoundElem;
    }

    /**
     * The snapshot folder is separate from the download folder, so a video's snapshot and its
     * video file cannot overwrite each other even if both uuids were equal. The folder is created
     * on demand, for example "/d/tencentIM/snapshot/s1".
     */
    String hySnapshotPath(String uuid) {
        String dir = docPath + "/tencentIM/snapshot";
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        return dir + "/" + uuid;
    }

    /**
     * Gives "_doc/tencentIM/snapshot/" followed by the uuid, matching hySnapshotPath.
     */
    String jsSnapshotPath(String uuid) {
        return "_doc/tencentIM/snapshot/" + uuid;
    }

    /**
     * Handles two downloadable parts independently. The snapshot is saved in the snapshot folder
     * and nested as its own object, and the video is saved in the shared download folder. Each
     * part downloads only when needDownload is set, its uuid is non-empty and its file is absent,
     * so either part can be present while the other is not. The top-level uuid, size, duration,
     * path and localPath keys describe the video, not the snapshot.
     */
    private JSONObject jsVideoElem(V2TIMVideoElem videoElem, Boolean needDownload) {
        JSONObject jsVideoElem = new JSONObject();
        if (videoElem == null) return jsVideoElem;

        String snapshotUUID = videoElem.getSnapshotUUID();
        if (snapshotUUID == null) {
            snapshotUUID = "";
        }

        String hySnapshotPath = "";
        String jsSnapshotPath = "";
        if (snapshotUUID.length() > 0) {
            hySnapshotPath = hySnapshotPath(snapshotUUID);
            jsSnapshotPath = jsSnapshotPath(snapshotUUID);
        }
        // Background download with callbacks that ignore the result, so the snapshot may still be
        // missing when the returned JSON is read.
        if (snapshotUUID.length() > 0 && needDownload && !new File(hySnapshotPath).exists()) {
            videoElem.downloadSnapshot(hySnapshotPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }

        int snapshotSize = videoElem.getSnapshotSize();
        int snapshotWidth = videoElem.getSnapshotWidth();
        int snapshotHeight = videoElem.getSnapshotHeight();
        String snapshotLocalPath = videoElem.getSnapshotPath();

        JSONObject snapshot = new JSONObject();
        snapshot.put("uuid", snapshotUUID);
        snapshot.put("size", snapshotSize);
        snapshot.put("width", snapshotWidth);
        snapshot.put("height", snapshotHeight);
        snapshot.put("path", jsSnapshotPath);
        snapshot.put("localPath", snapshotLocalPath);

        String videoUUID = videoElem.getVideoUUID();
        if (videoUUID == null) {
            videoUUID = "";
        }
        String hyVideoPath = "";
        String jsVideoPath = "";
        if (videoUUID.length() > 0) {
            hyVideoPath = hyDownloadPath(videoUUID);
            jsVideoPath = jsDownloadPath(videoUUID);
        }
        // The video file lands in the shared download folder under its own uuid, the same folder
        // used for sounds, files and thumbnails.
        if (videoUUID.length() > 0 && needDownload && !new File(hyVideoPath).exists()) {
            videoElem.downloadVideo(hyVideoPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }

        int videoSize = videoElem.getVideoSize();
        int videoDuration = videoElem.getDuration();
        String videoPath = videoElem.getVideoPath();

        jsVideoElem.put("snapshot", snapshot);
        jsVideoElem.put("uuid", videoUUID);
        jsVideoElem.put("size", videoSize);
        jsVideoElem.put("duration", videoDuration);
        jsVideoElem.put("path", jsVideoPath);
        jsVideoElem.put("localPath", videoPath);
        return jsVideoElem;
    }

    /**
     * Uses the same download rule as sounds. The file is stored under its uuid rather than under
     * fileName, so two files with the same name but different uuids do not overwrite each other.
     * The original name is reported separately under the name key.
     */
    private JSONObject jsFileElem(V2TIMFileElem fileElem, Boolean needDownload) {
        JSONObject jsFileElem = new JSONObject();
        if (fileElem == null) return jsFileElem;

        String uuid = fileElem.getUUID();
        if (uuid == null) {
            uuid = "";
        }
        String fileName = fileElem.getFileName();
        String hyPath = "";
        String jsPath = "";
        if (uuid.length() > 0) {
            hyPath = hyDownloadPath(uuid);
            jsPath = jsDownloadPath(uuid);
        }
        if (uuid.length() > 0 && needDownload && !new File(hyPath).exists()) {
            fileElem.downloadFile(hyPath, new V2TIMDownloadCallback() {
                @Override
                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(int code, String desc) {
                }
            });
        }

        int size = fileElem.getFileSize();
        String localPath = fileElem.getPath();

        jsFileElem.put("uuid", uuid);
        jsFileElem.put("name", fileName);
        jsFileElem.put("size", size);
        jsFileElem.put("path", jsPath);
        jsFileElem.put("localPath", localPath);
        return jsFileElem;
    }

    /**
     * Copies the description and both coordinates as doubles. Also used for location elements
     * found in the chained element walk of jsMessage.
     */
    JSONObject jsLocationElem(V2TIMLocationElem locationElem) {
        JSONObject jsLocationElem = new JSONObject();
        if (locationElem == null) return jsLocationElem;

        String desc = locationElem.getDesc();
        double longitude = locationElem.getLongitude();
        double latitude = locationElem.getLatitude();

        jsLocationElem.put("desc", desc);
        jsLocationElem.put("longitude", longitude);
        jsLocationElem.put("latitude", latitude);
        return jsLocationElem;
    }

    /**
     * new String(byte[]) decodes with the platform default charset, which on Android is UTF-8. The
     * index is copied unchanged.
     */
    JSONObject jsFaceElem(V2TIMFaceElem faceElem) {
        JSONObject jsFaceElem = new JSONObject();
        if (faceElem == null) return jsFaceElem;

        int index = faceElem.getIndex();
        byte[] byteData = faceElem.getData();
        String strData = new String(byteData);
        jsFaceElem.put("index", index);
        jsFaceElem.put("data", strData);
        return jsFaceElem;
    }

    /**
     * Assembles a group tips event from nested converters: the operator through jsGroupMemberInfo,
     * the affected members through jsGroupMemberInfoList, and the two change lists through
     * jsGroupChangeInfoList and jsGroupMemberChangeInfoList, each of which gives [] for a null or
     * empty SDK list. The type is remapped by jsGroupTipsType. The member change list appears
     * under the key groupMemberChangeInfoList.
     */
    JSONObject jsGroupTipsElem(V2TIMGroupTipsElem groupTipsElem) {
        JSONObject jsGroupTipsElem = new JSONObject();
        if (groupTipsElem == null) return jsGroupTipsElem;

        String groupId = groupTipsElem.getGroupID();
        int jsGroupTipsType = jsGroupTipsType(groupTipsElem.getType());
        JSONObject jsOpMember = jsGroupMemberInfo(groupTipsElem.getOpMember());
        JSONArray jsMemberList = jsGroupMemberInfoList(groupTipsElem.getMemberList());
        JSONArray jsGroupChangeArray = jsGroupChangeInfoList(groupTipsElem.getGroupChangeInfoList());
        JSONArray jsMemberChangeArray = jsGroupMemberChangeInfoList(groupTipsElem.getMemberChangeInfoList());
        int memberCount = groupTipsElem.getMemberCount();
        jsGroupTipsElem.put("groupId", groupId);
        jsGroupTipsElem.put("type", jsGroupTipsType);
        jsGroupTipsElem.put("opMember", jsOpMember);
        jsGroupTipsElem.put("memberList", jsMemberList);
        jsGroupTipsElem.put("groupChangeInfoList", jsGroupChangeArray);
        jsGroupTipsElem.put("groupMemberChangeInfoList", jsMemberChangeArray);
        jsGroupTipsElem.put("memberCount", memberCount);
        return jsGroupTipsElem;
    }

    /**
     * Copies the title, the abstract strings in their order and the layers-over-limit flag. The
     * merged messages themselves are not expanded into the output.
     */
    JSONObject jsMergeElem(V2TIMMergerElem mergerElem) {
        JSONObject jsMergeElem = new JSONObject();
        if (mergerElem == null) return jsMergeElem;
        String title = mergerElem.getTitle();
        List<String> abstractList = mergerElem.getAbstractList();
        JSONArray jsAbstractList = new JSONArray();
        for (int i = 0; i < abstractList.size(); i++) {
            jsAbstractList.add(abstractList.get(i));
        }
        jsMergeElem.put("title", title);
        jsMergeElem.put("abstractList", jsAbstractList);
        jsMergeElem.put("isLayersOverLimit", mergerElem.isLayersOverLimit());
        return jsMergeElem;
    }

    /**
     * Maps currentSize and totalSize of a progress report. Null gives {}.
     */
    JSONObject jsProgressInfo(V2TIMElem.V2ProgressInfo progressInfo) {
        JSONObject jsProgressInfo = new JSONObject();
        if (progressInfo == null) return jsProgressInfo;

        jsProgressInfo.put("currentSize", progressInfo.getCurrentSize());
        jsProgressInfo.put("totalSize", progressInfo.getTotalSize());
        return jsProgressInfo;
    }

    /**
     * Decodes the ext bytes as UTF-8 and leaves "" when they are null, so ext is always a string.
     * Title, desc and disablePush are copied as the SDK returns them.
     */
    JSONObject jsOfflinePushInfo(V2TIMOfflinePushInfo pushInfo) {
        JSONObject jsPushInfo = new JSONObject();
        if (pushInfo == null) return jsPushInfo;
        byte[] byteExt = pushInfo.getExt();
        String stringExt = "";
        if (byteExt != null) {
            try {
                stringExt = new String(byteExt, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        jsPushInfo.put("title", pushInfo.getTitle());
        jsPushInfo.put("desc", pushInfo.getDesc());
        jsPushInfo.put("ext", stringExt);
        jsPushInfo.put("disablePush", pushInfo.isDisablePush());
        return jsPushInfo;
    }

    /**
     * Maps the SDK element type to a script code with jsElemType. The switch then converts the
     * message's first element with the matching converter and remembers that element's next one.
     * Codes outside 1-10, including 0 for none and -1 for an unknown type, match no case, so elem
     * stays null and no chain walk happens. needDownload reaches only the image, sound, video and
     * file converters. Everything else is header data copied under fixed keys.
     */
    JSONObject jsMessage(V2TIMMessage message, Boolean needDownload) {
        JSONObject jsMessage = new JSONObject();
        if (message == null) return jsMessage;
        int status = jsMessageStatus(message.getStatus());
        int elemType = jsElemType(message.getElemType());
        V2TIMElem nextElem = null;
        JSONObject jsElem = null;
        // The case numbers are the script codes from jsElemType, not SDK constants. hyElemType
        // maps them back.
        switch (elemType) {
            case 1:
                jsElem = jsTextElem(message.getTextElem());
                nextElem = message.getTextElem().getNextElem();
                break;
            case 2:
                jsElem = jsCustomElem(message.getCustomElem());
                nextElem = message.getCustomElem().getNextElem();
                break;
            case 3:
                jsElem = jsImageElem(message.getImageElem(), needDownload);
                nextElem = message.getImageElem().getNextElem();
                break;
            case 4:
                jsElem = jsSoundElem(message.getSoundElem(), needDownload);
                nextElem = message.getSoundElem().getNextElem();
                break;
            case 5:
                jsElem = jsVideoElem(message.getVideoElem(), needDownload);
                nextElem = message.getVideoElem().getNextElem();
                break;
            case 6:
                jsElem = jsFileElem(message.getFileElem(), needDownload);
                nextElem = message.getFileElem().getNextElem();
                break;
            case 7:
                jsElem = jsLocationElem(message.getLocationElem());
                nextElem = message.getLocationElem().getNextElem();
                break;
            case 8:
                jsElem = jsFaceElem(message.getFaceElem());
                nextElem = message.getFaceElem().getNextElem();
                break;
            case 9:
                jsElem = jsGroupTipsElem(message.getGroupTipsElem());
                nextElem = message.getGroupTipsElem().getNextElem();
                break;
            case 10:
                jsElem = jsMergeElem(message.getMergerElem());
                nextElem = message.getMergerElem().getNextElem();
                break;
        }

        // Walks the linked chain of extra elements until getNextElem returns null. Only text,
        // custom, location and face elements are turned into items. An element of any other kind
        // adds nothing, so elemList can be shorter than the chain, and media in the chain never
        // triggers a download. Example: a second text "hi" yields
        // {"elemType":1,"elem":{"text":"hi"}}.
        JSONArray jsElemList = new JSONArray();
        while (nextElem != null) {
            if (nextElem instanceof V2TIMTextElem) {
                JSONObject elem = jsTextElem((V2TIMTextElem) nextElem);
                JSONObject item = new JSONObject();
                item.put("elemType", 1);
                item.put("elem", elem);
                jsElemList.add(item);
            }
            if (nextElem instanceof V2TIMCustomElem) {
                JSONObject elem = jsCustomElem((V2TIMCustomElem) nextElem);
                JSONObject item = new JSONObject();
                item.put("elemType", 2);
                item.put("elem", elem);
                jsElemList.add(item);
            }
            if (nextElem instanceof V2TIMLocationElem) {
                JSONObject elem = jsLocationElem((V2TIMLocationElem) nextElem);
                JSONObject item = new JSONObject();
                item.put("elemType", 7);
                item.put("elem", elem);
                jsElemList.add(item);
            }
            if (nextElem instanceof V2TIMFaceElem) {
                JSONObject elem = jsFaceElem((V2TIMFaceElem) nextElem);
                JSONObject item = new JSONObject();
                item.put("elemType", 8);
                item.put("elem", elem);
                jsElemList.add(item);
            }

            // Advancing from the current element is what moves the walk forward and lets the loop
            // end.
            nextElem = nextElem.getNextElem();
        }

        // jsMessagePriority keeps 0-3 and gives -1 for any other value.
        int priority = jsMessagePriority(message.getPriority());
        List<String> groupAtUserList = message.getGroupAtUserList();
        JSONArray jsGroupAtUserList = new JSONArray();
        for (String userID : groupAtUserList) {
            jsGroupAtUserList.add(userID);
        }
        // Becomes {} when the message has no push info, because jsOfflinePushInfo returns an empty
        // object for null.
        JSONObject jsOfflinePushInfo = jsOfflinePushInfo(message.getOfflinePushInfo());
        jsMessage.put("msgId", message.getMsgID());
        jsMessage.put("timestamp", message.getTimestamp());
        jsMessage.put("sender", message.getSender());

        jsMessage.put("nickName", message.getNickName());
        jsMessage.put("friendRemark", message.getFriendRemark());
        jsMessage.put("nameCard", message.getNameCard());
        jsMessage.put("faceUrl", message.getFaceUrl());
        jsMessage.put("groupId", message.getGroupID());
        jsMessage.put("userId", message.getUserID());
        jsMessage.put("seq", message.getSeq());
        jsMessage.put("random", message.getRandom());
        jsMessage.put("status", status);
        jsMessage.put("isSelf", message.isSelf());
        jsMessage.put("isRead", message.isRead());
        jsMessage.put("isPeerRead", message.isPeerRead());
        jsMessage.put("priority", priority);
        jsMessage.put("groupAtUserList", jsGroupAtUserList);
        jsMessage.put("elemType", elemType);
        // elem holds only the first element and elemList holds the rest, so a script that needs
        // every element has to read both keys.
        jsMessage.put("elem", jsElem);
        jsMessage.put("elemList", jsElemList);
        jsMessage.put("localCustomData", message.getLocalCustomData());
        jsMessage.put("localCustomInt", message.getLocalCustomInt());
        jsMessage.put("cloudCustomData", message.getCloudCustomData());
        jsMessage.put("isExcludedFromUnreadCount", message.isExcludedFromUnreadCount());
        jsMessage.put("isExcludedFromLastMessage", message.isExcludedFromLastMessage());

        jsMessage.put("offlinePushInfo", jsOfflinePushInfo);
        return jsMessage;
    }

    /**
     * Converts in input order, passing needDownload to each message. Passing false converts a
     * whole page without starting a single download.
     */
    JSONArray jsMessageList(List<V2TIMMessage> messageList, Boolean needDownload) {
        JSONArray jsMessageList = new JSONArray();
        if (messageList == null || messageList.size() == 0) return jsMessageList;
        for (V2TIMMessage message : messageList) {
            JSONObject jsMessage = jsMessage(message, needDownload);
            jsMessageList.add(jsMessage);
        }
        return jsMessageList;
    }

    /**
     * Shorthand that always enables downloads. jsMessageSearchResultItem calls it, so converting
     * search results can start media downloads for every matched message.
     */
    JSONArray jsMessageList(List<V2TIMMessage> messageList) {
        return jsMessageList(messageList, true);
    }

    /**
     * Uses the entry's C2C receive option. jsReceiveMessageOpt maps it to 0, 1 or 2, or to -1 for
     * an unknown value.
     */
    JSONObject jsReceiveMessageOptInfo(V2TIMReceiveMessageOptInfo optInfo) {
        JSONObject jsOptInfo = new JSONObject();
        if (optInfo == null) return jsOptInfo;

        int opt = jsReceiveMessageOpt(optInfo.getC2CReceiveMessageOpt());
        jsOptInfo.put("userId", optInfo.getUserID());
        jsOptInfo.put("opt", opt);
        return jsOptInfo;
    }

    JSONArray jsReceiveMessageOptInfoList(List<V2TIMReceiveMessageOptInfo> optInfoList) {
        JSONArray jsOptInfoList = new JSONArray();
        if (optInfoList == null || optInfoList.size() == 0) return jsOptInfoList;
        for (int i = 0; i < optInfoList.size(); i++) {
            JSONObject optInfo = jsReceiveMessageOptInfo(optInfoList.get(i));
            jsOptInfoList.add(optInfo);
        }
        return jsOptInfoList;
    }

    /**
     * Nests the item's messages through the downloading form of jsMessageList, under messageList,
     * next to the conversation ID and the count reported by the SDK.
     */
    JSONObject jsMessageSearchResultItem(V2TIMMessageSearchResultItem resultItem) {
        JSONObject jsItem = new JSONObject();
        if (resultItem == null) return jsItem;
        JSONArray jsMessageList = jsMessageList(resultItem.getMessageList());

        jsItem.put("conversationId", resultItem.getConversationID());
        jsItem.put("messageCount", resultItem.getMessageCount());
        jsItem.put("messageList", jsMessageList);
        return jsItem;
    }

    JSONArray jsMessageSearchResultItemList(List<V2TIMMessageSearchResultItem> resultItemList) {
        JSONArray jsItemList = new JSONArray();
        if (resultItemList == null || resultItemList.size() == 0) return jsItemList;

        for (int i = 0; i < resultItemList.size(); i++) {
            JSONObject item = jsMessageSearchResultItem(resultItemList.get(i));
            jsItemList.add(item);
        }
        return jsItemList;
    }

    /**
     * Top of a three-level nesting: the search result holds items, and the items hold messages.
     * totalCount comes from the SDK, not from the number of items converted.
     */
    JSONObject jsMessageSearchResult(V2TIMMessageSearchResult searchResult) {
        JSONObject jsSearchResult = new JSONObject();
        if (searchResult == null) return jsSearchResult;

        JSONArray jsItemList = jsMessageSearchResultItemList(searchResult.getMessageSearchResultItems());

        jsSearchResult.put("totalCount", searchResult.getTotalCount());
        jsSearchResult.put("messageSearchResultItemList", jsItemList);
        return jsSearchResult;
    }

    /**
     * Copies the userId and timestamp of one receipt. It is reached only through
     * jsMessageReceiptList.
     */
    private JSONObject jsMessageReceipt(V2TIMMessageReceipt messageReceipt) {
        JSONObject jsReceipt = new JSONObject();
        if (messageReceipt == null) return jsReceipt;
        jsReceipt.put("userId", messageReceipt.getUserID());
        jsReceipt.put("timestamp", messageReceipt.getTimestamp());
        return jsReceipt;
    }

    JSONArray jsMessageReceiptList(List<V2TIMMessageReceipt> messageReceiptList) {
        JSONArray jsReceiptList = new JSONArray();
        if (messageReceiptList == null || messageReceiptList.size() == 0) return jsReceiptList;
        for (V2TIMMessageReceipt receipt : messageReceiptList) {
            JSONObject jsReceipt = jsMessageReceipt(receipt);
            jsReceiptList.add(jsReceipt);
        }
        return jsReceiptList;
    }

    /**
     * Copies the invitee list item by item and maps the action type with jsSignalingActionType,
     * which shifts SDK codes 1-5 down to 0-4, so 3 becomes 2. Data and timeout pass through
     * unchanged.
     */
    JSONObject jsSignalingInfo(V2TIMSignalingInfo signalingInfo) {
        JSONObject jsInfo = new JSONObject();
        if (signalingInfo == null) return jsInfo;

        JSONArray jsInviteeList = new JSONArray();
        List<String> inviteeList = signalingInfo.getInviteeList();
        for (int i = 0; i < inviteeList.size(); i++) {
            jsInviteeList.add(inviteeList.get(i));
        }

        int action = jsSignalingActionType(signalingInfo.getActionType());


        jsInfo.put("inviteId", signalingInfo.getInviteID());
        jsInfo.put("groupId", signalingInfo.getGroupID());
        jsInfo.put("inviter", signalingInfo.getInviter());
        jsInfo.put("inviteeList", jsInviteeList);
        jsInfo.put("data", signalingInfo.getData());
        jsInfo.put("timeout", signalingInfo.getTimeout());
        jsInfo.put("actionType", action);
        return jsInfo;
    }

    /**
     * Member summary made of display fields only. Used for the operator and member list of group
     * tips, where a null member becomes {}.
     */
    JSONObject jsGroupMemberInfo(V2TIMGroupMemberInfo memberInfo) {
        JSONObject jsMemberInfo = new JSONObject();
        if (memberInfo == null) return jsMemberInfo;
        String userId = memberInfo.getUserID();
        String nickName = memberInfo.getNickName();
        String nameCard = memberInfo.getNameCard();
        String friendRemark = memberInfo.getFriendRemark();
        String faceUrl = memberInfo.getFaceUrl();

        jsMemberInfo.put("userId", userId);
        jsMemberInfo.put("nickName", nickName);
        jsMemberInfo.put("nameCard", nameCard);
        jsMemberInfo.put("friendRemark", friendRemark);
        jsMemberInfo.put("faceUrl", faceUrl);
        return jsMemberInfo;
    }

    JSONArray jsGroupMemberInfoList(List<V2TIMGroupMemberInfo> memberInfoList) {
        JSONArray jsMemberInfoList = new JSONArray();
        if (memberInfoList == null || memberInfoList.size() == 0) return jsMemberInfoList;
        for (V2TIMGroupMemberInfo memberInfo : memberInfoList) {
            JSONObject jsMemberInfo = jsGroupMemberInfo(memberInfo);
            jsMemberInfoList.add(jsMemberInfo);
        }
        return jsMemberInfoList;
    }

    /**
     * muteTime is copied as a long with no unit conversion.
     */
    private JSONObject jsGroupMemberChangeInfo(V2TIMGroupMemberChangeInfo changeInfo) {
        JSONObject jsChangeInfo = new JSONObject();
        if (changeInfo == null) return jsChangeInfo;
        String userId = changeInfo.getUserID();
        long muteTime = changeInfo.getMuteTime();

        jsChangeInfo.put("userId", userId);
        jsChangeInfo.put("muteTime", muteTime);
        return jsChangeInfo;
    }

    JSONArray jsGroupMemberChangeInfoList(List<V2TIMGroupMemberChangeInfo> changeInfoList) {
        JSONArray jsChangeInfoList = new JSONArray();
        if (changeInfoList == null || changeInfoList.size() == 0) return jsChangeInfoList;
        for (V2TIMGroupMemberChangeInfo changeInfo : changeInfoList) {
            JSONObject jsChangeInfo = jsGroupMemberChangeInfo(changeInfo);
            jsChangeInfoList.add(jsChangeInfo);
        }
        return jsChangeInfoList;
    }

    /**
     * jsGroupInfoChangeType shifts SDK types 1-6 down to 0-5 and gives -1 for anything else.
     * Value, key and boolValue are all copied whatever the type is.
     */
    private JSONObject jsGroupChangeInfo(V2TIMGroupChangeInfo groupChangeInfo) {
        JSONObject jsChangeInfo = new JSONObject();
        if (groupChangeInfo == null) return jsChangeInfo;

        int type = jsGroupInfoChangeType(groupChangeInfo.getType());
        String value = groupChangeInfo.getValue();
        String key = groupChangeInfo.getKey();

        jsChangeInfo.put("type", type);
        jsChangeInfo.put("value", value);
        jsChangeInfo.put("key", key);
        jsChangeInfo.put("boolValue", groupChangeInfo.getBoolValue());

        return jsChangeInfo;
    }

    JSONArray jsGroupChangeInfoList(List<V2TIMGroupChangeInfo> groupChangeInfoList) {
        JSONArray jsChangeInfoList = new JSONArray();
        if (groupChangeInfoList == null || groupChangeInfoList.size() == 0) return jsChangeInfoList;

        for (V2TIMGroupChangeInfo changeInfo : groupChangeInfoList) {
            JSONObject jsChangeInfo = jsGroupChangeInfo(changeInfo);
            jsChangeInfoList.add(jsChangeInfo);
        }

        return jsChangeInfoList;
    }

    /**
     * Maps three enumerations before copying: the add option through jsGroupAddOpt, the role
     * through jsGroupMemberRole and the receive option through jsReceiveMessageOpt, each giving -1
     * for an unmatched value. Custom info bytes are decoded by jsCustomInfo. The creation time is
     * written under the lower-case key createtime.
     */
    private JSONObject jsGroupInfo(V2TIMGroupInfo groupInfo) {
        JSONObject jsGroupInfo = new JSONObject();
        if (groupInfo == null) return jsGroupInfo;

        int groupAddOpt = jsGroupAddOpt(groupInfo.getGroupAddOpt());
        int jsRole = jsGroupMemberRole(groupInfo.getRole());
        int recvOpt = jsReceiveMessageOpt(groupInfo.getRecvOpt());
        JSONObject customInfo = jsCustomInfo(groupInfo.getCustomInfo());

        jsGroupInfo.put("groupId", groupInfo.getGroupID());
        jsGroupInfo.put("groupType", groupInfo.getGroupType());
        jsGroupInfo.put("groupName", groupInfo.getGroupName());
        jsGroupInfo.put("notification", groupInfo.getNotification());
        jsGroupInfo.put("introduction", groupInfo.getIntroduction());
        jsGroupInfo.put("faceUrl", groupInfo.getFaceUrl());
        jsGroupInfo.put("allMuted", groupInfo.isAllMuted());
        jsGroupInfo.put("owner", groupInfo.getOwner());
        jsGroupInfo.put("createtime", groupInfo.getCreateTime());

        jsGroupInfo.put("groupAddOpt", groupAddOpt);

        jsGroupInfo.put("lastInfoTime", groupInfo.getLastInfoTime());
        jsGroupInfo.put("lastMessageTime", groupInfo.getLastMessageTime());

        jsGroupInfo.put("memberCount", groupInfo.getMemberCount());
        jsGroupInfo.put("onlineCount", groupInfo.getOnlineCount());
        jsGroupInfo.put("memberMaxCount", groupInfo.getMemberMaxCount());

        jsGroupInfo.put("role", jsRole);
        jsGroupInfo.put("recvOpt", recvOpt);

        jsGroupInfo.put("joinTime", groupInfo.getJoinTime());
        jsGroupInfo.put("customInfo", customInfo);
        return jsGroupInfo;
    }

    JSONArray jsGroupInfoList(List<V2TIMGroupInfo> groupInfoList) {
        JSONArray jsGroupInfoList = new JSONArray();
        if (groupInfoList == null || groupInfoList.size() == 0) return jsGroupInfoList;
        for (V2TIMGroupInfo groupInfo : groupInfoList) {
            JSONObject jsGroupInfo = jsGroupInfo(groupInfo);
            jsGroupInfoList.add(jsGroupInfo);
        }
        return jsGroupInfoList;
    }

    /**
     * Wraps one lookup result: result code and message next to the group info, which is {} when
     * the SDK returns no group object.
     */
    private JSONObject jsGroupInfoResult(V2TIMGroupInfoResult groupInfoResult) {
        JSONObject jsGroupInfoResult = new JSONObject();
        if (groupInfoResult == null) return jsGroupInfoResult;
        JSONObject jsGroupInfo = jsGroupInfo(groupInfoResult.getGroupInfo());

        jsGroupInfoResult.put("resultCode", groupInfoResult.getResultCode());
        jsGroupInfoResult.put("resultMessage", groupInfoResult.getResultMessage());
        jsGroupInfoResult.put("groupInfo", jsGroupInfo);
        return jsGroupInfoResult;
    }

    JSONArray jsGroupInfoResultList(List<V2TIMGroupInfoResult> groupInfoResultList) {
        JSONArray jsGroupInfoResultList = new JSONArray();
        if (groupInfoResultList == null || groupInfoResultList.size() == 0) return jsGroupInfoResultList;
        for (V2TIMGroupInfoResult groupInfoResult : groupInfoResultList) {
            JSONObject jsGroupInfoResult = jsGroupInfoResult(groupInfoResult);
            jsGroupInfoResultList.add(jsGroupInfoResult);
        }
        return jsGroupInfoResultList;
    }

    /**
     * The role goes through jsGroupMemberRole, so SDK 300 becomes 1. Custom info is decoded to
     * strings by jsCustomInfo.
     */
    private JSONObject jsGroupMemberFullInfo(V2TIMGroupMemberFullInfo memberFullInfo) {
        JSONObject jsMemberFullInfo = new JSONObject();
        if (memberFullInfo == null) return jsMemberFullInfo;

        int jsRole = jsGroupMemberRole(memberFullInfo.getRole());
        JSONObject customInfo = jsCustomInfo(memberFullInfo.getCustomInfo());

        jsMemberFullInfo.put("role", jsRole);
        jsMemberFullInfo.put("muteUntil", memberFullInfo.getMuteUntil());
        jsMemberFullInfo.put("joinTime", memberFullInfo.getJoinTime());
        jsMemberFullInfo.put("userId", memberFullInfo.getUserID());
        jsMemberFullInfo.put("nickName", memberFullInfo.getNickName());
        jsMemberFullInfo.put("friendRemark", memberFullInfo.getFriendRemark());
        jsMemberFullInfo.put("nameCard", memberFullInfo.getNameCard());
        jsMemberFullInfo.put("faceUrl", memberFullInfo.getFaceUrl());
        jsMemberFullInfo.put("customInfo", customInfo);
        jsMemberFullInfo.put("joinTime", memberFullInfo.getJoinTime());
        return jsMemberFullInfo;
    }

    JSONArray jsGroupMemberFullInfoList(List<V2TIMGroupMemberFullInfo> memberFullInfoList) {
        JSONArray jsMemberFullInfoList = new JSONArray();
        if (memberFullInfoList == null || memberFullInfoList.size() == 0) return jsMemberFullInfoList;
        for (V2TIMGroupMemberFullInfo memberFullInfo : memberFullInfoList) {
            JSONObject jsMemberFullInfo = jsGroupMemberFullInfo(memberFullInfo);
            jsMemberFullInfoList.add(jsMemberFullInfo);
        }
        return jsMemberFullInfoList;
    }

    /**
     * The SDK member ID is written under the key userId. The result code passes through
     * jsOperationResult, which keeps 0-3 and turns anything else into -1.
     */
    private JSONObject jsGroupMemberOperationResult(V2TIMGroupMemberOperationResult operationResult) {
        JSONObject jsOperationResult = new JSONObject();
        if (operationResult == null) return jsOperationResult;

        int result = jsOperationResult(operationResult.getResult());

        jsOperationResult.put("result", result);
        jsOperationResult.put("userId", operationResult.getMemberID());
        return jsOperationResult;
    }

    JSONArray jsGroupMemberOperationResultList(List<V2TIMGroupMemberOperationResult> operationResultList) {
        JSONArray jsOperationResultList = new JSONArray();
        if (operationResultList == null || operationResultList.size() == 0) return jsOperationResultList;
        for (V2TIMGroupMemberOperationResult operationResult : operationResultList) {
            JSONObject jsOperationResult = jsGroupMemberOperationResult(operationResult);
            jsOperationResultList.add(jsOperationResult);
        }

        return jsOperationResultList;
    }

    /**
     * Maps type, handle status and handle result. jsGroupApplicationHandleResult reverses the
     * order, so SDK 1 gives 0 and SDK 0 gives 1. The mapped type is written under the key getType,
     * and the handled message under handleMsg.
     */
    private JSONObject jsGroupApplication(V2TIMGroupApplication groupApplication) {
        JSONObject jsGroupApplication = new JSONObject();
        if (groupApplication == null) return jsGroupApplication;

        int getType = jsGroupApplicationType(groupApplication.getType());
        int handleStatus = jsGroupApplicationHandleStatus(groupApplication.getHandleStatus());
        int handleResult = jsGroupApplicationHandleResult(groupApplication.getHandleResult());

        jsGroupApplication.put("groupId", groupApplication.getGroupID());
        jsGroupApplication.put("fromUser", groupApplication.getFromUser());
        jsGroupApplication.put("fromUserNickName", groupApplication.getFromUserNickName());
        jsGroupApplication.put("fromUserFaceUrl", groupApplication.getFromUserFaceUrl());
        jsGroupApplication.put("toUser", groupApplication.getToUser());
        jsGroupApplication.put("addTime", groupApplication.getAddTime());
        jsGroupApplication.put("requestMsg", groupApplication.getRequestMsg());
        jsGroupApplication.put("handleMsg", groupApplication.getHandledMsg());

        jsGroupApplication.put("getType", getType);
        jsGroupApplication.put("handleStatus", handleStatus);
        jsGroupApplication.put("handleResult", handleResult);

        return jsGroupApplication;
    }

    JSONArray jsGroupApplicationList(List<V2TIMGroupApplication> groupApplicationList) {
        JSONArray jsGroupApplicationList = new JSONArray();
        if (groupApplicationList == null || groupApplicationList.size() == 0)
            return jsGroupApplicationList;
        for (V2TIMGroupApplication groupApplication : groupApplicationList) {
            JSONObject jsGroupApplication = jsGroupApplication(groupApplication);
            jsGroupApplicationList.add(jsGroupApplication);
        }
        return jsGroupApplicationList;
    }

    /**
     * jsAtType keeps 0-3 unchanged and gives -1 for any other value. The seq is copied as is.
     */
    private JSONObject jsGroupAtInfo(V2TIMGroupAtInfo groupAtInfo) {
        JSONObject jsGroupAtInfo = new JSONObject();
        if (groupAtInfo == null) return jsGroupAtInfo;
        int atType = jsAtType(groupAtInfo.getAtType());
        jsGroupAtInfo.put("atType", atType);
        jsGroupAtInfo.put("seq", groupAtInfo.getSeq());
        return jsGroupAtInfo;
    }

    private JSONArray jsGroupAtInfoList(List<V2TIMGroupAtInfo> groupAtInfoList) {
        JSONArray jsAtInfoList = new JSONArray();
        if (groupAtInfoList == null || groupAtInfoList.size() == 0) return jsAtInfoList;
        for (int i = 0; i < groupAtInfoList.size(); i++) {
            jsAtInfoList.add(jsGroupAtInfo(groupAtInfoList.get(i)));
        }
        return jsAtInfoList;
    }

    /**
     * Converts the last message with downloads enabled, so listing conversations can start media
     * downloads for each conversation's latest message. A missing last message becomes {} rather
     * than null. The type is 0 for C2C and 1 for group, and the at list goes through
     * jsGroupAtInfoList.
     */
    JSONObject jsConversation(V2TIMConversation conversation) {
        JSONObject jsConversation = new JSONObject();
        if (conversation == null) return jsConversation;

        int type = jsConversationType(conversation.getType());
        int recvOpt = jsReceiveMessageOpt(conversation.getRecvOpt());
        JSONObject jsLastMessage;
        if (conversation.getLastMessage() == null) {
            jsLastMessage = new JSONObject();
        } else {
            jsLastMessage = jsMessage(conversation.getLastMessage(), true);
        }

        JSONArray jsGroupAtInfoList = jsGroupAtInfoList(conversation.getGroupAtInfoList());

        jsConversation.put("type", type);
        jsConversation.put("conversationId", conversation.getConversationID());
        jsConversation.put("userId", conversation.getUserID());
        jsConversation.put("groupId", conversation.getGroupID());
        jsConversation.put("groupType", conversation.getGroupType());
        jsConversation.put("showName", conversation.getShowName());
        jsConversation.put("faceUrl", conversation.getFaceUrl());
        jsConversation.put("unreadCount", conversation.getUnreadCount());
        jsConversation.put("orderKey", conversation.getOrderKey());

        jsConversation.put("recvOpt", recvOpt);
        jsConversation.put("lastMessage", jsLastMessage);
        jsConversation.put("groupAtInfoList", jsGroupAtInfoList);

        jsConversation.put("draftText", conversation.getDraftText());
        jsConversation.put("draftTimestamp", conversation.getDraftTimestamp());

        jsConversation.put("isPinned", conversation.isPinned());
        return jsConversation;
    }

    JSONArray jsConversationList(List<V2TIMConversation> conversationList) {
        JSONArray jsConversationList = new JSONArray();
        if (conversationList == null || conversationList.size() == 0) return jsConversationList;
        for (V2TIMConversation conversation : conversationList) {
            JSONObject jsConversation = jsConversation(conversation);
            jsConversationList.add(jsConversation);
        }
        return jsConversationList;
    }

    /**
     * The type mapping checks SDK 2 first: 2 gives 0, 1 gives 1 and 3 gives 2. addSource and
     * addWording are copied raw.
     */
    private JSONObject jsFriendApplication(V2TIMFriendApplication friendApplication) {
        JSONObject jsFriendApplication = new JSONObject();
        if (friendApplication == null) return jsFriendApplication;

        int type = jsFriendApplicationType(friendApplication.getType());

        jsFriendApplication.put("userId", friendApplication.getUserID());
        jsFriendApplication.put("nickName", friendApplication.getNickname());
        jsFriendApplication.put("faceUrl", friendApplication.getFaceUrl());
        jsFriendApplication.put("addTime", friendApplication.getAddTime());
        jsFriendApplication.put("addSource", friendApplication.getAddSource());
        jsFriendApplication.put("addWording", friendApplication.getAddWording());
        jsFriendApplication.put("type", type);
        return jsFriendApplication;
    }

    JSONArray jsFriendApplicationList(List<V2TIMFriendApplication> friendApplicationList) {
        JSONArray jsFriendApplicationList = new JSONArray();
        if (friendApplicationList == null || friendApplicationList.size() == 0)
            return jsFriendApplicationList;
        for (V2TIMFriendApplication friendApplication : friendApplicationList) {
            JSONObject jsFriendApplication = jsFriendApplication(friendApplication);
            jsFriendApplicationList.add(jsFriendApplication);
        }
        return jsFriendApplicationList;
    }

    /**
     * Nests the full profile through jsUserFullInfo and copies the group names in order. Friend
     * custom info is decoded to strings and written under the key firendCustomInfo.
     */
    private JSONObject jsFriendInfo(V2TIMFriendInfo friendInfo) {
        JSONObject jsFriendInfo = new JSONObject();
        if (friendInfo == null) return jsFriendInfo;
        JSONObject jsUserProfile = jsUserFullInfo(friendInfo.getUserProfile());
        JSONArray jsFriendGroups = new JSONArray();
        List<String> friendGroups = friendInfo.getFriendGroups();
        for (String groupName : friendGroups) {
            jsFriendGroups.add(groupName);
        }
        JSONObject jsCustomInfo = jsCustomInfo(friendInfo.getFriendCustomInfo());

        jsFriendInfo.put("userId", friendInfo.getUserID());
        jsFriendInfo.put("friendRemark", friendInfo.getFriendRemark());
        jsFriendInfo.put("friendGroups", jsFriendGroups);
        jsFriendInfo.put("userFullInfo", jsUserProfile);
        jsFriendInfo.put("firendCustomInfo", jsCustomInfo);
        return jsFriendInfo;
    }

    JSONArray jsFriendInfoList(List<V2TIMFriendInfo> friendInfoList) {
        JSONArray jsFriendInfoList = new JSONArray();
        if (friendInfoList == null || friendInfoList.size() == 0) return jsFriendInfoList;
        for (V2TIMFriendInfo friendInfo : friendInfoList) {
            JSONObject jsFriendInfo = jsFriendInfo(friendInfo);
            jsFriendInfoList.add(jsFriendInfo);
        }
        return jsFriendInfoList;
    }

    /**
     * jsFriendRelationType maps the relation: SDK 3 gives 0, 1 gives 1, 2 gives 2 and 0 gives 3.
     */
    private JSONObject jsFriendInfoResult(V2TIMFriendInfoResult friendInfoResult) {
        JSONObject jsFriendInfoResult = new JSONObject();
        if (friendInfoResult == null) return jsFriendInfoResult;
        JSONObject jsFriendInfo = jsFriendInfo(friendInfoResult.getFriendInfo());
        int relation = jsFriendRelationType(friendInfoResult.getRelation());

        jsFriendInfoResult.put("resultCode", friendInfoResult.getResultCode());
        jsFriendInfoResult.put("resultInfo", friendInfoResult.getResultInfo());
        jsFriendInfoResult.put("relation", relation);
        jsFriendInfoResult.put("friendInfo", jsFriendInfo);
        return jsFriendInfoResult;
    }

    JSONArray jsFriendInfoResultList(List<V2TIMFriendInfoResult> friendInfoResultList) {
        JSONArray jsFriendInfoResultList = new JSONArray();
        if (friendInfoResultList == null || friendInfoResultList.size() == 0)
            return jsFriendInfoResultList;
        for (V2TIMFriendInfoResult friendInfoResult : friendInfoResultList) {
            JSONObject jsFriendInfoResult = jsFriendInfoResult(friendInfoResult);
            jsFriendInfoResultList.add(jsFriendInfoResult);
        }
        return jsFriendInfoResultList;
    }

    JSONObject jsFriendOperationResult(V2TIMFriendOperationResult friendOperationResult) {
        JSONObject jsFriendOperationResult = new JSONObject();
        if (friendOperationResult == null) return jsFriendOperationResult;

        jsFriendOperationResult.put("userId", friendOperationResult.getUserID());
        jsFriendOperationResult.put("resultCode", friendOperationResult.getResultCode());
        jsFriendOperationResult.put("resultInfo", friendOperationResult.getResultInfo());
        return jsFriendOperationResult;
    }

    JSONArray jsFriendOperationResultList(List<V2TIMFriendOperationResult> friendOperationResultList) {
        JSONArray jsFriendOperationResultList = new JSONArray();
        if (friendOperationResultList == null || friendOperationResultList.size() == 0)
            return jsFriendOperationResultList;
        for (V2TIMFriendOperationResult friendOperationResult : friendOperationResultList) {
            JSONObject jsFriendOperationResult = jsFriendOperationResult(friendOperationResult);
            jsFriendOperationResultList.add(jsFriendOperationResult);
        }
        return jsFriendOperationResultList;
    }

    /**
     * Reuses jsFriendRelationType for the result type, so the relationType codes match the
     * relation codes of jsFriendInfoResult.
     */
    JSONObject jsFriendCheckResult(V2TIMFriendCheckResult friendCheckResult) {
        JSONObject jsCheckResult = new JSONObject();
        if (friendCheckResult == null) return jsCheckResult;

        int relationType = jsFriendRelationType(friendCheckResult.getResultType());
        jsCheckResult.put("userId", friendCheckResult.getUserID());
        jsCheckResult.put("resultCode", friendCheckResult.getResultCode());
        jsCheckResult.put("resultInfo", friendCheckResult.getResultInfo());
        jsCheckResult.put("relationType", relationType);
        return jsCheckResult;
    }

    JSONArray jsFriendCheckResultList(List<V2TIMFriendCheckResult> friendCheckResultList) {
        JSONArray jsFriendCheckResultList = new JSONArray();
        if (friendCheckResultList == null || friendCheckResultList.size() == 0)
            return jsFriendCheckResultList;
        for (V2TIMFriendCheckResult friendCheckResult : friendCheckResultList) {
            JSONObject jsFriendCheckResult = jsFriendCheckResult(friendCheckResult);
            jsFriendCheckResultList.add(jsFriendCheckResult);
        }
        return jsFriendCheckResultList;
    }

    /**
     * Writes the group name, the SDK friend count as userCount, and the member IDs in order as
     * friendList.
     */
    private JSONObject jsFriendGroup(V2TIMFriendGroup friendGroup) {
        JSONObject jsFriendGroup = new JSONObject();
        if (friendGroup == null) return jsFriendGroup;

        JSONArray jsFriendIDList = new JSONArray();
        List<String> friendIDList = friendGroup.getFriendIDList();
        for (String friendID : friendIDList) {
            jsFriendIDList.add(friendID);
        }

        jsFriendGroup.put("groupName", friendGroup.getName());
        jsFriendGroup.put("userCount", friendGroup.getFriendCount());
        jsFriendGroup.put("friendList", jsFriendIDList);
        return jsFriendGroup;
    }

    JSONArray jsFriendGroupList(List<V2TIMFriendGroup> friendGroupList) {
        JSONArray jsFriendGroupList = new JSONArray();
        if (friendGroupList == null || friendGroupList.size() == 0) return jsFriendGroupList;
        for (V2TIMFriendGroup friendGroup : friendGroupList) {
            JSONObject jsFriendGroup = jsFriendGroup(friendGroup);
            jsFriendGroupList.add(jsFriendGroup);
        }
        return jsFriendGroupList;
    }

    /**
     * Writes a bitmap to docPath joined with the relative filePath. It creates parent folders,
     * removes any existing file, then compresses at quality 100 and returns the "_doc/" form of
     * the same relative path, or "" if opening or writing the stream throws. Example: the filePath
     * "img/a.jpg" with docPath "/d" writes "/d/img/a.jpg" as JPEG and returns "_doc/img/a.jpg".
     */
    public String jsImage(Bitmap bitmap, String filePath) {
        String path = docPath + "/" + filePath;
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Format is chosen from the text after the last dot, compared without regard to case.
            // "a.PNG" gives "png" and so PNG. "jpeg" and "jpg" select JPEG; any other extension
            // is written as PNG.
            String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1);
            // When filePath has no dot, lastIndexOf gives -1, the substring starts at 0 and the
            // whole path is compared, so the image is written as PNG.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
            if (fileExt.equalsIgnoreCase("jpeg") || fileExt.equalsIgnoreCase("jpg")) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            bitmap.compress(compressFormat, 100, fos);
            fos.flush();
            // Returned only after flush. Try-with-resources closes the stream as this return
            // leaves the block.
            return "_doc/" + filePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes 0-3 through unchanged and turns any other value into -1.
     */
    private int jsAtType(int type) {
        int jsAtType = -1;
        if (0 == type) {
            jsAtType = 0;
        } else if (1 == type) {
            jsAtType = 1;
        } else if (2 == type) {
            jsAtType = 2;
        } else if (3 == type) {
            jsAtType = 3;
        }
        return jsAtType;
    }

    /**
     * C2C gives 0 and group gives 1. Any other SDK type gives -1.
     */
    private int jsConversationType(int type) {
        int jsType = -1;
        if (V2TIMConversation.V2TIM_C2C == type) {
            jsType = 0;
        } else if (V2TIMConversation.V2TIM_GROUP == type) {
            jsType = 1;
        }
        return jsType;
    }

    /**
     * Passes 0-2 through and gives -1 otherwise. hyFriendAllowType is the inverse.
     */
    private int jsFriendAllowType(int type) {
        int jsType = -1;
        if (0 == type) {
            jsType = 0;
        } else if (1 == type) {
            jsType = 1;
        } else if (2 == type) {
            jsType = 2;
        }
        return jsType;
    }

    /**
     * SDK 1 gives 0 and SDK 2 gives 1. Every other value gives -1.
     */
    private int jsFriendApplicationSource(int type) {
        int jsType = -1;
        if (1 == type) {
            jsType = 0;
        } else if (2 == type) {
            jsType = 1;
        }
        return jsType;
    }

    /**
     * hyFriendType maps script 0 back to 2 and script 1 back to 1, while SDK 3, shown to scripts
     * as 2, has no reverse there.
     */
    private int jsFriendApplicationType(int type) {
        int jsType = -1;
        if (2 == type) {
            jsType = 0;
        } else if (1 == type) {
            jsType = 1;
        } else if (3 == type) {
            jsType = 2;
        }
        return jsType;
    }

    /**
     * Checks SDK 3 first, so script codes 0-3 correspond to SDK 3, 1, 2 and 0. For example, SDK 0
     * gives 3.
     */
    private int jsFriendRelationType(int type) {
        int jsType = -1;
        if (3 == type) {
            jsType = 0;
        } else if (1 == type) {
            jsType = 1;
        } else if (2 == type) {
            jsType = 2;
        } else if (0 == type) {
            jsType = 3;
        }
        return jsType;
    }

    /**
     * The unknown, male and female constants give 0, 1 and 2. hyGender maps them back.
     */
    private int jsGender(int type) {
        int jsGender = -1;
        if (V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN == type) {
            jsGender = 0;
        } else if (V2TIMUserFullInfo.V2TIM_GENDER_MALE == type) {
            jsGender = 1;
        } else if (V2TIMUserFullInfo.V2TIM_GENDER_FEMALE == type) {
            jsGender = 2;
        }
        return jsGender;
    }

    /**
     * The forbid, auth and any constants give 0, 1 and 2. hyGroupAddOpt maps them back.
     */
    private int jsGroupAddOpt(int type) {
        int jsType = -1;
        if (V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID == type) {
            jsType = 0;
        } else if (V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH == type) {
            jsType = 1;
        } else if (V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY == type) {
            jsType = 2;
        }
        return jsType;
    }

    private int jsGroupApplicationHandleResult(int type) {
        int jsType = -1;
        if (1 == type) {
            jsType = 0;
        } else if (0 == type) {
            jsType = 1;
        }
        return jsType;
    }

    /**
     * Passes 0-2 through unchanged. Anything else gives -1.
     */
    private int jsGroupApplicationHandleStatus(int type) {
        int jsType = -1;
        if (0 == type) {
            jsType = 0;
        } else if (1 == type) {
            jsType = 1;
        } else if (2 == type) {
            jsType = 2;
        }
        return jsType;
    }

    /**
     * Passes 0 and 1 through. Anything else gives -1.
     */
    private int jsGroupApplicationType(int type) {
        int jsType = -1;
        if (0 == type) {
            jsType = 0;
        } else if (1 == type) {
            jsType = 1;
        }
        return jsType;
    }

    private int jsGroupInfoChangeType(int type) {
        int jsType = -1;
        if (1 == type) {
            jsType = 0;
        } else if (2 == type) {
            jsType = 1;
        } else if (3 == type) {
            jsType = 2;
        } else if (4 == type) {
            jsType = 3;
        } else if (5 == type) {
            jsType = 4;
        } else if (6 == type) {
            jsType = 5;
        }
        return jsType;
    }

    /**
     * SDK 200, 300 and 400 give 0, 1 and 2, and SDK 0 gives 3. hyGroupMemberRole is the exact
     * inverse, so script 3 goes to 0 and back to 3.
     */
    private int jsGroupMemberRole(int type) {
        int jsRole = -1;
        if (200 == type) {
            jsRole = 0;
        } else if (300 == type) {
            jsRole = 1;
        } else if (400 == type) {
            jsRole = 2;
        } else if (0 == type) {
            jsRole = 3;
        }
        return jsRole;
    }

    /**
     * Not a plain shift: SDK 1 gives 0, 3 gives 1 and 2 gives 2, then 4-8 give 3-7. Any other
     * value gives -1.
     */
    private int jsGroupTipsType(int type) {
        int jsType = -1;
        if (1 == type) {
            jsType = 0;
        } else if (3 == type) {
            jsType = 1;
        } else if (2 == type) {
            jsType = 2;
        } else if (4 == type) {
            jsType = 3;
        } else if (5 == type) {
            jsType = 4;
        } else if (6 == type) {
            jsType = 5;
        } else if (7 == type) {
            jsType = 6;
        } else if (8 == type) {
            jsType = 7;
        }
        return jsType;
    }

    /**
     * SDK 1-4 give 0-3 and SDK 6 gives 4. SDK 5 and every other value give -1.
     */
    private int jsMessageStatus(int status) {
        int jsStatus = -1;
        if (1 == status) {
            jsStatus = 0;
        } else if (2 == status) {
            jsStatus = 1;
        } else if (3 == status) {
            jsStatus = 2;
        } else if (4 == status) {
            jsStatus = 3;
        } else if (6 == status) {
            jsStatus = 4;
        }
        return jsStatus;
    }

    /**
     * Passes 0-3 through. Any other result gives -1.
     */
    private int jsOperationResult(int result) {
        int jsResult = -1;
        if (0 == result) {
            jsResult = 0;
        } else if (1 == result) {
            jsResult = 1;
        } else if (2 == result) {
            jsResult = 2;
        } else if (3 == result) {
            jsResult = 3;
        }
        return jsResult;
    }

    /**
     * Inverse of jsElemType for script codes 0-10. Any other code gives -1.
     */
    int hyElemType(int jsElemType) {
        int elemType = -1;
        switch (jsElemType) {
            case 0:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_NONE;
                break;
            case 1:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
                break;
            case 2:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
                break;
            case 3:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
                break;
            case 4:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
                break;
            case 5:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO;
                break;
            case 6:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_FILE;
                break;
            case 7:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION;
                break;
            case 8:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_FACE;
                break;
            case 9:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
                break;
            case 10:
                elemType = V2TIMMessage.V2TIM_ELEM_TYPE_MERGER;
                break;
        }
        return elemType;
    }

    /**
     * Accepts only 0 and 1, passing them through. Any other value gives -1.
     */
    int hyFriendAcceptType(int jsAcceptType) {
        int acceptType = -1;
        switch (jsAcceptType) {
            case 0:
                acceptType = 0;
                break;
            case 1:
                acceptType = 1;
                break;
        }
        return acceptType;
    }

    int hyFriendAllowType(int jsAllowType) {
        int allowType = -1;
        switch (jsAllowType) {
            case 0:
                allowType = 0;
                break;
            case 1:
                allowType = 1;
                break;
            case 2:
                allowType = 2;
                break;
        }
        return allowType;
    }

    /**
     * Script 0 gives 2 and script 1 gives 1, mirroring the first two cases of
     * jsFriendApplicationType.
     */
    int hyFriendType(int jsType) {
        int type = -1;
        switch (jsType) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 1;
                break;
        }
        return type;
    }

    int hyGender(int jsGender) {
        int gender = -1;
        switch (jsGender) {
            case 0:
                gender = V2TIMUserFullInfo.V2TIM_GENDER_UNKNOWN;
                break;
            case 1:
                gender = V2TIMUserFullInfo.V2TIM_GENDER_MALE;
                break;
            case 2:
                gender = V2TIMUserFullInfo.V2TIM_GENDER_FEMALE;
                break;
        }
        return gender;
    }

    /**
     * Shifts script codes 0-3 up to 1-4, so 2 gives 3. Other values give -1.
     */
    int hyGetType(int jsGetType) {
        int getType = -1;
        switch (jsGetType) {
            case 0:
                getType = 1;
                break;
            case 1:
                getType = 2;
                break;
            case 2:
                getType = 3;
                break;
            case 3:
                getType = 4;
                break;
        }
        return getType;
    }

    public int hyGroupAddOpt(int jsAddOpt) {
        int addOpt = -1;
        switch (jsAddOpt) {
            case 0:
                addOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_FORBID;
                break;
            case 1:
                addOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_AUTH;
                break;
            case 2:
                addOpt = V2TIMGroupInfo.V2TIM_GROUP_ADD_ANY;
                break;
        }
        return addOpt;
    }

    /**
     * Not a shift: 0 gives 0, 1 gives 4, 2 gives 2 and 3 gives 1. Any other value gives -1.
     */
    int hyGroupMemberFilter(int jsFilter) {
        int filter = -1;
        switch (jsFilter) {
            case 0:
                filter = 0;
                break;
            case 1:
                filter = 4;
                break;
            case 2:
                filter = 2;
                break;
            case 3:
                filter = 1;
                break;
        }

        return filter;
    }

    int hyGroupMemberRole(int jsRole) {
        int role = -1;
        switch (jsRole) {
            case 0:
                role = 200;
                break;
            case 1:
                role = 300;
                break;
            case 2:
                role = 400;
                break;
            case 3:
                role = 0;
                break;
        }
        return role;
    }

    /**
     * Passes 0 and 1 through. Anything else gives -1.
     */
    public int hyKeywordListMatchType(int jsType) {
        int type = -1;
        switch (jsType) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
        }
        return type;
    }

    /**
     * Script 0-4 map to 0, 3, 4, 5 and 6. jsLogLevel is the inverse, so script 1 becomes 3 and
     * reads back as 1. Because the fallback and script 1 both give 3, an unknown input such as 9
     * reads back as 1 through jsLogLevel.
     */
    public int hyLogLevel(int jsLevel) {
        // unknown values fall back to 3
        int level = 3;
        switch (jsLevel) {
            case 0:
                level = 0;
                break;
            case 1:
                level = 3;
                break;
            case 2:
                level = 4;
                break;
            case 3:
                level = 5;
                break;
            case 4:
                level = 6;
                break;
        }
        return level;
    }

    /**
     * Passes 0-3 through, matching jsMessagePriority in the other direction. Other values give -1.
     */
    int hyMessagePriority(int jsPriority) {
        int priority = -1;
        switch (jsPriority) {
            case 0:
                priority = 0;
                break;
            case 1:
                priority = 1;
                break;
            case 2:
                priority = 2;
                break;
            case 3:
                priority = 3;
                break;
        }
        return priority;
    }

    /**
     * Script 0, 1 and 2 give the receive, not-receive and receive-without-notify constants.
     * jsReceiveMessageOpt is the inverse.
     */
    int hyReceiveMessageOpt(int jsOpt) {
        int opt = -1;
        switch (jsOpt) {
            case 0:
                opt = V2TIMMessage.V2TIM_RECEIVE_MESSAGE;
                break;
            case 1:
                opt = V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE;
                break;
            case 2:
                opt = V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
                break;
        }
        return opt;
    }

    /**
     * Adds 1 to script codes 0-4, the inverse of jsSignalingActionType. Other values give -1.
     */
    int hySignalingActionType(int jsActionType) {
        int actionType = -1;
        switch (jsActionType) {
            case 0:
                actionType = 1;
                break;
            case 1:
                actionType = 2;
                break;
            case 2:
                actionType = 3;
                break;
            case 3:
                actionType = 4;
                break;
            case 4:
                actionType = 5;
                break;
        }
        return actionType;
    }

    /**
     * The order of these checks fixes the script codes 0-10. The switch in jsMessage and the
     * elemType numbers written for chained items (1, 2, 7 and 8) depend on these exact values.
     */
    int jsElemType(int elemType) {
        int jsElemType = -1;
        if (V2TIMMessage.V2TIM_ELEM_TYPE_NONE == elemType) {
            jsElemType = 0;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_TEXT == elemType) {
            jsElemType = 1;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM == elemType) {
            jsElemType = 2;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE == elemType) {
            jsElemType = 3;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_SOUND == elemType) {
            jsElemType = 4;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO == elemType) {
            jsElemType = 5;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_FILE == elemType) {
            jsElemType = 6;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_LOCATION == elemType) {
            jsElemType = 7;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_FACE == elemType) {
            jsElemType = 8;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS == elemType) {
            jsElemType = 9;
        } else if (V2TIMMessage.V2TIM_ELEM_TYPE_MERGER == elemType) {
            jsElemType = 10;
        }
        return jsElemType;
    }

    /**
     * Thumb, large and origin give 0, 1 and 2. jsImageElem uses the result directly as the slot
     * index in its three-slot list.
     */
    int jsImageType(int type) {
        int jsType = -1;
        if (V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB == type) {
            jsType = 0;
        } else if (V2TIMImageElem.V2TIM_IMAGE_TYPE_LARGE == type) {
            jsType = 1;
        } else if (V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN == type) {
            jsType = 2;
        }
        return jsType;
    }

    /**
     * SDK 0, 3, 4, 5 and 6 give 0-4. Any other level gives -1.
     */
    public int jsLogLevel(int level) {
        int jsLevel = -1;
        if (0 == level) {
            jsLevel = 0;
        } else if (3 == level) {
            jsLevel = 1;
        } else if (4 == level) {
            jsLevel = 2;
        } else if (5 == level) {
            jsLevel = 3;
        } else if (6 == level) {
            jsLevel = 4;
        }
        return jsLevel;
    }

    /**
     * SDK 1-3 give 0-2. Any other status gives -1.
     */
    int jsLoginStatus(int status) {
        int jsStatus = -1;
        if (1 == status) {
            jsStatus = 0;
        } else if (2 == status) {
            jsStatus = 1;
        } else if (3 == status) {
            jsStatus = 2;
        }
        return jsStatus;
    }

    /**
     * Passes 0-3 through. Any other priority gives -1.
     */
    int jsMessagePriority(int priority) {
        int jsPriority = -1;
        if (0 == priority) {
            jsPriority = 0;
        } else if (1 == priority) {
            jsPriority = 1;
        } else if (2 == priority) {
            jsPriority = 2;
        } else if (3 == priority) {
            jsPriority = 3;
        }
        return jsPriority;
    }

    /**
     * The receive, not-receive and receive-without-notify constants give 0, 1 and 2. Any other
     * value gives -1.
     */
    int jsReceiveMessageOpt(int opt) {
        int jsOpt = -1;
        if (V2TIMMessage.V2TIM_RECEIVE_MESSAGE == opt) {
            jsOpt = 0;
        } else if (V2TIMMessage.V2TIM_NOT_RECEIVE_MESSAGE == opt) {
            jsOpt = 1;
        } else if (V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE == opt) {
            jsOpt = 2;
        }
        return jsOpt;
    }

    /**
     * Subtracts 1 from SDK action types 1-5, giving 0-4, so 5 gives 4. Anything else gives -1.
     */
    int jsSignalingActionType(int actionType) {
        int type = -1;
        if (1 == actionType) {
            type = 0;
        } else if (2 == actionType) {
            type = 1;
        } else if (3 == actionType) {
            type = 2;
        } else if (4 == actionType) {
            type = 3;
        } else if (5 == actionType) {
            type = 4;
        }
        return type;
    }
}
