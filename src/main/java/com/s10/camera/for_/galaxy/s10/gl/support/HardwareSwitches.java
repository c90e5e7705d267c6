package com.s10.camera.for_.galaxy.s10.gl.support;

import com.renvozo.hardwareonlineswitchadapter.a_2;

/**
 * Each method forwards to one flag of a_2.a(). Only this class holds which flag each name maps to.
 */
public class HardwareSwitches {
    public static boolean isSwitchOneEnabled() {
        return a_2.a().d();
    }

    public static boolean isSwitchTwoEnabled() {
        return a_2.a().c();
    }

    public static boolean isSwitchThreeEnabled() {
        return a_2.a().e();
    }
}
