/*
 * Builds the header strip for one patient's group of orders in a multi-table view. The constructor
 * reads the name, sex, ID, birth date, age and organization codes through a
 * PatientOrderTableSeparatorModel and turns them into display strings, with fallbacks for missing
 * data. It lays them out in three columns, the last holding the confidence percentage and a "Same
 * Patient" toggle. The toggle's selected state is read from and written to the model rather than
 * stored in the action. getComponent returns the panel built once in the constructor.
 */
package com.syrobex.rwl.todo.previewpanel;

import DateUtilities.DicomAgeString;

import GuiUtilities.Image.RenderingUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import StringUtilities.PrintfFormat;
import StringUtilities.StringCheck;
import StringUtilities.StringJoin;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;
import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.table.multitable.MultiTableSeparator;
import com.syrobex.rwl.util.extractors.OrganizationNameExtractor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class PatientOrderTableSeparator implements MultiTableSeparator {
	/**
	 * Shared formatter that writes a birth date as the full month name, a two-digit day, a comma
	 * and a four-digit year.
	 */
	private static final SimpleDateFormat DOB_FORMAT = new SimpleDateFormat("MMMM dd',' yyyy");
	/**
	 * Checkbox images rendered once at class load and used as the toggle's icons, so the toggle
	 * looks like a checkbox but keeps toggle-button styling.
	 */
	private static final ImageIcon CHECKBOX_ON_ICON = createChechIcon(true);
	private static final ImageIcon CHECKBOX_OFF_ICON = createChechIcon(false);

	private JPanel mContainer;

	private final PatientOrderTableSeparatorModel mModel;

	public PatientOrderTableSeparator(PatientOrderTableSeparatorModel model) {
		mModel = model;

		// Patient name
		WorklistPersonName patientName = (WorklistPersonName) mModel.getPatient().getProperty(
				WorklistPatient.PatientName);
		// A missing name becomes "Unknown Patient". A sex value such as M adds " (M) ", and a
		// missing sex adds nothing.
		String patientNameString = patientName == null ? "Unknown Patient" : ExtractorUtilities
				.toTitleCase(patientName);
		Object sex = mModel.getPatient().getProperty(WorklistPatient.PatientSex);
		String sexString = sex == null ? "" : " (" + sex + ") ";
		String patientNameAndSexString = patientNameString + sexString;

		// Patient ID
		String patientIdString = mModel.getPatient().getPatientId();

		// Patient Organizations
		String orgCodeString = extractOrgCodes(mModel.getPatientOrderList());

		// DOB
		Date dob = WorklistOrderUtils.extractDateOfBirth(mModel.getPatient());
		// A missing birth date shows as "Unknown".
		String dobString = dob == null ? "Unknown" : DOB_FORMAT.format(dob);

		// Age
		DicomAgeString age = WorklistOrderUtils.computeAgeInDicomFormat(mModel.getPatient(), mModel.getActiveOrder());
		// The age is wrapped in parentheses so it follows the date on the DOB line; a null age
		// adds nothing.
		String ageString = age != null ? "(" + age.toString() + ")" : "";

		buildGui(patientNameAndSexString, dobString, ageString, patientIdString, orgCodeString, mModel
				.getConfidenceLevel());
	}

	private void buildGui(String patientNameString, String dobString, String ageString, String patientIdString,
			String orgCodeString, Double confidenceLevel) {

		// The theme background and bottom border are set in updateUI so that a look-and-feel
		// switch, which resets the UI, reapplies them. JPanel's constructor also calls updateUI,
		// so they are in place from the start.
		mContainer = new JPanel() {
			@Override
			public void updateUI() {
				super.updateUI();

				setBackground(ColoredMetalTheme.getPreviewPaneBackgroundColor());
				setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, ColoredMetalTheme.getPreviewPaneBorderColor()));
			}
		};

		mContainer.setLayout(new GridBagLayout());

		JPanel firstColumn = createFirstColumn(patientNameString, dobString, ageString);
		JPanel secondColumn = createSecondColumn(patientIdString, orgCodeString);
		JPanel thirdColumn = createThirdColumn(confidenceLevel);

		GridBagBuilder gbc = new GridBagBuilder();
		mContainer.add(firstColumn, gbc.setLocation(0, 0).setInsets(0, 2, 0, 5).setAnchor(GridBagConstraints.WEST)
				.getConstraints());
		// A 200-pixel strut in column 0 gives the first column a width of at least 200, so the
		// PID/ORG column does not move left for short names.
		mContainer.add(Box.createHorizontalStrut(200), gbc.setLocation(0, 100).setAnchor(GridBagConstraints.WEST)
				.getConstraints());
		mContainer.add(secondColumn, gbc.setLocation(1, 0).setAnchor(GridBagConstraints.WEST).getConstraints());
		// Glue with horizontal weight 1 in column 2 takes the spare width and pushes the
		// confidence column to the right edge.
		mContainer.add(Box.createHorizontalGlue(),
				gbc.setLocation(2, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
		mContainer.add(thirdColumn, gbc.setLocation(3, 0).setInsets(0, 5, 0, 5).setAnchor(GridBagConstraints.EAST)
				.getConstraints());
	}

	public JComponent getComponent() {
		return mContainer;
	}

	private JPanel createFirstColumn(String patientNameString, String dobString, String ageString) {
		GridBagBuilder gbc = new GridBagBuilder();

		JPanel firstColumn = new JPanel() {
			{
				setLayout(new GridBagLayout());
				setOpaque(false);
			}
		};

		firstColumn.add(KeyValuePanelFactory.buildTitlePanel(patientNameString),
				gbc.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		firstColumn.add(KeyValuePanelFactory.buildKeyValuePanel("DOB", dobString + " " + ageString, false),
				gbc.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		// Glue in a far column absorbs spare width so the name and DOB stay at the left.
		firstColumn.add(Box.createHorizontalGlue(),
				gbc.setLocation(100, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

		return firstColumn;
	}

	private JPanel createSecondColumn(String patientIdString, String orgCodeString) {
		GridBagBuilder gbc = new GridBagBuilder();

		JPanel secondColumn = new JPanel() {
			{
				setLayout(new GridBagLayout());
				setOpaque(false);
			}
		};

		secondColumn.add(KeyValuePanelFactory.buildKeyValuePanel("PID", patientIdString, false),
				gbc.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		secondColumn.add(KeyValuePanelFactory.buildKeyValuePanel("ORG", orgCodeString, false),
				gbc.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
		secondColumn.add(Box.createHorizontalGlue(),
				gbc.setLocation(100, 0).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());

		return secondColumn;
	}

	private JPanel createThirdColumn(Double confidenceLevel) {
		GridBagBuilder gbc = new GridBagBuilder();

		JPanel thirdColumn = new JPanel() {
			{
				setLayout(new GridBagLayout());
				setOpaque(false);
			}
		};

		// Rounds to no decimals and appends a percent sign, so 87.6 shows as "88%"; the model has
		// already turned a null confidence into 0, which shows as "0%".
		String confidenceLevelString = new PrintfFormat("%.0f").sprintf(confidenceLevel);
		confidenceLevelString += "%";
		thirdColumn.add(new JLabel(confidenceLevelString),
				gbc.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHEAST).getConstraints());
		thirdColumn.add(createSamePatientButton(),
				gbc.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHEAST).setInsets(2, 0, 2, 0).getConstraints());

		return thirdColumn;
	}

	private JToggleButton createSamePatientButton() {
		JToggleButton button = new JToggleButton(createSamePatientAction());
		// The custom UI changes only the selected fill colour, using the theme's filter-button
		// colour and falling back to the Metal default.
		button.setUI(new MetalToggleButtonUI() {
			@Override
			public Color getSelectColor() {
				return ThemeUtils.getThemeColor("worklist.filters.button.selected.background", super
						.getSelectColor());
			}
		});
		button.setIcon(CHECKBOX_OFF_ICON);
		button.setSelectedIcon(CHECKBOX_ON_ICON);
		button.setFocusPainted(false);
		return button;
	}

	/**
	 * The selected state is not stored in the action. "SwingSelectedKey" (Action.SELECTED_KEY) is
	 * intercepted in both putValue and getValue. Writes go to mModel.setRelevant and reads come
	 * from mModel.isRelevant, so the toggle reflects relevance as held by the candidate patient ID
	 * manager.
	 */
	private AbstractAction createSamePatientAction() {
		return new AbstractAction("Same Patient") {
			{
				// This initializer call runs through the putValue override below, which passes
				// this key on to the superclass.
				putValue(SHORT_DESCRIPTION,
						"<htmL>Confirm that this patient is the same patient.<br>Apply the "
								+ "current relevancy option to these candidate orders.</html>");
			}

			@Override
			public void putValue(String key, Object newValue) {
				if ("SwingSelectedKey".equals(key)) {
					mModel.setRelevant((Boolean) newValue);
				} else {
					super.putValue(key, newValue);
				}
			}

			@Override
			public Object getValue(String key) {
				if ("SwingSelectedKey".equals(key)) {
					return mModel.isRelevant();
				}
				return super.getValue(key);
			}

			public void actionPerformed(ActionEvent e) {
			}
		};
	}

	/**
	 * Paints a detached JCheckBox off screen at its preferred size to capture a checkbox image in
	 * the look and feel active when the class loads.
	 */
	private static ImageIcon createChechIcon(boolean selected) {
		JCheckBox checkbox = new JCheckBox();
		checkbox.setSelected(selected);
		checkbox.setOpaque(false);
		return new ImageIcon(RenderingUtilities
				.renderOffScreen(checkbox, checkbox.getPreferredSize().width, checkbox.getPreferredSize().height));
	}

	/**
	 * The extractor is built with an empty map. Blank codes are dropped, and the TreeSet sorts the
	 * rest and removes duplicates, so codes B, A, B join as "A, B".
	 */
	private static String extractOrgCodes(List patientOrderList) {
		OrganizationNameExtractor extractor = new OrganizationNameExtractor(Collections.EMPTY_MAP);

		Set orgCodes = new TreeSet();
		Iterator iter = patientOrderList.iterator();
		while (iter.hasNext()) {
			WorklistOrder patientOrder = (WorklistOrder) iter.next();
			String orgCode = extractor.extractValue(patientOrder);
			if (!StringCheck.isStringBlank(orgCode)) {
				orgCodes.add(orgCode);
			}
		}

		return StringJoin.collectionJoin(orgCodes, ", ");
	}
}
