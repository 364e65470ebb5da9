package MelvaVo;

/**
 * A source to which SeriesLocator listeners are added and later removed.
 */
public interface ItemListenerSource
{
	public void addItemListener(SeriesLocator listener);
	public void removeItemListener(SeriesLocator listener);
}
