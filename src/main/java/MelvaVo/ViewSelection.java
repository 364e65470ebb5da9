package MelvaVo;

/**
 * Component which can select one of its items.
 */
public interface ViewSelection {
    /**
     * Adds <code>listener</code> to this selection component.
     *
     * @param listener A listener to include.
     */
    void addListener(FrameTickListener listener);

    /**
     * Sets the new selection.
     *
     * @param index Index of the new selection.
     */
    void setSelection(int index);

    /**
     * Returns the index of the current selection.
     *
     * @return Index of the current selection.
     */
    int getSelection();

    void refresh();

    void reset();

    boolean isActive();
}
