/*
 * Keeps at most one SelectableItem active, switching setActive off on the outgoing item and on for
 * the incoming one, then notifying registered StepListeners. A null argument to select goes to
 * clearSelection, and reselecting the current item returns early, so listeners hear only real
 * changes.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionModel {
   private SelectableItem selected = null;
   /**
    * Raw list holding StepListener instances, notified in registration order; a listener added
    * twice is called twice.
    */
   private final List listeners = new ArrayList();

   public SelectionModel() {
   }

   public void addListener(StepListener listener) {
      this.listeners.add(listener);
   }

   public void select(SelectableItem item) {
      if (item == null) {
         this.clearSelection();
      } else {
         if (item == this.getSelected()) {
            return;
         }

         if (this.selected != null) {
            this.selected.setActive(false);
         }

         // Activating before notifying means onStep already sees the item active.
         item.setActive(true);
         this.selected = item;
         this.notifyStep(item);
      }
   }

   public SelectableItem getSelected() {
      return this.selected;
   }

   public void clearSelection() {
      if (this.selected == null) {
      } else {
         this.selected.setActive(false);
         this.selected = null;
         this.notifyClear();
      }
   }

   private void notifyStep(SelectableItem item) {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         StepListener listener = (StepListener)iterator.next();
         listener.onStep(item);
      }

   }

   private void notifyClear() {
      Iterator iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
         StepListener listener = (StepListener)iterator.next();
         listener.onClear();
      }

   }
}
