// Stand-in for the media tools' native probe (libmediaedit JNI): a MediaFilter handle opens a
// video file and reports its size, rotation, duration, frame rate and bitrate. Here the values are
// read from the MP4 boxes (moov/mvhd, trak/tkhd, mdia/mdhd, hdlr, stbl/stts) in plain Java.
package com.renvozo.media.tools.filter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaEditJNI {

    private static final class Info {
        int realWidth;
        int realHeight;
        int rotate;
        double duration;
        float frameRate;
        long videoRate;
        int videoStreamDuration;
        int audioStreamDuration;
    }

    private static final Map<Long, Info> FILTERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    public static long new_MediaFilter() {
        long pointer = NEXT.getAndIncrement();
        FILTERS.put(pointer, new Info());
        return pointer;
    }

    public static void delete_MediaFilter(long pointer) {
        FILTERS.remove(pointer);
    }

    public static int MediaFilter_init(long pointer, MediaFilter filter) {
        return FILTERS.containsKey(pointer) ? 0 : -1;
    }

    public static boolean MediaFilter_open(long pointer, MediaFilter filter, String path, long callback) {
        Info info = FILTERS.get(pointer);
        if (info == null || path == null) {
            return false;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            Info read = new Info();
            if (!readMp4(file, read)) {
                return false;
            }
            FILTERS.put(pointer, read);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void MediaFilter_close(long pointer, MediaFilter filter) {
        if (FILTERS.containsKey(pointer)) {
            FILTERS.put(pointer, new Info());
        }
    }

    public static int MediaFilter_getMeidaShowHight(long pointer, MediaFilter filter) {
        Info info = info(pointer);
        return info.rotate % 180 == 0 ? info.realHeight : info.realWidth;
    }

    public static int MediaFilter_getMediaShowWidth(long pointer, MediaFilter filter) {
        Info info = info(pointer);
        return info.rotate % 180 == 0 ? info.realWidth : info.realHeight;
    }

    public static int MediaFilter_getMediaRealHight(long pointer, MediaFilter filter) {
        return info(pointer).realHeight;
    }

    public static int MediaFilter_getMediaRealWidth(long pointer, MediaFilter filter) {
        return info(pointer).realWidth;
    }

    /**
     * Seconds.
     */
    public static double MediaFilter_getMediaDuration(long pointer, MediaFilter filter) {
        return info(pointer).duration;
    }

    public static float MediaFilter_getAverFrameRate(long pointer, MediaFilter filter) {
        return info(pointer).frameRate;
    }

    public static int MediaFilter_getMediaRotate(long pointer, MediaFilter filter) {
        return info(pointer).rotate;
    }

    public static long MediaFilter_getMediaVideoRate(long pointer, MediaFilter filter) {
        return info(pointer).videoRate;
    }

    /**
     * Milliseconds.
     */
    public static int MediaFilter_getVideoStreamDuration(long pointer, MediaFilter filter) {
        return info(pointer).videoStreamDuration;
    }

    public static int MediaFilter_getAudioStreamDuration(long pointer, MediaFilter filter) {
        return info(pointer).audioStreamDuration;
    }

    private static Info info(long pointer) {
        Info info = FILTERS.get(pointer);
        return info != null ? info : new Info();
    }

    /**
     * True when the file holds a moov box with a video track of known size.
     */
    private static boolean readMp4(RandomAccessFile file, Info info) throws IOException {
        long[] moov = findBox(file, 0, file.length(), "moov");
        if (moov == null) {
            return false;
        }
        long[] mvhd = findBox(file, moov[0], moov[1], "mvhd");
        if (mvhd != null) {
            long[] scaleAndDuration = readTimes(file, mvhd[0], 12, 16);
            if (scaleAndDuration[0] > 0) {
                info.duration = scaleAndDuration[1] / (double) scaleAndDuration[0];
            }
        }
        boolean hasVideo = false;
        long pos = moov[0];
        while (pos + 8 <= moov[1]) {
            long[] box = findBox(file, pos, moov[1], "trak");
            if (box == null) {
                break;
            }
            hasVideo |= readTrack(file, box, info);
            pos = box[1];
        }
        long bytes = file.length();
        if (info.duration > 0) {
            info.videoRate = (long) (bytes * 8 / info.duration);
        }
        return hasVideo && info.realWidth > 0 && info.realHeight > 0;
    }

    private static boolean readTrack(RandomAccessFile file, long[] trak, Info info) throws IOException {
        long[] mdia = findBox(file, trak[0], trak[1], "mdia");
        if (mdia == null) {
            return false;
        }
        long[] hdlr = findBox(file, mdia[0], mdia[1], "hdlr");
        String handler = "";
        if (hdlr != null) {
            file.seek(hdlr[0] + 8);
            byte[] type = new byte[4];
            file.readFully(type);
            handler = new String(type, "US-ASCII");
        }
        long[] mdhd = findBox(file, mdia[0], mdia[1], "mdhd");
        long[] times = mdhd != null ? readTimes(file, mdhd[0], 12, 16) : new long[]{0, 0};
        int durationMs = times[0] > 0 ? (int) (times[1] * 1000 / times[0]) : 0;
        if ("soun".equals(handler)) {
            info.audioStreamDuration = durationMs;
            return false;
        }
        if (!"vide".equals(handler)) {
            return false;
        }
        info.videoStreamDuration = durationMs;
        long[] tkhd = findBox(file, trak[0], trak[1], "tkhd");
        if (tkhd != null) {
            file.seek(tkhd[0]);
            int version = file.readUnsignedByte();
            long matrixAt = tkhd[0] + (version == 1 ? 52 : 40);
            file.seek(matrixAt);
            int a = file.readInt();
            int b = file.readInt();
            file.seek(matrixAt + 36);
            info.realWidth = file.readInt() >>> 16;
            info.realHeight = file.readInt() >>> 16;
            int degrees = (int) Math.round(Math.toDegrees(Math.atan2(b / 65536.0, a / 65536.0)));
            info.rotate = (degrees + 360) % 360;
        }
        long[] stts = findPath(file, mdia, "minf", "stbl", "stts");
        if (stts != null && times[1] > 0) {
            file.seek(stts[0] + 4);
            long entries = file.readInt() & 0xFFFFFFFFL;
            long samples = 0;
            for (long i = 0; i < entries; i++) {
                samples += file.readInt() & 0xFFFFFFFFL;
                file.readInt();
            }
            info.frameRate = (float) (samples * times[0] / (double) times[1]);
        }
        return true;
    }

    private static long[] findPath(RandomAccessFile file, long[] parent, String... path) throws IOException {
        long[] box = parent;
        for (String type : path) {
            box = findBox(file, box[0], box[1], type);
            if (box == null) {
                return null;
            }
        }
        return box;
    }

    /**
     * {timescale, duration} of an mvhd or mdhd box whose payload starts at {@code start}; the
     * offsets are those of version 0, version 1 uses 64-bit times.
     */
    private static long[] readTimes(RandomAccessFile file, long start, int scaleAt0, int durationAt0) throws IOException {
        file.seek(start);
        int version = file.readUnsignedByte();
        if (version == 1) {
            file.seek(start + 20);
            long scale = file.readInt() & 0xFFFFFFFFL;
            long duration = file.readLong();
            return new long[]{scale, duration};
        }
        file.seek(start + scaleAt0);
        long scale = file.readInt() & 0xFFFFFFFFL;
        file.seek(start + durationAt0);
        long duration = file.readInt() & 0xFFFFFFFFL;
        return new long[]{scale, duration};
    }

    /**
     * {payload start, box end} of the first box of the type between start and end.
     */
    private static long[] findBox(RandomAccessFile file, long start, long end, String type) throws IOException {
        long pos = start;
        byte[] name = new byte[4];
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            file.readFully(name);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return null;
            }
            if (type.equals(new String(name, "US-ASCII"))) {
                return new long[]{pos + header, Math.min(pos + size, end)};
            }
            pos += size;
        }
        return null;
    }
}
