/*
 * Keeps a panel laid out as a grid whose cells hold components borrowed from a ComponentHolder.
 * Each show, resize, move, ancestor move or hierarchy change recomputes the grid: one cell while
 * active, otherwise the grid LayoutUtils derives from the panel. When the cell count changes,
 * extra children are handed back through holder.addComponent, and new cells are filled with
 * holder.getComponent(i) by index. Nothing happens while the panel is not showing.
 */
package MelvaVo;

import Viewer.Layout.Grid;

import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GridLayoutController {
   private final ComponentHolder holder;
   /**
    * When true, the grid is forced to a single cell regardless of panel size.
    */
   private boolean active = false;
   private final JComponent panel = new JPanel();

   /**
    * Listeners that refresh the grid whenever the panel is shown, resized, moved or its hierarchy changes.
    */
   private final ComponentListener resizeListener;
   private final HierarchyBoundsListener boundsListener;
   private final HierarchyListener hierarchyListener;

   public GridLayoutController(ComponentHolder holder) {
      this.holder = holder;
      resizeListener = createResizeListener();
      panel.addComponentListener(resizeListener);
      boundsListener = createBoundsListener();
      panel.addHierarchyBoundsListener(boundsListener);
      hierarchyListener = createHierarchyListener();
      panel.addHierarchyListener(hierarchyListener);
   }

   public void setActive(boolean active) {
      // Only a real change triggers an update, so repeating the same value does nothing.
      if(this.active != active) {
         this.active = active;
         updateGrid();
      }
   }

   public JComponent getComponent() {
      return panel;
   }

   private ComponentListener createResizeListener(){
      return new ComponentAdapter(){
         @Override
         public void componentShown(ComponentEvent e) {
            refresh(GridLayoutController.this);
         }
         @Override
         public void componentResized(ComponentEvent e) {
            refresh(GridLayoutController.this);
         }

         @Override
         public void componentMoved(ComponentEvent e){
            refresh(GridLayoutController.this);
         }
      };
   }

   private HierarchyBoundsListener createBoundsListener(){
      return new HierarchyBoundsAdapter(){
         @Override
         public void ancestorMoved(HierarchyEvent e) {
            refresh(GridLayoutController.this);
         }
      };
   }

   private HierarchyListener createHierarchyListener(){
      return new HierarchyListener(){
         @Override
         public void hierarchyChanged(HierarchyEvent e) {
            refresh(GridLayoutController.this);
         }
      };
   }

   private void updateGrid() {
      // A hidden panel is skipped; the shown and hierarchy listeners run the update again once it
      // appears.
      if(!panel.isShowing())
         return;
      Grid newGrid;
      if(active){
         newGrid = new Grid(1,1);
      } else {
         newGrid = LayoutUtils.gridForComponent(panel, 0.0);
      }

      applyGrid(newGrid);
   }

   private void applyGrid(Grid newGrid) {
      Grid oldGrid = currentGrid();
      // Returning early on an equal grid keeps the stream of listener refreshes from relaying out
      // or moving components.
      if(newGrid.equals(oldGrid))
         return;

      panel.setLayout(new PreferredSizeGridLayout(newGrid));

      // With no PreferredSizeGridLayout yet, for example after reset, the old grid counts as zero
      // cells. Going from 4 cells to 1 returns children 3, 2 and 1 to the holder and adds none;
      // going from 1 to 4 adds holder components 1, 2 and 3.
      int oldCount = (oldGrid == null ? 0 : oldGrid.countLeafCells());
      int newCount = newGrid.countLeafCells();
      // Removing from the highest index down leaves the lower indices in place while the loop
      // runs.
      for(int i = oldCount - 1; i >= newCount; --i){
         holder.addComponent(panel.getComponent(i));
         panel.remove(i);
      }
      for(int i = oldCount; i < newCount; ++i){
         panel.add(holder.getComponent(i));
      }
      panel.revalidate();
   }

   private Grid currentGrid() {
      LayoutManager layout = panel.getLayout();
      if(layout instanceof PreferredSizeGridLayout)
         return ((PreferredSizeGridLayout)layout).getGrid();
      return null;
   }

   public int getGridCount() {
      Grid g = currentGrid();
      return ( g != null ? g.countLeafCells() : 0);
   }

   public void reset() {
      // A null layout makes currentGrid return null, so the update below starts from zero cells
      // and fills the panel again from holder index 0. removeAll does not pass the children to the
      // holder.
      panel.setLayout(null);
      panel.removeAll();
      updateGrid();
   }

   /**
    * Static entry point the listeners use to run updateGrid.
    */
   public static void refresh(GridLayoutController that) {
      that.updateGrid();
   }
}
