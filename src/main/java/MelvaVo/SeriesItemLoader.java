/*
 * Fills the viewing area with the given series UIDs, one per slot, each starting at image 0.
 * Display options come from the series modality, or for presentation states (PR) from the
 * referenced study's primary modality. Selecting a series spreads its later images across the
 * following grid cells. A refresh refills stale views once the first grid series that can be found
 * is complete.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.PersistentImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.List;

public class SeriesItemLoader extends OverlayFactory
{
    public SeriesItemLoader(ViewingArea p_viewingArea, LayoutProtocol p_layoutProtocol, List p_seriesUIDs)
    {
        super(p_layoutProtocol, p_viewingArea);

        // Slot i receives the i-th UID; an empty list sets no series.
        for (int i = 0; i < p_seriesUIDs.size(); i++)
        {
            String l_uid = (String)p_seriesUIDs.get(i);
            p_viewingArea.setSeries(i, l_uid, 0, PersistentImageId.NOT_USED, createSeriesItem(l_uid));
        }
    }

    private SeriesViewDescription createSeriesItem(String p_uid)
    {
        SeriesHeader l_header = controller.getContext().getContext().getSeriesSet().getSeriesHeader(p_uid);

        // A UID with no header in the series set falls back to UNKNOWN display options.
        Modality l_modality = Modality.UNKNOWN;
        if (l_header != null)
        {
            l_modality = Modality.getInstance(l_header.getSeriesModality());
        }

        // PR is only reached when a header was found, so findStudy always receives a non-null
        // header.
        if (l_modality.equals(Modality.PR))
        {
            NameFormatter l_formatter = findStudy(l_header);
            return getDisplayOptions(getPresentation().getContext().getDisplaySettings(), l_formatter);
        }
        else
        {
            return getDisplayOptions(getPresentation().getContext().getDisplaySettings(), l_modality);
        }
    }

    private NameFormatter findStudy(SeriesHeader p_header)
    {
        String l_uid = p_header.getStudyInstanceUid();
        return controller.getContext().getContext().getSeriesSet().getStudy(l_uid).getPrimaryModality();
    }

    @Override
    public void onSelect(SessionSeries p_series)
    {
        propagateToFollowing(p_series, getDisplayOptions(getPresentation().getContext().getDisplaySettings(), p_series.getModality()));
    }

    @Override
    public void onRefresh(SessionSeries p_series)
    {
        boolean l_refresh = false;
        GridElement[] l_grids = controller.getGridElements();
        // Only the first grid element whose series is found decides the outcome. If that series is
        // incomplete, the method returns without refreshing; if it is complete, stale views are
        // filled. Elements whose series is not found are skipped.
        for (int i = 0; i < controller.getGridLength(); i++)
        {
            GridElement l_elem = l_grids[i];
            SessionSeries l_gridSeries = controller.getContext().getModel().findSeries(l_elem.getSeriesInstanceUid());
            if (l_gridSeries == null)
            {
                continue;
            }

            if (!l_gridSeries.isComplete())
            {
                return;
            }
            l_refresh = true;
            break;
        }

        if (l_refresh)
        {
            controller.fillStaleSeriesViews();
        }
    }

    private void propagateToFollowing(SessionSeries p_series, SeriesViewDescription p_view)
    {
        String l_uid = p_series.getSeriesUid();
        int l_count = p_series.getImageCount();
        // A single-image series has nothing to spread into the following cells.
        if (l_count == 1)
        {
            return;
        }
        int l_items = controller.getGridSize();
        int l_index = controller.indexOfStudy(p_series);
        if (l_index == -1)
        {
            return;
        }

        GridElement l_element = controller.getGridElement(l_index);
        // A cell holding the empty dataset key is left alone.
        if (l_element.getDatasetKey().equals(DatasetKey.empty))
        {
            return;
        }

        if (l_index < (l_items - 1))
        {
            l_element = controller.getGridElement(l_index + 1);
            String l_next = null;
            if (l_element != null)
            {
                l_next = l_element.getSeriesInstanceUid();
            }

            // If the next cell already shows this series, the spread is skipped and the cells keep
            // their contents.
            if (l_uid.equals(l_next))
            {
                return;
            }
        }

        // Cell index+i gets image i. Example: a 4-image series at index 2 in a grid of 5 puts
        // image 1 in cell 3 and image 2 in cell 4; image 3 has no cell.
        for (int i = 1; i < l_count && l_index + i < l_items; i++)
        {
            controller.setSeriesWithDescription(l_index + i, l_uid, i, p_view);
        }
    }
}
