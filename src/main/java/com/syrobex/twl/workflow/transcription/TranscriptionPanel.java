package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Event.EventQueueUtilities;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.GenericSpellChecker;
import com.syrobex.lib.desktoputilities.editor.JazzyBasedSpellChecker;
import com.syrobex.lib.desktoputilities.editor.TextEditor;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.persistence.Repository;
import com.syrobex.lib.desktoputilities.preferences.DesktopUtilitiesPreferenceUtils;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextControl;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextHandler;
import com.syrobex.lib.desktoputilities.workflow.CloseCommand;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.guiutilities.tab.CloseableTab;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.transcriptionistworklistservice.lib.Report;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.totranscribe.ReportRetrievedCallListener;
import com.syrobex.twl.totranscribe.ReportRetriever;
import com.syrobex.twl.workflow.mediator.TranscriptionControl;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * The transcriptionist's screen for one dictation: patient and dictation details, the dictation
 * audio, the template choice and the report editor. The report can be edited and sent to the PACS
 * only once the item's lock has been acquired. For an addendum the original report is shown above
 * the editor. The report is edited as plain text, a quick text inserted at the caret from the
 * quick text control; the words that the dictionary does not hold are marked, unless the spell
 * check preference is off.
 */
public class TranscriptionPanel extends JPanel implements CloseableTab, TranscriptionChangeIndicator {

