/*
 * Supplies the items for a given depth and the current painter as an InclusiveIntRange.
 */
package MelvaVo;

import java.util.List;

public interface PainterSource {

   List getItems(int depth);

   InclusiveIntRange getCurrentPainter();

}
