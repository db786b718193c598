/*
 * Fallback device-data controller used when the host sets none. Every permission-style query
 * returns true, and every data getter returns an empty value: an empty string, array or list, or a
 * null location. The class is final, so hosts that need other answers implement
 * CommonCustomController themselves.
 */
package com.velmera.adx.sdk;

import android.content.pm.PackageInfo;

import com.velmera.common.device.CommonCustomController;
import com.velmera.common.device.CommonLocation;

import java.util.Collections;
import java.util.List;

/**
 * 默认的用户自定义控制器
 */
public final class DefaultCustomController implements CommonCustomController {
    @Override
    public boolean isCanUsePhoneState() {
        return true;
    }

    @Override
    public String getDevImei() {
        return "";
    }

    public String[] getDevImeiList() {
        // Returns a new zero-length array on each call.
        return new String[0];
    }


    @Override
    public boolean isCanUseOaid() {
        return true;
    }

    public String getDevOaid() {
        return "";
    }

    @Override
    public boolean isCanUseLocation() {
        return true;
    }

    @Override
    public CommonLocation getLocation() {
        // Returns null, not an empty location, so callers must check for null before reading it.
        return null;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return true;
    }

    @Override
    public String getAndroidId() {
        return "";
    }

    @Override
    public String getIP() {
        return "";
    }

    @Override
    public boolean isCanUseIP() {
        return true;
    }

    public boolean isSupportPersonalized() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    @Override
    public String getMacAddress() {
        return "";
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    @Override
    public boolean isCanUseMacAddress() {
        return true;
    }

    public List<PackageInfo> getAppList() {
        // The list from Collections.emptyList cannot be changed; adding to it throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    public boolean isCanUseAppList() {
        return true;
    }

    public boolean isCanUseShakeAd() {
        return true;
    }

    public boolean isCanUseRecordAudio() {
        return true;
    }
}
