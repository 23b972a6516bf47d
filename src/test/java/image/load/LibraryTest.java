package image.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.betting.AesCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stream.ImageSource;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void aesDecryptReversesEncrypt() throws Exception {
        String secret = "api-key:0123456789abcdef";
        String encrypted = AesCrypto.encrypt(secret);
        assertNotEquals(secret, encrypted);
        assertTrue(encrypted.matches("[0-9A-F]+"));
        assertEquals(secret, AesCrypto.decrypt(encrypted));
    }

    @Test
    public void decodeOptionsFollowTheRequest() {
        assertNull(BitmapLoader.createDecodeOptions(new Request(0, 0, null, false, false)));

        BitmapFactory.Options options = BitmapLoader.createDecodeOptions(new Request(100, 0, Bitmap.Config.RGB_565, true, false));
        assertTrue(options.inJustDecodeBounds);
        assertTrue(options.inPurgeable);
        assertTrue(options.inInputShareable);
        assertEquals(Bitmap.Config.RGB_565, options.inPreferredConfig);

        options = BitmapLoader.createDecodeOptions(new Request(0, 0, Bitmap.Config.ARGB_8888, false, false));
        assertFalse(options.inJustDecodeBounds);
        assertFalse(options.inInputShareable);
    }

    @Test
    public void sampleSizeFitsTheTarget() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapLoader.setInSampleSize(1000, 1000, 4000, 3000, options, new Request(1000, 1000, null, false, true));
        assertEquals(4, options.inSampleSize);
        assertFalse(options.inJustDecodeBounds);
        BitmapLoader.setInSampleSize(1000, 1000, 4000, 3000, options, new Request(1000, 1000, null, false, false));
        assertEquals(3, options.inSampleSize);
        BitmapLoader.setInSampleSize(1000, 0, 4000, 3000, options, new Request(1000, 0, null, false, false));
        assertEquals(4, options.inSampleSize);
        BitmapLoader.setInSampleSize(0, 500, 4000, 3000, options, new Request(0, 500, null, false, false));
        assertEquals(6, options.inSampleSize);
        BitmapLoader.setInSampleSize(1000, 1000, 800, 600, options, new Request(1000, 1000, null, false, false));
        assertEquals(1, options.inSampleSize);
    }

    @Test
    public void aResultHoldsABitmapOrASourceNeverBoth() {
        ImageSource source = new ImageSource() { };
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        BitmapLoader.Result result = new BitmapLoader.Result(source, ImageLoader.LoadedFrom.DISK);
        assertNull(result.bitmap);
        assertEquals(0, result.exifRotation);
        assertEquals(bitmap, new BitmapLoader.Result(bitmap, null, ImageLoader.LoadedFrom.MEMORY, 90).bitmap);
        for (Object[] wrong : new Object[][] {{null, null}, {bitmap, source}}) {
            try {
                new BitmapLoader.Result((Bitmap) wrong[0], (ImageSource) wrong[1], ImageLoader.LoadedFrom.NETWORK, 0);
                fail();
            } catch (AssertionError expected) {
                assertEquals(AssertionError.class, expected.getClass());
            }
        }
        try {
            new BitmapLoader.Result(source, null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("loadedFrom == null", expected.getMessage());
        }
    }
}
