/*
 * Holds deep-link settings read from one JSON object: the link, its tracker URLs, detection and
 * polling options, and the target package. Each value falls back to a default when its key is
 * missing. A null object leaves every field at its declared default, with deepUrl and deepTrackers
 * null.
 */
package com.velmera.adx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeepBean implements Serializable {

    private static final int DEFAULT_DETECT_TYPE = 1;

    public String deepUrl;
    public List<String> deepTrackers;

    public int dpMethod = 0; // 深度投放方式
    public String vopt = "";
    public int dpDetectType = DEFAULT_DETECT_TYPE; // 探测方式
    public boolean dpSchemeWhitelistEnabled = false; // 是否启用“白名单优先”
    public String dpSchemeWhitelist = ""; // 探测方式的 scheme 黑白名单列表
    public int dpPollingMaxCount = 100; // 轮询最大次数，默认 100
    public int dpPollingIntervalMs = 50; // 轮询探测间隔（单位毫秒），默认 50
    public String referrerAuthority = "";
    public String targetPackage = "";// 推广app的包名

    /**
     * Missing numeric keys fall back to the same values the fields are declared with, so parsed
     * and unparsed beans agree on detect type 1, 100 polls and 50 ms.
     */
    public DeepBean(JSONObject object) {
        if (object != null) {
            deepUrl = object.optString("deep_url", "");
            deepTrackers = toStringList(object.optJSONArray("deep_trackers"));
            JSONObject customConfig = object.optJSONObject("custom_config");
            dpMethod = object.optInt("dp_method", 0);
            dpDetectType = object.optInt("dp_detect_type", DEFAULT_DETECT_TYPE);
            dpSchemeWhitelistEnabled = object.optBoolean("dp_s_w_e", false);
            dpSchemeWhitelist = object.optString("dp_s_w", "");
            dpPollingMaxCount = object.optInt("dp_p_m_c", DEFAULT_POLLING_MAX_COUNT);
            dpPollingIntervalMs = object.optInt("dp_p_i_ms", DEFAULT_POLLING_INTERVAL_MS);

            // vopt comes from the nested custom_config object, not from the top level; without
            // that object it is an empty string.
            vopt = customConfig == null ? "" : customConfig.optString("vopt", "");
            referrerAuthority = object.optString("replace_bundle", "");
            targetPackage = object.optString("package_name", "");
        }
    }

    private static final int DEFAULT_POLLING_INTERVAL_MS = 50;
    private static final int DEFAULT_POLLING_MAX_COUNT = 100;

    /**
     * Returns a new list that is never null. A null or empty array gives an empty list; otherwise
     * each element is added in its string form.
     */
    public static ArrayList toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Prints only whether vopt is non-empty, never its value.
     */
    @Override
    public final String toString() {
        return "DeepBean{" +
               "deepUrl='" + deepUrl + '\'' +
               ", deepTrackers='" + deepTrackers + '\'' +
               ", dpMethod=" + dpMethod +
               ", dpDetectType=" + dpDetectType +
               ", hasVopt=" + (vopt != null && !vopt.isEmpty()) +
               ", targetPackage='" + targetPackage + '\'' +
               '}';
    }
}
