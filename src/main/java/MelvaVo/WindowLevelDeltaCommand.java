package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

/**
 * A window level change, replayed on a linked film box through applyTo with the same two values
 * each time.
 */
public class WindowLevelDeltaCommand extends LinkedViewHandler {
   private final double primaryValue;
   private final double secondaryValue;

   public WindowLevelDeltaCommand(ImageView view, double primaryValue, double secondaryValue) {
      super(view);
      this.primaryValue = primaryValue;
      this.secondaryValue = secondaryValue;
   }

   /**
    * Applies the same two values each time whatever the flag, to the film box's current view, and
    * posts no window level event (false), so linked views do not pass it on again.
    */
   @Override
   public void applyTo(FilmBox filmBox, boolean flag) {
      filmBox.getCurrentView().modifyWindowLevel(this.primaryValue, this.secondaryValue, false);
   }
}
