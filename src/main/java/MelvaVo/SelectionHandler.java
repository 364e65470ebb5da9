/*
 * A callback with two no-op default methods, so implementers override only the ones they need.
 */
package MelvaVo;

public interface SelectionHandler {
    default void onSelected() {
    }

    default void handle( ViewOrder vo ) {
    }
}
