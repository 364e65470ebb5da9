/*
 * Shows a patient's name with age, date of birth and patient id in a transparent grid-bag panel
 * that can be refilled. displayPatient with a worklist item derives the three strings and hands
 * them to the string overload. That overload clears the panel, rebuilds its rows, then repaints
 * and revalidates. Missing values fall back to an unknown-patient name, an empty date of birth and
 * an empty id.
 */
package com.syrobex.twl.workflow.transcription;

import DateUtilities.DicomAgeString;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JPanel;

public class PatientDemographicPanel extends JPanel {
	private static final String LABEL_PATIENT_ID = "PID";
	private static final String LABEL_PATIENT_DOB = "DOB";
	/**
	 * Pattern: full month name, two-digit day, a literal comma, then a four-digit year. One
	 * instance is shared by every panel.
	 */
	private final static SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("MMMM dd',' yyyy");

	public PatientDemographicPanel() {
		setLayout(new GridBagLayout());
		setOpaque(false);
	}

	public void displayPatient(String patientName, String patientDob, String patientId) {
		removeAll();
		// Clearing the preferred size lets the layout compute it again from the new rows instead
		// of keeping an earlier size.
		setPreferredSize(null);

		buildPatientPanel(patientName, patientDob, patientId);

		repaint();
		// Revalidating after removeAll and the new adds makes the layout run again for the new
		// children.
		revalidate();
	}

	public void displayPatient(TranscriptionistWorklistItem worklistItem) {
		String patientName = getPatientName(worklistItem);
		String patientDOBString = getPatientDateOfBirth(worklistItem);
		String patientId = getPatientId(worklistItem);

		displayPatient(patientName, patientDOBString, patientId);
	}

	private void buildPatientPanel(String patientName, String patientDOB, String patientId) {
		// One builder is reused for every row, which is why the DOB row sets the insets back to
		// zero after the name row's gap of 15, before the ID row uses them.
		final GridBagBuilder gbb = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.LINE_START);

		add(KeyValuePanelFactory.buildTitlePanel(patientName), gbb.setLocation(0, 0).setInsets(0, 0, 15, 0)
				.getConstraints());
		add(KeyValuePanelFactory.buildKeyValuePanel(LABEL_PATIENT_DOB, patientDOB, false),
				gbb.setLocation(0, 1).setInsets(0, 0, 0, 0).getConstraints());
		add(KeyValuePanelFactory.buildKeyValuePanel(LABEL_PATIENT_ID, patientId, false),
				gbb.setLocation(0, 2).getConstraints());
		// Glue at column 1, row 3 takes the leftover space in both directions, so the three rows
		// stay at the top left.
		add(Box.createGlue(), gbb.setLocation(1, 3).setFill(GridBagConstraints.BOTH, 1, 1)
				.setAnchor(GridBagConstraints.NORTH).getConstraints());
	}

	private static String getPatientAge(TranscriptionistWorklistItem item) {
		String ageString = null;
		DicomAgeString dicomAge = TranscriptionistWorklistItemUtils.computeAgeInDicomFormat(item);
		// When no age can be computed the suffix is empty, so the name is shown without
		// parentheses.
		if (dicomAge == null) {
			return "";
		}
		// With ageString null, the suffix is just the DICOM age's string form between spaced
		// parentheses.
		return " ( " + dicomAge + (ageString != null ? (" " + ageString) : "") + " ) ";
	}

	private static String getPatientName(TranscriptionistWorklistItem item) {
		// Calls a different TranscriptionistWorklistItemUtils from the imported one, hence the
		// fully qualified name.
		String patientName = com.syrobex.twl.util.TranscriptionistWorklistItemUtils.extractPatientName(item);
		if (patientName == null) {
			patientName = "Unknown patient";
		}
		return patientName + getPatientAge(item);
	}

	private static String getPatientDateOfBirth(TranscriptionistWorklistItem item) {
		Date dob = TranscriptionistWorklistItemUtils.extractPatientDateOfBirth(item);
		return dob != null ? DOB_FORMAT.format(dob) : "";
	}

	private static String getPatientId(TranscriptionistWorklistItem item) {
		final TranscriptionistOrderMetadata orderMetadata = TranscriptionistWorklistItemUtils
				.getFirstOrderMetadata(item);
		String result = (String) orderMetadata.getProperty(TranscriptionistOrderMetadata.PatientId);
		// A missing id becomes an empty string, so the PID row still shows with its label.
		return result != null ? result : "";
	}
}
