package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DateUtilities.DateUtilities;

import GuiUtilities.Table.SortableTable;
import GuiUtilities.Table.TableMouseListener;

import java.awt.Window;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Break-glass access from the search tool's study table, for a user with study_access_restrictions
 * and self_serve_access, with the example control file: the search for the patient of the example
 * data's restricted study finds none; Break-Glass Access... opens on the search form's patient ID,
 * its search finds the patient, and its access is granted, after which the search lists the study
 * with the patient's birth date.
 */
class BreakGlassAccessTest {

    @Test
    void grantsAccessToTheSearchedPatientsRestrictedStudy() throws Exception {
        // The privileges give restricted study access plus self-serve access, so the user may
        // grant himself access.
        try (StandInSession standIn = new StandInSession("radiologist", "view_image study_access_restrictions self_serve_access",
                "restricted.txt")) {
            final File dicom = new File(standIn.dataFolder, "dicom");
            dicom.mkdirs();
            // The example study files are copied so the search has a study to list once access is
            // granted.
            for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
                Files.copy(file.toPath(), new File(dicom, file.getName()).toPath());
            }
            final AbstractButton tool = standIn.menuItem("Search Frame");
            final DetailPanelData[] search = new DetailPanelData[1];
            // The clicks and the query run on the event thread, but the search itself finishes
            // later, hence the wait below.
            SwingUtilities.invokeAndWait(() -> {
                tool.doClick();
                search[0] = (DetailPanelData) SearchFrame.getTabbedPane(standIn.session.getSearchFrame()).getSelectedComponent();
                ((PatientSearchPanel) search[0].mQueryPanel).setPatientId("P1004");
                StandInSession.find(search[0], JButton.class, "Search").doClick();
            });
            final SortableTable studies = search[0].getMasterDetailPanel().getMasterTable();
            // Rows read before the search ends could be empty for the wrong reason.
            StandInSession.waitFor(() -> !search[0].isSearching());
            SwingUtilities.invokeAndWait(() -> {
                assertEquals(0, studies.getRowCount());
                // the empty table fills its viewport: a right click there reaches its pop-up menu
                assertTrue(studies.getScrollableTracksViewportHeight());
            });

            // the study table's pop-up menu item; its dialog is modal
            final JMenuItem[] breakGlass = new JMenuItem[1];
            SwingUtilities.invokeAndWait(() -> {
                for (final MouseListener listener : studies.getMouseListeners()) {
                    if (listener instanceof TableMouseListener) {
                        breakGlass[0] = StandInSession.find(((TableMouseListener) listener).getPopupMenu(), JMenuItem.class,
                            "Break-Glass Access...");
                    }
                }
            });
            // invokeLater, not invokeAndWait: the modal dialog would block the call until it
            // closed.
            SwingUtilities.invokeLater(breakGlass[0]::doClick);
            final BreakGlassDialog[] dialog = new BreakGlassDialog[1];
            // Polls for the dialog, which shows only once the event thread reaches the click.
            StandInSession.waitFor(() -> {
                for (final Window window : Window.getWindows()) {
                    if (window instanceof BreakGlassDialog && window.isShowing()) {
                        dialog[0] = (BreakGlassDialog) window;
                    }
                }
                return dialog[0] != null;
            });
            SwingUtilities.invokeAndWait(() -> {
                StandInSession.find(dialog[0], JCheckBox.class, null).doClick();
                // The dialog's patient ID field must already hold the ID searched on the form.
                final JTextField patientId = StandInSession.find(dialog[0], JTextField.class, null);
                assertEquals("P1004", patientId.getText());
                StandInSession.find(dialog[0], JButton.class, "Search").doClick();
            });
            final JButton access = StandInSession.find(dialog[0], JButton.class, "Access Patient Studies");
            // The access button is waited for until the dialog's search has found the patient.
            StandInSession.waitFor(() -> access.isShowing() && access.isEnabled());
            SwingUtilities.invokeAndWait(access::doClick);

            // After the grant the table searches again and lists the one restricted study.
            StandInSession.waitFor(() -> studies.getRowCount() == 1);
            // the study file's birth date (0010,0030), which the search answers as DateOfBirth
            SwingUtilities.invokeAndWait(() -> assertEquals(DateUtilities.getDate("19490121"),
                studies.getValueAt(0, studies.getColumnModel().getColumnIndex("Patient Birth Date"))));
            // The grant is recorded as one line of user name and patient ID.
            assertEquals("radiologist P1004\n", Files.readString(new File(standIn.dataFolder, "grants.txt").toPath()));
        }
    }

    @Test
    void acceptsAnEightDigitBirthDateForTheNameAndBirthDateSearch() {
        PatientIdentitySearchPanel panel = new PatientIdentitySearchPanel(true, null, new TextPair() {
            public String getFirst() {
                return "";
            }

            public String getSecond() {
                return "";
            }
        });
        assertTrue(panel.isValidDateOfBirth("19490121"));
    }
}
