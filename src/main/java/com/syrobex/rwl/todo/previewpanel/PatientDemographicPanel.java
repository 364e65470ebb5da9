/*
 * Shows the patient of one order in a single row: a title with the name, then age with sex, date
 * of birth and patient ID. displayPatient rebuilds the contents on each call, and a null order
 * leaves the panel empty. updateUI sets the theme border again and is also called by the
 * constructor, so the border is present from the start and after look-and-feel changes.
 */
package com.syrobex.rwl.todo.previewpanel;

import DateUtilities.DicomAgeString;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.rwl.util.extractors.PatientAgeExtractor;
import com.syrobex.rwl.util.extractors.PatientDobComparableExtractor;
import com.syrobex.rwl.util.extractors.PatientNameExtractor;
import com.syrobex.rwl.util.extractors.PatientPropertyComparableExtractor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class PatientDemographicPanel extends JPanel 
{
	private final boolean mPatientAgeQuerySupported;
	/**
	 * Full month name, two-digit day, a comma and a four-digit year; shared by every instance.
	 */
	public static final SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("MMMM dd',' yyyy");

	public PatientDemographicPanel(boolean patientAgeQuerySupport)
	{
		mPatientAgeQuerySupported = patientAgeQuerySupport;
		setLayout(new GridBagLayout());
		updateUI();
	}	

	/**
	 * The border colour is read from the theme on each call, so a theme change reaches the border
	 * when the UI is refreshed.
	 */
	public void updateUI()
	{
		super.updateUI();
		this.setBorder(BorderFactory.createLineBorder(ColoredMetalTheme.getWorklistAreaBorderColor()));
	}

	public void displayPatient(WorklistOrder order)
	{
		// Old content is removed first; for a null order the panel is revalidated and repainted
		// empty so the previous patient disappears.
		this.removeAll();
		if (order == null)
		{
			this.revalidate();
			this.repaint();
			return;
		}

		GridBagBuilder gridBagBuilder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.WEST).
				setInsets(1, 2, 2, 0).setFill(GridBagConstraints.NONE, 1.0, 0.0);

		// add patient panel
		JPanel patientPanel = buildPatientPanel(order);
		this.add(patientPanel, gridBagBuilder.setLocation(0, 0).getConstraints());
		this.repaint();
		this.revalidate();
	}
	
	/**
	 * Places name, age/sex, DOB and patient ID in grid columns 0 to 3. A null name becomes
	 * "Unknown patient". With no age, column 1 is left out, and sex is then not shown at all. An
	 * age A with sex F shows " ( A F ) ". A missing DOB or patient ID shows an empty value.
	 */
	private JPanel buildPatientPanel(WorklistOrder order)
	{
		JPanel patientPanel = new JPanel();
		patientPanel.setLayout(new GridBagLayout());
		GridBagBuilder cStartGridBagBuilder = new GridBagBuilder().setSize(1, 1).setAnchor(GridBagConstraints.CENTER).
				setFill(GridBagConstraints.NONE, 1.0, 0.0);

		String patientName = (String)new PatientNameExtractor().extractValue(order);
		if(patientName==null)
		{
			patientName = "Unknown patient";
		}
		JComponent value = KeyValuePanelFactory.buildTitlePanel(patientName);
		patientPanel.add(value, cStartGridBagBuilder.setLocation(0, 0).setInsets(0, 0, 0, 2).getConstraints());

		String patientSex = null;
		WorklistPatient patient = order.getPatient();
		if(patient!=null)
		{
			patientSex = (String)patient.getProperty(WorklistPatient.PatientSex);
		}
		
		// The constructor's flag decides how the extractor gets the age.
		PatientAgeExtractor patientAgeExtractor = new PatientAgeExtractor(mPatientAgeQuerySupported);
		DicomAgeString patientAge = patientAgeExtractor.extractValue(order);
		if(patientAge!=null)
		{
			value = KeyValuePanelFactory.buildKeyValuePanel(null, " ( "+patientAge+
									   (patientSex!=null ? " "+patientSex : "")+ 
									   " ) ", false);
			patientPanel.add(value, cStartGridBagBuilder.setLocation(1, 0).setInsets(2, 0, 0, 10).getConstraints());
		}

		Date patientDob = (Date)new PatientDobComparableExtractor().extractValue(order);
		value = KeyValuePanelFactory.buildKeyValuePanel("DOB", patientDob==null ? "" : DOB_FORMAT.format(patientDob), false);
		patientPanel.add(value, cStartGridBagBuilder.setLocation(2, 0).setInsets(2, 0, 0, 10).getConstraints());

		String patientId = (String)new PatientPropertyComparableExtractor(WorklistPatient.PatientId).extractValue(order);
		if (patientId == null)
		{
			patientId = "";
		}
		value = KeyValuePanelFactory.buildKeyValuePanel("Patient ID", patientId, false);
		patientPanel.add(value, cStartGridBagBuilder.setLocation(3, 0).setInsets(2, 0, 0, 10).getConstraints());

		return patientPanel;
	}
}
