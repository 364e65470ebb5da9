package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The roaming profiles of a logged-in session (its frames open, over the image server stand-in):
 * activating a profile in Manage Profiles applies its values to the open windows and leaves its
 * file as it was; locking the session saves pending preferences in the session's name, and those
 * changed while it is locked once it is unlocked.
 */
class ProfileSessionTest {

    /** A user of this test only, whose preferences on this machine it removes. */
    private final String user = "MelvaVoTest" + System.nanoTime();

    /**
     * Both nodes go so that nothing of this user stays on the machine. The nanoTime suffix keeps
     * other users' preferences untouched.
     */
    @AfterEach
    void removePreferences() throws Exception {
        UserPreferenceUtilities.getUserNode(user).removeNode();
        UserPreferenceUtilities.getUserTemplateNode(user).removeNode();
    }

    @Test
    void activatingAProfileAppliesItsValuesWithoutWritingIntoIt() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image")) {
            final File readingRoom = new File(login.dataFolder, "profiles/" + user + "/General/Reading Room.properties");
            readingRoom.getParentFile().mkdirs();
            // The keys are escaped as Properties.load expects, with a backslash before each space
            // and '#'. Each value has a "#timestamps" twin beside it.
            Files.writeString(readingRoom.toPath(), "/LookAndFeel/LF\\ Theme=Classic\n/LookAndFeel/\\#timestamps/LF\\ Theme=1700000000000\n"
                + "/Gui/Show\\ Stuatsbar=false\n/Gui/\\#timestamps/Show\\ Stuatsbar=1700000000000\n");
            // Kept to prove that activation leaves the file byte for byte as written.
            final byte[] before = Files.readAllBytes(readingRoom.toPath());
            // The default Dark theme: About's values, the layout chooser's chosen and other choice, group titles, links, chat's incoming lines: light on dark grey
            assertEquals("Dark", MetalLookAndFeel.getCurrentTheme().getName());
            for (final Color color : new Color[] {SyrobexTheme.getAboutFontFeatureEnableColor(), SyrobexTheme.getInfoEnableFontColor(), SyrobexTheme.getInfoDisableFontColor(),
                SyrobexTheme.getGroupBorderFontColorColor(), SyrobexTheme.getHyperLinkColor(), SyrobexTheme.getIncomingChatMessageForeground(),
                SyrobexTheme.getChatHyperlinkColor()}) {
                // Rec. 601 luma on a 0 to 255 scale, where above 128 counts as light. White gives
                // 255 and passes. Grey 128,128,128 gives exactly 128 and fails.
                assertTrue(0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() > 128, color.toString());
            }
            // The user has looked at User Preferences' appearance (the session's theme) and closed it
            EventQueue.invokeAndWait(() -> {
                login.menuItem("User Preferences").doClick();
                final CancellableContainer dialog = login.session.getPreferencesDialog();
                dialog.selectPath(dialog.findPath(new String[] {"Application", "Appearance"}));
                StandInSession.find(dialog, JButton.class, "Cancel").doClick();
            });

            // Called from the test thread, not the event thread.
            new RoamingProfileManager(login.session).restoreProfile(new ProfileIdentifier("Reading Room", user, CategoryKeys.GENERAL,
                CategoryKeys.APPLICATION));
            // The empty task returns only after the events queued before it have run, so the theme
            // and status bar have been applied.
            EventQueue.invokeAndWait(() -> { });
            assertEquals("Classic", MetalLookAndFeel.getCurrentTheme().getName());
            assertFalse(login.frame().getStatusBar().getComponent().isShowing());
            // Flushed first, so any write into the profile would already show in the file.
            login.session.getDisplaySettings().flush();
            assertArrayEquals(before, Files.readAllBytes(readingRoom.toPath()));

            // OK in User Preferences keeps the theme that runs
            EventQueue.invokeAndWait(() -> {
                login.menuItem("User Preferences").doClick();
                StandInSession.find(login.session.getPreferencesDialog(), JButton.class, "OK").doClick();
            });
            assertEquals("Classic", MetalLookAndFeel.getCurrentTheme().getName());

            // Manage Profiles opened on a busy event thread: once the lists are loaded the progress bar goes and no list is greyed out
            EventQueue.invokeAndWait(() -> {
                login.menuItem("Manage Profiles").doClick();
                // Blocks the event thread for one second right after the click, so the lists load
                // while it is busy.
                LockSupport.parkNanos(1000000000L);
            });
            final Window dialog = SwingUtilities.getWindowAncestor(StandInSession.findShowing(RoamingProfilePanel.class, null));
            StandInSession.waitFor(() -> StandInSession.find(dialog, JList.class, null).getModel().getSize() > 0);
            StandInSession.waitFor(() -> !StandInSession.find(dialog, JProgressBar.class, null).isVisible());
            // Read on the event thread, after both waits have seen the loaded list and the hidden
            // progress bar.
            EventQueue.invokeAndWait(() -> assertTrue(StandInSession.find(dialog, JList.class, null).isEnabled()));
        }
    }

    @Test
    void lockingSavesPendingPreferencesInTheSessionsNameAndThoseOfTheLockAtTheUnlock() throws Exception {
        try (StandInSession login = new StandInSession(user, "view_image")) {
            final File profile = new File(login.dataFolder, "profiles/" + user + "/General/"
                + UserPreferenceUtilities.getProfileName(user, CategoryKeys.GENERAL) + ".properties");
            // Set in the node only and not flushed, so it is still pending when the lock comes.
            AppearancePreferenceStore.setShowToolbar(login.session.getDisplaySettings().getPreferenceNode(), false);
            EventQueue.invokeAndWait(() -> login.menuItem("Lock Session").doClick());
            assertTrue(login.session.isLocked());
            // The profile file's name comes from getProfileName, the same as the session uses.
            assertEquals("false", read(profile).getProperty("/Gui/Show Toolbar"));

            // A window saving its state behind the lock window (the flush as the timer runs it): kept
            // until the session has a server session again
            AppearancePreferenceStore.setShowStatusbar(login.session.getDisplaySettings().getPreferenceNode(), false);
            // This flush happens while the session is locked, so nothing reaches the file.
            login.session.getPreferenceManager().getPreferenceNodeRoot().flush();
            assertNull(read(profile).getProperty("/Gui/Show Stuatsbar"));
            final JPasswordField password = StandInSession.findShowing(JPasswordField.class, null);
            Thread.sleep(1000);
            // Typing and the default button are both done on the event thread, as the lock
            // window's own events would be.
            EventQueue.invokeAndWait(() -> {
                password.setText(StandInSession.PASSWORD);
                SwingUtilities.getRootPane(password).getDefaultButton().doClick();
            });
            StandInSession.waitFor(() -> !login.session.isLocked());
            // written once the unlocked session's preferences are persistent again
            StandInSession.waitFor(() -> "false".equals(read(profile).getProperty("/Gui/Show Stuatsbar")));
        }
    }

    /**
     * Throws if the file does not exist yet.
     */
    private static Properties read(File file) throws Exception {
        final Properties values = new Properties();
        values.load(new StringReader(Files.readString(file.toPath())));
        return values;
    }
}
