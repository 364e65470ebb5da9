package MelvaVo;

public class ViewerException7 extends SeriesRecord{
    
	/**
	 * Hands s to the SeriesRecord constructor.
	 */
	public ViewerException7 (String s) {
		super(s);
	}
}
