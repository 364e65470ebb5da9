/*
 * Builds and runs a dialog in which the user picks which orders to link to a leading order, and
 * returns the chosen LinkedOrders or null on cancel. showOrderLinkingDialog creates the generic
 * model and table structure, then an anonymous object whose initializer builds the dialog, Ok and
 * Cancel buttons and content pane. The Ok and Cancel actions record on that shared model whether
 * the user cancelled and dispose the dialog, and the result is read from the model afterwards. Key
 * bindings and a custom focus policy move focus among Ok, Cancel and the table, selecting a row
 * whenever focus enters the table.
 */
package com.syrobex.rwl.orderlinking.ui;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.orderlinking.LinkedOrders;
import com.syrobex.rwl.orderlinking.PredefinedLinkedOrders;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class OrderLinkingDialogBuilder {

   /**
    * Returns the chosen links once the dialog has closed, or null when Cancel ended it. The parent
    * must not be null; it is only used to find the owning frame.
    */
   public static LinkedOrders showOrderLinkingDialog(final Component orderLinkingDialogParent,
         final WorklistOrder leadingOrder, final Set ableToBeLinkedOrders,
         final PreferenceNodeInterface preferenceTabsFactory, SiteConfiguration siteConfiguration,
         final PredefinedLinkedOrders predefinedLinkedOrders) {
      Preconditions.checkNotNull(orderLinkingDialogParent, "Cannot be null; must have a parent.");
      final OrderLinkingGenericModel model =
         new OrderLinkingGenericModel(leadingOrder, ableToBeLinkedOrders, predefinedLinkedOrders);
      final OrderLinkingTableStructure structure = new OrderLinkingTableStructure(siteConfiguration);
      final String patientName =
         (String) new PatientNameExtractor().extractValue(leadingOrder);
      // Null when the parent sits in a window that is not a Frame, such as a dialog; the new
      // dialog then has no owner and is not centered.
      final Frame owner = getParentFrame(orderLinkingDialogParent);
      // An anonymous object lets the initializer's fields be shared with the dialog subclass built
      // in createDialog. Its ok and cancel methods read mLinkButton and mCancelButton, which are
      // still unset when the dialog is created but are assigned before either method can run.
      return new Object() {

         private final EnhancedDialog mDialog;
         private final JButton mLinkButton;
         private final JButton mCancelButton;
         private final OrderLinkingGenericModel mModel;
         
         {
            mModel = model;
            mDialog = createDialog(owner, patientName);
            // The dialog is created before the buttons because their actions dispose it; the
            // actions and the table all share the one model.
            mLinkButton = new JButton(OrderLinkingDialogBuilder.createLinkingAction(model, mDialog));
            mCancelButton = new JButton(OrderLinkingDialogBuilder.createCancelAction(model, mDialog));

            final Container contentPane =
               OrderLinkingDialogBuilder.createDialogContentPane(model, structure, preferenceTabsFactory, mDialog,
                     patientName, mLinkButton, mCancelButton);
            mDialog.setContentPane(contentPane);
            mDialog.setSize(600, 300);

            if (owner != null) {
               GuiUtilities.centerWindowOnParent(owner, mDialog);
            }
         }

         public LinkedOrders getLinkedOrders() {
            // The model is read right after setVisible returns, so this relies on the dialog being
            // modal; by then Ok or Cancel has set the cancelled flag on the model.
            mDialog.setVisible(true);
            mDialog.dispose();

            if (mModel.wasCancelledByUser()) {
               return null;
            }

            return mModel.getLinkedOrders();
         }
         
         private EnhancedDialog createDialog(Frame owner, String ptName) {
            return new EnhancedDialog(owner, "Order Linking Selection for " + ptName, true) {

               private boolean mShown;
               
               public void show() {
                  // Later calls to show are ignored, so a dialog instance is displayed at most
                  // once.
                  if (mShown) {
                     return;
                  }
                  
                  mShown = true;
                  super.show();
               }
               
               public void ok() {
                  // When Cancel holds focus, ok acts as cancel; otherwise it clicks the Ok button,
                  // so both paths run the same actions as a mouse click.
                  if (mCancelButton.hasFocus()) {
                     cancel();
                  } else {
                     mLinkButton.doClick();
                  }
               }
               
               public void cancel() {
                  // Clicking the button runs the cancel action, which sets the cancelled flag and
                  // disposes the dialog.
                  mCancelButton.doClick();
               }
           };
         }
      }.getLinkedOrders();
   }

   private static Frame getParentFrame(Component orderLinkingDialogParent) {
      Window window = SwingUtilities.windowForComponent(orderLinkingDialogParent);
      if (window instanceof Frame) {
         return (Frame) window;
      }
      return null;
   }
   
   /**
    * This panel is responsible for creating the contents of the dialog window.
    */
   private static Container createDialogContentPane(
         OrderLinkingGenericModel model, OrderLinkingTableStructure structure,
         PreferenceNodeInterface preferenceTabsFactory, final JDialog dialog, 
         String patientName, JButton linkButton, JButton cancelButton) {
      JPanel contentPane = new JPanel();
      contentPane.setLayout(new BorderLayout());

      // The table is built first because the button panel installs a focus policy that needs it.
      final JTable table = createTable(model, structure, preferenceTabsFactory);
      contentPane.add(createCenterPanel(table, patientName), BorderLayout.CENTER);
      contentPane.add(createButtonPanel(dialog, table, linkButton, cancelButton), BorderLayout.SOUTH);
      
      return contentPane;
   }

   private static JPanel createCenterPanel(final JTable table, String patientName) {
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      
      String label = "Select orders to link together for patient " + patientName + " :";
      JLabel infoLabel = new JLabel(label);
      infoLabel.setFocusable(false);
      infoLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.add(infoLabel, BorderLayout.NORTH);
      
      panel.add(new JScrollPane(table), BorderLayout.CENTER);
      
      return panel;
   }
   
   private static JTable createTable(OrderLinkingGenericModel model, OrderLinkingTableStructure structure, PreferenceNodeInterface preferenceTabsFactory) {
      final OrderLinkingTable table = 
         new OrderLinkingTable(new OrderLinkingTableModel(model, structure), structure, preferenceTabsFactory);

      // These bindings go in the table's focused input map and replace its own Tab, Shift+Tab and
      // Space handling; each action's command key names it in both the input and action maps.
      registerAction(table, createTabDownAction(table), KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
      registerAction(table, createTabUpAction(table), KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
      registerAction(table, createSpaceBarLinkingAction(table), KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
      
      return table;
   }

   private static void registerAction(JComponent component, Action action, KeyStroke keyStroke) {
      component.getActionMap().put(action.getValue(javax.swing.Action.ACTION_COMMAND_KEY), action);
      component.getInputMap().put(keyStroke, action.getValue(javax.swing.Action.ACTION_COMMAND_KEY));
   }

   private static Action createTabDownAction(final JTable table) {
      return new AbstractAction() {
         {
            
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, "tabDownAndOut");
         }
      
         @Override
         public void actionPerformed(ActionEvent event) {
            Action action = table.getActionMap().get("selectNextRow");
            // Tab on the last row leaves the table instead of wrapping. With 3 rows and row 2
            // selected, 2 equals 3 - 1, so the selection is cleared and focus moves on, which the
            // dialog's policy sends to Ok. An empty table gives -1 == -1 and also leaves.
            if (table.getSelectedRow() == table.getRowCount() - 1) {
               table.clearSelection();
               Container focusCycleRootAncestor = table.getFocusCycleRootAncestor();
               focusCycleRootAncestor.getFocusTraversalPolicy().getComponentAfter(focusCycleRootAncestor, table).requestFocusInWindow();
            } else {
               action.actionPerformed(event);
            }
         }
      };
   }
   
   private static Action createTabUpAction(final JTable table) {
      return new AbstractAction() {
         {
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, "tabUpAndOut");
         }
   
         @Override
         public void actionPerformed(ActionEvent event) {
            Action action = table.getActionMap().get("selectPreviousRow");
            // Shift+Tab on the first row clears the selection and moves focus to the component
            // before the table, which is Cancel under the dialog's policy. With no selection, -1
            // is not 0, so the built-in previous-row action runs instead.
            if (table.getSelectedRow() == 0) {
               table.clearSelection();
               Container focusCycleRootAncestor = table.getFocusCycleRootAncestor();
               focusCycleRootAncestor.getFocusTraversalPolicy().getComponentBefore(focusCycleRootAncestor, table).requestFocusInWindow();
            } else {
               action.actionPerformed(event);
            }
         }
      };
   }

   private static Action createSpaceBarLinkingAction(final OrderLinkingTable table) {
      return new AbstractAction() {
         {
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, "spaceBarLinkingSelection");
         }

         @Override
         public void actionPerformed(ActionEvent event) {
            int row = table.getSelectedRow();
            // Nothing is selected, so there is no row to toggle.
            if (row < 0) {
               return;
            }

            // The selected view row is converted to a model index before indexing the model's row
            // list; the flag is flipped on that row and the table repainted so the checkbox shows
            // it.
            int modelIndex = table.convertRowIndexToModel(row);
            List rows = ((OrderLinkingGenericModel) ((OrderLinkingTableModel) table.getModel()).getModel()).getRows();
            OrderLinkingGenericModel.OrderLinkingRow rowToModify =
               (OrderLinkingGenericModel.OrderLinkingRow) rows.get(modelIndex);
            rowToModify.setLinked(!rowToModify.isLinked());
            table.repaint();
         }
      };
   }

   private static JPanel createButtonPanel(JDialog dialog, JTable table, JButton linkButton, JButton cancelButton) {
      JPanel buttonPanel = new JPanel();
      // Buttons are centred with 15 pixel horizontal and 8 pixel vertical gaps.
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 8));

      buttonPanel.add(linkButton);
      buttonPanel.add(cancelButton);
      
      dialog.setFocusTraversalPolicy(createFocusTraversalPolicy(linkButton, cancelButton, table));
      
      return buttonPanel;
   }
   
   private static Action createLinkingAction(final OrderLinkingGenericModel model, final JDialog dialog) {
      return new AbstractAction() {
         {
            putValue(javax.swing.Action.NAME, " Ok ");
         }
   
         @Override
         public void actionPerformed(ActionEvent event) {
            // Clears the cancelled flag before the dialog closes, so getLinkedOrders returns the
            // model's links; disposing ends the dialog so showOrderLinkingDialog can continue.
            model.setLinkingCancelledByUser(false);
            printOrders(model.getLinkedOrders());
            dialog.dispose();
         }
      };
   }

   private static void printOrders(LinkedOrders linkedOrders) {
      String leadingAcc = ((WorklistOrder) linkedOrders.getLeadingOrder()).getAccessionNumber();
      // An empty link list logs that nothing was linked; otherwise each accession number is
      // appended as "[A] ", giving for example "[A] [B] " with a trailing space.
      if (linkedOrders.getLinkedOrders().isEmpty()) {
         DebugManager.getDefault().printTrace(
               "OrderLinking: User did not link the leading order [" 
               + leadingAcc + "]");
      } else {
         String acc = "";
         for (Iterator iterator = linkedOrders.getLinkedOrders().iterator(); iterator.hasNext();) {
            WorklistOrder order = (WorklistOrder) iterator.next();
            acc = acc + "[" + order.getAccessionNumber() + "] ";
         }
         DebugManager.getDefault().printTrace(
               "OrderLinking: User manually linked the leading order [" 
               + leadingAcc + "]" + " with the following orders: " + acc);
      }
   }
   
   private static Action createCancelAction(final OrderLinkingGenericModel model, final JDialog dialog) {
      return new AbstractAction() {
         {
            putValue(javax.swing.Action.NAME, "Cancel");
         }

         @Override
         public void actionPerformed(ActionEvent event) {
            // Marks the result as cancelled so showOrderLinkingDialog returns null.
            model.setLinkingCancelledByUser(true);
            dialog.dispose();
         }
      };
   }
   
   /**
    * Both the default and the first component are Ok, so focus starts on Ok.
    */
   private static ContainerOrderFocusTraversalPolicy createFocusTraversalPolicy(final JButton linkButton, 
         final JButton cancelButton, final JTable table) {
      return new ContainerOrderFocusTraversalPolicy() {
         
         public Component getDefaultComponent(Container evtSrc) {
            
            return linkButton;
            
         }
         
         public Component getFirstComponent(Container evtSrc) {
            
            return linkButton;
            
         }
         
         public Component getComponentAfter(Container container,
                                                        Component eventSource) {
            
            // Forward order is Ok, Cancel, table, Ok; entering the table from Cancel selects row 0
            // so Tab starts from the top. Components other than these three fall back to container
            // order.
            if (eventSource == linkButton) {
               
               return cancelButton;
               
            } else if (eventSource == cancelButton) {

               table.getSelectionModel().setSelectionInterval(0,0);
               
               
               return table;
            } else if (eventSource == table) {
               
               return linkButton;
               
            }
            
            
            
            
            return super.getComponentAfter(container, eventSource);
         }
         
         public Component getComponentBefore(Container container,
                                                         Component eventSource) {
                  
            // Backward order is Ok, table, Cancel, Ok; entering the table from Ok selects its last
            // row, for example row 4 of 5, but only when the table has rows.
            if (eventSource == linkButton) {
                     
               
               
               if (table.getRowCount() > 0) {
                  
                  table.getSelectionModel().setSelectionInterval(table.getRowCount() - 1,table.getRowCount() - 1);
               }
               
                     return table;
               
            } else if (eventSource == cancelButton) {
                     
                     return linkButton;
                  } else if (eventSource == table) {
                     
                     return cancelButton;
                     
                  }
                  
                  
                  
                  
                  return super.getComponentBefore(container, eventSource);
               }
      };
   }
   
}
