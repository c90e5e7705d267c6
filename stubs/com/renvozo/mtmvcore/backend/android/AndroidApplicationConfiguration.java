// Stand-in for the MV core GL backend's surface configuration (colour/depth bits of the GL view).
package com.renvozo.mtmvcore.backend.android;

public class AndroidApplicationConfiguration {
    public int r = 5;
    public int g = 6;
    public int b = 5;
    public int a = 0;
    public int depth = 16;
    public int stencil = 0;
}
