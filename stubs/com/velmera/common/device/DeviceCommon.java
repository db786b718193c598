/* Stand-in for the maker's common device library (not served by any registry): only what the SDK calls. */
package com.velmera.common.device;

import android.app.Application;

/** Holds the host's privacy controller for the device readers. */
public enum DeviceCommon {
    Instance;

    private CommonCustomController controller;

    public void initDeviceCommon(Application application, CommonCustomController controller) {
        this.controller = controller;
    }

    public CommonCustomController getCommonCustomController() {
        return controller;
    }
}
