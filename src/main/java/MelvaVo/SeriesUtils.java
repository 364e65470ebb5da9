package MelvaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on the views of a series.
 */
public class SeriesUtils
{
    private SeriesUtils()
    {
    }

    /**
     * @return the views (ImageSeries) of the loaded series, in order; none for a series not loaded
     */
    public static List getAllSeries(SessionSeries series)
    {
        List views = new ArrayList();
        // getSeriesCount is 0 for a series that is not loaded, so the list is then empty. Each
        // getImageSeries call opens the view if it is not open yet.
        for (int i = 0; i < series.getSeriesCount(); i++)
        {
            views.add(series.getImageSeries(i));
        }
        return views;
    }
}
