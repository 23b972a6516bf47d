package stream;

/**
 * A stream of image bytes that a BitmapLoader.Result hands on instead of a decoded bitmap.
 */
public interface ImageSource {
}
