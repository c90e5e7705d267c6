// Stand-in for the MV core native model (libmtmvcore): the objects behind the native handles of
// MTMVTimeLine, MTMVGroup, MTMVTrack, MTSubtitle and MTMVCoreApplication, kept in Java, and the
// frame of a timeline at a given time, composed from its video tracks (decoded with Mp4Frames,
// scaled to each track's size at its centre) on the background colour. The Robolectric shadows of
// those classes (Shadow*) use it; subtitles are kept, not drawn.
package com.renvozo.media.mtmvcore;

import com.renvozo.media.Mp4Frames;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Objects sit in a static map under handles counted up from 1, so 0 is never issued, and each
 * stays until remove. get gives null for an unknown handle or the wrong type, and setHandle and
 * getHandle find the field by reflection up the superclass chain. Renderer picks the group
 * covering the ms by summing lengths (duration over speed, so 4000 ms at speed 2 takes 2000), the
 * last group taking any later time. It maps the time to source ms clamped to the track's
 * start..end and draws each visible track, nearest neighbour and clipped, into its box. Each
 * track's TrackReader decodes forward to the last frame at or before that time, gives the first
 * frame before it, and reopens on a backward seek.
 */
public final class MTMVNative {

    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private MTMVNative() {
    }

    public static long put(Object object) {
        long handle = NEXT.getAndIncrement();
        OBJECTS.put(handle, object);
        return handle;
    }

    public static <T> T get(long handle, Class<T> type) {
        Object object = OBJECTS.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    public static void remove(long handle) {
        OBJECTS.remove(handle);
    }

    /**
     * Sets a native handle field (declared on the object's class or a superclass).
     */
    public static void setHandle(Object object, String field, long handle) {
        try {
            handleField(object.getClass(), field).setLong(object, handle);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long getHandle(Object object, String field) {
        try {
            return handleField(object.getClass(), field).getLong(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field handleField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    public static final class Track {
        public final String source;
        /** ms in the source */
        public final long start;
        public final long end;
        public int width;
        public int height;
        public float centerX = -1;
        public float centerY = -1;
        public float volume = 1f;
        public boolean visible = true;

        public Track(String source, long start, long end) {
            this.source = source;
            this.start = start;
            this.end = end;
        }
    }

    public static final class Group {
        /** ms */
        public long duration;
        public float speed = 1f;
        public final List<Track> tracks = new CopyOnWriteArrayList<>();

        public Group(long duration) {
            this.duration = duration;
        }

        long length() {
            return speed > 0 ? (long) (duration / speed) : duration;
        }
    }

    public static final class Subtitle {
        public final String text;
        public final String plist;
        public boolean visible = true;

        public Subtitle(String text, String plist) {
            this.text = text;
            this.plist = plist;
        }
    }

    public static final class TimeLine {
        public final List<Group> groups = new CopyOnWriteArrayList<>();
        public final List<Subtitle> subtitles = new CopyOnWriteArrayList<>();

        /**
         * ms
         */
        public long getDuration() {
            long total = 0;
            for (Group group : groups) {
                total += group.length();
            }
            return total;
        }

        /**
         * Frame rate of the first video track's source, 30 when unknown.
         */
        public int getFrameRate() {
            for (Group group : groups) {
                for (Track track : group.tracks) {
                    try (Mp4Frames.Reader reader = new Mp4Frames.Reader(new File(track.source))) {
                        return Math.max(1, Math.round(reader.getFrameRate()));
                    } catch (IOException e) {
                        return 30;
                    }
                }
            }
            return 30;
        }
    }

    /**
     * The output of an application: size and background colour.
     */
    public static final class Output {
        public int width = 360;
        public int height = 640;
        public int background = 0xff000000;
    }

    /**
     * Composes frames of a timeline; reading forward in time is sequential, going back reopens.
     */
    public static final class Renderer implements Closeable {
        private final TimeLine timeLine;
        private final int width;
        private final int height;
        private final int background;
        private final Map<Track, TrackReader> readers = new HashMap<>();

        public Renderer(TimeLine timeLine, int width, int height, int background) {
            this.timeLine = timeLine;
            this.width = width;
            this.height = height;
            this.background = background;
        }

        /**
         * ARGB pixels (width x height) of the timeline at ms.
         */
        public int[] frameAt(long ms) throws IOException {
            int[] out = new int[width * height];
            Arrays.fill(out, background);
            long groupStart = 0;
            for (Group group : timeLine.groups) {
                long length = group.length();
                if (ms < groupStart + length || group == timeLine.groups.get(timeLine.groups.size() - 1)) {
                    long local = (long) ((ms - groupStart) * group.speed);
                    for (Track track : group.tracks) {
                        if (track.visible) {
                            drawTrack(out, track, local);
                        }
                    }
                    break;
                }
                groupStart += length;
            }
            return out;
        }

        private void drawTrack(int[] out, Track track, long local) throws IOException {
            TrackReader reader = readers.get(track);
            if (reader == null) {
                reader = new TrackReader(track.source);
                readers.put(track, reader);
            }
            long sourceMs = track.start + Math.max(0, Math.min(local, track.end - track.start));
            int[] frame = reader.frameAt(sourceMs / 1000.0);
            if (frame == null) {
                return;
            }
            int trackWidth = track.width > 0 ? track.width : width;
            int trackHeight = track.height > 0 ? track.height : height;
            float centerX = track.centerX >= 0 ? track.centerX : width / 2f;
            float centerY = track.centerY >= 0 ? track.centerY : height / 2f;
            int left = Math.round(centerX - trackWidth / 2f);
            int top = Math.round(centerY - trackHeight / 2f);
            int sourceWidth = reader.width;
            int sourceHeight = reader.height;
            for (int y = Math.max(0, top); y < Math.min(height, top + trackHeight); y++) {
                int sy = (int) ((long) (y - top) * sourceHeight / trackHeight);
                for (int x = Math.max(0, left); x < Math.min(width, left + trackWidth); x++) {
                    int sx = (int) ((long) (x - left) * sourceWidth / trackWidth);
                    out[y * width + x] = frame[sy * sourceWidth + sx];
                }
            }
        }

        @Override
        public void close() {
            for (TrackReader reader : readers.values()) {
                reader.close();
            }
            readers.clear();
        }
    }

    private static final class TrackReader {
        private final String source;
        private Mp4Frames.Reader reader;
        private int width;
        private int height;
        private int[] current;
        private double currentTime = -1;
        private int[] pending;
        private double pendingTime;

        TrackReader(String source) {
            this.source = source;
        }

        int[] frameAt(double seconds) throws IOException {
            if (reader == null || seconds < currentTime) {
                close();
                reader = new Mp4Frames.Reader(new File(source));
                width = reader.getWidth();
                height = reader.getHeight();
                current = null;
                currentTime = -1;
                pending = reader.next();
                pendingTime = reader.getTimestamp();
            }
            while (pending != null && pendingTime <= seconds + 1e-6) {
                current = pending;
                currentTime = pendingTime;
                pending = reader.next();
                pendingTime = reader.getTimestamp();
            }
            return current != null ? current : pending;
        }

        void close() {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
                reader = null;
            }
        }
    }
}
