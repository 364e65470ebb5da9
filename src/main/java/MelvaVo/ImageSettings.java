package MelvaVo;

/**
 * The print composer's settings for its key-image series: the session's display settings it
 * starts from, its display options (the scale images are shown at), the largest image size, its
 * description, and whether the composer shows key images only.
 */
public class ImageSettings
{
    private final DisplaySettings defaults;
    /**
     * Made once with the settings and never replaced, so a held DisplayOptions sees every later
     * scale change.
     */
    private final DisplayOptions displayOptions = new DisplayOptions();
    /**
     * Zero until setMaxSize is called. The description stays null and keyImageOnly stays false
     * until they are set.
     */
    private int maxSize;
    private String description;
    private boolean keyImageOnly;

    private ImageSettings(DisplaySettings defaults)
    {
        this.defaults = defaults;
    }

    /**
     * The defaults are stored as given, not copied.
     */
    public static ImageSettings create(DisplaySettings defaults)
    {
        return new ImageSettings(defaults);
    }

    public DisplaySettings getDefaults()
    {
        return defaults;
    }

    public DisplayOptions getDisplayOptions()
    {
        return displayOptions;
    }

    public int getMaxSize()
    {
        return maxSize;
    }

    public void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isKeyImageOnly()
    {
        return keyImageOnly;
    }

    public void setKeyImageOnly(boolean keyImageOnly)
    {
        this.keyImageOnly = keyImageOnly;
    }

    /** The scale the series' images are shown at (1 = image pixels to screen pixels). */
    public static class DisplayOptions
    {
        /**
         * Starts at 1.0, the one-to-one scale.
         */
        private double scale = 1.0D;

        public double getScale()
        {
            return scale;
        }

        public void setScale(double scale)
        {
            this.scale = scale;
        }
    }
}
