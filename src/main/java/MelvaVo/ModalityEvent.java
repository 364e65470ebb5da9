package MelvaVo;

import java.util.EventObject;

/**
 * Event whose source is a filter name registry.
 */
public class ModalityEvent extends EventObject {
  /**
   * EventObject throws IllegalArgumentException when the registry is null.
   */
  public ModalityEvent(EventSource register) {
    super(register);
  }
}
