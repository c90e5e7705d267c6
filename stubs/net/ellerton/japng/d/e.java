/*
 * IDAT bytes are collected until the first chunk of another type arrives. They then go to the
 * director's default processor when the default image is wanted, and also become the first
 * animation frame when an fcTL came before them. Data from later fdAT chunks, minus its leading
 * four bytes, builds up until the next fcTL or IEND flushes it as one frame.
 */
package net.ellerton.japng.d;

import net.ellerton.japng.a.f;
import net.ellerton.japng.a.g;
import net.ellerton.japng.b.a_2;
import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.error.PngIntegrityException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the APNG decoder's stream reader: reads PNG/APNG chunks (IHDR, PLTE, tRNS, acTL,
 * fcTL, IDAT, fdAT, IEND) and drives the reader's director: the default image, then each
 * animation frame, and returns the director's result.
 */
public class e {

    private static final long SIGNATURE = 0x89504E470D0A1A0AL;

    public static Object a(InputStream stream, b_2 reader) throws PngException {
        g<?> director = reader.processor.getDirector();
        DataInputStream in = new DataInputStream(stream);
        d header = null;
        d_2 state = new d_2();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        ByteArrayOutputStream frameData = new ByteArrayOutputStream();
        b_2Frame pending = new b_2Frame();
        boolean idatDone = false;
        try {
            if (in.readLong() != SIGNATURE) {
                throw new PngIntegrityException("not a PNG stream");
            }
            while (true) {
                int length = in.readInt();
                int type = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                in.readInt(); // CRC
                String name = typeName(type);
                if (!"IDAT".equals(name) && idat.size() > 0 && !idatDone) {
                    idatDone = true;
                    if (director.a()) {
                        director.a(director.c().decode(idat.toByteArray()));
                    }
                    if (pending.control != null) {
                        decodeFrame(director, pending.control, idat.toByteArray());
                        pending.control = null;
                    }
                }
                if ("IHDR".equals(name)) {
                    header = new d(readInt(data, 0), readInt(data, 4), data[8] & 0xff, data[9] & 0xff, data[12] & 0xff);
                    director.a(header, state);
                } else if ("PLTE".equals(name)) {
                    state.setPalette(data);
                } else if ("tRNS".equals(name)) {
                    state.setTransparency(data);
                } else if ("acTL".equals(name)) {
                    director.a(new a_2(readInt(data, 0), readInt(data, 4)));
                } else if ("fcTL".equals(name)) {
                    flush(director, pending, frameData);
                    pending.control = new net.ellerton.japng.b.b_2(readInt(data, 0), readInt(data, 4), readInt(data, 8), readInt(data, 12),
                            readInt(data, 16), readShort(data, 20), readShort(data, 22), data[24] & 0xff, data[25] & 0xff);
                } else if ("IDAT".equals(name)) {
                    idat.write(data, 0, data.length);
                } else if ("fdAT".equals(name)) {
                    frameData.write(data, 4, data.length - 4);
                } else if ("IEND".equals(name)) {
                    flush(director, pending, frameData);
                    break;
                }
            }
        } catch (EOFException e) {
            throw new PngIntegrityException("stream ended before IEND");
        } catch (IOException e) {
            throw new PngIntegrityException("read failed: " + e.getMessage());
        }
        if (header == null) {
            throw new PngIntegrityException("no header");
        }
        return director.e();
    }

    /** The frame control waiting for its data. */
    private static class b_2Frame {
        net.ellerton.japng.b.b_2 control;
    }

    private static void flush(g<?> director, b_2Frame pending, ByteArrayOutputStream frameData) throws PngException {
        if (pending.control != null && frameData.size() > 0) {
            decodeFrame(director, pending.control, frameData.toByteArray());
        }
        pending.control = null;
        frameData.reset();
    }

    private static void decodeFrame(g<?> director, net.ellerton.japng.b.b_2 control, byte[] data) throws PngException {
        if (!director.b()) {
            return;
        }
        f processor = director.a(control);
        if (processor != null) {
            director.b(processor.decode(data));
        }
    }

    private static String typeName(int type) {
        return new String(new char[]{(char) (type >>> 24), (char) (type >>> 16 & 0xff), (char) (type >>> 8 & 0xff), (char) (type & 0xff)});
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static int readShort(byte[] b, int off) {
        return (b[off] & 0xff) << 8 | (b[off + 1] & 0xff);
    }
}
