package MelvaVo;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;

/**
 * Creates a cine panel for an image and exposes the position of its scroll
 * model.
 */
public class PositionCounter
{
   /**
    * Bound by createPanel, which must run before getPosition or setPosition. A later createPanel
    * call rebinds to the new image's model.
    */
   private BoundedRangeModel scrollModel;

   public JPanel createPanel(CinePlaybackController controller, double rowHeight, ViewportState image)
   {
      scrollModel = image.getScrollModel();
      return CinePanels.createCinePanel(controller, rowHeight, image);
   }

   public int getPosition()
   {
      return scrollModel.getValue();
   }

   public void setPosition(int newPos)
   {
      scrollModel.setValue(newPos);
   }
}
