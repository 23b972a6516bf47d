package image.load;

import android.graphics.Bitmap;

/**
 * What a BitmapLoader is asked to decode: a target size (0 for a side that is free), a bitmap
 * config and the decode flags.
 */
public final class Request {

    public final int targetWidth;
    public final int targetHeight;
    public final Bitmap.Config config;
    public final boolean purgeable;
    public final boolean centerInside;

    public Request(int targetWidth, int targetHeight, Bitmap.Config config, boolean purgeable, boolean centerInside) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.config = config;
        this.purgeable = purgeable;
        this.centerInside = centerInside;
    }

    public boolean hasSize() {
        return targetWidth != 0 || targetHeight != 0;
    }
}
