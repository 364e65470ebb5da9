/*
 * Mutable holder for one viewer's layout, selection, presentation, index, reversed flag and a
 * location per frame of reference, with each setter simply storing its value for the matching
 * getter.
 */
package MelvaVo;

import com.syrobex.lib.imaging.FrameOfReference;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;

import java.util.HashMap;
import java.util.Map;

public class ViewerLayoutState implements ImageViewState {
   private LayoutSettings layoutProtocol;
   private GridElementLayout grid;
   private int getDisplayNumber;
   /**
    * Presentation starts as DEFAULT; layout and selection start as null, the index as 0 and
    * reversed as false.
    */
   private ImageDisplayMode displayMode = ImageDisplayMode.DEFAULT;
   
   private boolean selected;
   
   /**
    * Holds one AbsoluteLocation per frame of reference; setting a second location for the same
    * frame replaces the first, and an unknown frame reads as null.
    */
   private final Map locations = new HashMap();
   
   @Override
   public void setLayout(LayoutSettings layout) {
      this.layoutProtocol = layout;
   }
   
   @Override
   public LayoutSettings getLayout() {
      return layoutProtocol;
   }
   
   @Override
   public void setSelection(GridElementLayout selection) {
      this.grid = selection;
   }
   
   @Override
   public GridElementLayout getSelection() {
      return grid;
   }
   
   @Override
   public AbsoluteLocation getAbsoluteLocation(FrameOfReference forReference) {
      return (AbsoluteLocation)locations.get(forReference);
   }
   
   @Override
   public void setAbsoluteLocation(AbsoluteLocation location) {
      locations.put(location.getFrameOfReference(), location);
   }
   
   @Override
   public ImageDisplayMode getPresentation() {
      return displayMode;
   }
   
   @Override
   public void setPresentation(ImageDisplayMode presentation) {
      this.displayMode = presentation;
   }
   
   @Override
   public boolean isReversed() {
      // The field named selected backs the reversed flag.
      return selected;
   }
   
   @Override
   public void setReversed(boolean reversed) {
      this.selected = reversed;
   }
   
   @Override
   public int getIndex() {
      return getDisplayNumber;
   }
   
   @Override
   public void setIndex(int index) {
      this.getDisplayNumber = index;
   }
}
