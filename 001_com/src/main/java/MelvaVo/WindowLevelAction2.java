package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class WindowLevelAction2 extends ImageViewHandler2 {
   private final double primaryValue;
   private final double secondaryValue;

   public WindowLevelAction2(ImageView view, double primaryValue, double secondaryValue) {
      super(view);
      this.primaryValue = primaryValue;
      this.secondaryValue = secondaryValue;
   }

   /**
    * Applies the same two values each time whatever the flag, and always passes false to
    * setValues.
    */
   @Override
   public void applyTo(FilmBox filmBox, boolean flag) {
      DisplayAdjustment adjustment = filmBox.getDisplayAdjustment();
      adjustment.setValues(this.primaryValue, this.secondaryValue, false);
   }
}
