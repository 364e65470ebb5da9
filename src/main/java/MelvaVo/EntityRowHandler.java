package MelvaVo;

import StringUtilities.StringCheck;

import ZentaLia.Services.VerifyScu;

import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * The verify button of the DICOM entities table: sends a DICOM verification to the selected entity,
 * with the workstation AE title as typed, and shows the outcome.
 */
public class EntityRowHandler implements ActionListener {
    private final DicomPreferencePane pane;

    public EntityRowHandler(DicomPreferencePane pane) {
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent event) {
        // A cell edit that is rejected keeps the table in edit mode and verifies nothing.
        if (!DicomPreferencePane.stopEditing(DicomPreferencePane.getEntityTable(pane))) {
            return;
        }
        DicomConnectionParameters parameters = DicomPreferencePane.getConnectionParameters(pane);
        // With no parameters nothing is sent and no dialog is shown.
        if (parameters == null) {
            return;
        }
        VerifyScu scu = new VerifyScu(parameters);
        String problem;
        // The finally block closes the connection even when the ping throws. The exception then
        // propagates and no dialog appears.
        try {
            problem = scu.pingWithMessage();
        } finally {
            scu.close();
        }
        // A blank problem text counts as a successful verification.
        if (StringCheck.isStringBlank(problem)) {
            JOptionPane.showMessageDialog(pane, "The DICOM entity answered the verification.", "DICOM Verification", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(pane, problem, "DICOM Verification", JOptionPane.ERROR_MESSAGE);
        }
    }
}
