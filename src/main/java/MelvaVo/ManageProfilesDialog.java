/*
 * Shows a profile list panel above a progress panel and a Close button in a 400 by 460 dialog. The
 * progress panel is created once and handed both to the profile panel, which reports into it, and
 * to the bottom panel that displays it. show centers the dialog on its parent frame and refreshes
 * the list before it appears. Close calls cancel, which reloads the profile panel and then calls
 * ok, which disposes the dialog.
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

/**
 * Dialog listing the profiles of a profile repository.
 */
public class ManageProfilesDialog extends EnhancedDialog
{
    private static final String TITLE = "Manage Profiles";
    private RoamingProfilePanel profilesPanel;
    private final Frame parentFrame;

    /**
     * The status panel is shared: RoamingProfilePanel reports progress into it, and the bottom panel
     * displays it.
     */
    public ManageProfilesDialog(final Frame parentFrame, final boolean modal, final RoamingProfileService profiles)
    {
        super(parentFrame, TITLE, modal);
        this.parentFrame = parentFrame;
        final RoamingProfileProgressPanel downloadProfilesStatusPanel;
        // Built before profilesPanel because that panel takes it; the same instance then goes into
        // the bottom panel.
        downloadProfilesStatusPanel = new RoamingProfileProgressPanel(0, 100);
        profilesPanel = new RoamingProfilePanel(profiles, downloadProfilesStatusPanel);
        final JPanel bottomPanel;
        bottomPanel = buildPanel(downloadProfilesStatusPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(profilesPanel, BorderLayout.CENTER);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        final int width = 400;
        final int height = 460;
        setSize(width, height);
    }

    private JButton createCloseButton()
    {
        final JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                cancel();
            }
        });
        return closeButton;
    }

    private JPanel buildPanel(final RoamingProfileProgressPanel downloadProfilesStatusPanel)
    {
        final JPanel bottomPanel;
        bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());

        final JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout());
        buttonsPanel.add(createCloseButton());
        bottomPanel.add(downloadProfilesStatusPanel, BorderLayout.NORTH);
        bottomPanel.add(buttonsPanel, BorderLayout.SOUTH);
        return bottomPanel;
    }

    @Override
	public void show()
    {
        // The refresh runs before super.show, so the list is refreshed on every showing, not only
        // the first.
        GuiUtilities.centerWindowOnParent(parentFrame, this);
        refreshProfiles();
        super.show();
    }

    /**
     * Exits the dialog with cancel action.
     */
    @Override
	public void cancel()
    {
        profilesPanel.reload();
        ok();
    }

    /**
     * Exits the dialog with OK action.
     */
    @Override
	public void ok()
    {
        super.dispose();
    }

    /**
     * Refreshes the list of profiles.
     */
    public void refreshProfiles()
    {
        profilesPanel.refresh();
    }

    /**
     * Standalone harness: a frame with buttons that open the non-modal dialog and change the
     * in-memory accessor's failure and delay settings.
     */
    public static void main(final String[] args)
    {
        final JFrame frame = new JFrame();
        final JButton button = new JButton("Show Profiles");
        final JToggleButton communicationButton = new JToggleButton("Break Communication");
        final JToggleButton lagButton = new JToggleButton("InfiniteLag");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(600, 600);
        frame.getContentPane().setLayout(new FlowLayout());
        frame.getContentPane().add(button);
        frame.getContentPane().add(communicationButton);
        frame.getContentPane().add(lagButton);
        final InMemoryProfileAccessor dummyRepo = InMemoryProfileAccessor.createDefault();
        // Starts at 2000; the lag toggle then switches between 5000 when selected and 1500 when
        // cleared, so toggling never returns to the starting value.
        dummyRepo.setDelay(2000l);
        final ManageProfilesDialog dialog = new ManageProfilesDialog(frame, false, dummyRepo);
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                dialog.show();
            }
        });
        communicationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Communication failure follows the toggle state, and the label names what the
                // next click will do.
                dummyRepo.setCommFailure(communicationButton.isSelected());
                communicationButton.setText(communicationButton.isSelected() ? "Repair Communication" : "Break communication");
            }
        });
        lagButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                final boolean on = lagButton.isSelected();
                dummyRepo.setDelay(on ? 5000l : 1500l);
            }
        });
        GuiUtilities.centerWindow(frame);
        frame.setVisible(true);
    }
}
