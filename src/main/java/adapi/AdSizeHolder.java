/*
 * Pairs a network's size object with pixel dimensions that subclasses fill in; callers size banner
 * containers through calculateHeight.
 */
package adapi;

/**
 * A banner size of the network in use, with its size in pixels.
 */
public abstract class AdSizeHolder {
    private final Object platformSize;
    /**
     * Both stay 0 until a subclass sets them.
     */
    protected int widthPx;
    protected int heightPx;

    public AdSizeHolder(Object platformSize) {
        this.platformSize = platformSize;
    }

    public Object getPlatformSize() {
        return platformSize;
    }

    public int getWidth() {
        return widthPx;
    }

    public int getHeight() {
        return heightPx;
    }

    /**
     * The height the banner container needs for this size.
     */
    public int calculateHeight() {
        return getHeight();
    }
}
