package MelvaVo;

/**
 * Takes events and named signals for a state machine to handle.
 */
public interface EventSink {

    void dispatch(Object event);

    void signal(String signalName);
}
