// Stand-in for the media SDK's native H.264/MP4 codec (MediaCodec + muxer, ffmpeg decoder): writes
// and reads H.264 MP4 files in plain Java over JCodec, frames handed over as ARGB pixel arrays.
package com.renvozo.media;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.jcodec.scale.ColorUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Writer rounds each side down to an even number of at least 2 and scales mismatched frames by
 * nearest neighbour. It packs each ARGB pixel into JCodec's RGB plane with 128 taken off every
 * channel, then hands it to SequenceEncoder; close alone shuts the channel without calling
 * encoder.finish, so finish is the call that completes the file. Reader takes size, frame count
 * and duration from the video track metadata when opened, and next decodes forward one frame at a
 * time. toArgb adds the 128 back with full alpha and leaves zeros where the decoded picture is
 * smaller than the stored size. getFrameRate is frames over seconds (300 over 10 gives 30), or 30
 * at zero duration.
 */
public final class Mp4Frames {

    private Mp4Frames() {
    }

    /**
     * Writes frames of one size at a constant frame rate.
     */
    public static final class Writer implements Closeable {
        private final SeekableByteChannel channel;
        private final SequenceEncoder encoder;
        private final int width;
        private final int height;
        private int frameCount;

        public Writer(File file, int width, int height, int fps) throws IOException {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // 4:2:0 needs even sides
            this.width = Math.max(2, width & ~1);
            this.height = Math.max(2, height & ~1);
            channel = NIOUtils.writableChannel(file);
            encoder = SequenceEncoder.createWithFps(channel, new Rational(fps > 0 ? fps : 30, 1));
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFrameCount() {
            return frameCount;
        }

        /**
         * Encodes one frame, scaled to the writer's size when the source differs.
         */
        public void write(int[] argb, int srcWidth, int srcHeight) throws IOException {
            int[] pixels = srcWidth == width && srcHeight == height ? argb : scale(argb, srcWidth, srcHeight, width, height);
            Picture picture = Picture.create(width, height, ColorSpace.RGB);
            byte[] rgb = picture.getPlaneData(0);
            for (int i = 0, k = 0; i < pixels.length; i++, k += 3) {
                int c = pixels[i];
                rgb[k] = (byte) (((c >> 16) & 0xff) - 128);
                rgb[k + 1] = (byte) (((c >> 8) & 0xff) - 128);
                rgb[k + 2] = (byte) ((c & 0xff) - 128);
            }
            encoder.encodeNativeFrame(picture);
            frameCount++;
        }

        public void finish() throws IOException {
            try {
                encoder.finish();
            } finally {
                close();
            }
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    /**
     * Reads the video track frame by frame.
     */
    public static final class Reader implements Closeable {
        private final SeekableByteChannel channel;
        private final FrameGrab grab;
        private final int width;
        private final int height;
        private final double duration;
        private final int frameCount;
        private double timestamp = -1;

        public Reader(File file) throws IOException {
            channel = NIOUtils.readableChannel(file);
            try {
                grab = FrameGrab.createFrameGrab(channel);
            } catch (JCodecException | RuntimeException e) {
                channel.close();
                throw new IOException(e);
            }
            DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
            duration = meta.getTotalDuration();
            frameCount = meta.getTotalFrames();
            width = meta.getVideoCodecMeta().getSize().getWidth();
            height = meta.getVideoCodecMeta().getSize().getHeight();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Seconds.
         */
        public double getDuration() {
            return duration;
        }

        public int getFrameCount() {
            return frameCount;
        }

        public float getFrameRate() {
            return duration > 0 ? (float) (frameCount / duration) : 30f;
        }

        /**
         * Seconds of the frame last returned by {@link #next()}, -1 before the first.
         */
        public double getTimestamp() {
            return timestamp;
        }

        /**
         * ARGB pixels (getWidth x getHeight) of the next frame, null at the end.
         */
        public int[] next() throws IOException {
            PictureWithMetadata frame;
            try {
                frame = grab.getNativeFrameWithMetadata();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (frame == null || frame.getPicture() == null) {
                return null;
            }
            timestamp = frame.getTimestamp();
            return toArgb(frame.getPicture(), width, height);
        }

        @Override
        public void close() throws IOException {
            channel.close();
        }
    }

    static int[] toArgb(Picture picture, int width, int height) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        int stride = rgb.getWidth();
        int w = Math.min(width, picture.getWidth());
        int h = Math.min(height, picture.getHeight());
        int[] argb = new int[width * height];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int k = (y * stride + x) * 3;
                argb[y * width + x] = 0xff000000 | ((data[k] + 128) << 16) | ((data[k + 1] + 128) << 8) | (data[k + 2] + 128);
            }
        }
        return argb;
    }

    /**
     * Nearest-neighbour scaling.
     */
    public static int[] scale(int[] src, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int[] dst = new int[dstWidth * dstHeight];
        for (int y = 0; y < dstHeight; y++) {
            int sy = (int) ((long) y * srcHeight / dstHeight);
            for (int x = 0; x < dstWidth; x++) {
                dst[y * dstWidth + x] = src[sy * srcWidth + (int) ((long) x * srcWidth / dstWidth)];
            }
        }
        return dst;
    }
}
