package MelvaVo;

/**
 * Describes a viewer application. getKey is unique per viewer, while getLabel is a short display
 * string that viewers may share.
 */
public interface ViewerInfo {
    /**
     * Returns the Viewer application name
     * @return the Viewer application name
     */
    public String getTitle();

    /**
     * Returns a user description of the Viewer application content
     * @return the Viewer subtitle
     */
    public String getSubtitle();

    /**
     * Returns a unique key
     * @return the Viewer key (name)
     */
    public String getKey();

    /**
     * Returns a non-unique label, a short string
     * @return the Viewer label
     */
    public String getLabel();

    /**
     * Returns true if the Viewer application is visible.
     * @return whether this Viewer application is visible.
     */
    public boolean isVisible();
}
