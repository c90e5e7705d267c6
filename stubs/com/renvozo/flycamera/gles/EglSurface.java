// Stand-in for the flycamera EGL layer: the EGL surface a render engine shares its context from.
// No EGL here; it only carries the objects handed to it.
package com.renvozo.flycamera.gles;

public class EglSurface {
}
