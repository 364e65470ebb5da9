package MelvaVo;

/**
 * Gives an item's label, visibility and enabled state, each evaluated for one ImageSource2.
 */
public interface ItemDescriber {
	
    public String getLabel(ImageSource2 repository);

    public boolean isVisible(ImageSource2 repository);

    public boolean isEnabled(ImageSource2 repository);
}
