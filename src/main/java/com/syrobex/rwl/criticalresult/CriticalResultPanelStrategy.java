/*
 * Declares the pluggable part of the critical result form. Implementations build the edit form and
 * summary panels from widgets the caller owns. They copy form values into a ResultCommunication,
 * build the send-to-assistant action, validate input and report which abilities they support. The
 * caller creates every Swing component and passes it in, so an implementation arranges and reads
 * widgets but does not own them.
 */
package com.syrobex.rwl.criticalresult;

import GuiUtilities.Layouts.GridBagBuilder;

import com.google.common.collect.ImmutableList;
import com.syrobex.criticalresultservice.lib.CriticalResultServices1;
import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.reportworkflow.ResultPriorityLevel;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public interface CriticalResultPanelStrategy {

	/**
	 * Lays the given widgets into tophalf for the given communication. The review flag and finding
	 * policy let the layout show or hide sections. The close button and action are handed over so
	 * the form can wire its own close control.
	 */
	void insertCriticalResultEditForm(JPanel tophalf, boolean criticalResultNeedsReview,
			final JRadioButton spokeToRadioButton, final JRadioButton sendToAssistantRadioButton,
			JComboBox referringPhysiciantComboBox, CriticalResultFindingPolicy criticalResultFindingPolicy,
			JComboBox priorityComboBox, JComboBox radiologistCommentComboBox, JScrollPane findingTextAreaScrollPane,
			JComponent spokeToComponent, AbstractButton closeButton, Action closeAction,
			ResultCommunication resultCommunication);

	/**
	 * Returns a read-only panel that sums up the findings of the given communication.
	 */
	JPanel createFindingsSummary(ResultCommunication resultCommunication);

	/**
	 * Adds the priority summary to rightPanel through the caller's GridBagBuilder. labelOffset and
	 * the list of priority level names come from the caller.
	 */
	void insertLegacyPrioritySummary(ResultCommunication resultCommunication, JPanel rightPanel, GridBagBuilder gbb,
			ImmutableList<String> resultPriorityLevels, int labelOffset);

	/**
	 * @return a Swing component with spoke-to.
	 */
	JComponent buildSpokeToPanel(JRadioButton spokeToRadioButton, JLabel contactInfoLabel, JTextField contactInfoTextField);

	/**
	 * @return a Swing component with send to assistant.
	 */
	JComponent buildSendToAssistantPanel(boolean showContactRefPhysician, JRadioButton sendToPanelRadioButton,
			JLabel sendToAssistantPanelLabel, JComboBox sendToAssistantCombo);

	/**
	 * Updates fields on given ResultCommunication considering the user entered form data, source object and offset time.
	 */
	void fillResultCommunicationFromGui(ResultCommunication resultCommunication, int offsetSeconds,
			String spokenToName, ResultPriorityLevel priorityComboBoxValue, String findingTextAreaText,
			String radiologistCommentComboBoxText);

	/**
	 * Returns the send as a Callable and does not run it, so the caller chooses when and on which
	 * thread it runs against the critical result service.
	 */
	Callable sendToAssistant(ResultCommunication resultCommunication, String spokenToName,
			String spokenToPhone, String spokenToEmail, String sendToAssistantLabel,
			String sendToAssistantCombo, boolean contactReferringPhysicianFlag,
			CriticalResultServices1 criticalResultServices);

	/**
	 * Checks the form using the widgets themselves and the finding policy, so whether the finding
	 * text is needed depends on that policy.
	 */
	boolean isFormInputValid(JRadioButton spokeToRadioButton, JComboBox referringPhysicianComboBox,
			String findingTextAreaText, JComboBox priorityComboBox, JRadioButton sendToAssistantRadioButton,
			JTextField contactReferringPhysicianTextField, CriticalResultFindingPolicy findingPolicy);

	/**
	 * @return true if the given ability is supported.
	 */
	boolean isCapableOf(CriticalResultsAbility ability);
}
