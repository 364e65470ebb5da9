package MelvaVo;

public interface SelectionHandler {
    /**
     * Handles a selected ViewOrder.
     */
    void handle( ViewOrder vo );
}
