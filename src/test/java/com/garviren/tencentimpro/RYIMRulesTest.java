/*
 * Checks the guard rules seen from the JS side. Missing or invalid arguments get a code and
 * message before any work is done. Unknown message ids get 911, failed sends and inserts answer
 * once with only the failure, and service errors keep their own codes. It also checks the
 * RYIMDataModel code tables in both directions. Each table pairs a method with its argument string
 * and expected error text, and a loop hands each row to fails.
 */
package com.garviren.tencentimpro;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

public class RYIMRulesTest extends RYIMTestBase {
    @Test
    public void missingRequiredFieldsAreRefusedBeforeAnyWork() throws Exception {
        as("ru_a");
        // Each row holds the expected code as text, the method, its arguments and the expected
        // message. Most argument errors use 110, but cancel, offlinePushInfo without desc and
        // acceptGroupApplication without reason expect 911.
        String[][] cases = {
                {"110", "init", "{docPath:'" + DOC + "'}", "sdkAppId为必填参数"},
                {"110", "login", "{userSig:'s'}", "userId参数为必填"},
                {"110", "sendC2CTextMessage", "{userId:'ru_a'}", "text和userId为必填参数"},
                {"110", "sendGroupCustomMessage", "{groupId:'g'}", "customMsg和groupId参数为必填"},
                {"110", "invite", "{invitee:'ru_a'}", "invitee和data为必填参数"},
                {"911", "cancel", "{inviteId:'i'}", "inviteId和data为必填参数"},
                {"110", "createTextMessage", "{}", "text为必填字段"},
                {"110", "createVideoMessage", "{videoFilePath:'v'}", "videoFilePath、type、duration和snapshotPath参数为必填项"},
                {"110", "sendMessage", "{receiver:'ru_a'}", "messageKey参数为必填"},
                {"110", "sendMessage", "{messageKey:'k'}", "receiver和groupId参数必须一个不为空"},
                {"911", "sendMessage", "{messageKey:'k',receiver:'ru_a',offlinePushInfo:{title:'t'}}", "offlinePushInfo的title和desc参数为必填"},
                {"110", "getC2CHistoryMessageList", "{userId:'ru_a'}", "userId和count参数为必填"},
                {"110", "markGroupMessageAsRead", "{}", "groupId为必填参数"},
                {"110", "clearC2CHistoryMessage", "{}", "userId参数值为必填"},
                {"110", "createGroup", "{groupType:'Work'}", "groupType和groupName参数为必填"},
                {"110", "joinGroup", "{groupId:'g'}", "groupId和msg参数为必填"},
                {"110", "getGroupMemberList", "{groupId:'g',filter:0}", "groupId、filter和nextSeq参数为必填"},
                {"911", "acceptGroupApplication", "{index:0}", "index和reason参数值不能为空"},
                {"110", "refuseGroupApplication", "{index:7,reason:'r'}", "index参数值非法"},
                {"110", "acceptFriendApplication", "{index:0,type:0}", "index参数值非法"},
                {"110", "refuseFriendApplication", "{index:0}", "index参数值非法"},
                {"110", "getConversationList", "{count:5}", "nextSeq和count为参数为必填项"},
                {"110", "addFriend", "{}", "userId参数为必填"},
                {"110", "deleteFromFriendList", "{userIdList:['x']}", "userIdList和deleteType参数为必填"},
                {"110", "createFriendGroup", "{groupName:'g'}", "groupName和userIdList参数为必填"},
                {"110", "init", "{sdkAppId:1400000001}", "docPath参数为必填, 并且值必须为plus.io.convertLocalFileSystemURL('_doc')"}};
        // The code is parsed from the row because the table is String[][].
        for (String[] c : cases) fails(Integer.parseInt(c[0]), c[3], c[1], c[2]);
    }

    @Test
    public void unknownMessageIdsAreReported() throws Exception {
        as("ru_m");
        // The same unknown id 'nope' is used for every method and each is refused with 911.
        // findMessages and revokeMessage have their own texts, and the rest report msgId or
        // msgIdList as invalid.
        String[][] cases = {
                {"findMessages", "{msgIdList:['nope']}", "查找消息不存在"},
                {"revokeMessage", "{msgId:'nope'}", "撤回消息不存在"},
                {"getSignalingInfo", "{msgId:'nope'}", "msgId参数值非法"},
                {"createForwardMessage", "{msgId:'nope'}", "msgId参数值非法"},
                {"deleteMessageFromLocalStorage", "{msgId:'nope'}", "msgId参数值非法"},
                {"deleteMessages", "{msgIdList:['nope']}", "msgIdList参数值非法"},
                {"getC2CHistoryMessageList", "{userId:'ru_m',count:5,msgId:'nope'}", "msgId参数值非法"},
                {"getGroupHistoryMessageList", "{groupId:'g',count:5,msgId:'nope'}", "msgId参数值非法"},
                {"getHistoryMessageList", "{getType:0,userId:'ru_m',count:5,msgId:'nope'}", "msgId参数值非法"},
                {"createMergerMessage", "{msgIdList:['nope'],title:'t',abstractList:[],compatibleText:'c'}", "msgIdList参数值非法"},
                {"downloadMergeMessage", "{msgId:'nope'}", "msgId参数值非法"}};
        for (String[] c : cases) fails(911, c[2], c[0], c[1]);
    }

