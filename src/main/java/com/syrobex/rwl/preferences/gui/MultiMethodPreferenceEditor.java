/*
 * Builds and runs the Multi-Method Reporting page of the dictation preferences. The page has three
 * checkboxes, a row of buttons that open template and dictionary tools, a report template status
 * box and the SpeechMike button mappings. Values flow from DictationSystemPreferences into the
 * controls through resetFieldsFromPreferences, and back out through savePreferences or
 * addToDictationSystemFactoryParameters, with settingsHaveChanged comparing the two. The editor
 * listens to the DictationSystemManager and keeps the current system in
 * mMultiMethodDictationSystem only while it is a MultiMethodDictationSystem; the button actions,
 * the status query and the open tool frames all depend on that field. The nested UiHelper lays out
 * the panel once, on first use, and later drives enabling, and both construction and panel
 * building must run on the event dispatch thread.
 */
package com.syrobex.rwl.preferences.gui;

import DataStructures.CollectionUtilities;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;
import GuiUtilities.Dialog.ValidatorUtils;
import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;
import GuiUtilities.Util.LabeledSeparator;

import HtmlUtilities.HtmlUtilities;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.desktoputilities.template.gui.manager.TemplateManagerFrame;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemManager;
import com.syrobex.rwl.dictation.DictationSystemManagerListener;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodDictationSystem;
import com.syrobex.rwl.integration.multimethodreporting.communicator.MultiMethodCommunicatorException;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.MultiMethodAction;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.SpeechMikeButton;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateClientStatus;
import com.syrobex.rwl.integration.multimethodreporting.template.ReportTemplateProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.ManageTemplateMatchingFrame;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.ManageTemplateMatchingFrame.ManageTemplateFrameListener;
import com.syrobex.rwl.preferences.gui.speechmike.SpeechMikePreferences;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.text.JTextComponent;

public class MultiMethodPreferenceEditor implements DictationSystemPreferenceEditor {
    private static final String REPORT_TEMPLATE_STATUS_LABEL = "Report Template Status";
    private static final String LOADING_MESSAGE = "Loading...";
    private static final String MANAGE_VOICE_RECOGNITION_DICTIONARY_BUTTON_LABEL = "Manage M*Modal Dictionary";

    private final JCheckBox mBeepBeforeRecordingCheckBox;
    private final JCheckBox mBeepOnRecognizedVoiceCommandsCheckBox;
    private final JCheckBox mAllowClickToRecordCheckBox;
    /**
     * Each of these three actions is enabled only while the Multi-Method system is current;
     * refreshButtonState switches all three together.
     */
    private final Action mOpenTemplateMatcherButtonAction;
    private final Action mOpenTemplateManagerButtonAction;
    private final Action mManageMModalDictionaryButtonAction;

    private final DictationSystemPreferences mDictationPreferences;

    /**
     * Non-null only while the manager's current system is a MultiMethodDictationSystem.
     * refreshButtonState sets it, and every action and the status query read it at the moment they
     * run.
     */
    private MultiMethodDictationSystem mMultiMethodDictationSystem;
    private DictationSystemManagerListener mDictationSystemManagerListener;
    private final List mUserPrivilegeList;
    private final SpeechMikePreferences mMikePreferences;
    private final Box mReportTemplateServerStatusBox;
    /**
     * Fixed at construction. When false, the click-to-record box is left out of the panel, ignored
     * by settingsHaveChanged and never written by savePreferences or
     * addToDictationSystemFactoryParameters.
     */
    private final boolean mShowAllowClickToRecord;
    /**
     * Built lazily by getUiHelper on first use and reused after that.
     */
    private UiHelper mUiHelper;
    /**
     * The most recently opened tool frames. A click reuses a frame while it is showing, and
     * dictationSystemChanged closes and clears both.
     */
    private ManageTemplateMatchingFrame mTemplateMatcherFrame;
    private TemplateManagerFrame mTemplateManagerFrame;

