package MelvaVo;

/**
 * Narrows the return type of getSource to KeyedSet.
 */
public interface DataSourceView extends DataSource {
	
	@Override
	public KeyedSet getSource();
}
