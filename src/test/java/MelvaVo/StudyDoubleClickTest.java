package MelvaVo;

import GuiUtilities.Table.SortableTable;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * A double click on a study of the search tool, made before the series table lists its series,
 * opens the study's series: they are located on the stand-in's host and asked of its wavelet
 * server, whose refused connection reaches the session's error list.
 */
class StudyDoubleClickTest {

    @Test
    void opensTheDoubleClickedStudysSeries() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            final File dicom = new File(standIn.dataFolder, "dicom");
            dicom.mkdirs();
            // listFiles gives null when the folder is missing, so the test must run with the stubs
            // folder under the working directory.
            for (final File file : new File("stubs/imageserver/data/dicom").listFiles()) {
                Files.copy(file.toPath(), new File(dicom, file.getName()).toPath());
            }
            final AbstractButton tool = standIn.menuItem("Search Frame");
            // A one-element array lets the lambda run on the event thread hand the panel back to
            // the test thread.
            final DetailPanelData[] search = new DetailPanelData[1];
            SwingUtilities.invokeAndWait(() -> {
                tool.doClick();
                search[0] = (DetailPanelData) SearchFrame.getTabbedPane(standIn.session.getSearchFrame()).getSelectedComponent();
                ((PatientSearchPanel) search[0].mQueryPanel).setPatientId("P1002");
                StandInSession.find(search[0], JButton.class, "Search").doClick();
            });
            final SortableTable studies = search[0].getMasterDetailPanel().getMasterTable();
            // The search finishes off the event thread, so the test polls until P1002's single
            // study is listed.
            StandInSession.waitFor(() -> studies.getRowCount() == 1);

            SwingUtilities.invokeAndWait(() -> {
                // Messages left from logging in and searching are cleared, so only what the double
                // click causes is counted.
                ErrorLogger.getInstance().clearMessages();
                // the first click selects the study (its series searched), the second comes at once
                studies.setRowSelectionInterval(0, 0);
                // The click count is 2, which makes this a double click; the point (10, 5) lies
                // inside row 0.
                studies.dispatchEvent(new MouseEvent(studies, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 5, 2, false,
                    MouseEvent.BUTTON1));
            });

            final boolean[] reported = new boolean[1];
            StandInSession.waitFor(() -> {
                // The error list is read on the event thread, and the flag is or-ed, so a match
                // seen in an earlier poll stays true.
                SwingUtilities.invokeAndWait(() -> {
                    for (final Iterator i = ErrorLogger.getInstance().getMessages(); i.hasNext();) {
                        final String message = ((TimestampedMessage) i.next()).format();
                        reported[0] |= message.contains("Error connecting to wavelet server") && message.contains("host 127.0.0.1, port 5020");
                    }
                });
                return reported[0];
            });
        }
    }
}
