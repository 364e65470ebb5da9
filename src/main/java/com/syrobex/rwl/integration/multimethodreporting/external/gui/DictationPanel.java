/*
 * Builds the Swing panel used for dictation: a header with order info and dictation audio
 * controls, a report editor with quick text, a status bar, and a row of report actions. The
 * constructor only stores the caller's actions and quick-text persister, and initGui must run
 * before any other method because it creates every sub-panel the rest of the class dereferences.
 * During setup the recognizer command handler is given an editor command executor around the
 * report editor, so voice commands reach the editor and voice-inserted quick text is reported in
 * the status bar. The public methods mostly delegate to the report editor or the audio control.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickTextFactory;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextHandler;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextManagerDialog;
import com.syrobex.lib.desktoputilities.util.ColorSchemeUtils;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.guiutilities.BoxContainer;
import com.syrobex.lib.guiutilities.BoxUIDecorator;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutor;
import com.syrobex.rwl.integration.multimethodreporting.EditorCommandExecutorListener;
import com.syrobex.rwl.integration.multimethodreporting.OrderInfo;
import com.syrobex.rwl.integration.multimethodreporting.RecognizerCommandHandler;
import com.syrobex.rwl.integration.multimethodreporting.external.StatusBar;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext.MultiModalQuickTextManagerFactory;
import com.syrobex.rwl.integration.multimethodreporting.gui.shared.SimpleStatusBar;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayerException;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.DictationEditor;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.util.WindowUtils;

/**
 * Clients of this class should call initGui() before attempting to use this class.
 */
public class DictationPanel {

	/**
	 * These sub-panels and mContentPane stay null until initGui runs, so any method that
	 * dereferences them fails if called earlier.
	 */
	private OrderInfoPanel mOrderInfoPanel;
	private ReportAudioControl mReportAudioControl;
	private ReportEditor mReportEditor;
	private ReportActionPanel mReportActionPanel;

	private JPanel mContentPane;

	/**
	 * Caller-supplied actions are only placed, never run here: sign, send and save go to the
	 * action panel, while discard and edit go to the audio control.
	 */
	private final Action mSignAction;
	private final Action mSendToTranscriptionistAction;
	private final Action mDiscardAction;
	private final Action mEditReportAction;
	private StatusBar mStatusBar;
	private final Action mSaveDraftAction;
	/**
	 * Serves both as the quick text source for the editor and as the store the management dialog
	 * writes to; its canPersist result decides whether management is offered at all.
	 */
	private final CachingPersister mQuickTextProvider;
	private EditorWrapperFactory mEditorWrapperFactory;
	/**
	 * Stays null until the manage action first runs; each run replaces it with a new dialog, so
	 * only the latest one is tracked for closing.
	 */
	private QuickTextManagerDialog mQuickTextManagerDialog = null;

	public DictationPanel(final Action sendToTranscriptionistAction, final Action signAction,
			final Action discardAction, final Action editReportAction, final Action saveDraftAction,
			final CachingPersister quickTextProvider) {
		mSendToTranscriptionistAction = sendToTranscriptionistAction;
		mSignAction = signAction;
		mDiscardAction = discardAction;
		mEditReportAction = editReportAction;
		mSaveDraftAction = saveDraftAction;
		mQuickTextProvider = quickTextProvider;
	}

	public void initGui(final EditorWrapperFactory editorWrapperFactory, final EditorWrapper editorWrapper,
			final ReportEditorModel reportEditorModel,
			final RecognizerCommandHandler recognizerCommandHandler) throws EditorException {
		// The box container sits in row 1 with weight 1.0 in both directions and the action panel
		// in row 2 with vertical weight 0.0, so extra height goes to the report boxes.
		mContentPane = new JPanel(new GridBagLayout());
		BoxContainer boxContainer = new BoxContainer(ColorSchemeUtils.DEFAULT_BOX_SCHEME, 5, 5, 0, 5);
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL,
				1.0, 0.0);

		// The header is built first; failure to obtain the editor surfaces here as an
		// EditorException that aborts initGui.
		boxContainer.addBox(buildHeaderPanel(editorWrapper));

		// Must run before the next line, which reads the component of the mReportEditor created
		// here.
		initReportEditor(editorWrapperFactory, editorWrapper, reportEditorModel, recognizerCommandHandler);
		boxContainer.addDecoratedBoxFillVertical(mReportEditor.getComponent(), "Report");

		// mStatusBar is assigned only here, after the quick text handler was created; this works
		// because the handler reads the field when text is inserted, not when it is built.
		boxContainer.addBox(buildStatusBar());

		mContentPane.add(boxContainer, gridBagBuilder.setLocation(0, 1)
				.setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());

