/*
 * Keeps a small form (title, voice command, default value and an instruction label) in step with
 * the field under the editor's cursor. A listener on cursor moves parses the XML of the field the
 * cursor is in and loads it through fieldSelected; moving outside any field calls noFieldSelected.
 * When any of the three inputs loses focus, doneEditing builds a new field from their values and
 * writes its XML back over the stored range. mFieldRange and mSelectedField carry the selection
 * from fieldSelected to doneEditing and to the focus handler.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext;

import GuiUtilities.Layouts.GridBagBuilder;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.TextRange;
import com.syrobex.lib.desktoputilities.quicktext.gui.EditButtonField;
import com.syrobex.lib.guiutilities.text.Acceptor;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.ReportEditorUtils;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodField;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodFieldUtils;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodFieldUtils.MultiMethodFieldFormatException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class QuickTextFieldEditorPanel {

	private static final int SMALL_INSET = 5;
	private static final String NO_FIELD_SELECTED_INSTRUCTION = "No Field Selected";
	/**
	 * The text is HTML so the label wraps it across the rows it spans.
	 */
	private static final String FIELD_SELECTED_INSTRUCTION = "<html>Click Edit to give the field a title, add a voice command to navigate to the field (separate multiple commands with vertical bars, for example: 'one|two'), or specify a default value.</html>";
	private static final String PRESET_FIELD_INSTRUCTION = "<html>This field cannot be edited. Its value is automatically filled by MelvaVo.</html>";

	private final JPanel mPanel;
	private final JLabel mInstructionLabel;
	private final EditButtonField mTitleField;
	private final EditButtonField mCueField;
	private final EditButtonField mContentField;
	private final EditorWrapper mEditorWrapper;

	/**
	 * Set only by fieldSelected with a non-null field. noFieldSelected and a null selection leave
	 * it unchanged.
	 */
	private TextRange mFieldRange;
	/**
	 * Null means nothing is loaded, and doneEditing then does nothing. After each edit it is
	 * replaced by the rebuilt field.
	 */
	private MultiMethodField mSelectedField;

	/**
	 * The inputs are created before createFieldPanel, which adds their components. The editor
	 * listener is registered last, once every part it touches exists.
	 */
	public QuickTextFieldEditorPanel(final EditorWrapper editorWrapper) {
		mEditorWrapper = editorWrapper;
		mTitleField = createEditButtonField(Acceptor.ALPHA_NUMERIC_SPACE);
		mCueField = createEditButtonField(createCueFieldAcceptor());
		mContentField = createEditButtonField(Acceptor.ACCEPT_ALL);
		mInstructionLabel = new JLabel(NO_FIELD_SELECTED_INSTRUCTION, JLabel.LEFT);
		mPanel = createFieldPanel();
		mEditorWrapper.getEditor().addEditorListener(createFieldEditorListener(mEditorWrapper, this));
	}

	public JPanel getComponent() {
		return mPanel;
	}

	/**
	 * The field is stored before the null check, so a null argument clears the selection but keeps
	 * the values shown and the old range.
	 */
	public void fieldSelected(final TextRange fieldRange, final MultiMethodField selectedField) {
		mSelectedField = selectedField;
		if (selectedField == null) {
			DebugUtilities.printWarning("Tried to select a null field...giving up...");
			return;
		}
		mFieldRange = fieldRange;
		// Preset fields load as read-only, and doneEditing skips them.
		final boolean editable = !selectedField.isPresetField();
		loadDataInField(mTitleField, selectedField.getTitle(), editable);
		loadDataInField(mCueField, selectedField.getCue(), editable);
		loadDataInField(mContentField, selectedField.getContent(), editable);
		if (selectedField.isPresetField()) {
			mInstructionLabel.setText(PRESET_FIELD_INSTRUCTION);
		} else {
			mInstructionLabel.setText(FIELD_SELECTED_INSTRUCTION);
		}
	}

	/**
	 * Only the buttons are disabled and shown. The input values are not cleared.
	 */
	public void noFieldSelected() {
		mSelectedField = null;
		mTitleField.setButtonEnabled(false);
		mTitleField.showButton();
		mCueField.setButtonEnabled(false);
		mCueField.showButton();
		mContentField.setButtonEnabled(false);
		mContentField.showButton();
		mInstructionLabel.setText(NO_FIELD_SELECTED_INSTRUCTION);
	}

	/**
	 * Runs on focus loss of any of the three inputs. Each run rewrites the whole field, even if
	 * nothing changed.
	 */
	public void doneEditing() {
		if (mSelectedField == null) {
			return;
		}
		if (mSelectedField.isPresetField()) {
			return;
		}
		// Title and cue are lowercased, so a title "Heart Rate" is saved as "heart rate". The
		// default value keeps its case.
		final MultiMethodField field = new MultiMethodField(mTitleField.getValue().toLowerCase(), mCueField.getValue()
				.toLowerCase(), mContentField.getValue());
		replaceField(mFieldRange, field);
		mSelectedField = field;
	}

	/**
	 * Reports whether the range touches the start or end of the document, and convertToXml
	 * receives those flags. If conversion fails, replaceContent is never called. Both kinds of
	 * failure are only logged.
	 */
	public void replaceField(final TextRange fieldRange, final MultiMethodField field) {
		try {
			final Editor editor = mEditorWrapper.getEditor();
			final boolean replaceStart = editor.isStartOfDocument(fieldRange);
			final boolean replaceEnd = editor.isEndOfDocument(fieldRange);
			editor.replaceContent(fieldRange, new EditorContent(MultiMethodFieldUtils.convertToXml(field, replaceStart, replaceEnd)));
		} catch (final MultiMethodFieldFormatException e) {
			DebugUtilities.printException("Bad format in field: " + field.getTitle(), e);
		} catch (final EditorException e) {
			DebugUtilities.printException("Failed to replace field: " + field.getTitle(), e);
		}
	}

	/**
	 * Rejects null. It accepts letters, digits, spaces and '|', so "one|two" passes and "one,two"
	 * fails at the comma. An empty string passes because the loop never runs.
	 */
	public static Acceptor createCueFieldAcceptor() {
		return new Acceptor() {
			public boolean accept(final String input) {
				if (input == null) {
					return false;
				}
				for (int i = 0; i < input.length(); i++) {
					final char c = input.charAt(i);
					if (!StringUtils.isAlphanumericSpace(c + "") && (c != '|')) { //$NON-NLS-1$
						return false;
					}
				}
				return true;
			}
		};
	}

	/**
	 * Three rows, with the labels in column 0 and the inputs in column 1. The instruction label
	 * sits in column 2, spans all three rows and takes the spare width.
	 */
	private JPanel createFieldPanel() {
		final JPanel editPanel = new JPanel(new GridBagLayout());
		final GridBagBuilder gsb = new GridBagBuilder().setInsets(SMALL_INSET, SMALL_INSET, SMALL_INSET, SMALL_INSET).setAnchor(
				GridBagConstraints.WEST);
		int col = 0;
		int row = 0;
		editPanel.add(new JLabel("Title", JLabel.RIGHT), gsb.setLocation(col++, row).getConstraints()); //$NON-NLS-1$
		editPanel.add(mTitleField.getComponent(), gsb.setLocation(col++, row).getConstraints());
		editPanel.add(
				mInstructionLabel,
				gsb.setLocation(col, row).setAnchor(GridBagConstraints.NORTH).setSize(1, 3)
						.setFill(GridBagConstraints.HORIZONTAL, 1.0D, 0D).getConstraints());
		// Resets anchor, span and fill after the instruction label, so the later rows do not
		// inherit them.
		gsb.setAnchor(GridBagConstraints.WEST).setSize(1, 1).setFill(GridBagConstraints.NONE, 0D, 0D);
		col = 0;
		row++;
		editPanel.add(new JLabel("Voice Command", JLabel.RIGHT), gsb.setLocation(col++, row).getConstraints()); //$NON-NLS-1$
		editPanel.add(mCueField.getComponent(), gsb.setLocation(col++, row).getConstraints());
		col = 0;
		row++;
		editPanel.add(new JLabel("Default Value", JLabel.RIGHT), gsb.setLocation(col++, row).getConstraints()); //$NON-NLS-1$
		editPanel.add(mContentField.getComponent(), gsb.setLocation(col++, row).getConstraints());
		return editPanel;
	}

	private FocusListener createGenericFieldFocusListener() {
		return new FocusListener() {
			public void focusLost(final FocusEvent e) {
				doneEditing();
			}

			// Keeps the editor's selection on the field being edited while the user types in the
			// form.
			public void focusGained(final FocusEvent e) {
				try {
					mEditorWrapper.getEditor().selectRange(mFieldRange);
				} catch (final EditorException exc) {
					DebugUtilities.printException("Failed to select range", exc);
				}
			}
		};
	}

	private EditButtonField createEditButtonField(final Acceptor fieldValidator) {
		final EditButtonField editButtonField = new EditButtonField(fieldValidator);
		// The button stays disabled until a field is loaded.
		editButtonField.setButtonEnabled(false);
		editButtonField.addFieldFocusListener(createGenericFieldFocusListener());
		return editButtonField;
	}

	private void loadDataInField(final EditButtonField field, final String data, final boolean editable) {
		field.setButtonEnabled(true);
		field.setValue(""); //$NON-NLS-1$
		field.setValue(data);
		// A blank value shows only the Edit button. Otherwise the value is shown, editable or
		// read-only.
		if (StringCheck.isStringBlank(data)) {
			field.showButton();
		} else {
			if (editable) {
				field.showField();
			} else {
				field.showReadOnlyField();
			}
		}
	}

	/**
	 * Static, so the panel is passed in explicitly. It also runs during the constructor's
	 * registration, before the panel is fully returned.
	 */
	private static EditorListener createFieldEditorListener(final EditorWrapper editorWrapper,
			final QuickTextFieldEditorPanel fieldEditorPanel) {
		return new EditorListenerAdapter() {
			@Override
			public void cursorMoved() {
				try {
					final Editor editor = editorWrapper.getEditor();
					// Inside a field, the text of the current field range is parsed and selected.
					// A parse or editor failure is logged, and the panel keeps its previous state.
					if (editor.isCursorInField()) {
						final TextRange currentFieldRange = editor.getCurrentFieldRange();
						final MultiMethodField selectedField = MultiMethodFieldUtils.getFieldFromXml(editor.getContent(
								currentFieldRange).getContent());
						ReportEditorUtils.selectField(selectedField, currentFieldRange, editorWrapper, fieldEditorPanel);
					} else {
						fieldEditorPanel.noFieldSelected();
					}
				} catch (final EditorException e) {
					DebugUtilities.printException("Failed to select field", e);
				} catch (final MultiMethodFieldFormatException e) {
					DebugUtilities.printException("Failed to parse field from XML", e);
				}
			}
		};
	}
}
