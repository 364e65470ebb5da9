/*
 * Callback that receives each DataModelChangeEvent through its single handle method.
 */
package MelvaVo;

public interface DataModelChangeListener {
   void handle(DataModelChangeEvent e);
}
