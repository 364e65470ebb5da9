/*
 * Shows the template panel in the center. Below it sit a progress panel, shared with that template
 * panel, and a single Close button. Each show centers the dialog on its parent and loads the
 * templates before the dialog becomes visible. Close goes through cancel, which reloads the panel
 * and then disposes the dialog through ok. The main method is a manual harness that drives the
 * dialog against a delayed accessor whose backing store can be switched into failure.
 */
package MelvaVo;

import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

/**
 * A dialog for maintaining a list of templates.
 */
public class ManageTemplatesDialog
    extends EnhancedDialog
{
    private static final String TITLE = "Manage Templates";
    /**
     * Owns the template list and receives the same progress panel that sits in the south area, so
     * its progress appears there.
     */
    private final RoamingTemplatePanel templateList;
    /**
     * Kept for centering in show.
     */
    private final Frame parentFrame;

    /**
     * Constructor.
     *
     * @param parentFrame Parent frame.
     * @param modal <code>true</code> if the dialog should be modal. <code>false</code> if the
     *        dialog should behave as a modeless window.
     * @param profileTemplates The set of templates to be managed by the resulting dialog box.
     */
    public ManageTemplatesDialog(final Frame parentFrame, final boolean modal, final RoamingTemplateService profileTemplates)
    {
        super(parentFrame, TITLE, modal);
        this.parentFrame = parentFrame;

        RoamingProfileProgressPanel progressPanel = new RoamingProfileProgressPanel(0, 100);
        templateList = new RoamingTemplatePanel(profileTemplates, progressPanel);

        JPanel controlPanel = createLayout(progressPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(templateList, BorderLayout.CENTER);
        getContentPane().add(controlPanel, BorderLayout.SOUTH);

        setSize(600, 550);
    }

    private JButton createCloseButton()
    {
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e)
            {
                cancel();
            }
        });
        return closeButton;
    }

    private JPanel createLayout(final RoamingProfileProgressPanel progressPanel)
    {
        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        buttons.add(createCloseButton());

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(progressPanel, BorderLayout.NORTH);
        panel.add(buttons, BorderLayout.SOUTH);
        return panel;
    }

    /** {@inheritDoc} */
    public void show()
    {
        // The order is: center on the parent, load the templates, then make the dialog visible, so
        // every showing starts from a fresh load.
        GuiUtilities.centerWindowOnParent(this.parentFrame, this);
        refreshTemplates();
        super.show();
    }

    /** {@inheritDoc} */
    public void cancel()
    {
        // Both the Close button and any cancel call reach this. The panel reloads before disposal,
        // whereas ok alone only disposes.
        templateList.reload();
        ok();
    }

    /** {@inheritDoc} */
    public void ok()
    {
        super.dispose();
    }

    /**
     * Reload the templates. This is done automatically when displaying the dialog.
     */
    public void refreshTemplates()
    {
        this.templateList.loadTemplates();
    }

    /**
     * For testing.
     *
     * @param args Command line arguments (not used).
     */
    public static void main(final String[] args)
    {
        final JFrame frame = new JFrame();
        final JButton showButton = new JButton("Show Templates");
        final JToggleButton communicationToggle = new JToggleButton("Break Communication");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(800, 600);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(showButton);
        frame.getContentPane().add(communicationToggle);
        final TemplateAccessor accessor = TemplateAccessor.createDefaultAccessor();
        // The accessor is given a 500 millisecond delay and is then passed to the dialog as its
        // template service.
        accessor.setDelayMillis(500L);
        // The dialog is modeless, so the frame's toggle can still be used while the dialog is
        // open.
        final ManageTemplatesDialog dialog = new ManageTemplatesDialog(frame, false, accessor);
        showButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e)
            {
                dialog.show();
            }
        });
        communicationToggle.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e)
            {
                // The label names the next action. The selected state is passed to the accessor as
                // its backing-store failure flag, so templates can be exercised both while it is
                // failing and after repair.
                if (communicationToggle.isSelected())
                {
                    communicationToggle.setText("Repair Communication");
                }
                else
                {
                    communicationToggle.setText("Break Communication");
                }
                accessor.setBackingStoreFailed(communicationToggle.isSelected());
            }
        });
        GuiUtilities.centerWindow(frame);
        frame.setVisible(true);
    }
}
