/*
 * Swing panel titled "Options" that lays out two check boxes, plus the enabled box and modality
 * combo taken from an OverlayPanel, in a single GridBag column. onActivate creates the controls
 * and must run before onDeactivate or onRefresh, both of which use them. onDeactivate copies the
 * inherited controller's state into the controls and has the OverlayPanel load its settings.
 * onRefresh writes the controls back to the controller and has the OverlayPanel save.
 */
package MelvaVo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class OptionsPanel extends TitledPanel {
	private JCheckBox reportViewerCheckBox;
	private JCheckBox autoLinkedStackingCheckBox;
	private OverlayPanel stackingOptions;

	public OptionsPanel(ViewerFrame theFrame, LayoutProtocol thePresetList) {
		super("Options", theFrame, thePresetList);
	}

	@Override
	public void onActivate() {
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		reportViewerCheckBox = new JCheckBox("Show Report Viewer");
		autoLinkedStackingCheckBox = new JCheckBox("Enable Auto Linked Stacking");
		autoLinkedStackingCheckBox.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
		stackingOptions = new OverlayPanel(controller, false);

		// setConstraints stores a copy of the constraints, so this one object can be changed and
		// reused for each row.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;

		add(reportViewerCheckBox);
		layout.setConstraints(reportViewerCheckBox, gbc);

		gbc.gridy = 1;
		add(autoLinkedStackingCheckBox);
		layout.setConstraints(autoLinkedStackingCheckBox, gbc);
		
		JCheckBox enabledCheckBox = stackingOptions.getEnabledCheckBox();
		JComboBox modalityComboBox = stackingOptions.getModalityComboBox();

		gbc.gridx = 0;
		gbc.gridy = 2;
		add(enabledCheckBox);
		layout.setConstraints(enabledCheckBox, gbc);

		gbc.gridx = 0;
		gbc.gridy = 3;
		add(modalityComboBox);
		layout.setConstraints(modalityComboBox, gbc);

		Component verticalGlue = Box.createVerticalGlue();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		// Only this glue row has vertical weight, so it takes all spare height and keeps the
		// controls packed at the top.
		gbc.weighty = 1;
		add(verticalGlue);
		layout.setConstraints(verticalGlue, gbc);
	}

	@Override
	public void onDeactivate() {
		reportViewerCheckBox.setSelected(controller.isShowReport());
		autoLinkedStackingCheckBox.setSelected(controller.isShow3DCursor());
		stackingOptions.loadSettings();
	}

	@Override
	public void onRefresh() {
		controller.setShowReport(reportViewerCheckBox.isSelected());
		controller.setShow3DCursor(autoLinkedStackingCheckBox.isSelected());
		stackingOptions.saveSettings();
	}
}
