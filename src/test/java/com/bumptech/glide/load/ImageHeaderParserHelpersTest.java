/*
 * Checks that the helpers ask the parsers in list order and take the first answer that is not
 * unknown. The blind parser, placed first, consumes input before giving up, and the default parser
 * behind it must still see the whole header. Inputs are a minimal PNG and a JPEG carrying an
 * orientation tag, given as markable streams, unmarkable streams and ByteBuffers. Empty parser
 * lists and null inputs must give UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** ImageHeaderParserHelpers asks the parsers in order; the first that knows gives type/orientation, else UNKNOWN / -1. */
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderParserHelpersTest {
    // PNG signature + IHDR (1x1, 8 bit, colour type 2: no alpha)
    private static final byte[] PNG = bytes(0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A,
            0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0);
    // JPEG SOI + APP1 Exif (big-endian TIFF, one IFD entry: orientation = 6) + EOI
    private static final byte[] JPEG = bytes(0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0x00, 0x2A, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9);

    /**
     * The pool is handed to the helpers for the parsers' scratch arrays.
     */
    private final ArrayPool pool = new LruArrayPool();
    private final ImageHeaderParser blind = new BlindParser();
    /**
     * The blind parser comes first, so the default parser only sees the input after the blind one
     * has read from it.
     */
    private final List<ImageHeaderParser> parsers = Arrays.asList(blind, new DefaultImageHeaderParser());

    @Test
    public void typeFromFirstParserThatKnows() throws Exception {
        // the blind parser reads ahead first: the next parser must still see the header
        assertEquals(ImageType.PNG, ImageHeaderParserHelpers.getTypeFromStream(parsers, unmarkable(PNG), pool));
        // The blind parser moves the buffer's position to 8, so the PNG is found only if the
        // helper restores the position before the next parser.
        assertEquals(ImageType.PNG, ImageHeaderParserHelpers.getTypeFromBuffer(parsers, ByteBuffer.wrap(PNG)));
        assertEquals(ImageType.JPEG, ImageHeaderParserHelpers.getTypeFromStream(parsers, new ByteArrayInputStream(JPEG), pool));
        // With only the blind parser in the list, no parser knows the format, so the answer is
        // UNKNOWN.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelpers.getTypeFromStream(Collections.singletonList(blind), unmarkable(PNG), pool));
        // With no parsers at all, the answer is UNKNOWN.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelpers.getTypeFromBuffer(Collections.emptyList(), ByteBuffer.wrap(PNG)));
        // A null stream gives UNKNOWN rather than an exception, and a null buffer does the same on
        // the next line.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelpers.getTypeFromStream(parsers, null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserHelpers.getTypeFromBuffer(parsers, null));
    }

    @Test
    public void orientationFromFirstParserThatKnows() throws Exception {
        // Orientation 6 must survive the blind parser's 8-byte read on an unmarkable stream, just
        // as the type did.
        assertEquals(6, ImageHeaderParserHelpers.getOrientationFromStream(parsers, unmarkable(JPEG), pool));
        assertEquals(6, ImageHeaderParserHelpers.getOrientationFromBuffer(parsers, ByteBuffer.wrap(JPEG), pool));
        // A PNG carries no orientation, so both parsers answer -1 and so does the helper.
        assertEquals(-1, ImageHeaderParserHelpers.getOrientationFromStream(parsers, new ByteArrayInputStream(PNG), pool));
        // A JPEG buffer with only the blind parser still gives -1, because no parser reads the
        // tag.
        assertEquals(-1, ImageHeaderParserHelpers.getOrientationFromBuffer(Collections.singletonList(blind), ByteBuffer.wrap(JPEG), pool));
        // Null inputs give -1 for both the stream and the buffer variant.
        assertEquals(-1, ImageHeaderParserHelpers.getOrientationFromStream(parsers, null, pool));
        assertEquals(-1, ImageHeaderParserHelpers.getOrientationFromBuffer(parsers, null, pool));
    }

    private static InputStream unmarkable(byte[] data) {
        // Wrapping the bytes in a channel hides ByteArrayInputStream's mark support, so
        // markSupported is false and the helper cannot rely on the caller's stream to rewind.
        return Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(data)));
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values above 127 such as 0xFF become negative
            // bytes with the same bit pattern.
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Knows no format; consumes input the way a real parser does before giving up. */
    private static final class BlindParser implements ImageHeaderParser {
        @Override
        public ImageType getType(InputStream is) throws java.io.IOException {
            // Reads up to 8 bytes and ignores the count; the helper has to undo this read before
            // the next parser runs.
            is.read(new byte[8]);
            return ImageType.UNKNOWN;
        }

        @Override
        public ImageType getType(ByteBuffer byteBuffer) {
            // Leaves the position moved, as a parser that gives up partway would.
            byteBuffer.position(8);
            return ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws java.io.IOException {
            is.read(new byte[8]);
            // UNKNOWN_ORIENTATION comes from the interface, and the assertions treat it as -1.
            return UNKNOWN_ORIENTATION;
        }

        @Override
        public int getOrientation(ByteBuffer byteBuffer, ArrayPool byteArrayPool) {
            byteBuffer.position(8);
            return UNKNOWN_ORIENTATION;
        }
    }
}
