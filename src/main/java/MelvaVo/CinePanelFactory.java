/*
 * Builds the cine playback control bar for an image view. It creates a looping playback presenter
 * at the series' cine frame rate and wraps it in an AbstractPlayback. That object's component lays
 * out play/pause, a seek bar over the frame count, the speed control and a toggle in one row. The
 * speed control gets a fresh slider state from buildSpeedSlider on each getComponent call.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CinePanelFactory implements SeriesLayerFactory {
   private static final int MIN_SPEED = -4;
   private static final int MAX_SPEED = 4;
   private static final int DEFAULT_SPEED = 1;
   private static final int SPEED_RANGE = 4;
   private static final double DEFAULT_FRAME_RATE = 30.0D;

   /**
    * The range model runs from -4 to 4, and only -4, -2, 2 and 4 carry labels, shown as quarter,
    * half, double and quadruple speed.
    */
   private static ViewportState buildSpeedSlider() {
      Map labels = new HashMap();
      labels.put(-4, "<html>&frac14;x</html>");
      labels.put(-2, "<html>&frac12;x</html>");
      labels.put(2, "2x");
      labels.put(4, "4x");
      BoundedRangeModel rangeModel = new DefaultBoundedRangeModel();
      rangeModel.setMaximum(4);
      rangeModel.setMinimum(-4);
      return new ViewportState(rangeModel, labels, true, 2, 1, 1, 4.0D);
   }

   public PlaybackControl createImageLayer(final ImageView view, SeriesHeader header, DisplaySettings displaySettings) {
      final CinePlaybackController cinePlayer = ImageViewPresenter.createPresenter(view, true);
      cinePlayer.setMode(LoopMode.LOOP);
      // The rate for the current image, with 30.0 supplied to getCineFrameRate as its default
      // value, becomes the presenter's speed.
      double frameRate = SeriesHeaderUtils.getCineFrameRate(header, view.getCurrentImageId(), 30.0D);
      cinePlayer.setSpeed(frameRate);
      // The frame count is read once here, so the seek bar's range follows the image that was
      // current when the layer was created.
      final int frameCount = SeriesHeaderUtils.getNumberOfFrames(header, view.getCurrentImageId());
      return new AbstractPlayback(cinePlayer) {
         public JComponent getComponent() {
            JPanel panel = createPanel();
            // Columns: play/pause at 0, seek bar at 1, a 20-wide spacer at 2, speed panel at 3, a
            // 10-wide spacer at 4, toggle at 5. The seek bar and speed panel get weight 0.5 each
            // and the spacers 0.01, so extra width goes mostly to those two.
            GridBagBuilder constraints = (new GridBagBuilder()).setLocation(0, 0).setAnchor(17).setFill(0, 0.0D, 0.0D).setInsets(1, 2, 1, 2).setSize(1, 1);
            panel.add(ViewerPlayControls.createPlayPauseButton(super.controller), constraints.setLocation(0, 0).getConstraints());
            panel.add(SeekBarFactory.createSeekBar(super.controller, view, frameCount), constraints.setLocation(1, 0).setFill(2, 0.5D, 0.0D).getConstraints());
            panel.add(new FixedWidthPanel(20), constraints.setLocation(2, 0).setInsets(0, 0, 0, 0).setFill(2, 0.01D, 0.0D).getConstraints());
            panel.add(position.createPanel(super.controller, frameRate, CinePanelFactory.getSpeedSlider()), constraints.setLocation(3, 0).setInsets(1, 1, 1, 1).setFill(2, 0.5D, 0.0D).getConstraints());
            panel.add(new FixedWidthPanel(10), constraints.setLocation(4, 0).setInsets(0, 0, 0, 0).setFill(2, 0.01D, 0.0D).getConstraints());
            panel.add(createToggleButton(), constraints.setLocation(5, 0).getConstraints());
            return wrapPanel(panel, view);
         }
      };
   }

   public static ViewportState getSpeedSlider() {
      return buildSpeedSlider();
   }
}
