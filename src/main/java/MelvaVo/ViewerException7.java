package MelvaVo;

public class ViewerException7 extends TextChangeEvent2{
    
	/**
	 * Hands s to the TextChangeEvent2 constructor.
	 */
	public ViewerException7 (String s) {
		super(s);
	}
}
