/*
 * Routes action commands from the report viewer's controls to viewer operations, comparing each
 * command string exactly and ignoring any it does not know. Subclasses supply the viewer and
 * decide what closing means.
 */
package DrariNix.Gui;

import GuiUtilities.Util.GuiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ActionHandler
  implements ActionListener
{
  public void actionPerformed(ActionEvent e)
  {
    // Fetched before the command is checked, so getReportViewer is called even for CLOSE, which
    // never uses it.
    ReportViewer reportViewer = getReportViewer();

    if ("CLOSE".equals(e.getActionCommand())) {
      close();
    }
    else if ("EXPORT".equals(e.getActionCommand())) {
      reportViewer.showExportDialog();
    }
    else if ("ALWAYS_ON_TOP".equals(e.getActionCommand())) {
      // Copies the checkbox's current state into the window's always-on-top flag.
      reportViewer.setAlwaysOnTop(reportViewer.isAlwaysOnTopChecked());
    }
    else if ("CHANGE_VIEW".equals(e.getActionCommand())) {
      reportViewer.changeView();
    }
    else if ("ADD_IMPRESSION".equals(e.getActionCommand()))
      showImpressionDialog();
  }

  private void showImpressionDialog()
  {
    ReportViewer reportViewer = getReportViewer();
    ImpressionsTool impressionsTool = reportViewer.createImpressionsTool();

    // The impressions window is centred on the viewer's owner before it is shown.
    GuiUtilities.centerWindowOnParent(reportViewer.getOwner(), impressionsTool);
    impressionsTool.show();
  }

  public abstract ReportViewer getReportViewer();

  public abstract void close();
}
