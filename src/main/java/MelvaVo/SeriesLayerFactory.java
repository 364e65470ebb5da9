/*
 * Contract for building the playback layer of a series inside an image view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeader;

public interface SeriesLayerFactory {
  PlaybackControl createImageLayer(final ImageView stack, final SeriesHeader series, final DisplaySettings parent);
}
