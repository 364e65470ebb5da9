package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The grid elements of a viewing area, one per location. A location may hold no element yet;
 * an empty element shows the empty series.
 */
public class LayoutSettings
{
    private final ViewingArea area;
    private final ViewingAreaDelegate delegate;
    /**
     * The index is the location; entries may be null for locations that hold no element.
     */
    private final List elements = new ArrayList();

    public LayoutSettings(ViewingArea area, ViewingAreaDelegate delegate)
    {
        this.area = area;
        this.delegate = delegate;
    }

    public int getSize()
    {
        return elements.size();
    }

    /**
     * The element at a location, or null when the location holds none.
     */
    public GridElement getElement(int location)
    {
        // Out-of-range locations, negative ones included, give null rather than throwing.
        return location >= 0 && location < elements.size() ? (GridElement) elements.get(location) : null;
    }

    public void setElement(int location, GridElement element)
    {
        // Grows the list first: setElement(4, e) on 2 elements puts nulls at 2 and 3 and e at 4.
        ensureSize(location + 1);
        elements.set(location, element);
    }

    /**
     * Grows the list with empty locations until it holds at least count of them.
     */
    public void ensureSize(int count)
    {
        while (elements.size() < count)
        {
            elements.add(null);
        }
    }

    /**
     * Keeps exactly count locations: later ones are dropped, missing ones are added empty.
     */
    public void setCount(int count)
    {
        while (elements.size() > count)
        {
            // Drops from the end, so the lower locations keep their elements.
            elements.remove(elements.size() - 1);
        }
        ensureSize(count);
    }

    /**
     * Whether the location holds an element with a series.
     */
    public boolean isOccupied(int location)
    {
        GridElement element = getElement(location);
        // Both a missing element and one keyed to DatasetKey.empty count as unoccupied.
        return element != null && !element.getDatasetKey().equals(DatasetKey.empty);
    }

    public void swap(int first, int second)
    {
        // Grows the list so both locations exist; swapping with a missing location moves a null.
        ensureSize(Math.max(first, second) + 1);
        Collections.swap(elements, first, second);
    }

    public List getViews()
    {
        // A copy, which may contain nulls.
        return new ArrayList(elements);
    }

    /**
     * Puts an empty element at every location.
     */
    public void clearElements()
    {
        // Fills only existing locations; the list does not grow.
        for (int i = 0; i < elements.size(); i++)
        {
            elements.set(i, createElement(i));
        }
    }

    public void clearElement(int location)
    {
        if (location >= 0 && location < elements.size())
        {
            // Leaves the location holding no element (null), unlike clearElements, which puts an
            // empty element there.
            elements.set(location, null);
        }
    }

    public void clearAll()
    {
        elements.clear();
    }

    /**
     * An empty element for a location, with a default description and the delegate's default view
     * of the empty series, as it gives an empty slot (the area may not be its frame's layout yet).
     * The views made are announced to the frame's features (HelpSource.addImageView): in a frame
     * whose features come after its layout (the viewer's, which use the layout), the elements are
     * made again once the features are there.
     */
    public GridElement createElement(int location)
    {
        BaseFrame empty = ViewerSettingsSingleton.getInstance();
        GridElement element = GridElement.fromBaseFrame(empty, new SeriesViewDescription(), orderIdFor(empty, location));
        if (area.getContext().getMenuManager() != null)
        {
            element.setSeriesView(delegate.createDefaultImageDisplay(area, location));
        }
        return element;
    }

    /**
     * Inserts an element at a location; the elements after it move one location on.
     */
    public void insertElement(int location, GridElement element)
    {
        // ensureSize(location), not location + 1, because add at index == size appends. Location 3
        // on 1 element gives nulls at 1 and 2, then the element at 3.
        ensureSize(location);
        elements.add(location, element);
    }

    /**
     * Shows a series at a location, keeping the display of the element there. The element gets
     * its view (a film box that the area's delegate makes) when it has none.
     *
     * @return whether the location showed another series before
     */
    public boolean setElementSeries(int location, ImageSeries series)
    {
        GridElement current = getElement(location);
        // A location that holds no element counts as a change.
        boolean changed = current == null || !current.getDatasetKey().equals(series.createSeriesHandle());
        if (changed)
        {
            // The existing element's display options are kept; otherwise the delegate resolves
            // them for the modality, UNKNOWN when the series has no dataset.
            SeriesViewDescription options = current != null ? current.getDisplayOptions()
                : delegate.resolveGeometry(location, series.getDataset() != null ? series.getDataset().getModality() : Modality.UNKNOWN, 1);
            setElement(location, GridElement.fromSeries(series, options, orderIdFor(series, location)));
        }
        // Runs even when the series is unchanged, so an element without a view gets one.
        if (getElement(location).getSeriesView() == null)
        {
            getElement(location).setSeriesView(delegate.createImageDisplay(area, location, series));
        }
        return changed;
    }

    /**
     * The order of a series: its study's, else the order of the element at the location, else
     * the current order.
     */
    public OrderId orderIdFor(ImageSeries series, int location)
    {
        SessionSeries dataset = series.getDataset();
        if (dataset != null && dataset.getStudy() != null)
        {
            // A new order id is built on each call.
            return new SimpleOrderId(dataset.getStudy());
        }
        GridElement current = getElement(location);
        return current != null && current.getOrderId() != null ? current.getOrderId() : OrderMatcher.CURRENT_ORDER;
    }

    /**
     * Drops the elements past the cells of the area's current grid.
     */
    public void reset()
    {
        // Only shrinks: 6 elements on a 4-cell grid become 4, while 2 elements stay 2.
        setCount(Math.min(elements.size(), area.getGridLength()));
    }

    public void release()
    {
        elements.clear();
    }

    /**
     * A restore state of the element at a location, or null when the location holds none.
     */
    public ViewerMarker getMarker(int location)
    {
        GridElement element = getElement(location);
        return element == null ? null : new ViewingGridElementRestoreState(this, element);
    }

    /**
     * The restore state of the element showing the dataset with these display options, or null.
     */
    public ViewerMarker findMarker(BaseFrame dataset, SeriesViewDescription options)
    {
        for (int i = 0; i < elements.size(); i++)
        {
            GridElement element = getElement(i);
            if (element != null && element.getDatasetKey().equals(dataset.createSeriesHandle())
                && element.getDisplayOptions() == options)
            {
                // The first matching location wins.
                return getMarker(i);
            }
        }
        return null;
    }

    /**
     * Replaces the elements with restored states (or elements), one per location.
     */
    public void setElements(List markers)
    {
        elements.clear();
        for (Iterator it = markers.iterator(); it.hasNext();)
        {
            Object marker = it.next();
            // Other entries go in unchanged, and getElement casts them to GridElement.
            elements.add(marker instanceof ViewingGridElementRestoreState
                ? ((ViewingGridElementRestoreState) marker).getRestoredElement() : marker);
        }
    }
}
