/*
 * Sets the contract for Picasso request handlers and adds shared decoding helpers. A subclass
 * reports which requests it can handle and loads each one into a Result holding either a decoded
 * bitmap or a raw source. The static helpers support a two-pass decode. createDecodeOptions asks
 * for bounds only when a target size is set. setInSampleSizeFromBounds then picks an integer
 * sample size from the measured bounds and switches the options back to a full decode.
 */
package image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import okio.Source;

import java.io.IOException;
import java.util.Objects;

public abstract class BitmapLoader
{
    public abstract boolean canHandle(Request request);

    public abstract Result load(Request request, int networkPolicy)
            throws IOException;

    /**
     * Unless a subclass overrides these three methods, a failed load is never retried and offline
     * loading is reported as unsupported.
     */
    public boolean shouldRetry(boolean airplaneMode, NetworkInfo info)
    {
        return false;
    }

    public boolean supportsOfflineLoad()
    {
        return false;
    }

    public int getRetryCount()
    {
        return 0;
    }

    public static BitmapFactory.Options createDecodeOptions(Request request)
    {
        boolean hasSize = request.hasSize();
        boolean hasConfig = request.config != null;
        // Stays null when the request has no target size, no config and is not purgeable, so
        // callers must handle a null options object.
        BitmapFactory.Options options = null;
        if (hasSize || hasConfig || request.purgeable)
        {
            options = new BitmapFactory.Options();
            // With a target size the first decode only fills outWidth and outHeight, which
            // setInSampleSizeFromBounds then reads.
            options.inJustDecodeBounds = hasSize;
            options.inPurgeable = request.purgeable;
            options.inInputShareable = request.purgeable;
            if (hasConfig)
            {
                options.inPreferredConfig = request.config;
            }
        }
        return options;
    }

    public static void setInSampleSizeFromBounds(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request)
    {
        setInSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options, request);
    }

    public static void setInSampleSize(int reqWidth, int reqHeight, int width, int height, BitmapFactory.Options options, Request request)
    {
        int sampleSize = 1;
        // Images already within the requested size keep a sample size of 1, and a zero requested
        // dimension leaves only the other ratio. Example: 1000x800 into 300x200 gives a width
        // ratio of floor(3.33)=3 and a height ratio of 4. centerInside takes 4 (250x200, which
        // fits inside), otherwise 3 is used (333x266, with both sides at or above the target).
        if (height > reqHeight || width > reqWidth)
        {
            if (reqHeight == 0)
            {
                sampleSize = (int)Math.floor((float) width / reqWidth);
            } else
            if (reqWidth == 0)
            {
                sampleSize = (int)Math.floor((float) height / reqHeight);
            } else
            {
                int heightRatio = (int)Math.floor((float) height / reqHeight);
                int widthRatio = (int)Math.floor((float) width / reqWidth);
                if (request.centerInside)
                {
                    sampleSize = Math.max(heightRatio, widthRatio);
                } else
                {
                    sampleSize = Math.min(heightRatio, widthRatio);
                }
            }
        }
        options.inSampleSize = sampleSize;
        // Reset so the next decode with these options produces pixels rather than only bounds.
        options.inJustDecodeBounds = false;
    }

    /**
     * Holds one load's output: a decoded bitmap or an unread source, where it came from, and the
     * EXIF rotation.
     */
    public static final class Result
    {
        public final Bitmap bitmap;
        public final Picasso.LoadedFrom loadedFrom;
        public final Source source;

        public final int exifRotation;

        public Result(Bitmap bitmap, Source source, Picasso.LoadedFrom loadedFrom, int exifOrientation)
        {
            // exactly one of bitmap and source must be given
            if ((bitmap != null) == (source != null))
            {
                throw new AssertionError();
            }
            this.bitmap = bitmap;
            this.source = source;
            this.loadedFrom = Objects.requireNonNull(loadedFrom, "loadedFrom == null");
            // Stored as given; the source-only constructor passes 0.
            exifRotation = exifOrientation;
        }

        public Result(Source source, Picasso.LoadedFrom loadedFrom)
        {
            // Rejects a null source with a message before the delegated exactly-one check runs.
            this(null, Objects.requireNonNull(source, "source == null"),
                    loadedFrom, 0);
        }
    }
}
