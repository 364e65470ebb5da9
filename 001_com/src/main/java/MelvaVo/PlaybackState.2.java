package MelvaVo;

/**
 * Only these three instances can exist because the constructor is private, so states can be
 * compared with ==.
 */
public final class PlaybackState {

	public static final PlaybackState PLAY = new PlaybackState("Play");
	public static final PlaybackState STOP = new PlaybackState("Stop");
	public static final PlaybackState PAUSE = new PlaybackState("Pause");
	
	private String label;

	private PlaybackState(String theLabel) {
		label = theLabel;
	}

	@Override
	public String toString() {
		return label;
	}
}
