/*
 * Displays a "Location" caption and a label with the user's location and phone, followed by a gear
 * button. The gear button toggles a popup whose two items forward to the StatusCallback.
 * editLocation and editProfile each open a dialog centred on the enclosing JFrame and return or
 * report its result. They do nothing when the panel is not inside a JFrame. The constructor builds
 * the label, popup and button before createLocationRow places them.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.GuiUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Panel showing the user's location and phone number, and a menu button to edit them.
 */
public class UserLocationPanel extends JPanel {
   private static final String EDIT_PROFILE_LABEL = "Edit my profile...";
   private static final String EDIT_LOCATION_LABEL = "Edit location...";
   private final JLabel locationLabel;
   private final JPanel locationPanel;
   private final JButton menuButton;
   private final JPopupMenu popupMenu;
   private final StatusCallback listener;

   /**
    * Order matters: createLocationRow adds the label and button created just before it, and
    * layoutPanel needs locationPanel.
    */
   public UserLocationPanel(StatusCallback listener) {
      this.listener = listener;
      locationLabel = new JLabel("");
      popupMenu = new JPopupMenu();
      menuButton = new JButton();
      locationPanel = createLocationRow();
      layoutPanel();
   }

   public void setMenuEnabled(boolean enabled) {
      menuButton.setEnabled(enabled);
   }

   public void setLocationText(String location) {
      // Always italic, unlike setLocationAndPhone, which uses plain text for a set location.
      locationLabel.setFont(new Font(locationLabel.getFont().getName(), Font.ITALIC, locationLabel.getFont().getSize()));
      locationLabel.setText(location);
   }

   public void setLocationAndPhone(String location, String phone) {
      final String phoneSuffix = StringCheck.isStringBlank(phone) ? "" : " (Phone: " + phone + ")";

      final String locationString = StringCheck.isStringBlank(location) ? "<none set>" : location;
      final int style = StringCheck.isStringBlank(location) ? Font.ITALIC : Font.PLAIN;

      locationLabel.setFont(new Font(locationLabel.getFont().getName(), style, locationLabel.getFont().getSize()));
      locationLabel.setText(locationString + phoneSuffix);
   }

   public boolean editProfile(JTabbedPane pane, final PreferenceNodeInterface pni) {
      final Window window = SwingUtilities.getWindowAncestor(pane);
      // Only a JFrame can own the dialog; any other ancestor, or none, returns false without
      // showing it.
      if ((window == null) || !(window instanceof JFrame)) {
         return false;
      }

      final JFrame frame = (JFrame)window;
      final WorkstationInfoDialog dialog = new WorkstationInfoDialog(frame, pni);
      GuiUtilities.centerWindowOnParent(frame, dialog);
      dialog.setVisible(true);

      // Read right after setVisible returns.
      return dialog.isAccepted();
   }

   public void editLocation(String retrievedLocation, String phoneNumber) {
      final Window window = SwingUtilities.getWindowAncestor(locationPanel);
      if ((window == null) || !(window instanceof JFrame)) {
         return;
      }

      final JFrame frame = (JFrame)window;
      final EditLocationDialog dialog = new EditLocationDialog(frame, retrievedLocation, phoneNumber);
      GuiUtilities.centerWindowOnParent(frame, dialog);
      dialog.setVisible(true);

      final String location = dialog.getLocationName();
      final String phone = dialog.getPhoneNumber();
      // The listener is told only when the dialog gives both values; if either is null, nothing is
      // reported.
      if (location != null && phone != null) {
         this.listener.notify(location, phone);
      }
   }

   private void layoutPanel() {
      setLayout(new GridBagLayout());

      final GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);
      int gridx = 0;

      this.add(locationPanel, gbb.setLocation(gridx++, 0).getConstraints());
      // A filler panel with horizontal weight 1.0 takes the extra width, so the location row stays
      // at the left.
      this.add(new JPanel(), gbb.setLocation(gridx++, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
   }

   private JPanel createLocationRow() {
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      final GridBagBuilder gbb = new GridBagBuilder();

      // The caption is indented 30 pixels from the left; the value label sits in the next column
      // with no left inset.
      panel.add(KeyValuePanelFactory.buildKeyValuePanel("Location", "", false),
         gbb.setLocation(0, 0).setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(
            GridBagConstraints.HORIZONTAL, 0, 0).setInsets(5, 30, 0, 0).getConstraints());
      panel.add(locationLabel, gbb.setLocation(1, 0).setSize(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(
         GridBagConstraints.HORIZONTAL, 0, 0).setInsets(5, 0, 0, 0).getConstraints());

      this.popupMenu.add(new JMenuItem(new AbstractAction() {
         // Holds the outer panel's callback, copied when the action is created.
         private final StatusCallback listener;
         {
            this.listener = UserLocationPanel.this.listener;
            putValue(
               Action.NAME,
               EDIT_LOCATION_LABEL);
         }

         /**
          * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
          */
         @Override
         public void actionPerformed(ActionEvent ev) {
            // The location item only calls onBegin on the callback.
            this.listener.onBegin();
         }
      }));
      this.popupMenu.add(new JMenuItem(new AbstractAction() {
         private final StatusCallback listener;
         {
            this.listener = UserLocationPanel.this.listener;
            putValue(
               Action.NAME,
               EDIT_PROFILE_LABEL);
         }

         /**
          * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
          */
         @Override
         public void actionPerformed(ActionEvent ev) {
            // Events not coming from a menu item are ignored; the profile item calls onEnd.
            if (!(ev.getSource() instanceof JMenuItem)) {
               return;
            }
            this.listener.onEnd();
         }
      }));
      this.menuButton.setIcon(IconLoader.getScaledIcon("instant_messaging_gear_16.png", 16, 16));
      this.menuButton.setMargin(new Insets(0, 0, 0, 0));
      this.menuButton.setBorderPainted(false);
      // The button does not take focus when clicked, and the popup is toggled by its mouse
      // listener, not by an action.
      this.menuButton.setRequestFocusEnabled(false);
      panel.add(menuButton, gbb.setLocation(2, 0).setFill(GridBagConstraints.NONE, 0.0, 0.0).setInsets(2, 6, 0, 0)
         .getConstraints());
      this.menuButton.addMouseListener(MessagingUtilities.createPopupToggle(this.menuButton, this.popupMenu));
      return panel;
   }
}
