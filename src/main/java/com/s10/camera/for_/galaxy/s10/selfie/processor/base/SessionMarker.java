/*
 * Empty marker interface that declares no members to implement.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

public interface SessionMarker {}
