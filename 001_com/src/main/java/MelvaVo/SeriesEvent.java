package MelvaVo;

/**
 * Initiator event raised from a view container; adds no state.
 */
public class SeriesEvent extends InitiatorEvent {
    public SeriesEvent(ViewContainer source, Object cause) {
        super(source, cause);
    }
}
