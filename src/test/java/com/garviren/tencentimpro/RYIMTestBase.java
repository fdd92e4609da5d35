package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls RYIM as the host does, through ExampleHost (JSON in, callback payloads out). JSON is written with single
 * quotes, which fastjson reads. The IM service lives for the whole JVM: each test uses its own user and group ids
 * and logs its users in with {@link #as}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RYIMTestBase {
    /**
     * DOC sits under the JVM temp directory, so every test in a run shares it, and files written
     * by file() outlive the test that wrote them.
     */
    static final String DOC = new File(System.getProperty("java.io.tmpdir"), "ryim-doc").getPath();
    /**
     * docPath is DOC, so files made by file() land under the directory handed to the service here.
     */
    static final String INIT = "{sdkAppId:1400000001,docPath:'" + DOC + "'}";
    static final String REFUSED = "您未注册sdktoken平台应用, 请先开通";
    ExampleHost host;

    @Before
    public void openHost() throws Exception {
        // Each test gets a fresh host, but the IM service behind it persists, so users and groups
        // from earlier tests still exist.
        host = ExampleHost.open();
        ok("init", INIT);
    }

    List<JSONObject> call(String method, String json) throws Exception {
        return host.call("im", method, json);
    }

    JSONObject im(String method, String json) throws Exception {
        return host.answer("im", method, json);
    }

    /** The answer of a call that must succeed. */
    JSONObject ok(String method, String json) throws Exception {
        return host.ok("im", method, json);
    }

    /** The answer of a call that must fail with code and msg (msg null: any). */
    JSONObject fails(int code, String msg, String method, String json) throws Exception {
        return host.fails("im", code, msg, method, json);
    }

    /** Logs userId in (the service knows a user once logged in), after logging out whoever is in. */
    void as(String userId) throws Exception {
        // This goes through im(), not ok(), so the logout may fail when nobody is logged in
        // without failing the test.
        im("logout", "{}");
        ok("login", "{userId:'" + userId + "',userSig:'sig'}");
    }

    /** The listener events among the payloads, in order. */
    static List<JSONObject> events(List<JSONObject> records) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records) {
            // Call answers have no eventType in their data and are skipped; records without a data
            // object are skipped too.
            JSONObject d = r.getJSONObject("data");
            if (d != null && d.containsKey("eventType")) list.add(d);
        }
        return list;
    }

    /** The values under key of each object in list, in order. */
    static List<Object> values(JSONArray list, String key) {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) values.add(list.getJSONObject(i).get(key));
        return values;
    }

    /**
     * Only the eventType of each listener event, in payload order; other payloads are dropped.
     */
    static List<String> types(List<JSONObject> records) {
        List<String> list = new ArrayList<>();
        for (JSONObject e : events(records)) list.add(e.getString("eventType"));
        return list;
    }

    static String file(String name, String content) throws Exception {
        File f = new File(DOC, name);
        // This lets name contain subdirectories; directories that already exist are left as they
        // are.
        f.getParentFile().mkdirs();
        // Any file of the same name from an earlier test is overwritten, since DOC is shared.
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }
}
