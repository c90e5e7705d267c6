// Stand-in for the share SDK's Instagram platform.
package com.renvozo.libmtsns.Instagram;

import com.renvozo.libmtsns.framwork.i.Platform;

public class PlatformInstagram extends Platform {
}
