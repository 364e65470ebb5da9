package MelvaVo;

/**
 * Implementers get the DataModelChangeEvent for each change they are registered for.
 */
public interface SelectionListener3 {
   void handle(DataModelChangeEvent e);
}
