package net.ellerton.japng;

/**
 * Stand-in for the APNG decoder's shared image state: the palette and transparency read from the
 * stream (PLTE, tRNS), which every frame's scanline conversion uses.
 */
public class d_2 {
    /** Palette entries as ARGB. */
    int[] palette;
    /** tRNS chunk: palette alphas, or the transparent grey/RGB sample. */
    byte[] transparency;

    public int[] getPalette() {
        return palette;
    }

    public void setPalette(byte[] rgb) {
        palette = new int[rgb.length / 3];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = 0xFF000000 | (rgb[3 * i] & 0xff) << 16 | (rgb[3 * i + 1] & 0xff) << 8 | (rgb[3 * i + 2] & 0xff);
        }
        applyPaletteAlpha();
    }

    public void setTransparency(byte[] trns) {
        transparency = trns;
        applyPaletteAlpha();
    }

    public byte[] getTransparency() {
        return transparency;
    }

    private void applyPaletteAlpha() {
        if (palette == null || transparency == null) {
            return;
        }
        for (int i = 0; i < palette.length && i < transparency.length; i++) {
            palette[i] = (palette[i] & 0x00FFFFFF) | (transparency[i] & 0xff) << 24;
        }
    }
}
