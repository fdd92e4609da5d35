package com.garviren.tencentimpro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdktoken.SdkTokenServer;

/**
 * The example host: does uni-app's part under Robolectric. With an Activity as the page context it
 * creates the RYIM module and the two room components as uni-app does, calls their @UniJSMethod
 * methods by name with a JSON object and a callback, and records every callback payload as
 * {"call": "target.method", "keepAlive": bool, "data": ...}. The licence server stand-in is started
 * on this machine and the licence client pointed at it.
 *
 * Run a script (one call a line: "target method JSON", "wait ms" advances the clock, "#" comments; "$key" in the
 * JSON stands for the latest value under key in an earlier call's answer, "$key-1" for the one before):
 *   mvn -q test -Dtest=ExampleHost -Dscript=examples/im.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Script and test target names map to class names; a name not listed here makes target()
     * throw.
     */
    private static final Map<String, String> TARGETS = Map.of(
            "im", "com.garviren.tencentimpro.RYIM",
            "voice", "com.garviren.tencentimpro.RYTrtcVoiceRoom",
            "live", "com.garviren.tencentimpro.RYTrtcLiveRoom");

    private Activity activity;
    private final Map<String, Object> targets = new HashMap<>();
    private final List<JSONObject> records = new ArrayList<>();
    private PrintStream out;

    public static ExampleHost open() {
        ExampleHost host = new ExampleHost();
        try {
            // The server setting is set before the activity or any target exists, so every target
            // created later sees it.
            System.setProperty(RYIMProUtils.SERVER_SETTING, SdkTokenServer.start());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        host.activity = Robolectric.buildActivity(Activity.class).setup().get();
        return host;
    }

    /**
     * Creates each target once on first use and reuses it for all later calls, so listeners and
     * state persist between calls.
     */
    public Object target(String name) throws Exception {
        Object target = targets.get(name);
        if (target == null) {
            Class<?> type = Class.forName(TARGETS.get(name));
            // Each target gets its own UniSDKInstance, all over the same activity.
            UniSDKInstance instance = new UniSDKInstance(activity);
            if (UniModule.class.isAssignableFrom(type)) {
                // Modules need a public no-argument constructor; the instance is assigned only
                // after construction.
                target = type.getConstructor().newInstance();
                ((UniModule) target).mWXSDKInstance = instance;
            } else {
                // Components are built with no parent container and no component data; the host
                // view is requested once here, before any method runs.
                target = type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, null);
                ((UniComponent) target).getHostView();
            }
            targets.put(name, target);
        }
        return target;
    }

    /** Calls target.method(json, callback) and returns the payloads recorded until the main looper is idle. */
    public List<JSONObject> call(String name, String method, String json) throws Exception {
        Object target = target(name);
        // Records below this index belong to earlier calls or timers.
        int from = records.size();
        String tag = name + "." + method;
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                // A callback fired later, for example from a timer, is still tagged with this
                // call's name and shows up in advance() instead.
                record(tag, false, data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                record(tag, true, data);
            }
        };
        // getMethod finds only public methods taking exactly (JSONObject, UniJSCallback); any
        // other signature gives NoSuchMethodException.
        Method m = target.getClass().getMethod(method, JSONObject.class, UniJSCallback.class);
        if (!m.isAnnotationPresent(UniJSMethod.class)) {
            throw new NoSuchMethodException(tag + " is not a @UniJSMethod");
        }
        try {
            // A null or empty argument becomes "{}". fastjson also accepts the unquoted keys and
            // single quotes the tests use.
            m.invoke(target, JSON.parseObject(json == null || json.isEmpty() ? "{}" : json), callback);
        } catch (InvocationTargetException e) {
            // Unwrapped so the caller sees the exception the method threw, not the reflection
            // wrapper.
            throw (Exception) e.getCause();
        }
        // idle() runs only tasks that are already due; delayed tasks need advance().
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // A copy, because records keeps growing and a live subList view would break on the next
        // add.
        return new ArrayList<>(records.subList(from, records.size()));
    }

    /** The data of the first payload that this call itself answers with. */
    public JSONObject answer(String name, String method, String json) throws Exception {
        // Records under other tags, such as listener events, are skipped; null means the call did
        // not answer before the looper went idle.
        for (JSONObject record : call(name, method, json)) {
            if (record.getString("call").equals(name + "." + method)) {
                return record.getJSONObject("data");
            }
        }
        return null;
    }

    /** The answer of a call that must succeed. */
    public JSONObject ok(String name, String method, String json) throws Exception {
        JSONObject d = answer(name, method, json);
        // If the call never answered, d is null and this line throws NullPointerException, not an
        // assertion error.
        assertEquals(method + " " + d, Boolean.TRUE, d.getBoolean("status"));
        return d;
    }

    /** The answer of a call that must fail with code and msg (msg null: any). */
    public JSONObject fails(String name, int code, String msg, String method, String json) throws Exception {
        JSONObject d = answer(name, method, json);
        // getIntValue gives 0 when code is absent, so expecting 0 also matches an answer without a
        // code.
        assertEquals(method + " " + d, code, d.getIntValue("code"));
        if (msg != null) assertEquals(method, msg, d.getString("msg"));
        return d;
    }

    /** Advances the clock by ms (timers on the main looper run) and returns the payloads recorded. */
    public List<JSONObject> advance(long ms) {
        int from = records.size();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        return new ArrayList<>(records.subList(from, records.size()));
    }

    private void record(String tag, boolean keepAlive, Object data) {
        // An ordered object, so printed lines always read call, keepAlive, data in that order.
        JSONObject record = new JSONObject(true);
        record.put("call", tag);
        record.put("keepAlive", keepAlive);
        record.put("data", data);
        records.add(record);
        if (out != null) {
            out.println(record.toJSONString());
        }
    }

    /** "$key" ("$key-n"): the latest (n-th before the latest) string under key in a call's own answer, as JS keeps it. */
    private static String refer(String json, Map<String, List<String>> answers) {
        // With groupId answers ["g1", "g2"], "$groupId" gives g2, "$groupId-1" gives g1, and
        // "$groupId-2" stays as written because no such answer exists.
        Matcher m = Pattern.compile("\\$(\\w+)(?:-(\\d+))?").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            List<String> v = answers.getOrDefault(m.group(1), new ArrayList<>());
            int i = v.size() - 1 - (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            // quoteReplacement stops "$" or "\" inside an answer value from being read as a group
            // reference.
            m.appendReplacement(out, Matcher.quoteReplacement(i >= 0 ? v.get(i) : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Test
    public void runScript() throws Exception {
        String script = System.getProperty("script");
        // Without -Dscript the test returns at once and passes, so ordinary test runs skip
        // scripts.
        if (script == null) {
            return;
        }
        // A fresh host is opened rather than using this test instance, so its fields start empty.
        ExampleHost host = open();
        host.out = System.out;
        Map<String, List<String>> answers = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The limit of 3 keeps spaces inside the JSON part intact.
                String[] parts = line.split("\\s+", 3);
                if (parts[0].equals("wait")) {
                    host.advance(Long.parseLong(parts[1]));
                    continue;
                }
                try {
                    for (JSONObject r : host.call(parts[0], parts[1], refer(parts.length > 2 ? parts[2] : "{}", answers))) {
                        // Only the call's own final answer with an object as data feeds "$"
                        // references; keepAlive payloads and listener events do not.
                        if (r.getString("call").equals(parts[0] + "." + parts[1]) && !r.getBooleanValue("keepAlive") && r.get("data") instanceof JSONObject) {
                            r.getJSONObject("data").forEach((k, v) -> {
                                // Only string values are remembered, so numbers and nested objects
                                // cannot be referenced.
                                if (v instanceof String) answers.computeIfAbsent(k, x -> new ArrayList<>()).add((String) v);
                            });
                        }
                    }
                } catch (Exception e) {
                    JSONObject error = new JSONObject(true);
                    error.put("call", parts[0] + "." + parts[1]);
                    error.put("error", e.toString());
                    System.out.println(error.toJSONString());
                }
            }
        }
    }
}
