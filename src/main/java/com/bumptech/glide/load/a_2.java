package com.bumptech.glide.load;

import C1.G_2;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import w1.b_2;

public abstract class a_2 {
    /**
     * Each parser gets a new G_2 over the descriptor. On both success and failure, d() and
     * rewinder.a() run before the result or exception leaves.
     */
    public static int a(List list, final ParcelFileDescriptorRewinder rewinder, final b_2 arrayPool) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                G_2 stream = null;
                int orientation;
                try {
                    stream = new G_2(new FileInputStream(rewinder.a().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.c(stream, arrayPool);
                } catch (Throwable th) {
                    // The stream is null here if opening the descriptor or building G_2 threw.
                    if (stream != null) {
                        stream.d();
                    }
                    rewinder.a();
                    throw th;
                }
                stream.d();
                rewinder.a();
                return orientation;
            }
        });
    }

    /**
     * Returns -1 for a null stream or when no parser finds an orientation.
     */
    public static int b(List list, InputStream inputStream, final b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Each parser must start at the same position. A stream without mark support is wrapped in
        // G_2 so the mark below can be set.
        if (!inputStream.markSupported()) {
            inputStream = new G_2(inputStream, arrayPool);
        }
        // Java's mark contract lets reset fail once more than this many bytes (5 MiB) have been
        // read, so a parser must stay within it.
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(markedStream, arrayPool);
                } finally {
                    // The stream is reset even when a parser throws, so the next parser also reads
                    // from the mark.
                    markedStream.reset();
                }
            }
        });
    }

    public static int c(List list, final ByteBuffer byteBuffer, final b_2 arrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(byteBuffer, arrayPool);
                } finally {
                    // N1.a_2.d runs on the buffer after every parser, including one that throws.
                    N1.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * Parsers are tried in list order and the first result other than -1 wins. An empty list
     * yields -1, and an IOException from any parser ends the search.
     */
    private static int d(List list, g_2 callback) throws IOException {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            int orientation = callback.a((ImageHeaderParser) list.get(index));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same pattern as a(), but each parser is asked for an ImageType instead.
     */
    public static ImageHeaderParser.ImageType e(List list, final ParcelFileDescriptorRewinder rewinder, final b_2 arrayPool) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                G_2 stream = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    stream = new G_2(new FileInputStream(rewinder.a().getFileDescriptor()), arrayPool);
                    imageType = imageHeaderParser.b(stream);
                } catch (Throwable th) {
                    if (stream != null) {
                        stream.d();
                    }
                    rewinder.a();
                    throw th;
                }
                stream.d();
                rewinder.a();
                return imageType;
            }
        });
    }

    /**
     * Returns UNKNOWN for a null stream. It uses the same 5 MiB mark and reset as b().
     */
    public static ImageHeaderParser.ImageType f(List list, InputStream inputStream, b_2 arrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new G_2(inputStream, arrayPool);
        }
        inputStream.mark(5242880);
        final InputStream markedStream = inputStream;
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(markedStream);
                } finally {
                    markedStream.reset();
                }
            }
        });
    }

    /**
     * Returns UNKNOWN for a null buffer. The buffer goes through N1.a_2.d after each parser.
     */
    public static ImageHeaderParser.ImageType g(List list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    N1.a_2.d(byteBuffer);
                }
            }
        });
    }

    /**
     * The first result other than UNKNOWN wins, and an empty list yields UNKNOWN. An IOException
     * from any parser ends the search.
     */
    private static ImageHeaderParser.ImageType h(List list, h_2 callback) throws IOException {
        int size = list.size();
        for (int index = 0; index < size; index++) {
            ImageHeaderParser.ImageType imageType = callback.a((ImageHeaderParser) list.get(index));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
