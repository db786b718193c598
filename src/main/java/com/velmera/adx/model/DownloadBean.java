/*
 * Describes a downloadable app from an ad response: app details, the download URL, tracker URL
 * lists for download and install events, and display options. The JSON constructor fills most
 * fields, while filePath, urlList, adid and the process and runtime fields are set elsewhere.
 * getInstallKey derives a hash key from url and packageName and caches it. refreshInstallKey
 * recomputes that key when a package name is present and returns the old key when the key changes.
 */
package com.velmera.adx.model;

import com.velmera.adx.hotfix.UrlHasher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadBean implements Serializable {
    public String appName; // 应用名称
    public String appVersion; // 应用版本
    public String developer; // 开发者
    public String appMsgUrl; // 应用信息地址
    public String privacyPolicyUrl; // 隐私政策地址
    public String authorityUrl;
    public String packageName; // 包名
    public double appGrade; // app 评分
    public String url;
    public String filePath;
    /**
     * Starts empty and is not filled by the JSON constructor.
     */
    public List<String> urlList = new ArrayList<>();

    // 下载和安装事件追踪URL列表
    public List<String> startDownloadUrlList; // 开始下载事件上报URL列表
    public List<String> finishDownloadUrlList; // 下载完成上报URL列表
    public List<String> startInstallUrl; // 开始安装上报链接列表
    public List<String> finishInstallUrl; // install 完成上报链接列表
    public int downloadMode = 2; // 下载方式
    public String process_name;
    public String runtime;
    public boolean showDownloadConfirm = false; // 是否展示下载确认弹窗
    public String adid;

    /**
     * Marked transient, so it is not serialized. After deserialization it is null, and
     * getInstallKey computes it again from the current fields.
     */
    private transient String installKey;

    /**
     * 获取安装记录的Key，首次调用时生成
     *
     * @return 安装记录的Key
     */
    public final String getInstallKey() {
        // Computed once and then cached. With url "u" and package "p" the key is md5 of "up"; with
        // no package it is md5 of "u"; with neither it is "unknown". Later changes to url or
        // packageName are not seen until refreshInstallKey runs.
        if (installKey == null) {
            // 首次生成Key
            if (packageName != null && !packageName.isEmpty()) {
                // 有包名则使用URL与包名生成Key
                installKey = UrlHasher.md5((url != null ? url : "") + packageName);
            } else if (url != null && !url.isEmpty()) {
                // 否则使用URL作为Key
                installKey = UrlHasher.md5(url);
            } else {
                // 如果都没有，使用默认Key
                installKey = "unknown";
            }
        }
        return installKey;
    }

    /**
     * 更新安装Key（仅在有包名时更新）
     *
     * @return 旧的Key；未更新时返回null
     */
    public final String refreshInstallKey() {
        // Without a package name, does nothing and returns null. With one, the new key is md5 of
        // url plus package. If that equals the cached key, the method returns null. Otherwise it
        // stores the new key and returns the previous one, which is null if no key had been
        // computed yet.
        String originalKey = null;
        if (packageName != null && !packageName.isEmpty()) {
            String newKey;

            if (packageName != null && !packageName.isEmpty()) {
                // 有包名则使用URL与包名生成Key
                newKey = UrlHasher.md5((url != null ? url : "") + packageName);
            } else if (url != null && !url.isEmpty()) {
                // 否则使用URL作为Key
                newKey = UrlHasher.md5(url);
            } else {
                // 如果都没有，使用默认Key
                newKey = "unknown";
            }

            // 如果新Key和旧Key不同，返回旧Key；否则返回null
            if (newKey.equals(installKey)) {
                return null;
            }
            originalKey = installKey;
            installKey = newKey;
        }
        return originalKey;
    }

    public DownloadBean() {
        // 默认构造函数
    }

    public DownloadBean(JSONObject object) {
        if (object != null) {
            url = object.optString("url");
            appName = object.optString("app_name");
            appVersion = object.optString("app_version");
            appMsgUrl = object.optString("appmsg_url");
            authorityUrl = object.optString("authority_url");
            packageName = object.optString("package_name");
            developer = object.optString("developer");
            // optDouble without a fallback gives NaN when app_grade is missing, and the optString
            // calls give empty strings for missing keys.
            appGrade = object.optDouble("app_grade");
            privacyPolicyUrl = object.optString("privacypolicy_url");
            // 解析下载和安装事件追踪URL列表
            startDownloadUrlList = toStringList(object.optJSONArray("start_download_trackers"));
            finishDownloadUrlList = toStringList(object.optJSONArray("finish_download_trackers"));
            startInstallUrl = toStringList(object.optJSONArray("start_install_trackers"));
            finishInstallUrl = toStringList(object.optJSONArray("finish_install_trackers"));
            downloadMode = object.optInt("download_mode", 2); // 下载方式：默认 2
            showDownloadConfirm = object.optBoolean("show_download_confirm", false);
        }
    }

    public static ArrayList toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    @Override
    public final String toString() {
        return "DownloadBean{" +
               "url='" + url + '\'' +
               ", startDownloadUrlList=" + startDownloadUrlList +
               ", finishDownloadUrlList=" + finishDownloadUrlList +
               ", startInstallUrl=" + startInstallUrl +
               ", finishInstallUrl=" + finishInstallUrl +
               ", urlList=" + urlList +
               '}';
    }
}
