package com.garviren.tencentimpro;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the sdktoken licence and sign-in service: each call POSTs a JSON body to the service's
 * address plus the given path and reads the JSON answer ({"code": 200, ...} when granted). The
 * address is the one setting "ryimpro.server" (a system property); with none set nothing is asked,
 * so checkAuth is false and getUserSig null.
 */
public class RYIMProUtils {
    public static final String SERVER_SETTING = "ryimpro.server";
    private static RYIMProUtils instance;

    /**
     * Created once on first use. It is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized RYIMProUtils getInstance() {
        if (instance == null) {
            instance = new RYIMProUtils();
        }
        return instance;
    }

    public boolean checkAuth(String path, JSONObject body) {
        JSONObject res = post(path, body);
        // A missing or non-numeric "code" reads as 0, so only an explicit 200 grants.
        return res != null && res.getIntValue("code") == 200;
    }

    public String getUserSig(String path, String userId) {
        JSONObject body = new JSONObject();
        body.put("userId", userId);
        JSONObject res = post(path, body);
        // A granted answer without "userSig" still gives null.
        return res != null && res.getIntValue("code") == 200 ? res.getString("userSig") : null;
    }

    /**
     * Never throws, only returns null: when the setting is absent, on a connection failure or
     * timeout, on a non-2xx status (getInputStream throws), or on an unparsable body.
     */
    private JSONObject post(String path, JSONObject body) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return null;
        }
        try {
            // The setting and path are joined as is, so exactly one of them must supply the
            // separating "/".
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setRequestMethod("POST");
            // 5 s each for connect and read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
