/*
 * Shows a startup splash window with the data store's logo, a version panel and a progress bar,
 * and implements ProgressWindow around that bar. Callers open it with showProgress(max), advance
 * it one unit per stepProgress call, and close it with hideProgress, which disposes the frame.
 * showMessage reports errors in a dialog owned by the frame.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.GuiUtilities;

import Viewer.Gui.Mainframe.CViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.MatteBorder;

public class LoadingSplashFrame extends JFrame implements ProgressWindow
{
    private final JProgressBar progressBar;

    public LoadingSplashFrame()
    {
        super(DataSourceManager.getInstance().getDataStore().getVersion());

        JPanel root = new JPanel(new GridBagLayout());
        GridBagBuilder layout = new GridBagBuilder();
        root.setBorder(new MatteBorder(1, 1, 1, 1, Color.black));
        root.setBackground(ThemeUtils.getThemeColor("Login.Panel.background", Color.BLACK));

        ImageIcon icon = DataSourceManager.getInstance().getDataStore().getLogo();
        JLabel iconLabel = new JLabel(icon);
        JPanel iconPanel = new JPanel(new BorderLayout());
        iconPanel.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
        iconPanel.setOpaque(true);
        iconPanel.add(iconLabel, BorderLayout.CENTER);
        // Rows stack top to bottom: the logo at row 0, the version panel at row 1 and the progress
        // bar at row 2, filled horizontally.
        root.add(iconPanel, layout.setLocation(0, 0).getConstraints());

        root.add(AboutPanels.createVersionPanel(), layout.setLocation(0, 1).setInsets(10, 10, 10, 10).setAnchor(GridBagConstraints.WEST).getConstraints());

        progressBar = ComponentFactory.createProgressBar();
        progressBar.setString(CViewer.getLoadingText());
        root.add(progressBar, layout.setLocation(0, 2).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

        ProductInfo.setWindowIcon(this);

        setContentPane(root);
        pack();
    }

    @Override
    public void stepProgress(String message)
    {
        // Each call adds one unit and shows the message; after showProgress(4), the fourth call
        // fills the bar. Exceptions are swallowed so a progress update never interrupts the
        // loading work.
        try
        {
            progressBar.setValue(progressBar.getValue() + 1);
            progressBar.setString(message);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    @Override
    public void showProgress(int max)
    {
        progressBar.setMaximum(max);
        progressBar.setValue(0);

        // The wait cursor is set before the window is centred and shown; hideProgress restores the
        // default cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        GuiUtilities.centerWindow(this);

        setVisible(true);
        toFront();
    }

    @Override
    public void hideProgress()
    {
        progressBar.setValue(0);
        progressBar.setString("");
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        dispose();
    }

    @Override
    public void showMessage(String title, String message)
    {
        MultiMonitorOptionDialog.showMessageDialog(this, stripHtml(message), title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Turns HTML into plain text for the dialog: br tags become newlines, then opening and closing
     * tags are removed. For example, Failed<br/>to <b>load</b> becomes Failed, a newline, then to
     * load.
     */
    private String stripHtml(String html)
    {
        return html.replaceAll("\\<br/?\\>", "\n").replaceAll("\\<[a-zA-Z]+.*?\\>", "").replaceAll("\\</[a-zA-Z]+\\>", "");
    }

    @Override
    public Component getComponent()
    {
        return this;
    }
}
