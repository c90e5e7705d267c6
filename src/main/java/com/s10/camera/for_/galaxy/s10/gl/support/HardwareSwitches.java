package com.s10.camera.for_.galaxy.s10.gl.support;

import com.renvozo.hardwareonlineswitchadapter.HardwareOnlineSwitch;

/**
 * Each method forwards to one flag of HardwareOnlineSwitch.getInstance(). Only this class holds which flag each name maps to.
 */
public class HardwareSwitches {
    public static boolean isSwitchOneEnabled() {
        return HardwareOnlineSwitch.getInstance().isArEnabled();
    }

    public static boolean isSwitchTwoEnabled() {
        return HardwareOnlineSwitch.getInstance().isHdSaveEnabled();
    }

    public static boolean isSwitchThreeEnabled() {
        return HardwareOnlineSwitch.getInstance().isVariousBackgroundEnabled();
    }
}
