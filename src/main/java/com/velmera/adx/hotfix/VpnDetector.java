/*
 * Two static checks for VPN-style networking. hasVpnTransport asks ConnectivityManager whether the
 * active network (API 23 and up) or any known network has the VPN transport. hasTunnelInterface
 * looks for an up network interface whose lower-cased name starts with tun, tap or ppp. Both
 * return false for a missing context or service, or when a call throws, and print the message to
 * standard error.
 */
package com.velmera.adx.hotfix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

public final class VpnDetector {

    /**
     * 常见 VPN / 代理隧道接口名前缀
     * - tun：大多数 VPN/TUN 设备
     * - tap：TAP 虚拟网卡
     * - ppp：部分 VPN 以 PPP 接口呈现
     */
    public static final String[] TUNNEL_PREFIXES = {
            "tun",
            "tap",
            "ppp"
    };


    /**
     * 判定是否“明显由 VPN 提供外网出口”。
     * @param ctx Context
     * @return true=检测到 VPN 特征；false=未检测到 VPN 特征
     */
    public static boolean hasVpnTransport(Context ctx) {
        if (ctx == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;

            // 方案 A：优先检查“当前活动网络”是否为 VPN（API 23+）
            if (Build.VERSION.SDK_INT >= 23) {
                // The active-network check runs first; if it finds no VPN, the scan below still
                // runs, so the result is true if any network is a VPN.
                Network active = cm.getActiveNetwork();
                if (active != null) {
                    boolean vpnActive = false;
                    try {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(active);
                        vpnActive = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    } catch (Throwable ignored) {
                        System.err.println(ignored.getMessage());
                    }
                    if (vpnActive) return true;

                }
            }

            // 方案 B：遍历所有网络，若有任一带 TRANSPORT_VPN，则判定存在 VPN（API 21+）
            Network[] all = cm.getAllNetworks();
            // A failure reading one network's capabilities counts that network as not VPN and
            // moves on to the next.
            if (all != null) {
                for (Network n : all) {
                    boolean isVpn = false;
                    try {
                        NetworkCapabilities caps = cm.getNetworkCapabilities(n);
                        isVpn = caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                    } catch (Throwable ignored) {
                        System.err.println(ignored.getMessage());
                    }
                    if (isVpn) return true;
                }
            }
        } catch (Throwable t) {
            // 异常时仅打印信息，返回 false
            System.err.println(t.getMessage());
        }
        return false;
    }

    /**
     * 检查本机是否存在“隧道类网络接口”（常见于 VPN / 代理工具）。
     * - 命中任一前缀，即视为存在隧道接口；
     * @return true=发现疑似隧道接口；false=未发现
     */
    public static boolean hasTunnelInterface() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down are skipped, so a configured but inactive tunnel does
                // not count.
                if (!ni.isUp()) continue;
                String name = ni.getName();
                if (name == null) continue;
                // Lower-casing makes the match case-insensitive; for example "TUN0" becomes "tun0"
                // and matches.
                String lower = name.toLowerCase();

                // 前缀命中
                for (String p : TUNNEL_PREFIXES) {
                    // Any name starting with a prefix matches, such as tun0, tap1 or ppp0.
                    if (lower.startsWith(p)) return true;
                }
            }
        } catch (Throwable t) {
            // 异常时仅打印信息，返回 false
            System.err.println(t.getMessage());
        }
        return false;
    }

}
