package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Tools > Manage Templates... of a user with manage_profile_templates, over the example templates
 * of the image server's stand-in: the Layout templates are listed by name, and Edit opens the
 * template editor on the chosen one (TemplateValueEditor finds the category's metadata in
 * LayoutCategory), whose OK stores the template and the category's attributes on the server.
 */
class ManageTemplatesTest {

    @Test
    void listsTheTemplatesByNameAndEditsOne() throws Exception {
        // Only the two listed template files are seeded, so the Layout list should end up with
        // exactly one entry, "Single Monitor".
        try (StandInSession standIn = new StandInSession("radiologist", "view_image manage_profile_templates",
                "templates/General/Standard.properties", "templates/Layout/Single Monitor.properties")) {
            final Window editor = editLayoutTemplate(standIn);
            // Cancel leaves the editor without storing, so this test does not rewrite the seeded
            // file.
            SwingUtilities.invokeAndWait(() -> StandInSession.find(editor, JButton.class, "Cancel").doClick());
        }
    }

    @Test
    void savesTheEditedTemplate() throws Exception {
        try (StandInSession standIn = new StandInSession("radiologist", "view_image manage_profile_templates",
                "templates/General/Standard.properties", "templates/Layout/Single Monitor.properties")) {
            final Window editor = editLayoutTemplate(standIn);
            // The template is no longer the one for one monitor
            SwingUtilities.invokeAndWait(() -> {
                // The click clears the monitor-count attribute, so the stored file must no longer
                // carry "@monitors".
                StandInSession.find(editor, JCheckBox.class, "Number of Monitors").doClick();
                StandInSession.find(editor, JButton.class, "OK").doClick();
            });
            final File file = new File(standIn.dataFolder, "templates/Layout/Single Monitor.properties");
            final Properties saved = new Properties();
            // Polled because OK returns before the file is rewritten, and a read taken while it is
            // being written can come back empty.
            StandInSession.waitFor(() -> {
                saved.clear();
                try (Reader reader = new FileReader(file)) {
                    saved.load(reader);
                }
                // (read whole: the server writes the file anew)
                return !saved.isEmpty() && !saved.containsKey("@monitors");
            });
            // Attributes left alone in the editor must keep their values in the rewritten file.
            assertEquals("true", saved.getProperty("@default"));
            assertEquals("X-ray One Up", saved.getProperty("/Modality/CR/Layout Protocols/Layout Protocol Order"));
            // The list read again keeps the template chosen: Edit is offered once the panel is free
            final TemplatePanel layout = RoamingTemplatePanel.getLayoutPanelOf(StandInSession.findShowing(RoamingTemplatePanel.class, null));
            StandInSession.waitFor(StandInSession.find(layout, JButton.class, "Edit")::isEnabled);
        }
    }

    /** Lists the Layout templates, checks the name shown, and opens the editor on the first one. */
    private static Window editLayoutTemplate(final StandInSession standIn) throws Exception {
        SwingUtilities.invokeAndWait(() -> standIn.menuItem("Manage Templates...").doClick());
        final RoamingTemplatePanel templates = StandInSession.findShowing(RoamingTemplatePanel.class, null);
        final TemplatePanel layout = RoamingTemplatePanel.getLayoutPanelOf(templates);
        final JList list = StandInSession.find(layout, JList.class, null);
        // The list model fills after the panel shows, so wait for the single Layout entry before
        // reading its cell.
        StandInSession.waitFor(() -> list.getModel().getSize() == 1);
        SwingUtilities.invokeAndWait(() -> {
            // The shown name comes from the renderer's label, not from the element itself.
            final Component cell = list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
            assertEquals("Single Monitor", ((JLabel) cell).getText());
            list.setSelectedIndex(0);
        });
        final JButton edit = StandInSession.find(layout, JButton.class, "Edit");
        StandInSession.waitFor(edit::isEnabled);
        // invokeLater lets the test thread go on looking for the editor window while the click
        // runs; invokeAndWait would hold it until the click returned.
        SwingUtilities.invokeLater(edit::doClick);

        // A one-element array lets the lambda set the window; if several match, the last showing
        // CancellableContainer is used.
        final Window[] editor = new Window[1];
        StandInSession.waitFor(() -> {
            for (final Window window : Window.getWindows()) {
                if (window instanceof CancellableContainer && window.isShowing()) {
                    editor[0] = window;
                }
            }
            return editor[0] != null;
        });
        return editor[0];
    }
}
