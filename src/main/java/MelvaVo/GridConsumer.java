/*
 * Single-method callback interface that receives a Grid.
 */
package MelvaVo;

import Viewer.Layout.Grid;

public interface GridConsumer {
    void accept(Grid fGrid);
}
