package MelvaVo;

/**
 * Message sink interface.
 */
public interface MessageSink {

    /**
     * Takes a single message to show and returns nothing.
     */
    void display(String message);

}
