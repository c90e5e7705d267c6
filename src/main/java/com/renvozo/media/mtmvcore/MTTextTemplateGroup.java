/*
 * MTMVGroup subclass that records each track added through addTrack2 in a Java list, then passes
 * its native pointer to the group. Its text-layout methods are private natives taking raw handles.
 */
package com.renvozo.media.mtmvcore;

import java.util.ArrayList;
import java.util.List;

public class MTTextTemplateGroup extends MTMVGroup {
    protected List<MTITrack> tracks = new ArrayList<MTITrack>();

    private static native long createTextTemplateGroup(int totalTime, long videoGroup);

    private native void setWidthAndHeight(long text, int width, int height);
    private native void setTextLines(long text, int lines);
    private native void setTextNums(long text, int index,int weight);
    private native int getTextID(long text);
    private native void setCenter(long text, float w, float h);
    private native void setTextColorRGB(long text, float r, float g, float b);
    private native int getCenterX(long text);
    private native int getCenterY(long text);

    @Override
    public boolean addTrack2(MTITrack track) {
        // The track is added to the list even when the native add then returns false.
        tracks.add(track);
        return super.addTrack2(track);
    }

    /**
     * 默认的构造函数，native部分已经完成了
     */
    protected MTTextTemplateGroup() {
        super(0);
    }
}