    @Test
    public void failedSendsAndInsertsAnswerOnlyWithTheFailure() throws Exception {
        as("ru_s");
        String[][] cases = {
                {"sendC2CTextMessage", "{userId:'ru_nobody',text:'t'}"},
                {"sendGroupTextMessage", "{groupId:'ru_none',text:'t'}"},
                {"invite", "{invitee:'ru_nobody',data:'d'}"},
                {"insertC2CMessageToLocalStorage", "{messageKey:'nope',userId:'ru_s',sender:'ru_s'}"},
                {"insertGroupMessageToLocalStorage", "{messageKey:'nope',groupId:'ru_none',sender:'ru_s'}"}};
        for (String[] c : cases) {
            // A failed send or insert must produce exactly one record, and its data must hold a
            // code key, so no listener events or extra results come with it.
            List<JSONObject> answers = call(c[0], c[1]);
            assertEquals(c[0] + " " + answers, 1, answers.size());
            assertTrue(c[0] + " " + answers, answers.get(0).getJSONObject("data").containsKey("code"));
        }
    }

    @Test
    public void serviceErrorsReachJsWithTheirCode() throws Exception {
        as("ru_e");
        // Logging in as a different user while ru_e is logged in must fail with 6024. The message
        // argument is null in these checks.
        fails(6024, null, "login", "{userId:'ru_other',userSig:'s'}");
        fails(10010, null, "joinGroup", "{groupId:'ru_none',msg:'hi'}");
        fails(10010, null, "getGroupMemberList", "{groupId:'ru_none',filter:0,nextSeq:0}");
        fails(6017, null, "createGroup", "{groupType:'Club',groupName:'x'}");
        // After logout, getFriendList fails with 6014, and login with an empty userSig fails with
        // 6017.
        ok("logout", "{}");
        fails(6014, null, "getFriendList", "{}");
        fails(6017, null, "login", "{userId:'ru_e',userSig:''}");
    }

    /**
     * Applies f to each value in order and boxes the results, so a whole code table fits in one
     * assertion.
     */
    private static List<Integer> map(IntUnaryOperator f, int... values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) list.add(f.applyAsInt(v));
        return list;
    }

    @Test
    public void codesMapBetweenJsAndTheSdk() {
        RYIMDataModel dm = RYIMDataModel.getInstance();
        // Each hy and js pair maps in opposite directions: hyLogLevel sends 1..4 to 3..6, and
        // jsLogLevel sends 3..6 back to 1..4. Unknown codes give -1, except hyLogLevel, where 9
        // gives 3.
        assertEquals(asList(0, 3, 4, 5, 6, 3), map(dm::hyLogLevel, 0, 1, 2, 3, 4, 9));
        assertEquals(asList(0, 1, 2, 3, 4, -1), map(dm::jsLogLevel, 0, 3, 4, 5, 6, 1));
        // Roles 0..2 become 200, 300 and 400, and 3 becomes 0.
        assertEquals(asList(200, 300, 400, 0, -1), map(dm::hyGroupMemberRole, 0, 1, 2, 3, 4));
        assertEquals(asList(0, 4, 2, 1, -1), map(dm::hyGroupMemberFilter, 0, 1, 2, 3, 4));
        assertEquals(asList(1, 2, 3, 4, -1), map(dm::hyGetType, 0, 1, 2, 3, 4));
        assertEquals(asList(2, 1, -1), map(dm::hyFriendType, 0, 1, 2));
        assertEquals(asList(0, 1, -1), map(dm::hyFriendAcceptType, 0, 1, 2));
        assertEquals(asList(0, 1, 2, -1), map(dm::hyReceiveMessageOpt, 0, 1, 2, 3));
        assertEquals(asList(0, 1, 2, -1), map(dm::jsReceiveMessageOpt, 0, 1, 2, 3));
        // Signaling action types shift by one: hy adds 1 for 0..4, js subtracts 1 for 1..5, and js
        // maps 0 to -1.
        assertEquals(asList(1, 2, 3, 4, 5, -1), map(dm::hySignalingActionType, 0, 1, 2, 3, 4, 5));
        assertEquals(asList(0, 1, 2, 3, 4, -1), map(dm::jsSignalingActionType, 1, 2, 3, 4, 5, 0));
        assertEquals(asList(0, 1, 2, 3, -1), map(dm::hyMessagePriority, 0, 1, 2, 3, 4));
        assertEquals(asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1), map(dm::hyElemType, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        assertEquals(asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -1), map(dm::jsElemType, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11));
        // jsImageType maps 1, 2, 0 to 0, 1, 2.
        assertEquals(asList(0, 1, 2, -1), map(dm::jsImageType, 1, 2, 0, 3));
        assertEquals(asList(0, 1, 2, -1), map(dm::hyGender, 0, 1, 2, 3));
        assertEquals(asList(0, 1, 2, -1), map(dm::hyGroupAddOpt, 0, 1, 2, 3));
        assertEquals(asList(0, 1, 2, -1), map(dm::hyFriendAllowType, 0, 1, 2, 3));
        assertEquals(asList(0, 1, -1), map(dm::hyKeywordListMatchType, 0, 1, 2));
        // jsLoginStatus maps 1, 2, 3 to 0, 1, 2. This matches the status 0 after login and 2 after
        // logout that the session test expects.
        assertEquals(asList(0, 1, 2, -1), map(dm::jsLoginStatus, 1, 2, 3, 0));
    }
}
