/*
 * Exposes datasets, a grid and an enabled flag; redeclaring equals forces nothing.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.util.List;

public interface MonitorLayout
{
    List getDatasets();
    Grid getGrid();
    boolean isEnabled();

    int hashCode();
    boolean equals(Object o);
}
