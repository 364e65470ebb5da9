/*
 * JavaFX Control that installs a CustomHtmlEditorSkin in its constructor and forwards every
 * editing operation to it. Most public methods first call ensureFxApplicationThread, so they must
 * run on the FX thread; addEditorListener, isDirty and dispose skip that check. Formatting toggles
 * go through EditorCommand, mostly via the skin's handleCommand. Because getCustomSkin casts
 * getSkin(), replacing the skin with one of another type makes these methods throw
 * ClassCastException.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.dictionaries.DictionaryProvider;
import com.syrobex.lib.desktoputilities.quicktext.ShortcutQuickTextProvider;
import com.syrobex.lib.desktoputilities.util.JavaFxUtils;

import java.util.List;

import javafx.scene.control.Control;

public class CustomHtmlEditor extends Control {

	public CustomHtmlEditor(
			final ShortcutQuickTextProvider quickTextProvider,
			final DictionaryProvider dictionaryProvider,
			final boolean automaticSpelling,
			final List enabledCommands,
			final String cssFile,
			final String jsonFile) {
		// The skin receives every constructor argument and is set here, so the forwarding methods
		// can use it immediately after construction.
		setSkin(new CustomHtmlEditorSkin(this, quickTextProvider, dictionaryProvider, automaticSpelling, enabledCommands, cssFile, jsonFile));
	}

	public String getHtmlText() {
		JavaFxUtils.ensureFxApplicationThread();
		return getCustomSkin().getHTMLText();
	}

	public void loadHtmlPage(WebEngineLoadCompleteListener listener) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().loadHtmlPage(listener);
	}

	public void insertText(String text) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().insertTextAtCursor(text);
	}

	/**
	 * Only the HTML string from content.getContent() is inserted at the cursor, so content must be
	 * non-null.
	 */
	public void insertContent(EditorContent content, boolean directedByUser) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().insertHtmlAtCursor(content.getContent());
	}

	public void setContent(EditorContent content) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().setContent(content.getContent());
	}

	/**
	 * The position is handed to the skin unchanged; this class applies no range check.
	 */
	public void setCarretPosition(final int carretPosition) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().setCarretPosition(carretPosition);
	}

	public void toggleBold() {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().handleCommand(EditorCommand.BOLD);
	}

	public void toggleUnderline() {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().handleCommand(EditorCommand.UNDERLINE);
	}

	public void toggleItalic() {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().handleCommand(EditorCommand.ITALIC);
	}

	/**
	 * Runs the command directly instead of through handleCommand. UNORDERED_LIST is one of the
	 * key-filtered commands that the behavior's callAction refuses to run.
	 */
	public void toggleUnorderedList() {
		JavaFxUtils.ensureFxApplicationThread();
		EditorCommand.UNORDERED_LIST.executeCommand(getCustomSkin());
	}

	public void toggleOrderedList() {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().handleCommand(EditorCommand.ORDERED_LIST);
	}

	public void toggleSection() {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().toggleSection();
	}

	public void setAutomaticSpellCheck(boolean spellCheckingOn) {
		JavaFxUtils.ensureFxApplicationThread();
		getCustomSkin().setSpellCheckingOn(spellCheckingOn);
	}

	public boolean isAutomaticSpellCheck() {
		JavaFxUtils.ensureFxApplicationThread();
		return getCustomSkin().isSpellCheckingOn();
	}

	/**
	 * Unlike the editing methods, this method and the two that follow make no FX thread check.
	 */
	public void addEditorListener(EditorListener editorListener) {
		getCustomSkin().addEditorListener(editorListener);
	}

	public boolean isDirty() {
		return getCustomSkin().isDirty();
	}

	public void dispose() {
		getCustomSkin().dispose();

	}

	/**
	 * Casts whatever skin is installed; the constructor installs a CustomHtmlEditorSkin.
	 */
	private CustomHtmlEditorSkin getCustomSkin() {
		return (CustomHtmlEditorSkin) getSkin();
	}
}
