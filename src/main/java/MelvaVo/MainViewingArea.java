package MelvaVo;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;

/**
 * Delegate for the main viewing area. Overlays and editing are always on, while tiling and the
 * cursor follow the session model (its event handling and its mouse setup).
 */
public class MainViewingArea extends ViewingAreaDelegate {

   private static final String TITLE = "Main ViewingArea";

   public MainViewingArea(Viewer context) {
      super(context);
   }

   @Override
   public boolean supportsOverlay() {
      return true;
   }

   @Override
   public ViewingArea getSeries() {
      // Each call builds a new ViewingArea with a one-pixel gray border, so callers never share an
      // instance.
      ViewingArea viewingArea = new ViewingArea("Main", context, this, context.getModel());
      viewingArea.getPanel().setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
      return viewingArea;
   }

   @Override
   public GridElementLayout getLayout() {
      return OverlayFactory.getGridLayout(context.getContext().getDisplaySettings());
   }

   @Override
   public FilmBox createImageDisplay(ViewingArea viewingArea, int index, ImageSeries imageContext) {
      FilmBox filmBox = super.createImageDisplay(viewingArea, index, imageContext);
      // The film box from the superclass is initialized by its constructor (bindHost), before any caller receives it.
      return filmBox;
   }

   @Override
   public ImageDragHandler createSorter(ViewingArea viewingArea) {
      return new ImageDragHandler(viewingArea, TITLE, DragMode.DRAG_ANYTHING);
   }

   @Override
   public ViewDropListener createFilter(ViewingArea viewingArea) {
      return new ViewingAreaDropTargetListener(viewingArea);
   }

   @Override
   public boolean supportsTiling() {
      // Tiling is allowed only while the session model handles events, so the answer can change
      // between calls.
      return context.getModel().isHandlingEnabled();
   }

   @Override
   public void setSyncEnabled(final boolean enabled) {
      context.getModel().setHandlingEnabled(enabled);
   }

   @Override
   public Cursor getCursor() {
      return context.getModel().getTarget().getDefaultCursor();
   }

   @Override
   public boolean isEditable() {
      return true;
   }

   @Override
   public boolean isPresentationMode() {
      return AppearancePreferenceStore.isKeyImagesTile(context.getContext().getDisplaySettings().getPreferenceNode());
   }

   @Override
   public boolean isSingleSlot(int slotIndex) {
      // With no layout manager, every slot is treated as single.
      if(context.getImageLayout() == null)
         return true;

      FilmBox filmBox = context.getImageLayout().getSeriesView(slotIndex);

      // if tile has a null film still, we interpret as single slot
      if(filmBox == null) {
         return true;
      }

      int index = filmBox.findIndexInArea();
      // single slot when the tile shows what is expected at its index
      return filmBox.getSeries().getDataset().getModality().equals(gridForCount(index));
   }

}
