/*
 * Builds the editor's Swing actions, keyed by their display label, for formatting, table
 * insertion, field and section navigation, text size, and undo and redo. Each action runs its work
 * against the editor returned by getEditor() when it fires. Most wrap an EditorRunnable supplied
 * by AbstractEditorActions. Every action catches EditorException and logs it rather than passing
 * it on, so a failed command leaves the caller's event handling undisturbed.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.google.common.collect.Maps;
import com.syrobex.lib.desktoputilities.editor.AbstractEditorActions;
import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.TableConfiguration;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.SpeechMikeButtonEvent;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.editor.MultiModalEditorUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class EditorActions extends AbstractEditorActions {

	public EditorActions(Editor editor) {
		super(editor);
	}

	@Override
	public Map buildActionMap() {
		// Keys are the plain labels, such as "Bold" or "Next Field". The format, table and simple
		// actions pass a null name to AbstractAction, so the label survives only as this key and
		// as the tooltip text.
		Map actions = Maps.newHashMap();

		actions.put("Bold", buildTextFormatAction(createToggleBoldRunnable(), DesktopUtilitiesGuiCache.loadImage("bold.png"), "Bold", KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK)));
		actions.put("Underline", buildTextFormatAction(createToggleUnderlineRunnable(), DesktopUtilitiesGuiCache.loadImage("underline.png"), "Underline", KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK)));
		actions.put("Italic", buildTextFormatAction(createToggleItalicRunnable(), DesktopUtilitiesGuiCache.loadImage("italic.png"), "Italic", KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK)));

		actions.put("Table", createTableAction());

		// Subsection, Section and List get no keyboard shortcut: a null accelerator is stored as
		// ACCELERATOR_KEY.
		actions.put("Subsection", buildTextFormatAction(createToggleSubSectionRunnable(), MultiModalEditorUtils.loadImage("SubSection.png"), "Subsection", null));
		actions.put("Section", buildTextFormatAction(createToggleSectionRunnable(), MultiModalEditorUtils.loadImage("Section.png"), "Section", null));
		actions.put("List", buildTextFormatAction(createToggleListRunnable(), DesktopUtilitiesGuiCache.loadImage("list.png"), "List", null));

		// The four navigation actions pass true, so they ignore events raised by a SpeechMike
		// button press. They all load the same "x.png" icon.
		actions.put("Previous Field", createSimpleAction("x.png", "Previous Field", "Navigating to previous field", createNavigateToPreviousFieldRunnable(), null, true));
		actions.put("Next Field", createSimpleAction("x.png", "Next Field", "Navigating to next field", createNavigateToNextFieldRunnable(), null, true));
		actions.put("Previous Section", createSimpleAction("x.png", "Previous Section", "Navigating to previous section", createNavigateToPreviousSectionRunnable(), null, true));
		actions.put("Next Section", createSimpleAction("x.png", "Next Section", "Navigating to next section", createNavigateToNextSectionRunnable(), null, true));

		actions.put("Text size", createTextSizeAction());

		// Undo and Redo use the five-argument overload, which does not filter SpeechMike presses.
		actions.put("Undo", createSimpleAction("Undo.png", "Undo", "Undoing the last edition done in the editor", createUndoRunnable(), KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK)));
		actions.put("Redo", createSimpleAction("Redo.png", "Redo", "Redoing the last undone in the editor", createRedoRunnable(), KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK)));

		return actions;
	}

	/**
	 * The action is named "Zoom" but only reacts to a specially built event that carries the new
	 * size; ordinary clicks do nothing but log.
	 */
	private Action createTextSizeAction() {
		return new AbstractAction("Zoom") {
			{
				putValue(SHORT_DESCRIPTION, "Preview Font Size");
			}

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					// Both checks must pass. A plain ActionEvent from a button click fails them
					// and only produces a warning, while a TextSizeEvent with ID 1337 has its size
					// passed to the editor.
					if (event.getID() == 1337 && event instanceof DefaultEditorWrapper.TextSizeEvent) {
						getEditor().setTextSize(((DefaultEditorWrapper.TextSizeEvent)event).getTextSize());
					} else {
						DebugUtilities.printWarning("Text size action could not handle event: " + event);
					}
				} catch (EditorException e) {
					DebugUtilities.printException("Text size action could not set text size in editor", e);
				}
			}
		};
	}

	/**
	 * Icon-only action: the null name leaves just the icon and tooltip visible. The accelerator
	 * may be null.
	 */
	private Action buildTextFormatAction(final EditorRunnable editorRunnable, ImageIcon icon,
										 final String description, KeyStroke accelerator) {
		return new AbstractAction(null, icon) {
			{
				putValue(SHORT_DESCRIPTION, description);
				putValue(ACCELERATOR_KEY, accelerator);
			}

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					editorRunnable.execute(getEditor());
				} catch (EditorException e) {
					// The description is reused in the log, e.g. "Error while toggling Bold".
					DebugUtilities.printException("Error while toggling " + description, e);
				}
			}
		};
	}

	private Action createTableAction() {
		return new AbstractAction(null, MultiModalEditorUtils.loadImage("Table.png")) {
			{
				putValue(SHORT_DESCRIPTION, "Table");
			}

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					DebugUtilities.printTrace("Showing table configuration dialog");
					// The dialog's owner is found by walking up from the editor component.
					// getAncestorOfClass yields null when no JFrame encloses it.
					JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, getEditor().getComponent());
					TableConfigurationDialog dialog = new TableConfigurationDialog(frame);
					TableConfiguration tableConfiguration = dialog.showDialog();
					// A null configuration from the dialog inserts nothing.
					if (tableConfiguration != null) {
						getEditor().insertTable(tableConfiguration);
					}
				} catch (EditorException e) {
					DebugUtilities.printException("Error while adding table.", e);
				}
			}
		};
	}

	/**
	 * Convenience overload with SpeechMike filtering turned off.
	 */
	private Action createSimpleAction(String icon, final String shortDescription, final String actionMessage,
									  final EditorRunnable runnable, KeyStroke accelerator) {
		return createSimpleAction(icon, shortDescription, actionMessage, runnable, accelerator, false);
	}

	private Action createSimpleAction(String icon, final String shortDescription, final String actionMessage,
									  final EditorRunnable editorRunnable, KeyStroke accelerator,
									  final boolean checkForSpeechMikePress) {
		return new AbstractAction(null, MultiModalEditorUtils.loadImage(icon)) {

			{
				putValue(SHORT_DESCRIPTION, shortDescription);
				putValue(ACCELERATOR_KEY, accelerator);
			}

			@Override
			public void actionPerformed(ActionEvent event) {
				// Ignore events that come from a SpeechMike button press when asked to.
				if (checkForSpeechMikePress && SpeechMikeButtonEvent.isPressed(event)) {
					return;
				}

				try {
					// The message is traced before the runnable runs, so the log shows the attempt
					// even when execute throws.
					DebugUtilities.printTrace(actionMessage);
					editorRunnable.execute(getEditor());
				} catch (EditorException e) {
					DebugUtilities.printException("Error while : " + actionMessage, e);
				}
			}
		};
	}

}
