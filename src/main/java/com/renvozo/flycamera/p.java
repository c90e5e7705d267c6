package com.renvozo.flycamera;

/**
 * 渲染输出尺寸：a 为宽，b 为高。
 */
public class p {
    public final int a;
    public final int b;

    public p(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
