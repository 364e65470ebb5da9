package MelvaVo;

/**
 * Narrows the return type of getSource to KeyedSet.
 */
public interface DataSourceView extends ViewStateHolder {
	
	@Override
	public KeyedSet getSource();
}
