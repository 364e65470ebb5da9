/*
 * Swing combo box model over a fixed copy of the given tool list, with the selection held in a
 * field that may start out null.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class ToolComboBoxModel implements ComboBoxModel {
   private final List items;
   private ToolDefinition selectedTool = null;
   public final DataModel2 owner;

   public ToolComboBoxModel(DataModel2 owner, List tools, ToolDefinition selectedTool) {
      this.owner = owner;
      // Copying means later changes to the caller's list do not change the items shown.
      this.items = new ArrayList(tools);
      this.selectedTool = selectedTool;
   }

   @Override
   public Object getSelectedItem() {
      return this.selectedTool;
   }

   @Override
   public void setSelectedItem(Object object) {
      // Any object that is not a ToolDefinition throws ClassCastException; null is accepted and
      // clears the selection.
      this.selectedTool = (ToolDefinition)object;
   }

   @Override
   public void addListDataListener(ListDataListener listener) {
   }

   @Override
   public Object getElementAt(int index) {
      return this.items.get(index);
   }

   @Override
   public int getSize() {
      return this.items.size();
   }

   @Override
   public void removeListDataListener(ListDataListener listener) {
   }
}