	/**
	 * A word is a run of letters, digits and apostrophes, so "don't" is looked up whole.
	 */
	private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}']+");
	/**
	 * Red with alpha 96 of 255, so the text stays readable under the mark.
	 */
	private static final DefaultHighlighter.DefaultHighlightPainter MISSPELLED = new DefaultHighlighter.DefaultHighlightPainter(
			new Color(255, 0, 0, 96));

	private final UniversalTranscriptionItemId mUniversalTranscriptionItemId;
	private final TranscriptionistWorklistItem mItem;
	private final TranscriptionistDataService mTranscriptionistDataService;
	private final TranscriptionControl mTranscriptionControl;
	private final ReportRetriever mReportRetriever;
	private final String mPatientName;
	private final Editor mEditor = new TextEditor();
	private final JTextArea mOriginalReportArea = new JTextArea();
	private final GenericSpellChecker mSpellChecker;
	/**
	 * Tags of the marks this panel added. Only these are removed before re-marking, so other
	 * highlights are left alone.
	 */
	private final List mMisspelledMarks = Lists.newArrayList();
	private final Action mSendToPacsAction;
	/**
	 * Ensures the original report is requested at most once per panel.
	 */
	private boolean mOriginalReportRequested;

	/**
	 * Chooses the template that replaces the report's content.
	 */
	public interface TemplateSelector {
		void changeSelectedTemplate(MultiMethodReportTemplate template);
	}

	public TranscriptionPanel(UniversalTranscriptionItemId universalTranscriptionItemId,
			TranscriptionistWorklistItem item, TranscriptionistDataService transcriptionistDataService,
			CachingPersister quickTextProvider, PreferenceNodeInterface preferences, AudioPanelProducer audioPanelProducer,
			String patientName, DictionaryProvider dictionaryProvider, TranscriptionControl transcriptionControl,
			Repository templateRepository, ReportRetriever reportRetriever) {
		super(new BorderLayout());
		mUniversalTranscriptionItemId = universalTranscriptionItemId;
		mItem = item;
		mTranscriptionistDataService = transcriptionistDataService;
		mTranscriptionControl = transcriptionControl;
		mReportRetriever = reportRetriever;
		mPatientName = patientName;
		// Disabled until lockAcquired, like the editor.
		mSendToPacsAction = createSendToPacsAction();
		mSendToPacsAction.setEnabled(false);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
		PatientDemographicPanel demographicPanel = new PatientDemographicPanel();
		demographicPanel.displayPatient(item);
		headerPanel.add(demographicPanel);
		headerPanel.add(new TranscriptionDescriptionPanel(item));
		headerPanel.add(audioPanelProducer.getAudioPanel(item, universalTranscriptionItemId).getComponent());

		JPanel reportPanel = new JPanel(new BorderLayout());
		reportPanel.add(new TemplateSelectionPanel(templateRepository, this, createTemplateSelector()).getComponent(),
				BorderLayout.NORTH);
		reportPanel.add(mEditor.getComponent(), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(new QuickTextControl(QuickTextControl.createQuickTextProvider(quickTextProvider),
				createQuickTextHandler()).getComponent());
		buttonPanel.add(new JButton(mSendToPacsAction));
		reportPanel.add(buttonPanel, BorderLayout.SOUTH);

		add(headerPanel, BorderLayout.NORTH);
		// For an addendum, the original report sits read-only above the editor. It stays empty
		// until refreshOrder fetches it.
		if (item.isAddendum()) {
			mOriginalReportArea.setEditable(false);
			add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(mOriginalReportArea), reportPanel),
					BorderLayout.CENTER);
		} else {
			add(reportPanel, BorderLayout.CENTER);
		}

		// The words of the dictionary are known to the spell check, which marks the others as the report changes
		mSpellChecker = DesktopUtilitiesPreferenceUtils.getSpellCheckEnabledPreference(preferences)
				? new JazzyBasedSpellChecker(dictionaryProvider) : GenericSpellChecker.NOOP_SPELL_CHECKER;
		getEditorTextArea().getDocument().addDocumentListener(createSpellCheckListener());
		// A theme's change (a profile activated) gives the editor a new highlighter, without the marks: they are marked again
		getEditorTextArea().addPropertyChangeListener("highlighter", e -> SwingUtilities.invokeLater(this::markMisspelledWords));

		// The editor is read-only until lockAcquired. The default template fills it in the
		// meantime.
		setEditorEnabled(false);
		setTemplate(findDefaultTemplate(templateRepository));
	}

	public UniversalTranscriptionItemId getUniversalTranscriptionItemId() {
		return mUniversalTranscriptionItemId;
	}

	public TranscriptionistItemId getAssociatedTranscriptionistItemId() {
		return mItem.getDictationId();
	}

	public String getIntialTabName() {
		return mPatientName;
	}

	public void setFocusInEditor() {
		getEditorTextArea().requestFocusInWindow();
	}

	/**
	 * An addendum needs the original report; it is fetched the first time the panel is shown.
	 */
	public void refreshOrder() {
		// The flag below is read and set without locking, so this must run on the event thread.
		EventQueueUtilities.ensureEventDispatcherThread();
		if (!mItem.isAddendum() || mOriginalReportRequested) {
			return;
		}
		// Set before the request, so a second call while it is pending does not ask again. Nothing
		// clears it, so a failed request is not retried.
		mOriginalReportRequested = true;
		mReportRetriever.requestOriginalReport(this, mItem, new ReportRetrievedCallListener() {
			public void reportRetrieved(Report report) {
				try {
					// A formatting failure is only logged and leaves the area as it was. The caret
					// and layout are still reset.
					mOriginalReportArea.setText(XmlUtilities.toDisplayableFormat(report.getReportText()));
				} catch (Exception e) {
					DebugUtilities.printException("Could not format the original report.", e);
				}
				// Shows the report from its first line.
				mOriginalReportArea.setCaretPosition(0);
				// The split pane was laid out while the area was empty: it gives the report its lines now
				((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, mOriginalReportArea)).resetToPreferredSizes();
			}
		});
	}

	/**
	 * The item is now locked to this user, so its report can be edited and sent.
	 */
	public void lockAcquired() {
		setEditorEnabled(true);
		mSendToPacsAction.setEnabled(true);
	}

	public void close() {
		mEditor.dispose();
	}

	/**
	 * @return what would be lost by closing: the edited report, if any, whose saving sends it to the PACS
	 */
	public List confirmTranscriptionClosing() {
		List changedItems = Lists.newArrayList();
		if (hasTranscriptionChanged()) {
			// Save runs Send to PACS, so the item closes only if sending succeeds. Discard and
			// cancel do nothing in the panel.
			changedItems.add(new ClosingMetadata(ClosingMetadata.ClosingContext.TRANSCRIPTION,
					"Transcription of " + mItem.getUiString(), new CloseCommand() {
						public void save() {
							mSendToPacsAction.actionPerformed(null);
						}

						public void discard() {
						}

						public void cancel() {
						}
					}));
		}
		return changedItems;
	}

	public boolean hasTranscriptionChanged() {
		try {
			return mEditor.isDirty();
		} catch (EditorException e) {
			DebugUtilities.printException("Could not tell whether the transcription has changed.", e);
			// If dirtiness cannot be read, the report counts as changed, so closing asks first.
			return true;
		}
	}

	/**
	 * Closing goes through the transcription control, which asks about unsaved changes and then
	 * removes this tab itself.
	 */
	public boolean isClosingAllowed() {
		// Always returns false, even when nothing changed, so the tab is never removed by this
		// path directly.
		mTranscriptionControl.confirmAndClose(mUniversalTranscriptionItemId);
		return false;
	}

	public void tabCloseButtonPressed() {
	}

	private TemplateSelector createTemplateSelector() {
		return new TemplateSelector() {
			public void changeSelectedTemplate(MultiMethodReportTemplate template) {
				setTemplate(new EditorContent(template.getContent()));
			}
		};
	}

	/**
	 * Inserts a chosen quick text at the caret.
	 */
	private QuickTextHandler createQuickTextHandler() {
		return new QuickTextHandler() {
			public void insertQuickText(QuickText quickText) {
				try {
					mEditor.insertContent(new EditorContent(quickText.getContent()), true);
				} catch (EditorException e) {
					DebugUtilities.printException("Failed to insert quick text: " + quickText.getName(), e);
				}
			}
		};
	}

	private JTextArea getEditorTextArea() {
		// Relies on the TextEditor's component being a scroll pane whose view is a JTextArea.
		// Another Editor would fail this cast.
		return (JTextArea) ((JScrollPane) mEditor.getComponent()).getViewport().getView();
	}

	/**
	 * Marks the misspelled words again once the change to the report is done.
	 */
	private DocumentListener createSpellCheckListener() {
		return new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Deferred so the marks are made after the edit completes, from the final text.
				SwingUtilities.invokeLater(TranscriptionPanel.this::markMisspelledWords);
			}

			public void removeUpdate(DocumentEvent e) {
				SwingUtilities.invokeLater(TranscriptionPanel.this::markMisspelledWords);
			}

			// Attribute changes leave the words unchanged, so nothing is marked again.
			public void changedUpdate(DocumentEvent e) {
			}
		};
	}

	/**
	 * Underlays each word of the report that the spell check reports in red.
	 */
	private void markMisspelledWords() {
		JTextArea textArea = getEditorTextArea();
		// All old marks are dropped, and the whole text is checked again on every change.
		for (Iterator it = mMisspelledMarks.iterator(); it.hasNext();) {
			textArea.getHighlighter().removeHighlight(it.next());
		}
		mMisspelledMarks.clear();
		String text = textArea.getText();
		// Each misspelled word is marked wherever it occurs. For example, in "teh cat teh" with
		// "teh" reported, two marks are added.
		Set misspelled = Sets.newHashSet(mSpellChecker.check(text));
		Matcher word = WORD.matcher(text);
		while (word.find()) {
			if (misspelled.contains(word.group())) {
				try {
					mMisspelledMarks.add(textArea.getHighlighter().addHighlight(word.start(), word.end(), MISSPELLED));
				} catch (BadLocationException e) {
					DebugUtilities.printException("Could not mark a misspelled word.", e);
				}
			}
		}
	}

	private void setTemplate(EditorContent template) {
		try {
			mEditor.setTemplate(template);
		} catch (EditorException e) {
			DebugUtilities.printException("Could not set the template in the transcription editor.", e);
		}
	}

	private void setEditorEnabled(boolean enabled) {
		try {
			mEditor.setEnabled(enabled);
		} catch (EditorException e) {
			DebugUtilities.printException("Could not enable the transcription editor.", e);
		}
	}

	private static EditorContent findDefaultTemplate(Repository templateRepository) {
		// The first template with the default transcription name wins. With none, the editor
		// starts empty.
		for (Iterator it = templateRepository.getContent().iterator(); it.hasNext();) {
			MultiMethodReportTemplate template = (MultiMethodReportTemplate) it.next();
			if (MultiMethodReportTemplate.DEFAULT_TRANSCRIPTION_TEMPLATE_NAME.equals(template.getName())) {
				return new EditorContent(template.getContent());
			}
		}
		return new EditorContent("");
	}

	/**
	 * Sends the report to the PACS, which ends the transcription and gives the lock back; the
	 * item is closed only when the sending succeeds.
	 */
	private Action createSendToPacsAction() {
		return new AbstractAction("Send to PACS") {
			// The closing dialog's save calls this with a null event, so the event must not be
			// read.
			public void actionPerformed(ActionEvent event) {
				// The item is marked DONE and closed only when finish returns true. Otherwise the
				// panel stays open with its text.
				mTranscriptionControl.saveAllAndClose(mUniversalTranscriptionItemId, new TranscriptionControl.ItemFinisher() {
					public boolean finish() {
						try {
							return TranscriptionTransfer.sendToPacs(SwingUtilities.getWindowAncestor(TranscriptionPanel.this),
									mTranscriptionistDataService, mItem.getDictationId(), mEditor.getReport().getContent());
						} catch (EditorException e) {
							DebugUtilities.printException("Could not read the transcription from the editor.", e);
							return false;
						}
					}
				});
			}
		};
	}
}
