/*
 * Offers a static method whose empty body returns at once.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

/**
 * 一个空操作帮助类
 */
public class NoOpHelper {
    public static void doNothing() {

    }
}
