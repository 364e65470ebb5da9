package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

import javax.swing.SwingUtilities;

public class ViewerEventListener implements EventListener {
   public final ImageViewerEventRouter router;

   public ViewerEventListener(ImageViewerEventRouter  router) {
      this.router = router;      
   }

   @Override
   public void eventReceived(final EventObject evt) {
      // Dispatch runs later on the Swing event thread, so router state is only touched there,
      // possibly after the sender has returned.
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run() {
            ImageViewerEventRouter.dispatchTo(router, evt);
         }
      });
   }
}
