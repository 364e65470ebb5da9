package MelvaVo;

public class ViewerException7 extends DicomStorageSeriesEvent{
    
	/**
	 * Hands s to the DicomStorageSeriesEvent constructor.
	 */
	public ViewerException7 (String s) {
		super(s);
	}
}
