/*
 * Declares only private native methods, with no Java fields or constructor, so every operation it
 * names runs in native code on raw long handles.
 */
package com.renvozo.media.mtmvcore;

public class MTTextTemplateManager {
    private native void setTextTemplateType(long template, int text, long count);
    private native void updateText(long text, long count);
    private native void removeAllTexts(long text);
    private native void addText(long text, long count);
    private native long getText(long index, int count);
    private native int getTextsNum(long index);
    private native boolean removeText(long index, int count);
}
