/*
 * Declares an empty public class that adds no fields or methods to Object.
 */
package com.s10.camera.for_.galaxy.s10.event;

public class Sentinel {
}
