/*
 * Builds a read-only titled panel with the patient's name, sex, ID, and birth date plus age, laid
 * out as two rows of label and value pairs. Each value field re-applies the theme's info font
 * colour whenever its UI is updated, falling back to blue. All text is copied from the patient at
 * construction, so the panel does not reflect later changes.
 */
package DrariNix.Gui;

import DateUtilities.DateUtilities;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import GartaTro.Patient;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PatientDemographicsPane extends JPanel
{
	public PatientDemographicsPane(Patient patient)
	{
		TitledBorder patientDemographicsBorder = new TitledBorder(new EtchedBorder(), " Patient Demographics ");
		// Style 1 is Font.BOLD.
		patientDemographicsBorder.setTitleFont(new Font("Dialog", 1, 14));
		setBorder(patientDemographicsBorder);

		JLabel nameLabel = new JLabel("Patient Name :");
		JLabel sexLabel = new JLabel("Sex :");
		JLabel birthdateLabel = new JLabel("Birth Date :");
		JLabel idLabel = new JLabel("Patient ID :");

		JTextField nameField = new JTextField(patient.getName())
		{
			// updateUI runs during JTextField construction and on each look-and-feel change, and
			// either one can reset the foreground, so the colour is set again here.
			public void updateUI()
			{
				super.updateUI();
				setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
			}
		};
		JTextField sexField = new JTextField(patient.getSex())
		{
			public void updateUI()
			{
				super.updateUI();
				setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
			}
		};
		// With no birth date, age stays empty and the field ends in " []"; otherwise age is
		// measured from the birth date to the current moment.
		String age = "";
		Calendar birthDate = patient.getBirthDate();
		if(birthDate != null)
			age = DateUtilities.getDicomAge(birthDate.getTime(), new Date());
		JTextField birthdateField = new JTextField( ReportViewer.formatPatientBirthDate(patient) + " [" + age + "]")
		{
			public void updateUI()
			{
				super.updateUI();
				setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
			}
		};
		JTextField idField = new JTextField(patient.getId())
		{
			public void updateUI()
			{
				super.updateUI();
				setForeground(ThemeUtils.getThemeColor("Info.Enable.Font.Color", Color.BLUE));
			}
		};
		
		// One 1-pixel empty border replaces each field's default text-field border.
		EmptyBorder emptyBorder = new EmptyBorder(1,1,1,1);
		nameField.setBorder(emptyBorder);
		sexField.setBorder(emptyBorder);
		birthdateField.setBorder(emptyBorder);
		idField.setBorder(emptyBorder);
		
		// Read-only fields can still be selected and copied.
		nameField.setEditable(false);
		sexField.setEditable(false);
		birthdateField.setEditable(false);
		idField.setEditable(false);

		GridBagLayout gridBagLayout = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();
		setLayout(gridBagLayout);

		Insets insets = new Insets(2, 2, 2, 2);
		// The same constraints object is changed and reused for every component; setConstraints
		// stores its own copy, so later changes do not affect components already placed.
		gBC.fill = GridBagConstraints.BOTH;
		gBC.gridheight = 1;
		gBC.gridwidth = 1;
		gBC.insets = insets;
		// Labels get weight 0 and fields weight 1, so extra width goes only to the value columns.
		gBC.weightx = 0;
		gridBagLayout.setConstraints(nameLabel, gBC);
		add(nameLabel);

		gBC.gridx = 1;
		gBC.weightx = 1;
		gridBagLayout.setConstraints(nameField, gBC);
		add(nameField);

		gBC.gridx = 2;
		gBC.weightx = 0;
		gridBagLayout.setConstraints(sexLabel, gBC);
		add(sexLabel);

		gBC.gridx = 3;
		gBC.weightx = 1;
		gridBagLayout.setConstraints(sexField, gBC);
		add(sexField);

		// The second row is placed through an explicit gridy; the first row keeps the default
		// relative gridy.
		gBC.gridy = 2;
		gBC.gridx = 0;
		gBC.weightx = 0;
		gridBagLayout.setConstraints(idLabel, gBC);
		add(idLabel);

		gBC.gridx = 1;
		gBC.weightx = 1;
		gridBagLayout.setConstraints(idField, gBC);
		add(idField);

		gBC.gridx = 2;
		gBC.weightx = 0;
		gridBagLayout.setConstraints(birthdateLabel, gBC);
		add(birthdateLabel);

		gBC.gridx = 3;
		gBC.weightx = 1;
		gridBagLayout.setConstraints(birthdateField, gBC);
		add(birthdateField);
	}
}
