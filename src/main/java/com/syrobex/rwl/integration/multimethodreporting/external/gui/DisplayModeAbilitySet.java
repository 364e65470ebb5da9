/*
 * Names the fixed combinations of DisplayModeAbility values that a display mode can allow. Each
 * constant holds a set built once from its constructor arguments.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import static com.syrobex.rwl.integration.multimethodreporting.external.gui.DisplayModeAbility.*;

import DataStructures.CollectionUtilities;

import java.util.Set;

public enum DisplayModeAbilitySet {

	/**
	 * Passes no arguments, so its set is empty.
	 */
	NO_ABILITIES,

	LIVE_WITH_AUDIO_ABILITIES(SELECT_TEMPLATE, CONTROL_AUDIO, DISCARD_AUDIO, EDIT_REPORT, SEND_TO_TRANSCRIPTIONIST,
			SAVE_DRAFT),

	LIVE_NO_AUDIO_ABILITIES(SELECT_TEMPLATE, CONTROL_AUDIO, DISCARD_AUDIO, EDIT_REPORT),

	/**
	 * Has the same members as INTERACTIVE_ADDENDUM_ABILITIES, just as LIVE_BYPASS_ABILITIES
	 * matches LIVE_BYPASS_ADDENDUM_ABILITIES; the constants still differ as enum values.
	 */
	INTERACTIVE_ABILITIES(SELECT_MACRO, EDIT_TEXT, CONTROL_AUDIO, SEND_TO_TRANSCRIPTIONIST, SIGN, SAVE_DRAFT),

	LIVE_BYPASS_ABILITIES(SELECT_TEMPLATE, SELECT_MACRO, EDIT_TEXT, CONTROL_AUDIO, SIGN, SAVE_DRAFT),

	ADDENDUM_LIVE_NO_AUDIO_ABILITIES(CONTROL_AUDIO, DISCARD_AUDIO, EDIT_REPORT),

	NO_REPORT_ADDENDUM_ABILITIES(CONTROL_AUDIO, DISCARD_AUDIO, SEND_TO_TRANSCRIPTIONIST, SAVE_DRAFT),

	NO_REPORT_NO_AUDIO_ADDENDUM_ABILITIES(CONTROL_AUDIO, DISCARD_AUDIO),

	LIVE_ADDENDUM_ABILITIES(CONTROL_AUDIO, DISCARD_AUDIO, EDIT_REPORT, SEND_TO_TRANSCRIPTIONIST, SAVE_DRAFT),

	LIVE_BYPASS_ADDENDUM_ABILITIES(SELECT_TEMPLATE, SELECT_MACRO, EDIT_TEXT, CONTROL_AUDIO, SIGN, SAVE_DRAFT),

	INTERACTIVE_ADDENDUM_ABILITIES(SELECT_MACRO, EDIT_TEXT, CONTROL_AUDIO, SEND_TO_TRANSCRIPTIONIST, SIGN, SAVE_DRAFT),

	/**
	 * The only non-empty set without CONTROL_AUDIO.
	 */
	FAILED_DRAFT_RETRIEVAL_ABILITIES(EDIT_REPORT, SEND_TO_TRANSCRIPTIONIST, SAVE_DRAFT);

	private final Set mAbilities;

	private DisplayModeAbilitySet(final DisplayModeAbility... abilities) {
		mAbilities = CollectionUtilities.finalSet(abilities);
	}

	/**
	 * Returns the stored set itself on each call.
	 */
	public Set getAbilities() {
		return mAbilities;
	}
}
