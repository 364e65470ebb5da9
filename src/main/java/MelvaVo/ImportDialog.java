package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import com.syrobex.lib.dicomtools.DicomDir;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Imports the series of a DICOMDIR (a CD, DVD or folder) into the local DICOM store: the user
 * picks the folder holding the DICOMDIR, and the local DICOM service is asked to import every
 * series it lists.
 */
public class ImportDialog {

    private static final String TITLE = "Import";

    private ImportDialog() {
    }

    /** Asks for the folder, then starts the import; failures are shown and logged for the session. */
    public static void open(ProtocolRepository session, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select the folder that holds the DICOMDIR");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Cancelling or closing the chooser ends the import without a message.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File folder = chooser.getSelectedFile();
        // Null means no DICOMDIR could be read from the folder.
        DicomDir dicomDir = ExportUtilities.readDicomDirFromFolder(folder);
        if (dicomDir == null) {
            showError(session, parent, "No readable DICOMDIR was found in " + folder.getAbsolutePath() + ".");
            return;
        }
        List seriesUids = new ArrayList();
        // Any failure while listing studies stops before the import call, so no series of this
        // DICOMDIR is requested.
        try {
            for (Iterator i = DicomDirStudies.listStudies(dicomDir).iterator(); i.hasNext();) {
                seriesUids.addAll(((StudySet) i.next()).getSeriesUids());
            }
        } catch (Exception e) {
            Log.exception("Error reading the studies of the DICOMDIR in " + folder.getAbsolutePath(), e);
            showError(session, parent, "The DICOMDIR in " + folder.getAbsolutePath() + " could not be read.");
            return;
        }
        // A DICOMDIR without series is reported instead of being sent to the service.
        if (seriesUids.isEmpty()) {
            showError(session, parent, "The DICOMDIR in " + folder.getAbsolutePath() + " lists no series.");
            return;
        }
        // The DICOMDIR file must sit directly in the chosen folder under exactly this name.
        if (!DicomScpClient.importDicomDir(Collections.singletonList(new File(folder, "DICOMDIR")), seriesUids)) {
            showError(session, parent, "The local DICOM service could not start the import.");
        }
    }

    private static void showError(ProtocolRepository session, Component parent, String message) {
        // Every error is both logged for the session and shown to the user.
        ErrorLogger.getInstance().reportMessageQuietly(session, message);
        MultiMonitorOptionDialog.showMessageDialog(parent, message, TITLE, JOptionPane.ERROR_MESSAGE);
    }
}
