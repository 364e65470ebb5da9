package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

/**
 * Picks the cine playback control when the series and current image are cine, and the playback
 * speed control otherwise.
 */
public class ImageViewFactory
{
    public static PlaybackControl create(ImageView imageView)
    {
        SeriesHeader seriesHeader = 
            imageView.getDataSource().getSeries().getSeriesHeader();
        
        PlaybackControlFactory playbackControlFactory = null;

        if (SeriesHeaderUtils.isCine(seriesHeader, imageView.getDataset().getCurrentImage()))
        {
            playbackControlFactory = new CinePlaybackControlFactory();
        }
        else
        {
            playbackControlFactory = new PlaybackSpeedControlFactory();
        }

        // Starts the control at the index of the view's current object.
        return playbackControlFactory.createControl(imageView, 
            seriesHeader, imageView.getCurrentObject().getIndex());
    }
}
