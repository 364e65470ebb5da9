/*
 * Immutable snapshot of a viewport's scroll model, properties, inversion flag, page size, index
 * bounds and zoom factor. The scroll model and the map are stored as given, so changes made to
 * them elsewhere show through the getters.
 */
package MelvaVo;

import java.util.Map;

import javax.swing.BoundedRangeModel;

public class ViewportState
{
    private final BoundedRangeModel scrollModel;
    private final Map properties;
    private final boolean inverted;
    private final int pageSize;
    private final int minIndex;
    private final int maxIndex;
    private final double zoomFactor;
    
    /**
     * maxIndex comes before minIndex in the parameter list, which is the reverse of the field
     * order, so check the argument order at call sites.
     */
    public ViewportState(BoundedRangeModel scrollModel, Map properties, boolean inverted, int pageSize, int maxIndex, int minIndex, double zoomFactor)
    {
        this.scrollModel = scrollModel;
        this.properties = properties;
        this.inverted = inverted;
        this.pageSize = pageSize;
        this.maxIndex = maxIndex;
        this.minIndex = minIndex;
        this.zoomFactor = zoomFactor;
    }

    public BoundedRangeModel getScrollModel() { return scrollModel; }
    
    public Map getProperties() { return properties; }
    
    public boolean isInverted() { return inverted; }
 
    public int getPageSize() { return pageSize; }

    public int getMaxIndex() { return maxIndex; }

    public int getMinIndex() { return minIndex; }

    public double getZoomFactor() { return zoomFactor; }
}
