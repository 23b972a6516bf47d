/*
 * Unit tests for AesCrypto's encrypt and decrypt round trip and for BitmapLoader's decode options,
 * sample size and Result rules. The BitmapLoader cases use Picasso Requests built by request(),
 * where a width or height of 0 leaves that side free. BitmapLoader's static helpers are called
 * directly with those requests, without loading any image.
 */
package image.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.betting.AesCrypto;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import okio.Buffer;
import okio.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A Picasso request with the given target size (0 for a free side), config and flags. */
    private static Request request(int width, int height, Bitmap.Config config, boolean purgeable, boolean centerInside) {
        Request.Builder builder = new Request.Builder(Uri.parse("file:///image.png"));
        // resize is called only when a side is non-zero, so request(0, 0, ...) has no target size.
        if (width != 0 || height != 0) builder.resize(width, height);
        if (config != null) builder.config(config);
        if (purgeable) builder.purgeable();
        if (centerInside) builder.centerInside();
        return builder.build();
    }

    @Test
    public void aesDecryptReversesEncrypt() throws Exception {
        String secret = "api-key:0123456789abcdef";
        String encrypted = AesCrypto.encrypt(secret);
        assertNotEquals(secret, encrypted);
        // The ciphertext is upper-case hex, so it cannot equal this plain text, which has
        // lower-case letters and a colon.
        assertTrue(encrypted.matches("[0-9A-F]+"));
        assertEquals(secret, AesCrypto.decrypt(encrypted));
    }

    @Test
    public void decodeOptionsFollowTheRequest() {
        // A request with no size, config or purgeable flag gets no options at all.
        assertNull(BitmapLoader.createDecodeOptions(request(0, 0, null, false, false)));

        BitmapFactory.Options options = BitmapLoader.createDecodeOptions(request(100, 0, Bitmap.Config.RGB_565, true, false));
        // A target size turns on bounds-only decoding so the image's size can be read first;
        // purgeable sets both inPurgeable and inInputShareable.
        assertTrue(options.inJustDecodeBounds);
        assertTrue(options.inPurgeable);
        assertTrue(options.inInputShareable);
        assertEquals(Bitmap.Config.RGB_565, options.inPreferredConfig);

        // A config alone still gives options, but without bounds-only decoding or sharing.
        options = BitmapLoader.createDecodeOptions(request(0, 0, Bitmap.Config.ARGB_8888, false, false));
        assertFalse(options.inJustDecodeBounds);
        assertFalse(options.inInputShareable);
    }

    @Test
    public void sampleSizeFitsTheTarget() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // For 4000x3000 into 1000x1000 the ratios are 4 for width and 3 for height. centerInside
        // takes the larger, 4, so both sides fit; without it the smaller, 3, is used. The call
        // also clears inJustDecodeBounds for the real decode.
        BitmapLoader.setInSampleSize(1000, 1000, 4000, 3000, options, request(1000, 1000, null, false, true));
        assertEquals(4, options.inSampleSize);
        assertFalse(options.inJustDecodeBounds);
        BitmapLoader.setInSampleSize(1000, 1000, 4000, 3000, options, request(1000, 1000, null, false, false));
        assertEquals(3, options.inSampleSize);
        // With only the width set, 4000 / 1000 = 4; with only the height, 3000 / 500 = 6.
        BitmapLoader.setInSampleSize(1000, 0, 4000, 3000, options, request(1000, 0, null, false, false));
        assertEquals(4, options.inSampleSize);
        BitmapLoader.setInSampleSize(0, 500, 4000, 3000, options, request(0, 500, null, false, false));
        assertEquals(6, options.inSampleSize);
        // An 800x600 image is already below the target, so it is not sampled down.
        BitmapLoader.setInSampleSize(1000, 1000, 800, 600, options, request(1000, 1000, null, false, false));
        assertEquals(1, options.inSampleSize);
    }

    @Test
    public void aResultHoldsABitmapOrASourceNeverBoth() {
        Source source = new Buffer();
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        BitmapLoader.Result result = new BitmapLoader.Result(source, Picasso.LoadedFrom.DISK);
        // A Result made from a Source has no bitmap and a rotation of 0.
        assertNull(result.bitmap);
        assertEquals(0, result.exifRotation);
        assertEquals(bitmap, new BitmapLoader.Result(bitmap, null, Picasso.LoadedFrom.MEMORY, 90).bitmap);
        // Both wrong pairs, no bitmap and no source or both together, must make the constructor
        // throw AssertionError.
        for (Object[] wrong : new Object[][] {{null, null}, {bitmap, source}}) {
            try {
                new BitmapLoader.Result((Bitmap) wrong[0], (Source) wrong[1], Picasso.LoadedFrom.NETWORK, 0);
                fail();
            } catch (AssertionError expected) {
                assertEquals(AssertionError.class, expected.getClass());
            }
        }
        try {
            // A null loadedFrom is refused with a NullPointerException whose message names the
            // argument.
            new BitmapLoader.Result(source, null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("loadedFrom == null", expected.getMessage());
        }
    }
}
