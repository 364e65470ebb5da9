package MelvaVo;

/**
 * Narrows the return type of getSource to ImageSource2.
 */
public interface DataSourceView extends DataSource {
	
	@Override
	public ImageSource2 getSource();
}
