package image.load;

public class ImageLoader {

    /**
     * Where a loaded image came from.
     */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }
}
