/*
 * Declares a single callback that receives a SelectionListener to act on.
 */
package MelvaVo;

public interface Listener {

       void handle( final SelectionListener selectionListener );

}
