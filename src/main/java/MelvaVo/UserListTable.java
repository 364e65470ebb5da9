/*
 * Single-column login list whose cells are drawn and edited by components tied to the owning
 * LoginFields. Selecting a row moves keyboard focus to the password or user name field.
 * updateRowHeight makes only the given row tall. Mouse listeners keep a hover row that isHoverRow
 * exposes, and a repaint follows each change. The header is hidden, and Tab moves focus out of the
 * table.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import StringUtilities.StringCheck;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class UserListTable extends JTable {
   /**
    * Height of every unselected row.
    */
   private static final int DEFAULT_ROW_HEIGHT = 44;
   /**
    * Height for the given row when its item is expanded, before any status label height is added.
    */
   private static final int EXPANDED_ROW_HEIGHT = 134;
   private static final int COLLAPSED_ROW_HEIGHT = 100;

   private final LoginFields owner;
   /**
    * -1 means the pointer is over no row.
    */
   private int hoverRow = -1;

   private final ListSelectionListener selectionListener = new ListSelectionListener() {
      /**
       * @see ListSelectionListener#valueChanged(ListSelectionEvent)
       */
      @Override
      public void valueChanged(ListSelectionEvent ev) {
         ListItem o = getSelectedItem();
         if (o == null) {
            return;
         }
         // Expanded item with a non-blank user name: focus goes to the password field; otherwise
         // focus goes to the user name field.
         if (o.isExpanded() && (!StringCheck.isStringBlank(getOwner(UserListTable.this).getUserNameField().getText()))) {
            getOwner(UserListTable.this).getPasswordField().requestFocus();
         } else {
            getOwner(UserListTable.this).getUserNameField().requestFocus();
         }
      }
   };

   /**
    * Constructor for UserListTable
    * 
    * @param owner
    */
   public UserListTable(LoginFields owner) {
      // Starts empty; setItems fills the model later.
      super(new UserListTableModel(Collections.<ListItem> emptyList()));
      this.owner = owner;

      getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      TableColumn column = getColumnModel().getColumn(0);
      column.setCellRenderer(new CellRenderer(this));
      column.setCellEditor(new ComponentCellEditor(this, this.owner));

      getSelectionModel().addListSelectionListener(selectionListener);

      // An empty ancestor input map disables JTable's key bindings while a cell editor component
      // has focus.
      setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, new InputMap());
      // Only plain Tab and Shift+Tab move focus, so Tab leaves the table instead of moving between
      // cells.
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
            Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)));
      setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
            Collections.singleton(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK)));

      setShowGrid(false);
      setRowHeight(DEFAULT_ROW_HEIGHT);
      installMouseListeners();
      hideHeader(getTableHeader());
   }

   /**
    * @param e
    * @see javax.swing.JComponent#processMouseEvent(MouseEvent)
    */
   @Override
   public void processMouseEvent(MouseEvent e) {
      // Events over the empty area below the rows are dropped, except exits, so the exit listener
      // can still clear the hover row.
      if (rowAtPoint(e.getPoint()) < 0 && e.getID() != MouseEvent.MOUSE_EXITED) {
         return;
      }
      super.processMouseEvent(e);
   }

   /**
    * @see javax.swing.JComponent#updateUI()
    */
   @Override
   public void updateUI() {
      super.updateUI();
      // Each colour is read from the theme with white as the fallback, and is reapplied whenever
      // the look and feel updates.
      setBackground(ThemeUtils.getThemeColor("Login.Table.background", Color.WHITE));
      setForeground(ThemeUtils.getThemeColor("Login.Table.foreground", Color.WHITE));
      setSelectionBackground(ThemeUtils.getThemeColor("Login.Table.selectionBackground", Color.WHITE));
      setSelectionForeground(ThemeUtils.getThemeColor("Login.Table.selectionForeground", Color.WHITE));
   }

   public void setItems(List items) {
      getModel().setItems(items);
   }

   @Override
   public UserListTableModel getModel() {
      return (UserListTableModel)super.getModel();
   }

   public Object getSelectedValue() {
      ListItem o = getSelectedItem();
      if (o == null) {
         return null;
      }
      return o.getValue();
   }

   public ListItem getSelectedItem() {
      // With single selection, the minimum index is the only selected row; -1 gives null.
      int index = getSelectionModel().getMinSelectionIndex();
      if (index < 0) {
         return null;
      }
      return getModel().getValueAt(index, 0);
   }

   public void editItem(Object item) {
      // Items not in the model are ignored, and selection moves only if editing actually started.
      int row = getModel().indexOf(item);
      if (row < 0) {
         return;
      }
      if (editCellAt(row, 0)) {
         changeSelection(row, 0, false, false);
      }
   }

   public void editSelectedRow() {
      updateRowHeight(getSelectionModel().getMinSelectionIndex());
   }

   public void updateRowHeight(int row) {
      // All rows are reset first, so only one row is tall. Example: an expanded row with a
      // 20-pixel status label gets 134 + 20 = 154.
      setRowHeight(DEFAULT_ROW_HEIGHT);

      if (row < 0) {
         return;
      }

      int height = getModel().getValueAt(row, 0).isExpanded() ? EXPANDED_ROW_HEIGHT : COLLAPSED_ROW_HEIGHT;
      if (!this.owner.getStatusLabel().isCleared()) {
         height += (int)this.owner.getStatusLabel().getComponent().getPreferredSize().getHeight();
      }
      setRowHeight(row, height);
   }

   /**
    * @param e
    * @see javax.swing.JTable#columnMarginChanged(ChangeEvent)
    */
   @Override
   public void columnMarginChanged(ChangeEvent e) {
      // Unlike JTable's version, this does not stop an active edit when column margins change; it
      // only resizes and repaints.
      resizeAndRepaint();
   }

   public void stopEditing() {
      // cellEditor is null when no cell is being edited.
      if (cellEditor != null) {
         cellEditor.stopCellEditing();
      }
   }

   private void installMouseListeners() {
      addMouseMotionListener(new MouseAdapter() {
         /**
          * @param e
          * @see java.awt.event.MouseAdapter#mouseMoved(MouseEvent)
          */
         @Override
         public void mouseMoved(MouseEvent e) {
            updateHoverRow(e.getPoint());
         }
      });
      addMouseListener(new MouseAdapter() {
         /**
          * @param e
          * @see java.awt.event.MouseAdapter#mouseExited(MouseEvent)
          */
         @Override
         public void mouseExited(MouseEvent e) {
            hoverRow = -1;
            repaint();
         }
      });
   }

   /**
    * rowAtPoint gives -1 outside rows; a repaint happens only when the row changes.
    */
   private void updateHoverRow(Point pt) {
      int lastRow = hoverRow;
      hoverRow = rowAtPoint(pt);
      if (lastRow != hoverRow) {
         repaint();
      }
   }

   /**
    * @param enabled
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean enabled) {
      // Keeps the active editor component's enabled state in step with the table.
      if (editorComp != null) {
         editorComp.setEnabled(enabled);
      }
      super.setEnabled(enabled);
   }

   public boolean isHoverRow(int row) {
      return hoverRow == row;
   }

   private static void hideHeader(JTableHeader header) {
      header.setVisible(false);
      // A zero preferred height keeps the hidden header from taking space.
      header.setPreferredSize(new Dimension(-1, 0));
   }

   /**
    * These static accessors give other classes the private owner and hover state; setHoverRow
    * assigns without repainting and returns the new value.
    */
   public static LoginFields getOwner(UserListTable userListTable) {
      return userListTable.owner;
   }

   public static void updateHover(UserListTable userListTable, Point point) {
      userListTable.updateHoverRow(point);
   }

   public static int setHoverRow(UserListTable userListTable, int i) {
      return userListTable.hoverRow = i;
   }
}
