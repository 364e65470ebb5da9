package MelvaVo;

/**
 * A source to which ImageSet listeners are added and later removed.
 */
public interface ItemListenerSource
{
	public void addItemListener(ImageSet listener);
	public void removeItemListener(ImageSet listener);
}
