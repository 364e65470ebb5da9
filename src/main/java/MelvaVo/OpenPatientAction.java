package MelvaVo;

import com.syrobex.worklist.integration.OrderId;

import java.awt.event.ActionEvent;

/** Provides a command to open the patient from the current study. */
public class OpenPatientAction extends OsxAwareAction {
    public static final String OPEN_PATIENT_COMMAND = "open-patient";

    private final IlluminateTool worklist;

    /**
     * Creates an action that opens a patient within the <code>worklist</code> using the
     * session accessed through <code>worklist</code>.
     *
     * @param worklist IlluminateTool where patient will be selected and session accessed to try
     *                 and open the patient's order
     */
    public OpenPatientAction(IlluminateTool worklist) {
        this.worklist = worklist;
    }

    @Override
    public void executeAction(ActionEvent e) {
        // Any other action command is ignored.
        if (!OPEN_PATIENT_COMMAND.equals(e.getActionCommand())) {
            return;
        }

        Viewer window = EventSources.getWindowFrom(e);
        // An event that does not come from a viewer window does nothing.
        if (null == window) {
            return;
        }

        // Reads the series of the active view in the active display at the moment the action runs.
        ImageSeries series = window.getSelectedImageView().getDataset();
        final String accession = series.getSeriesHeader().getStudyAccessionNumber();
        final String patientId = series.getSeriesHeader().getPatientId();
        // Built from values read now, so later view changes do not alter the order that is opened.
        OrderId orderId = new OrderId() {
            @Override
            public String getPatientId() {
                return patientId;
            }

            @Override
            public String getAccessionNumber() {
                return accession;
            }
        };

        worklist.getSession().openPatient(orderId);
    }

}
