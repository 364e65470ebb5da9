/*
 * Logs in a user with layout management rights, a single-monitor layout template and the study
 * classifier file, opens the protocol manager from the menu, and polls until its rule tabs number
 * four. Each poll runs on the event thread. It scans the showing frames for the manager's title,
 * collects tab titles through ruleTabs, and disposes the frame once four are found. The assertion
 * then checks the titles and their order.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * The protocol manager of a user with layout protocols, whose image server serves the study
 * classifier: its protocol library shows the four rule tabs, Procedure Code and Uniform Study
 * Descriptor beside All Rules and Study Description.
 */
class ProtocolLibraryControllerTest {

    @Test
    void theProtocolLibraryShowsItsFourRuleTabs() throws Exception {
        try (StandInSession login = new StandInSession("radiologist", "view_image advanced_layout_mgmt",
            "templates/Layout/Single Monitor.properties", "study-classifier.yaml")) {
            EventQueue.invokeAndWait(() -> login.menuItem(SequenceProtocolManager.SHOW_MANAGER_LABEL).doClick());
            final String title = login.session.formatTitle(SequenceProtocolManager.getTitleFor(login.session));
            final List<String> tabs = new ArrayList<String>();
            StandInSession.waitFor(() -> {
                // Cleared on each poll, so titles from a partly built frame seen earlier do not
                // add up.
                tabs.clear();
                EventQueue.invokeAndWait(() -> {
                    for (final Frame frame : Frame.getFrames()) {
                        if (frame.isShowing() && title.equals(frame.getTitle())) {
                            final JTabbedPane rules = ruleTabs(frame);
                            for (int i = 0; rules != null && i < rules.getTabCount(); i++) {
                                tabs.add(rules.getTitleAt(i));
                            }
                            // The frame is disposed only at four tabs, so it stays open for later
                            // polls while its tabs are still being added.
                            if (tabs.size() == 4) {
                                frame.dispose();
                            }
                        }
                    }
                });
                // Returns true only once four titles were found, which ends the waitFor loop.
                return tabs.size() == 4;
            });
            assertEquals(List.of("All Rules", "Study Description", "Procedure Code", "Uniform Study Descriptor"), tabs);
        }
    }

    /** The tabbed pane that holds the All Rules tab. */
    private static JTabbedPane ruleTabs(final Container container) {
        // Depth-first search in which the first pane with an All Rules tab wins, including one
        // nested inside another component.
        for (final Component child : container.getComponents()) {
            if (child instanceof JTabbedPane && ((JTabbedPane) child).indexOfTab("All Rules") >= 0) {
                return (JTabbedPane) child;
            }
            if (child instanceof Container) {
                final JTabbedPane found = ruleTabs((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no such pane exists in this subtree, and the caller then goes on to the next
        // sibling.
        return null;
    }
}