    public MultiMethodPreferenceEditor(final DictationSystemPreferences dictationPreferences,
            final DictationSystemManager dictationSystemManager, final List userPrivilegeList,
            boolean showAllowClickToRecord) {

        // Every Swing control below is created here, so the constructor must run on the event
        // dispatch thread.
        EventQueueUtilities.ensureEventDispatcherThread();
        mDictationPreferences = dictationPreferences;
        mShowAllowClickToRecord = showAllowClickToRecord;
        mUserPrivilegeList = CollectionUtilities.finalList(userPrivilegeList);

        mBeepBeforeRecordingCheckBox = createCheckBox(
                "Use audible recording indicator",
                "Sounds a beep when dictation begins");
        mBeepOnRecognizedVoiceCommandsCheckBox = createCheckBox(
                "Use audible voice command indicator",
                "Sounds a beep when a voice command is executed");

        mAllowClickToRecordCheckBox = createCheckBox(
                "Allow click to record on SpeechMike",
                "Initiates voice recording when you click the Record button on the SpeechMike");
        mAllowClickToRecordCheckBox.setSelected(mDictationPreferences.getMultiMethodAllowClickToRecord());

        // The button and action lists are fixed, and SpeechMikePreferences builds its mapping
        // fields from them.
        mMikePreferences = SpeechMikePreferences.createPreferences(createButtons(), createActions());

        // Privileges are read once here and frozen into the actions, so whether public matches or
        // templates can be edited is settled at construction.
        mOpenTemplateMatcherButtonAction = createOpenTemplateMatcherAction(mUserPrivilegeList.contains(PrivilegeSet.MANAGE_PROFILE_TEMPLATES));
        mOpenTemplateManagerButtonAction = createOpenTemplateManagerAction(mUserPrivilegeList.contains(PrivilegeSet.MANAGE_REPORT_TEMPLATES));
        mManageMModalDictionaryButtonAction = createOpenWordAction();

        final CompoundBorder border = BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(REPORT_TEMPLATE_STATUS_LABEL), BorderFactory.createEmptyBorder(5, 5,
                    5, 5));
        mReportTemplateServerStatusBox = Box.createVerticalBox();
        mReportTemplateServerStatusBox.setBorder(border);

