/*
 * Lists each input or action that a display mode can allow in the reporting window.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

public enum DisplayModeAbility {
	SELECT_TEMPLATE,
	SELECT_MACRO,
	EDIT_TEXT,
	CONTROL_AUDIO,
	DISCARD_AUDIO,
	EDIT_REPORT,
	SEND_TO_TRANSCRIPTIONIST,
	SIGN,
	SAVE_DRAFT;
}
