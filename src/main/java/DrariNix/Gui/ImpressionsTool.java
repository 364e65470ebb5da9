/*
 * Builds a window with the author's credentials, a scrolled impression editor, an optional high
 * priority box, and Submit and Cancel buttons. The Submit button, or the editor's key handling
 * through the tool it is given, calls submit. submit reads the text and the alert flag, marks a
 * submission as running and hands the network call to a Worker. The worker's success path passes
 * the impression to the report viewer and closes the window. Its failure and cancel paths reset
 * the running flag and the button so the user can try again.
 */
package DrariNix.Gui;

import GartaTro.Order;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Worker.Worker;
import GuiUtilities.Worker.WorkerControllerUtilities;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import UserXml.XmlUser;

import com.syrobex.eit.lib.EmergencyImpressionsClient;
import com.syrobex.rwl.util.ui.GuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The window in which the user writes an impression for the order shown in the report viewer and
 * submits it to the server; a high priority impression raises an alert where the server supports
 * it.
 */
public class ImpressionsTool extends JFrame
{
  private final ReportViewer mReportViewer;
  private final Order mOrder;
  private final URL mReportServer;
  private final XmlUser mUser;
  private final ImpressionsToolImpressionEditor mEditor;
  private final JCheckBox mAlertCheckBox = new JCheckBox("High Priority");
  private final JButton mSubmitButton = new JButton("Submit");
  /**
   * True from the start of a submission until its worker fails or is cancelled; it blocks a second
   * send from the keyboard while the button is disabled.
   */
  private boolean mSubmitting;

  public ImpressionsTool(ReportViewer reportViewer, Order order, URL reportServer, XmlUser user, boolean alertSupported)
  {
    super("Add Impression [" + order.getAccession() + "]");
    this.mReportViewer = reportViewer;
    this.mOrder = order;
    this.mReportServer = reportServer;
    this.mUser = user;
    this.mEditor = new ImpressionsToolImpressionEditor(this);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    JPanel panel = new JPanel(new BorderLayout(4, 4));
    panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    panel.add(BorderLayout.NORTH, new JLabel("Entered by: " + GuiUtils.buildUserCredentialsString(user.getLastName(),
        user.getFirstName(), user.getUsername(), null, null, new Date())));
    panel.add(BorderLayout.CENTER, new JScrollPane(this.mEditor));

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    // Without server support the box is never shown and stays unselected, so every impression is
    // sent with the alert flag false.
    if (alertSupported) {
      buttons.add(this.mAlertCheckBox);
    }
    this.mSubmitButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        submit();
      }
    });
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        dispose();
      }
    });
    buttons.add(this.mSubmitButton);
    buttons.add(cancelButton);
    panel.add(BorderLayout.SOUTH, buttons);
    setContentPane(panel);
    pack();
  }

  /**
   * Sends the impression in the background; on success the window closes and the viewer shows the
   * impression, on failure the text stays for another try.
   */
  public void submit()
  {
    final String text = this.mEditor.getText();
    if (this.mSubmitting || StringCheck.isStringBlank(text)) {
      return;
    }
    // Read here, before the worker starts, so the call sends the text and flag as they were when
    // the user submitted.
    final boolean alert = this.mAlertCheckBox.isSelected();
    this.mSubmitting = true;
    this.mSubmitButton.setEnabled(false);
    Worker worker = new Worker()
    {
      public Object call() throws Exception
      {
        // The host name lookup runs inside call, so a lookup failure reaches handleException just
        // like a server error.
        EmergencyImpressionsClient.addImpression(mReportServer, InetAddress.getLocalHost().getHostName(),
            mUser.getUsername(), mUser.getTelephone1(), mUser.getTelephone2(), mOrder.getAccession(), text, alert);
        return null;
      }

      public void handleSuccess(Object result)
      {
        // The text is HTML-escaped before newlines become <br>, so the inserted tags are not
        // escaped themselves.
        mReportViewer.impressionSubmitted(mOrder, StringEscape.escapeHtml(text).replaceAll("\n", "<br>"));
        dispose();
      }

      public void handleException(Exception exception)
      {
        mReportViewer.getDebug().printException("Could not submit the impression", exception);
        // Re-enables before the modal message, so the retry state holds even while the dialog is
        // open.
        enableSubmit();
        MultiMonitorOptionDialog.showMessageDialog(ImpressionsTool.this,
            "Error submitting impression.\nPlease contact your PACS Administrator.",
            "Add Impression", JOptionPane.ERROR_MESSAGE);
      }

      public void handleCancel()
      {
        enableSubmit();
      }
    };
    // Even with an uncancellable controller, handleCancel still resets the flag and the button.
    WorkerControllerUtilities.createUncancellableController(worker, this, null, "Submitting impression...").start();
  }

  private void enableSubmit()
  {
    this.mSubmitting = false;
    this.mSubmitButton.setEnabled(true);
  }
}
