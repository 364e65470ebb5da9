package MelvaVo;

/**
 * Lets a thumbnail panel read and set the toggle that shows it.
 */
public interface ThumbnailCallbacks
{
    boolean isSelected();

    /**
     * Selecting the toggle shows the thumbnail panel; clearing it hides the panel.
     */
    void setSelected(boolean selected);
}
