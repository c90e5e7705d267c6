package com.renvozo.media.mtmvcore;

/**
 * java端轨道的实现接口，实际工作在C++层，需要继承自MTITrack
 */
public class MTMVTrack extends MTITrack {
    /**
     * 初始化方法
     *
     * @param base ndk的MTMVTrack指针
     */

    protected MTMVTrack(long base) {
        super(base);
    }

    /**
     * 创建一个视频类型的Track
     *
     * @param source 文件路径
     * @param start_time 开始时间
     * @param end_time 结束时间
     * @param flags track flags 一般不用
     * @return MTMVTrack
     */
    public static MTMVTrack newVideoTrack(String source, long start_time, long end_time, long flags) {
        // Null or empty paths are rejected before any native call.
        if (source == null || source.isEmpty() || source.equals(""))
            throw new IllegalArgumentException("source can not be null");
        long matvchNative = createVideoTrack(source, start_time, end_time, flags);
        // A zero handle means native creation failed; null is returned instead of throwing.
        return (matvchNative == 0) ? null : new MTMVTrack(matvchNative);
    }

    private static native long createVideoTrack(String source, long start_time, long end_time, long flags);
    private static native long createMusicTrack(String source, long start_time, long end_time, long flags);
}
