/*
 * Single-method contract that supplies a list of items when asked.
 */
package MelvaVo;

import java.util.List;

public interface ItemProvider {
   List getItems();
}
