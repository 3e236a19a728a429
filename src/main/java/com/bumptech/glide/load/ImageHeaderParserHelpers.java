/*
 * Asks an ordered list of ImageHeaderParser objects for an image's orientation or type, reading
 * from a file descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps its
 * source in an OrientationReader or TypeReader that runs one parser on it and then rewinds or
 * resets the source, so the next parser sees the same starting bytes. firstOrientation and
 * firstType walk the list and return the first useful answer, or -1 or UNKNOWN when no parser
 * gives one. An exception from a parser ends the walk and propagates after the source has been
 * rewound.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public abstract class ImageHeaderParserHelpers {
    /**
     * Each parser gets a new RecyclableBufferedInputStream over the descriptor. On both success and failure, release() and
     * rewinder.rewindAndGet() run before the result or exception leaves.
     */
    public static int getOrientationFromRewinder(List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool) throws IOException {
        return firstOrientation(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                int orientation;
                try {
                    // rewindAndGet runs before opening, so each parser reads the descriptor from
                    // its start even if an earlier parser moved it.
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(stream, arrayPool);
                } catch (Throwable th) {
                    // The stream is null here if opening the descriptor or building RecyclableBufferedInputStream threw.
                    if (stream != null) {
                        stream.release();
                    }
                    rewinder.rewindAndGet();
                    // The same Throwable is rethrown, so firstOrientation stops at the first
                    // parser that fails instead of trying the rest.
                    throw th;
                }
                stream.release();
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * Returns -1 for a null stream; otherwise every parser reads one shared marked stream, which
     * may be a wrapper rather than the caller's own object.
     */
    public static int getOrientationFromStream(List list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Each parser must start at the same position. A stream without mark support is wrapped in
        // RecyclableBufferedInputStream so the mark below can be set.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // The mark allows 5242880 bytes (5 × 1024 × 1024, 5 MiB) to be read before reset; a parser
        // that reads further may make the reset fail.
        inputStream.mark(5242880);
        // Copied to a final local so the anonymous reader can capture it after the possible
        // reassignment above.
        final InputStream markedStream = inputStream;
        return firstOrientation(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(markedStream, arrayPool);
                } finally {
                    // reset is in finally, so the next parser starts at the mark even after this
                    // one throws; an exception from reset itself would replace the parser's.
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Returns -1 for a null buffer; every parser reads the same ByteBuffer object.
     */
    public static int getOrientationFromBuffer(List list, final ByteBuffer byteBuffer, final ArrayPool arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return firstOrientation(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(byteBuffer, arrayPool);
                } finally {
                    // ByteBufferUtil.rewind runs on the buffer after every parser, including one that throws.
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Returns the first orientation other than -1 in list order; for results -1, 6, 3 it returns 6
     * and never calls the third parser. An empty list gives -1 at once.
     */
    private static int firstOrientation(List list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            int orientation = reader.getOrientationAndRewind((ImageHeaderParser) list.get(index));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same pattern as getOrientationFromRewinder(), but each parser is asked for an ImageType instead.
     */
    public static ImageHeaderParser.ImageType getTypeFromRewinder(List list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool arrayPool) throws IOException {
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedInputStream stream = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    stream = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    imageType = imageHeaderParser.getType(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.release();
                    }
                    rewinder.rewindAndGet();
                    // Rethrowing ends firstType's loop at this parser.
                    throw th;
                }
                stream.release();
                rewinder.rewindAndGet();
                return imageType;
            }
        });
    }

    /**
     * Returns UNKNOWN for a null stream. It uses the same 5 MiB mark and reset as getOrientationFromStream().
     */
    public static ImageHeaderParser.ImageType getTypeFromStream(List list, InputStream inputStream, ArrayPool arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // The reset after each parser returns to this mark, so all parsers see the same first
        // bytes.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Returns UNKNOWN for a null buffer. The buffer goes through ByteBufferUtil.rewind after each parser.
     */
    public static ImageHeaderParser.ImageType getTypeFromBuffer(List list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return firstType(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Same first-match loop as firstOrientation with UNKNOWN as the miss value: if the first two
     * parsers answer UNKNOWN and the third a known type, the third's answer is returned.
     */
    private static ImageHeaderParser.ImageType firstType(List list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ImageHeaderParser.ImageType imageType = reader.getTypeAndRewind((ImageHeaderParser) list.get(index));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * An implementation runs one parser on a source it captured and must leave that source rewound
     * whether the parser returns or throws.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * The type counterpart of OrientationReader, with the same rewind rule.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
