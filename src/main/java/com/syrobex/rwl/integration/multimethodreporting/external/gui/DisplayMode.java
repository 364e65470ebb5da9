package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import static com.syrobex.rwl.integration.multimethodreporting.external.gui.DisplayModeAbilitySet.*;

/**
 * Each mode pairs a set of allowed UI abilities with the button labels to show. Addendum modes use
 * the addendum labels for Sign and Send to Transcriptionist.
 */
public enum DisplayMode {

	/**
	 * Used on initial load of the UI, clears all content.
	 */
	EMPTY,

	/**
	 * Used to display existing draft/final report, not meant for editing.
	 */
	READONLY,

	/**
	 * Before the draft is received from the downstream system, we should still let the user create the report and
	 * record dictation.
	 */
	LIVE_DICTATION_WITH_AUDIO(LIVE_WITH_AUDIO_ABILITIES),
	/**
	 * Unlike the with-audio mode, this one allows neither sending to a transcriptionist nor saving
	 * a draft.
	 */
	LIVE_DICTATION_NO_AUDIO(LIVE_NO_AUDIO_ABILITIES),

	/**
	 * The dictation was successfully fetched and associated with the order, now the user has the option of editing the
	 * report.
	 */
	INTERACTIVE_DICTATION(INTERACTIVE_ABILITIES),

	/**
	 * Besides editing text and signing, this mode can still pick templates, but it cannot send to
	 * a transcriptionist.
	 */
	INTERACTIVE_DICTATION_LIVE_BYPASS(LIVE_BYPASS_ABILITIES),

	NO_REPORT_ADDENDUM(NO_REPORT_ADDENDUM_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL),
	NO_REPORT_NO_AUDIO_ADDENDUM(NO_REPORT_NO_AUDIO_ADDENDUM_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL),
	ADDENDUM_LIVE(LIVE_ADDENDUM_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL),
	/**
	 * This mode uses the default button labels, not the addendum ones.
	 */
	ADDENDUM_LIVE_NO_AUDIO(ADDENDUM_LIVE_NO_AUDIO_ABILITIES),

	/**
	 * This is a sub case of addendum mode, where the user is given the original dictation and report for to compose
	 * the addendum.
	 */
	ADDENDUM_INTERACTIVE(INTERACTIVE_ADDENDUM_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL),
	ADDENDUM_INTERACTIVE_LIVE_BYPASS(LIVE_BYPASS_ADDENDUM_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL),

	/* failed to retrieve dictation/report */
	DICTATION_FAILED_DRAFT_RETRIEVAL(FAILED_DRAFT_RETRIEVAL_ABILITIES),

	/**
	 * Shares its ability set with DICTATION_FAILED_DRAFT_RETRIEVAL; only the labels differ.
	 */
	ADDENDUM_FAILED_DRAFT_RETRIEVAL(FAILED_DRAFT_RETRIEVAL_ABILITIES, DisplayMode.ADDENDUM_SIGN_LABEL,
			DisplayMode.ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL);

	public static final String DEFAULT_SIGN_LABEL = "Sign";
	public static final String DEFAULT_SAVE_LABEL = "Save As Draft";
	public static final String DEFAULT_SEND_TO_TRANSCRIPTIONIST_LABEL = "Send to Transcriptionist";
	public static final String ADDENDUM_SIGN_LABEL = "Sign Addendum";
	public static final String ADDENDUM_SEND_TO_TRANSCRIPTIONIST_LABEL = "Send Addendum to Transcriptionist";

	private final DisplayModeAbilitySet mAbilitySet;
	private final String mSignLabel;
	private final String mSendToTranscriptionistLabel;
	private final String mSaveLabel;

	/**
	 * Modes declared without arguments, EMPTY and READONLY, get no abilities, so can returns false
	 * for every ability.
	 */
	private DisplayMode() {
		this(NO_ABILITIES);
	}

	private DisplayMode(DisplayModeAbilitySet abilitySet) {
		this(abilitySet, DEFAULT_SIGN_LABEL, DEFAULT_SEND_TO_TRANSCRIPTIONIST_LABEL);
	}

	private DisplayMode(DisplayModeAbilitySet abilitySet, String signLabel,
			String sendToTranscriptionistLabel) {
		mAbilitySet = abilitySet;
		mSignLabel = signLabel;
		mSendToTranscriptionistLabel = sendToTranscriptionistLabel;
		// The save label is the same in every mode.
		mSaveLabel = DEFAULT_SAVE_LABEL;
	}

	/**
	 * Checks membership in this mode's fixed ability set.
	 */
	public boolean can(final DisplayModeAbility ability) {
		return mAbilitySet.getAbilities().contains(ability);
	}

	public String getSignLabel() {
		return mSignLabel;
	}

	public String getSendToTranscriptionistLabel() {
		return mSendToTranscriptionistLabel;
	}

	public String getSaveLabel() {
		return mSaveLabel;
	}
}
