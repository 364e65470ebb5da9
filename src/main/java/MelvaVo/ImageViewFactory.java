/*
 * Builds the playback control for an image view, using a cine panel factory when the series header
 * marks the view's image as cine and a playback-speed control factory otherwise; both factories go
 * through the same createImageLayer call.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

public class ImageViewFactory
{
    public static PlaybackControl create(ImageView imageView)
    {
        SeriesHeader seriesHeader = 
            imageView.getDataSource().getSeries().getSeriesHeader();
        
        SeriesLayerFactory playbackControlFactory = null;

        if (SeriesHeaderUtils.isCine(seriesHeader, imageView.getDataset().getSeriesImageId()))
        {
            playbackControlFactory = new CinePanelFactory();
        }
        else
        {
            playbackControlFactory = new PlaybackSpeedControlFactory();
        }

        // The control reads the display settings of the view's frame.
        return playbackControlFactory.createImageLayer(imageView, 
            seriesHeader, imageView.getCurrentObject().initCloseWindowAction());
    }
}
