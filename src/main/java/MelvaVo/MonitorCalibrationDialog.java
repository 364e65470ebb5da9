/*
 * Shows a modal dialog holding a calibration table for the monitors. OK copies the table's
 * calibrations into the workstation configuration, saves it, refreshes the display registry and
 * closes. If any of those steps throws, an error is reported through the viewer and the dialog
 * stays open. Cancel closes without saving.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Allows calibration of monitors.  The calibration data is saved in the workstation
 * configuration.
 */
public class MonitorCalibrationDialog extends EnhancedDialog
{
   private final CalibrationTable calibrationTable;

   /**
    * Stays null when the dialog has no source viewer, as when it is started from main. It is only
    * used to report save errors.
    */
   private ProtocolRepository viewer;

   public MonitorCalibrationDialog(HelpSource sourceViewer)
   {
      super(sourceViewer, "Monitor Calibration", true);
      if(sourceViewer != null)
      {
         this.viewer = sourceViewer.getContext();
      }
      // Created before buildLayout because the layout places this table in a scroll pane.
      calibrationTable = CalibrationTable.create();
      buildLayout();
   }

   @Override
   public void cancel()
   {
      dispose();
   }

   @Override
   public void ok()
   {
      WorkstationConfig config = WorkstationConfig.getInstance();
      config.setMonitorCalibrations(calibrationTable.getCalibrations());
      try
      {
         config.save();
         DisplayRegistry.refresh();
         // Dispose only runs after a successful save and refresh, so after a failure the user can
         // correct the table and press OK again.
         dispose();
      }
      catch(Exception ioe)
      {
         ErrorLogger.getInstance().reportMessage(viewer, "Error while saving calibration information.");
         DebugManager.getDefault().printException("Cannot save monitor calibration", ioe);
      }
   }

   /**
    * Field initializers run before the constructor body, so both actions exist by the time
    * buildLayout wraps them in buttons.
    */
   private final AbstractAction okAction = new AbstractAction("Ok")
   {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
         ok();
      }
   };

   private final AbstractAction cancelAction = new AbstractAction("Cancel")
   {
      @Override
      public void actionPerformed(ActionEvent ae)
      {
         cancel();
      }
   };

   public static void showDialog(HelpSource sourceViewer)
   {
      MonitorCalibrationDialog dlg = new MonitorCalibrationDialog(sourceViewer);
      if(sourceViewer != null)
      {
         GuiUtilities.centerWindowOnParent(sourceViewer, dlg);
      }
      // The dialog is modal, so this call returns only after the dialog is closed.
      dlg.setVisible(true);
   }

   private void buildLayout()
   {
      getContentPane().setLayout(new BorderLayout());
      ((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));

      JPanel displayPanel = new JPanel(new BorderLayout());
      getContentPane().add(displayPanel);
      displayPanel.setPreferredSize(new Dimension(400, 200));

      JPanel topLabelPanel = new JPanel(new BorderLayout());
      topLabelPanel.add(new JLabel("To calibrate monitors, enter the pixel pitch in the table below."));
      topLabelPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
      displayPanel.add(topLabelPanel, "North");

      JPanel tablePanel = new JPanel(new BorderLayout());
      displayPanel.add(tablePanel, "Center");
      tablePanel.add(new JScrollPane(calibrationTable));

      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
      displayPanel.add(buttonPanel, "South");

      // One row with zero columns lets the grid add a column per button, giving OK and Cancel
      // equal widths with a 5-pixel gap.
      JPanel okCancelPanel = new JPanel(new GridLayout(1, 0, 5, 0));
      buttonPanel.add(okCancelPanel);
      okCancelPanel.add(new JButton(okAction));
      okCancelPanel.add(new JButton(cancelAction));

      pack();

   }

   public static void main(String[] args)
   {
      showDialog(null);
   }
}
