package com.syrobex.rwl.integration.multimethodreporting.multimodal;

import com.syrobex.lib.desktoputilities.editor.DefaultEditorWrapper;

/**
 * Provides method to fetch style values to be used in the editing area of the editor.
 */
public interface MultiModalEditorRenderStyleProvider {

	/**
	 * @return the style sheet for the editor background.
	 */
	String getBackground();

	/**
	 * @return the style sheet for the background of the content in the editor.
	 */
	String getContentBackground();

	/**
	 * @return the style sheet for the foreground of the content in the editor.
	 */
	String getContentForeground();

	/**
	 * @return the style sheet for the background of a field.
	 */
	String getFieldBackground();

	/**
	 * @return the style sheet for the foreground of a field.
	 */
	String getFieldForeground();

	/**
	 * Fetches the font size used by the editor for the given text size.
	 *
	 * @param textSize The size we wish to get the font size for.
	 * @return the font size
	 */
	String getTextSize(DefaultEditorWrapper.TextSize textSize);
}
