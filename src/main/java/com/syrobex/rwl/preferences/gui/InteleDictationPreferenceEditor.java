/*
 * Edits four on/off InteleDictation options, each shown as a check box and stored under a
 * preference node. The public constructor wraps that node in an anonymous adapter. Each of its
 * getters and setters calls a static DictationSystemPreferences method with the node, so reads and
 * writes go straight to the node with no caching. getOptionPanel first reloads every check box
 * from the stored values and then lays them out. settingsHaveChanged and savePreferences work on
 * the same four stored-value and check box pairs, and validatePreferences performs no checks.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class InteleDictationPreferenceEditor implements DictationSystemPreferenceEditor {
    private static final String SEND_TO_TRANSCRIPTION_ON_EOL
        = "Send for transcription when EOL button is pressed on SpeechMike";
    private static final String SEND_TO_TRANSCRIPTION_ON_COMMAND
        = "Send for transcription when Command button is pressed on SpeechMike";
    /**
     * The adapter over the preference node. It is the only way this editor reads or writes stored
     * values.
     */
    private final InteleDictationPreferenceEditorInteleDictationPreferences mPreferences;
    private final JCheckBox mAllowClickToRecordCheckBox;
    private final JCheckBox mSendToTranscriptionOnEolCheckBox;
    private final JCheckBox mBeepBeforeRecordingCheckBox;
    private final JCheckBox mSendToTranscriptionOnCommandCheckBox;

    /**
     * The adapter built by createInteleDictationPreferences captures the node, so every later read
     * and write targets this node.
     */
    public InteleDictationPreferenceEditor(PreferenceNodeInterface dictationPreferences) {
        this(createInteleDictationPreferences(dictationPreferences));
    }

    /**
     * The check boxes start unselected. Their stored state is applied only when getOptionPanel
     * runs.
     */
    private InteleDictationPreferenceEditor(InteleDictationPreferenceEditorInteleDictationPreferences interPreferences) {
        mPreferences = interPreferences;

        mAllowClickToRecordCheckBox = new JCheckBox("Allow click to record on SpeechMike");
        mBeepBeforeRecordingCheckBox = new JCheckBox("Use audible recording indicator");
        mSendToTranscriptionOnEolCheckBox = new JCheckBox(SEND_TO_TRANSCRIPTION_ON_EOL);
        mSendToTranscriptionOnCommandCheckBox = new JCheckBox(SEND_TO_TRANSCRIPTION_ON_COMMAND);
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel();
    }

    @Override
    public JPanel getOptionPanel() {
        // The boxes are reloaded on every call, so reopening the panel drops unsaved check box
        // changes and shows the stored values again.
        initializeControls();

        // A new panel is built on each call, but it holds the same four check box instances. Their
        // state therefore stays shared with settingsHaveChanged, setEnabled and savePreferences,
        // and adding them to the new panel takes them out of any earlier one.
        return buildInteleDictationPanel(mAllowClickToRecordCheckBox, mBeepBeforeRecordingCheckBox,
            mSendToTranscriptionOnEolCheckBox, mSendToTranscriptionOnCommandCheckBox);
    }

    private void initializeControls() {
        mAllowClickToRecordCheckBox.setSelected(mPreferences.getAllowClickToRecord());
        mSendToTranscriptionOnEolCheckBox.setSelected(mPreferences.getSendToTranscriptionOnEol());
        mBeepBeforeRecordingCheckBox.setSelected(mPreferences.getBeepBeforeRecording());
        mSendToTranscriptionOnCommandCheckBox.setSelected(mPreferences.getSendToTranscriptionOnCommand());
    }

    @Override
    public boolean settingsHaveChanged() {
        // Each of the four checks ORs in any mismatch between a stored value and its box, so one
        // differing box is enough. For example, a stored beep value of true with that box cleared
        // gives true. The non-short-circuit operator evaluates all four reads.
        boolean preferencesChanged = false;
        preferencesChanged |= mPreferences.getAllowClickToRecord() != mAllowClickToRecordCheckBox.isSelected();
        preferencesChanged |= mPreferences.getSendToTranscriptionOnEol() != mSendToTranscriptionOnEolCheckBox
            .isSelected();
        preferencesChanged |= mPreferences.getBeepBeforeRecording() != mBeepBeforeRecordingCheckBox
            .isSelected();
        preferencesChanged |= mPreferences.getSendToTranscriptionOnCommand() != mSendToTranscriptionOnCommandCheckBox
            .isSelected();
        return preferencesChanged;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mAllowClickToRecordCheckBox.setEnabled(enabled);
        mSendToTranscriptionOnEolCheckBox.setEnabled(enabled);
        mBeepBeforeRecordingCheckBox.setEnabled(enabled);
        mSendToTranscriptionOnCommandCheckBox.setEnabled(enabled);
    }

    @Override
    public void savePreferences() {
        // Each setter writes straight to the node through the adapter, one value per call.
        mPreferences.setAllowClickToRecord(mAllowClickToRecordCheckBox.isSelected());
        mPreferences.setSendToTranscriptionOnEol(mSendToTranscriptionOnEolCheckBox.isSelected());
        mPreferences.setBeepBeforeRecording(mBeepBeforeRecordingCheckBox.isSelected());
        mPreferences.setSendToTranscriptionOnCommand(mSendToTranscriptionOnCommandCheckBox.isSelected());
    }

    @Override
    public void addToDictationSystemFactoryParameters(DictationSystemPreferenceParameters dictationParameters) {
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        return null;
    }

    /**
     * The parameters are typed as JComponent because this method only places the components and
     * never reads their check state.
     */
    private static JPanel buildInteleDictationPanel(JComponent allowClickToRecordCheckBox,
                                                    JComponent beepBeforeRecordingCheckBox,
                                                    JComponent sendToTranscriptionOnEolCheckBox,
                                                    JComponent sendToTranscriptionOnCommandCheckBox) {
        JPanel interleRadPanel = new JPanel(new GridBagLayout());
        GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(5, 5, 5, 5);
        // The row index advances once per check box. The boxes take rows 0 to 3, and the closing
        // glue takes row 4.
        int row = 0;
        interleRadPanel.add(allowClickToRecordCheckBox,
            gridBagBuilder.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        // The horizontal glue in column 1 has an x weight of 1.0, so it takes the spare width and
        // keeps each check box in column 0 at its natural size on the left.
        interleRadPanel.add(Box.createHorizontalGlue(),
            gridBagBuilder.setLocation(1, row).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        ++row;
        interleRadPanel.add(beepBeforeRecordingCheckBox,
            gridBagBuilder.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        interleRadPanel.add(Box.createHorizontalGlue(),
            gridBagBuilder.setLocation(1, row).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        ++row;
        interleRadPanel.add(sendToTranscriptionOnEolCheckBox,
            gridBagBuilder.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        interleRadPanel.add(Box.createHorizontalGlue(),
            gridBagBuilder.setLocation(1, row).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        ++row;
        interleRadPanel.add(sendToTranscriptionOnCommandCheckBox,
            gridBagBuilder.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
        interleRadPanel.add(Box.createHorizontalGlue(),
            gridBagBuilder.setLocation(1, row).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        ++row;
        // The vertical glue has a y weight of 1.0, so it takes the extra height and keeps the four
        // rows at the top of the panel.
        interleRadPanel.add(Box.createVerticalGlue(),
            gridBagBuilder.setLocation(0, row).setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.BOTH, 0.0, 1.0).getConstraints());

        return interleRadPanel;
    }

    private static InteleDictationPreferenceEditorInteleDictationPreferences createInteleDictationPreferences(
        final PreferenceNodeInterface dictationSystemNode) {

        // Each method forwards to a static DictationSystemPreferences call on the captured node.
        // The adapter holds no state besides that node.
        return new InteleDictationPreferenceEditorInteleDictationPreferences() {
            @Override
            public void setAllowClickToRecord(boolean allowClickToRecord) {
                DictationSystemPreferences.setAllowClickToRecordPreference(dictationSystemNode,
                    allowClickToRecord);
            }

            @Override
            public void setBeepBeforeRecording(boolean beepBeforeRecording) {
                DictationSystemPreferences.setBeepBeforeRecording(dictationSystemNode, beepBeforeRecording);
            }

            @Override
            public void setSendToTranscriptionOnCommand(boolean sendToTranscriptiononCommand) {
                DictationSystemPreferences.setSendToTranscriptionOnCommand(dictationSystemNode,
                    sendToTranscriptiononCommand);
            }

            @Override
            public void setSendToTranscriptionOnEol(boolean sendToTranscriptionOnEol) {
                DictationSystemPreferences.setSendToTranscriptionistOnEol(dictationSystemNode,
                    sendToTranscriptionOnEol);

            }

            @Override
            public boolean getAllowClickToRecord() {
                return DictationSystemPreferences.getAllowClickToRecord(dictationSystemNode);
            }

            @Override
            public boolean getBeepBeforeRecording() {
                return DictationSystemPreferences.getBeepBeforeRecording(dictationSystemNode);
            }

            @Override
            public boolean getSendToTranscriptionOnCommand() {
                return DictationSystemPreferences.getSendToTranscriptionOnCommand(dictationSystemNode);
            }

            @Override
            public boolean getSendToTranscriptionOnEol() {
                return DictationSystemPreferences.getSendToTransciptionOnEol(dictationSystemNode);
            }
        };
    }

}
