package MelvaVo;

/**
 * Implemented by anything that can supply a RosterItem.
 */
public interface ProtocolSource {
	public RosterItem getItem();
}
