// Stand-in for the MV core's native touch callback type, handed to MTVFXView (unused here).
package com.renvozo.mtmvcore.application.media;

public interface MTTouchInterface {
}