		mReportActionPanel = new ReportActionPanel(mSendToTranscriptionistAction, mSignAction, mSaveDraftAction);
		mContentPane.add(mReportActionPanel.getComponent(), gridBagBuilder.setLocation(0, 2).setInsets(0, 5, 5, 5)
				.getConstraints());
	}

	private JComponent buildStatusBar() {
		JPanel statusBarPanel = new JPanel(new GridBagLayout());

		JLabel statusBarLabel = new JLabel();
		statusBarPanel.add(statusBarLabel, new GridBagBuilder().setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
				.getConstraints());
		// Clearing right away makes the bar start blank instead of showing whatever the label
		// held.
		mStatusBar = createStatusBar(statusBarLabel);
		mStatusBar.clear();
		return statusBarPanel;
	}

	private void initReportEditor(final EditorWrapperFactory editorWrapperFactory, final EditorWrapper editorWrapper,
			final ReportEditorModel reportEditorModel, final RecognizerCommandHandler recognizerCommandHandler) {
		mEditorWrapperFactory = editorWrapperFactory;
		// The manage action is null when the provider cannot persist, and that null is passed on
		// unchanged to QuickTextControl.
		QuickTextControl quickTextControl = new QuickTextControl(createManageQuickTextAction(),
				QuickTextControl.createQuickTextProvider(mQuickTextProvider), createQuickTextHandler());
		mReportEditor = new ReportEditor(reportEditorModel, editorWrapperFactory, editorWrapper, mQuickTextProvider,
				quickTextControl);
		EditorCommandExecutorListener mmrEditorCommandExecutorListener =
				recognizerCommandHandler.getEditorCommandExecuterListener();
		// The executor turns recognizer editor commands into operations on mReportEditor and
		// notifies both listeners: the handler's own listener and the one that reports insertions
		// in the status bar.
		EditorCommandExecutor editorCommandExecutor = new MutlMethodEditorCommandExecutor(mReportEditor);
		editorCommandExecutor.addEditorCommandExecutorListener(mmrEditorCommandExecutorListener);
		editorCommandExecutor.addEditorCommandExecutorListener(createVoiceCommandQuickTextListener());
		// Registering the executor back with the handler closes the loop, so voice commands from
		// the handler reach this editor.
		recognizerCommandHandler.setEditorCommandListener(editorCommandExecutor);
	}

	private QuickTextHandler createQuickTextHandler() {
		return new QuickTextHandler() {
			@Override
			public void insertQuickText(final QuickText quickText) {
				try {
					// Fields may not nest: if the cursor is in a field and the quick text has
					// fields, the status bar explains why and nothing is inserted. Quick text
					// without fields, or any quick text while the cursor is outside a field, is
					// inserted normally.
					if (mReportEditor.isCursorInField()
							&& QuickTextUtilities.hasFields(quickText)) {
						mStatusBar
								.setText(
										"Quick text " + quickText.getName()
												+ " cannot be inserted because it contains fields.", false);
						DebugUtilities.printDebug("Will not insert quick text: " + quickText.getName()
								+ " into field. Field nesting is not allowed");
						return;
					}
					mReportEditor.insertQuickTextIntoEditor(quickText);
					showQuickTextInsertedStatus(quickText);
				} catch (EditorException e) {
					DebugUtilities.printException("Failed to insert quick text: " + quickText.getName(), e);
				}
			}
		};
	}

	private void showQuickTextInsertedStatus(final QuickText quickText) {
		mStatusBar.setText("Quick text: " + quickText.getName() + " inserted.", false);
	}

	private EditorCommandExecutorListener createVoiceCommandQuickTextListener() {
		return new EditorCommandExecutorListener() {
			@Override
			public void quickTextInserted(final MultiModalQuickText quickText) {
				// Voice-inserted quick text produces the same status message as text inserted
				// through the control.
				showQuickTextInsertedStatus(quickText);
			}

			@Override
			public void reportTemplateSelected(final MultiModalTemplatePreview reportTemplate) {
				// Do nothing
			}
		};
	}

	private Action createManageQuickTextAction() {
		// Returning null means the control gets no management action, so no manage option appears.
		if (!mQuickTextProvider.canPersist()) {
			DebugUtilities
					.printTrace("Quick text management is not available on the PACS. Drop down button option will not show.");
			return null;
		}
		return new AbstractAction("Manage Quick Text...") {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Quick text preferences are read from this root preference node each time the
				// action runs, and the new dialog is parented to the window that holds the content
				// pane.
				PreferenceNodeInterface preferenceNode = WindowPreferenceUtils
						.getRootPreferenceNode("Syrobex Medical Systems/Multi-Method Reporting");
				mQuickTextManagerDialog = new QuickTextManagerDialog(WindowUtils.findWindow(mContentPane),
						DesktopUtilitiesPreferenceUtils.getQuickTextPreferences(preferenceNode), mEditorWrapperFactory,
						mQuickTextProvider, new MultiModalQuickTextFactory(), new MultiModalQuickTextPreviewGenerator(),
						new MultiModalQuickTextEditorPanelFactory(mQuickTextProvider),
						new MultiModalQuickTextManagerFactory(preferenceNode, mQuickTextProvider));
				mQuickTextManagerDialog.show();
			}
		};
	}

	private JPanel buildHeaderPanel(final EditorWrapper editorWrapper) throws EditorException {
		try {
			// Stays null unless the checked-out editor is a DictationEditor, and that null is
			// passed to ReportAudioControl.
			AudioPlayer audioPlayer = null;
			Editor checkedOutEditor = editorWrapper.getEditor();
			if (checkedOutEditor instanceof DictationEditor) {
				audioPlayer = ((DictationEditor) checkedOutEditor).getAudioPlayer();
			} else {
				DebugUtilities
						.printTrace("The current editor does not have an associated audio player. The dictation panel will not display an audio player.");
			}

			JPanel headerPanel = new JPanel(new GridBagLayout());
			GridBagBuilder gridBagBuilder = new GridBagBuilder().setFill(GridBagConstraints.BOTH, 1.0, 1.0);
			mOrderInfoPanel = new OrderInfoPanel();
			// The horizontal weights 0.1 and 0.9 split extra width about one to nine between order
			// info and dictation, and the right inset of 5 separates the two boxes.
			headerPanel.add(new BoxUIDecorator(mOrderInfoPanel.getComponent(), "Order Info",
					ColorSchemeUtils.DEFAULT_BOX_SCHEME),
					gridBagBuilder.setFill(GridBagConstraints.BOTH, 0.1, 1.0).setInsets(0, 0, 0, 5).getConstraints());
			mReportAudioControl = new ReportAudioControl(audioPlayer, mDiscardAction, mEditReportAction);
			headerPanel.add(new BoxUIDecorator(mReportAudioControl.getComponent(), "Dictation",
					ColorSchemeUtils.DEFAULT_BOX_SCHEME), gridBagBuilder.setFill(GridBagConstraints.BOTH, 0.9, 1.0)
					.getConstraints());
			return headerPanel;
		} catch (EditorException e) {
			// Rethrows with a message that names the audio player lookup and keeps the original as
			// the cause.
			throw new EditorException("Unable to get the audio player linked to the editor.", e);
		}
	}

	public StatusBar getStatusBar() {
		// Callers must be on the event dispatch thread to obtain the status bar.
		EventQueueUtilities.ensureEventDispatcherThread();
		return mStatusBar;
	}

	public JPanel getComponent() {
		return mContentPane;
	}

	/**
	 * Swaps in the new order and audio contents, marks the content pane for relayout, and clears
	 * any earlier status message.
	 */
	public void refreshUI(final OrderInfo orderInfo, final AudioControl audioControl) {
		mOrderInfoPanel.replaceOrderInfo(orderInfo);
		mReportAudioControl.replaceAudioControl(audioControl);

		mContentPane.invalidate();

		mStatusBar.clear();
	}

	public void setTemplates(final List reportTemplatePreviewList, final boolean isSelectable)
			throws EditorException {
		mReportEditor.setTemplates(reportTemplatePreviewList, isSelectable);
	}

	public String getReportText() throws EditorException {
		return mReportEditor.getReportText();
	}

	public ReportEditor getReportEditor() {
		return mReportEditor;
	}

	/**
	 * Despite the name, this toggles quick text in the report editor.
	 */
	public void setMacroEnabled(final boolean enabled) {
		mReportEditor.setQuickTextEnabled(enabled);
	}

	public void setEditorEnabled(final boolean enabled) throws EditorException {
		mReportEditor.setEditorEnabled(enabled);
	}

	public void setTemplateEnabled(final boolean enabled) {
		mReportEditor.setTemplateEnabled(enabled);
	}

	public void setAudioControlEnabled(final boolean enabled) {
		mReportAudioControl.setAudioControlEnabled(enabled);
	}

	public void setDictationData(final String text, final File audioFile, final long duration)
			throws EditorException, AudioPlayerException {
		// A null text leaves the editor content as it is.
		if (text != null) {
			mReportEditor.setDictationData(text);
		}

		// Audio is loaded only when a file is given and exists, so a missing file silently keeps
		// the current audio.
		if (audioFile != null && audioFile.exists()) {
			mReportAudioControl.loadAudio(audioFile, duration);
		}
	}

	public void setSelectedTemplate(final MultiModalTemplatePreview reportTemplatePreview) {
		// Unlike the other setters, failures here are logged rather than thrown to the caller.
		try {
			mReportEditor.setSelectedTemplate(reportTemplatePreview, false, true);
		} catch (EditorException e) {
			//log excetion
			DebugUtilities.printException("Unable to set selected template to " + reportTemplatePreview, e);
		}

	}

	public void resetEditor() throws EditorException {
		mReportEditor.resetEditor();
	}

	private StatusBar createStatusBar(final JLabel statusBarLabel) {
		return new SimpleStatusBar(statusBarLabel);
	}

	/**
	 * Closes whichever quick text windows have been opened; the manager dialog reference is not
	 * cleared, so a later call closes it again.
	 */
	public void closeAllQuickTextScreens() {
		if (mQuickTextManagerDialog != null) {
			mQuickTextManagerDialog.close();
			DebugUtilities.printTrace("Closed the quick text manager window.");
		}
		if (mReportEditor.getQuickTextEditorDialog() != null) {
			mReportEditor.getQuickTextEditorDialog().close();
			DebugUtilities.printTrace("Closed the quick text editor window.");
		}
	}
}