        // Must run after the three actions and the status box exist, because refreshButtonState
        // enables each action and updates the box. It also sets mMultiMethodDictationSystem from
        // the system that is current at construction.
        refreshButtonState(dictationSystemManager.getCurrent());
        mDictationSystemManagerListener = buildDictationSystemManagerListener();
        // From here on, every change of dictation system re-runs refreshButtonState and closes the
        // tool frames.
        dictationSystemManager.addDictationSystemManagerListener(mDictationSystemManagerListener);
        resetFieldsFromPreferences();

    }

    /**
     * Builds the action that opens the template matching frame. The label reads Manage Template
     * Matching when unified templates are enabled and Manage Report Templates otherwise, and
     * canEditPublicMatches comes from the MANAGE_PROFILE_TEMPLATES privilege.
     */
    private Action createOpenTemplateMatcherAction(final boolean canEditPublicMatches) {
        String buttonLabel = "Manage Report Templates";
        if (isUnifiedTemplatesEnabled()) {
            buttonLabel = "Manage Template Matching";
        }
        return new AbstractAction(buttonLabel) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // A frame that is still showing is reused. A closed or never-created one is
                // replaced by a new frame with its own close listener.
                if (mTemplateMatcherFrame == null || !mTemplateMatcherFrame.isShowing()) {
                    // The action is disabled while no Multi-Method system is current, so reaching
                    // this point with null breaks that rule and is reported as an exception.
                    if (mMultiMethodDictationSystem == null) {
                        throw new NullPointerException("mMultiMethodDictationSystem is null. "
                                + "mOpenTemplateMatcherButtonAction should have been disabled.");
                    }

                    mTemplateMatcherFrame = mMultiMethodDictationSystem.createTemplateMatcher(canEditPublicMatches);
                    mTemplateMatcherFrame.show();
                    // Each new frame gets its own listener, which pushes templates to the external
                    // application when that frame closes.
                    mTemplateMatcherFrame.addManageTemplateFrameListener(new ManageTemplateFrameListener() {
                        @Override
                        public void onClose() {
                            // Reads the field when the frame closes, not when it opened;
                            // dictationSystemChanged closes the frame after refreshButtonState, so
                            // nothing is pushed once Multi-Method is no longer current.
                            if (mMultiMethodDictationSystem != null) {
                                mMultiMethodDictationSystem.pushTemplatesToExternalApp();
                            }
                        }
                    });
                }
                // Runs for both new and reused frames, so a second click raises the open frame
                // instead of opening another one.
                mTemplateMatcherFrame.toFront();
            }
        };
    }

    /**
     * Builds the action for the template manager, whose button is added only when unified
     * templates are enabled. canEditTemplates comes from the MANAGE_REPORT_TEMPLATES privilege.
     */
    private Action createOpenTemplateManagerAction(final boolean canEditTemplates) {
        return new AbstractAction("Manage Report Templates") {

            @Override
            public void actionPerformed(final ActionEvent event) {
                if (mTemplateManagerFrame == null || !mTemplateManagerFrame.isShowing()) {
                    if (mMultiMethodDictationSystem == null) {
                        throw new NullPointerException("mMultiMethodDictationSystem is null. "
                                + "mOpenTemplateManagerAction should have been disabled.");
                    }

                    // The event source is cast to Component to find the owner window. A button
                    // built from this action passes itself as the source, so the new frame is
                    // owned by the window holding the preference panel.
                    Window ownerWindow = SwingUtilities.windowForComponent((Component) event.getSource());
                    mTemplateManagerFrame = mMultiMethodDictationSystem.createTemplateManager(ownerWindow, canEditTemplates);
                    mTemplateManagerFrame.show();
                }
                mTemplateManagerFrame.toFront();
            }
        };
    }

    @Override
    public JPanel getOptionPanel() {
        // Each call reloads the controls from stored preferences, which drops unsaved edits and
        // restarts the status query, before returning the panel that getUiHelper builds only once.
        resetFieldsFromPreferences();
        return getUiHelper().getPanel();
    }

    /**
     * Hides the status box when no report template service is available. Otherwise it fills the
     * box with an indeterminate Loading... bar until the background query delivers a label.
     */
    private void updateReportTemplateServiceStatusMsg() {
        if (!isReportTemplateServiceEnabled()) {
            mReportTemplateServerStatusBox.setVisible(false);
            return;
        }

        // Clears any label or bar left from an earlier refresh, so repeated calls do not stack
        // components.
        mReportTemplateServerStatusBox.removeAll();

        final JProgressBar requestProgressBar = new JProgressBar(SwingConstants.HORIZONTAL);
        requestProgressBar.setValue(0);
        requestProgressBar.setString(LOADING_MESSAGE);
        requestProgressBar.setStringPainted(true);
        requestProgressBar.setIndeterminate(true);

        mReportTemplateServerStatusBox.add(requestProgressBar);
        mReportTemplateServerStatusBox.setVisible(true);
        // The status lookup runs through CallableUtilities with the event-thread invoker for its
        // callbacks, and the listener swaps the bar for the resulting label.
        CallableUtilities.execute(createStatusLabelCallable(),
                createStatusMsgCallListener(mReportTemplateServerStatusBox, requestProgressBar),
                Invoker.EVENT_THREAD_INVOKER);

    }

    /**
     * Builds the status label from the provider's icon, and its text from the provider's label
     * passed through HtmlUtilities.addHtmlAndBodyTags.
     */
    private Callable createStatusLabelCallable() {
        return new Callable() {
            @Override
            public JLabel call() throws Exception {
                final ReportTemplateClientStatus status = getReportTemplateStatus();
                final JLabel statusLabel = new JLabel(status.getIcon(), SwingConstants.LEFT);
                statusLabel.setText(HtmlUtilities.addHtmlAndBodyTags(status.getLabel()));
                return statusLabel;
            }

            // Reads mMultiMethodDictationSystem when the call runs, not when it was scheduled, so
            // a system change in between yields UNAVAILABLE. A service that is present but has no
            // provider throws IllegalStateException.
            private ReportTemplateClientStatus getReportTemplateStatus() {
                if (!isReportTemplateServiceEnabled()) {
                    return ReportTemplateClientStatus.UNAVAILABLE;
                } else {
                    final ReportTemplateProvider reportTemplateProvider = mMultiMethodDictationSystem
                            .getReportTemplateProvider();
                    if (reportTemplateProvider == null) {
                        throw new IllegalStateException("No report template provider available");
                    }
                    return reportTemplateProvider.getReportTemplateClientStatus();
                }
            }
        };
    }

    /**
     * On success the Loading... bar is replaced by the status label. On failure the error is only
     * logged, which leaves the indeterminate bar in the box, and cancel and finally do nothing.
     */
    private CallListener createStatusMsgCallListener(final Box labelContainer, final JProgressBar requestProgressBar) {
        return new CallListener() {
            public void handleSuccess(final JLabel msgLabel) {
                requestProgressBar.setIndeterminate(false);
                requestProgressBar.setVisible(false);
                labelContainer.removeAll();
                labelContainer.add(msgLabel);
            }

            @Override
            public void handleException(final Exception ex) {
                DebugUtilities.printException("There was a problem getting the report template service status.", ex);
            }

            @Override
            public void handleCancel() {
            }

            @Override
            public void handleFinally() {
            }

            // The untyped callback casts the result to JLabel and hands it to the typed overload
            // above; the callable here always returns a JLabel.
            @Override
            public void handleSuccess(final Object result) {
                handleSuccess((JLabel) result);
            }
        };
    }

    /**
     * False whenever no Multi-Method system is current, which hides the status box and makes the
     * status query return UNAVAILABLE.
     */
    private boolean isReportTemplateServiceEnabled() {
        return ((mMultiMethodDictationSystem != null) && mMultiMethodDictationSystem.isReportTemplateServicePresent());
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Delegates to UiHelper, which builds the panel first if it does not exist yet.
        getUiHelper().setEnabled(enabled);
    }

    @Override
    public boolean settingsHaveChanged() {
        // Returns true at the first control that differs from the stored preference. The
        // click-to-record box counts only when shown, and the SpeechMike mapping comparison is
        // left to SpeechMikePreferences. Example: stored beep-before-recording false with the box
        // ticked returns true without checking the rest.
        if (mBeepBeforeRecordingCheckBox.isSelected() != mDictationPreferences
                .getMultiMethodBeepBeforeRecording()) {
            return true;
        }
        if (mBeepOnRecognizedVoiceCommandsCheckBox.isSelected() != mDictationPreferences
                .getMultiMethodBeepOnRecognizedVoiceCommands()) {
            return true;
        }
        if (mShowAllowClickToRecord
                && mAllowClickToRecordCheckBox.isSelected() != mDictationPreferences.getMultiMethodAllowClickToRecord()) {
            return true;
        }
        if (mMikePreferences.settingHaveChanged(mDictationPreferences.getMultiMethodSpeechMikeMapping())) {
            return true;
        }
        return false;
    }

    @Override
    public void savePreferences() throws DictationSystemPreferencesException {
        // Writes the current control values straight to the stored preferences. When the
        // click-to-record box is hidden its value is skipped, so the stored value stays as it was.
        mDictationPreferences.setMultiMethodBeepBeforeRecording(mBeepBeforeRecordingCheckBox.isSelected());
        mDictationPreferences
                .setMultiMethodBeepOnRecognizedVoiceCommands(mBeepOnRecognizedVoiceCommandsCheckBox.isSelected());
        if (mShowAllowClickToRecord) {
            mDictationPreferences.setMultiMethodAllowClickToRecord(mAllowClickToRecordCheckBox.isSelected());
        }
        mDictationPreferences.setMultiMethodSpeechMikeMapping(mMikePreferences.getMapping());
    }

    @Override
    public void addToDictationSystemFactoryParameters(final DictationSystemPreferenceParameters params)
            throws DictationSystemPreferencesException {
        // Copies the same values as savePreferences into the factory parameters instead of the
        // stored preferences, with the same rule for the hidden click-to-record box.
        params.setMultiMethodBeepBeforeRecording(mBeepBeforeRecordingCheckBox.isSelected());
        params.setMultiMethodBeepOnRecognizedVoiceCommands(mBeepOnRecognizedVoiceCommandsCheckBox.isSelected());
        if (mShowAllowClickToRecord) {
            params.setMultiMethodAllowClickToRecord(mAllowClickToRecordCheckBox.isSelected());
        }
        params.setMultiMethodSpeechMikeMapping(mMikePreferences.getMapping());
    }

    @Override
    public String getName() {
        return DictationSystemFactoryDictationSystemEnum.MULTI_METHOD.getLabel();
    }

    @Override
    public InvalidPreferencesMetadata validatePreferences() {
        return null;
    }

    /**
     * Builds the field list and the panel once, on the event dispatch thread. The list order sets
     * the row order: click-to-record when shown, the two beep boxes, the button row, the status
     * box, a separator, then the SpeechMike mapping fields.
     */
    private UiHelper getUiHelper() {
        EventQueueUtilities.ensureEventDispatcherThread();
        if (mUiHelper == null) {
            final List ps = new ArrayList();
            if (mShowAllowClickToRecord) {
                ps.add(new PreferenceField(null, mAllowClickToRecordCheckBox));
            }
            ps.add(new PreferenceField(null, mBeepBeforeRecordingCheckBox));
            ps.add(new PreferenceField(null, mBeepOnRecognizedVoiceCommandsCheckBox));
            ps.add(createManageButtonsField());
            ps.add(new PreferenceField(null, null, mReportTemplateServerStatusBox));
            ps.add(new PreferenceField(null, new LabeledSeparator("SpeechMike Button Mapping")));
            ps.addAll(mMikePreferences.getPreferenceFields());
            mUiHelper = UiHelper.construct(ps);
        }
        return mUiHelper;
    }

    /**
     * Builds the row of tool buttons. The template matcher button is always added, the template
     * manager button only with unified templates enabled, and the dictionary button only with the
     * MANAGE_MMODAL_DICTIONARY privilege. Both checks run once, when the panel is first built.
     */
    private PreferenceField createManageButtonsField() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JButton(mOpenTemplateMatcherButtonAction));
        if (isUnifiedTemplatesEnabled()) {
            panel.add(new JButton(mOpenTemplateManagerButtonAction));
        }
        if (mUserPrivilegeList.contains(PrivilegeSet.MANAGE_MMODAL_DICTIONARY)) {
            panel.add(new JButton(mManageMModalDictionaryButtonAction));
        }
        return new PreferenceField(null, null, panel, null) {
            // The buttons follow the enabled state of their actions.
            @Override
            public void setEnabled(boolean enabled) {
            }
        };
    }

    /**
     * Sets every control and the SpeechMike mapping from the stored preferences, then refreshes
     * the report template status.
     */
    private void resetFieldsFromPreferences() {
        mBeepBeforeRecordingCheckBox.setSelected(mDictationPreferences.getMultiMethodBeepBeforeRecording());
        mBeepOnRecognizedVoiceCommandsCheckBox
                .setSelected(mDictationPreferences.getMultiMethodBeepOnRecognizedVoiceCommands());
        mAllowClickToRecordCheckBox.setSelected(mDictationPreferences.getMultiMethodAllowClickToRecord());
        mMikePreferences.resetFromPreferences(mDictationPreferences);
        updateReportTemplateServiceStatusMsg();
    }

    /**
     * Records whether the given system is the Multi-Method one, then enables or disables all three
     * tool actions together. It sets their tooltip to an empty string or to an explanation of why
     * they are off. Example: switching to another system sets the field to null, disables the
     * buttons and hides the status box.
     */
    private void refreshButtonState(final DictationSystem ds) {
        if (ds instanceof MultiMethodDictationSystem) {
            mMultiMethodDictationSystem = (MultiMethodDictationSystem) ds;
        } else {
            mMultiMethodDictationSystem = null;
        }

        final boolean isMultiMethodCurrentDS = (mMultiMethodDictationSystem != null);
        for (final Action button : new Action[] { mOpenTemplateMatcherButtonAction, mOpenTemplateManagerButtonAction,
                mManageMModalDictionaryButtonAction }) {
            button.setEnabled(isMultiMethodCurrentDS);
            if (isMultiMethodCurrentDS) {
                button.putValue(Action.SHORT_DESCRIPTION, "");
            } else {
                button
                        .putValue(
                                Action.SHORT_DESCRIPTION,
                                "Disabled because the Multi-Method Reporting dictation system is not active. Click \"Apply\" to activate Multi-Method Reporting.");
            }
        }
        updateReportTemplateServiceStatusMsg();
    }

    private DictationSystemManagerListener buildDictationSystemManagerListener() {
        return new DictationSystemManagerListener() {
            @Override
            public void dictationSystemChanged(final DictationSystem ds) {
                refreshButtonState(ds);

                // Frames are closed and cleared so that the next click builds a fresh frame from
                // the new system instead of reusing one tied to the old system.
                if (mTemplateMatcherFrame != null) {
                    mTemplateMatcherFrame.close();
                    mTemplateMatcherFrame = null;
                }

                if (mTemplateManagerFrame != null) {
                    mTemplateManagerFrame.close();
                    mTemplateManagerFrame = null;
                }
            }
        };
    }

    private static JCheckBox createCheckBox(final String text, final String tooltip) {
        final JCheckBox checkBox = new JCheckBox(text);
        checkBox.setToolTipText(tooltip);
        return checkBox;
    }

    /**
     * Arrays.asList returns a fixed-size list, so changing the buttons means editing the array;
     * add or remove on the list throws UnsupportedOperationException.
     */
    private List createButtons() {
        final List buttons = Arrays.asList(new SpeechMikeButton[] {
                SpeechMikeButton.EOL,
                SpeechMikeButton.F1,
                SpeechMikeButton.F2,
                SpeechMikeButton.F3,
                SpeechMikeButton.F4,
                SpeechMikeButton.OVERWRITE,
        });
        return buttons;
    }

    /**
     * The actions offered to SpeechMikePreferences for mapping. The list is fixed-size, like the
     * button list.
     */
    private List createActions() {
        final List actions = Arrays.asList(new MultiMethodAction[] {
                MultiMethodAction.BRING_MULTI_METHOD_REPORTING_WINDOW_TO_FRONT,
                MultiMethodAction.GET_DRAFT,
                MultiMethodAction.SAVE_AS_DRAFT,
                MultiMethodAction.NAVIGATE_TO_PREVIOUS_FIELD,
                MultiMethodAction.NAVIGATE_TO_NEXT_FIELD,
                MultiMethodAction.NAVIGATE_TO_PREVIOUS_SECTION,
                MultiMethodAction.NAVIGATE_TO_NEXT_SECTION,
                MultiMethodAction.SEND_TO_TRANSCRIPTIONIST,
                MultiMethodAction.SIGN_REPORT,
                });
        return actions;
    }

    /**
     * Builds the action that opens the dictionary add-word dialog of the Multi-Method system. A
     * MultiMethodCommunicatorException is logged and shown in an error dialog with no parent
     * component. Other exceptions, including the null-system one, propagate out of
     * actionPerformed.
     */
    private Action createOpenWordAction() {
        final Action action = new AbstractAction(MANAGE_VOICE_RECOGNITION_DICTIONARY_BUTTON_LABEL) {
            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    if (mMultiMethodDictationSystem == null) {
                        throw new NullPointerException("mMultiMethodDictationSystem is null. "
                                + "mOpenAddWordButtonAction should have been disabled.");
                    }
                    mMultiMethodDictationSystem.openAddWord();
                } catch (final MultiMethodCommunicatorException exception) {
                    DebugUtilities
                            .printException("Exception while launching the add word dialog", exception);
                    MultiMonitorOptionDialog.showConfirmDialog(null,
                            "Could not launch the Voice Recognition Dictionary Dialog.",
                            "Error Launching Voice Recognition Dictionary Dialog", JOptionPane.CLOSED_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        // Starts disabled; refreshButtonState in the constructor then sets it to match the current
        // system.
        action.setEnabled(false);
        return action;
    }

    private boolean isUnifiedTemplatesEnabled() {
        // Reads the JVM system property with the exact name shown. Boolean.valueOf gives true only
        // for the text true in any letter case, and false when the property is unset.
        return Boolean.valueOf(System.getProperty("-enableUnifiedTemplates"));
    }

    /**
     * Holds the built grid panel, the fields it was built from and the labels generated for them,
     * so enabling can later be applied to all of them. Instances come only from construct.
     */
    public static class UiHelper {
        private List mPreferenceFields;
        private JPanel mPrefPanel;
        private final List mComponentsToEnable = new ArrayList();

        private UiHelper() {
        }

        /**
         * Lays out one grid row per field and chooses the placement by component type. Check boxes
         * and separators fill horizontally, buttons keep their size, and anything else gets an
         * optional label with the component after it. Example: with click-to-record shown and four
         * SpeechMike fields, the fields take rows 0 to 9, the filler takes row 10 and the glue
         * takes row 11.
         */
        static UiHelper construct(final List preferenceFields) {
            final UiHelper prefUi = new UiHelper();

            final JPanel prefPanel = new JPanel(new GridBagLayout());
            prefUi.mPreferenceFields = preferenceFields;
            prefUi.mPrefPanel = prefPanel;
            final GridBagBuilder bld = new GridBagBuilder().setInsets(3, 5, 3, 5).setAnchor(GridBagConstraints.NORTHWEST);
            int currentRow = 0;
            // One shared empty label is handed to every validator and placed below the last field,
            // spanning two columns.
            final JLabel filler = new JLabel("");
            //build the JPanel stack components for each preference field.
            for (final Iterator it = preferenceFields.iterator(); it.hasNext();) {
                final PreferenceField field = (PreferenceField) it.next();

                if (field.getComponent() instanceof JCheckBox) {
                    prefPanel.add(field.getComponent(), bld.setLocation(0, currentRow).setFill(GridBagConstraints.HORIZONTAL,
                            1, 0).getConstraints());
                } else if (field.getComponent() instanceof JButton) {
                    prefPanel.add(field.getComponent(), bld.setLocation(0, currentRow).getConstraints());
                } else if (field.getComponent() instanceof LabeledSeparator) {
                    prefPanel.add(field.getComponent(), bld.setFill(GridBagConstraints.HORIZONTAL, 1, 0).setSize(0, 1)
                            .setLocation(0, currentRow).getConstraints());
                } else {
                    int col = 0;
                    if (field.getLabel() != null) {
                        // Labels made here belong to no field, so they are kept in
                        // mComponentsToEnable for setEnabled to recolor.
                        final JLabel label = new JLabel(field.getLabel() + " :");
                        prefUi.mComponentsToEnable.add(label);
                        prefPanel.add(label, bld.setLocation(0, currentRow).getConstraints());
                        // With a label the component moves to column 1; without one it starts in
                        // column 0.
                        col++;
                    }
                    prefPanel.add(field.getComponent(), bld.setLocation(col, currentRow).setFill(GridBagConstraints.HORIZONTAL, 1, 0)
                            .getConstraints());
                }
                // Validators are attached only to text components, so a validator given with any
                // other component type has no effect.
                if (field.getValidator() != null && field.getComponent() instanceof JTextComponent) {
                    ValidatorUtils.addValidator((JTextComponent) field.getComponent(), field.getValidator(), filler);
                }

                currentRow++;
            }
            prefPanel.add(filler, bld.setLocation(0, currentRow++).setSize(2, 1).getConstraints());
            // Vertical glue in the last row, filled vertically, takes up the spare height below
            // the fields.
            prefPanel.add(Box.createVerticalGlue(), bld.setLocation(0, currentRow++).setFill(GridBagConstraints.VERTICAL, 0, 1)
                    .getConstraints());
            return prefUi;
        }

        final JPanel getPanel() {
            return mPrefPanel;
        }

        /**
         * Each field decides how to apply the enabled state, and the manage button field ignores
         * it. The generated labels are only recolored with the theme's control text color, not
         * disabled.
         */
        final void setEnabled(final boolean enabled) {
            for (final Iterator it = mPreferenceFields.iterator(); it.hasNext();) {
                final PreferenceField field = (PreferenceField) it.next();
                field.setEnabled(enabled);
            }
            for (final Iterator it = mComponentsToEnable.iterator(); it.hasNext();) {
                final JComponent jc = (JComponent) it.next();
                jc.setForeground(ThemeUtils.getControlTextColor(enabled));
            }
        }

    }
}
