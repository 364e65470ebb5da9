package MelvaVo;

/**
 * Implemented by anything that can supply a RosterContact.
 */
public interface ProtocolSource {
	public RosterContact getItem();
}
