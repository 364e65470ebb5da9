package MelvaVo;

/**
 * Gives an item's label, visibility and enabled state, each evaluated for one KeyedSet.
 */
public interface ItemDescriber {
	
    public String getLabel(KeyedSet repository);

    public boolean isVisible(KeyedSet repository);

    public boolean isEnabled(KeyedSet repository);
}
