package com.velmera.adx.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The risk report as AdInitTask builds it (every group on). AdInitTask itself and its ad_app_risk
 * log wait for AdLogReporter (SDK init issue) to build.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentCheckerTest {

    private static JSONObject report(Application app, boolean on) {
        EnabledFlag emulator = new EnabledFlag();
        MutableFlag hook = new MutableFlag();
        FlagHolder root = new FlagHolder();
        ToggleState moreOpen = new ToggleState();
        StateFlag debug = new StateFlag();
        VpnConfig vpn = new VpnConfig();
        emulator.enabled = on;
        hook.flag = on;
        root.enabled = on;
        moreOpen.enabled = on;
        debug.enabled = on;
        vpn.enabled = on;
        JSONObject[] result = new JSONObject[1];
        new EnvironmentChecker(app, emulator, hook, root, moreOpen, debug, vpn, r -> result[0] = r).report();
        return result[0];
    }

    @Test
    public void reportHasEverySectionFromTheJavaProbesAndOnlyTheGroupsSwitchedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "adb_enabled", 1);

        JSONObject report = report(app, true);
        for (String section : new String[]{"emulatorCheck", "rootCheck", "hookCheck", "moreOpen", "debug", "vpnCheck"}) {
            assertTrue(section, report.has(section));
        }
        assertFalse(report.getBoolean("simInstalled"));
        // The native library is absent here: each section keeps what its Java probes found.
        assertTrue(report.getJSONObject("debug").getBoolean("isOpenDebug"));
        assertFalse(report.getJSONObject("hookCheck").getBoolean("classCheck"));
        assertFalse(report.getJSONObject("vpnCheck").getBoolean("capabilityCheck"));
        JSONObject moreOpen = report.getJSONObject("moreOpen");
        assertEquals(app.getApplicationInfo().dataDir, moreOpen.getString("path"));
        assertFalse(moreOpen.getBoolean("pkg"));
        assertTrue(moreOpen.getJSONArray("maps") != null && moreOpen.getJSONArray("ps") != null);
        JSONObject emulator = report.getJSONObject("emulatorCheck");
        assertEquals(Build.MODEL, emulator.getJSONObject("deviceInfo").getString("model"));
        assertTrue(emulator.has("checkPipes") && emulator.has("qemuCheck") && emulator.has("checkCpuInfo"));

        JSONObject off = report(app, false);
        assertEquals("only the SIM check runs with every group off", 1, off.length());
    }
}
