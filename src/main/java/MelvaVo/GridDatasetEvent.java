/*
 * Immutable event reporting that a grid slot of a ViewingArea received a dataset, together with
 * the isModified flag given by the sender.
 */
package MelvaVo;

import java.util.EventObject;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Event that is fired whenever a new dataset is set for a grid index.
 */
public class GridDatasetEvent extends EventObject
{
    private final int gridIndex;
    private final DatasetKey newDataset;
    private final boolean modified;

    /**
     * The source must be a ViewingArea; EventObject rejects a null source with
     * IllegalArgumentException.
     */
    public GridDatasetEvent(ViewingArea source, int gridIndex, DatasetKey newDataset, boolean isModified) {
        super(source);
        this.gridIndex = gridIndex;
        this.newDataset = newDataset;
        this.modified = isModified;
    }

    public int getGridIndex() {
        return gridIndex;
    }

    public DatasetKey getNewDataset() {
        return newDataset;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    public String toString() {
        // The modified flag is left out of the text.
        return new ToStringBuilder(this).
            append("GridIndex", gridIndex).
            append("NewDataset", newDataset).
            toString();
    }
}
