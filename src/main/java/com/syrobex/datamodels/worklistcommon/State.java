/*
 * Lists the worklist states; each pairs the string name used when states are passed as text with a
 * StateType saying whether it belongs to dictation or transcription.
 */
package com.syrobex.datamodels.worklistcommon;

public enum State {
	DICTATABLE("dictatable", StateType.DICTATION),
	DICTATE_RESERVED("dictate-reserved", StateType.DICTATION),
	DICTATE_PARKED("dictate-parked", StateType.DICTATION),
	/**
	 * The name differs from the constant: DICTATING is stored as dictate-locked, the string other
	 * code compares against.
	 */
	DICTATING("dictate-locked", StateType.DICTATION),
	DICTATED("dictated", StateType.DICTATION),
	ADDENDING("addending", StateType.DICTATION),
	ADDENDING_PARKED("addendum-parked", StateType.DICTATION),

	
	
	TRANSCRIBABLE("transcribable", StateType.TRANSCRIPTION),
	TRANSCRIBE_RESERVED("transcribe-reserved", StateType.TRANSCRIPTION),
	TRANSCRIBING("transcribe-locked", StateType.TRANSCRIPTION),
	TRANSCRIBED("transcribed", StateType.TRANSCRIPTION);

	private final String mStateName;
	private final StateType mType;

	State(String stateName, StateType type) {
		mStateName = stateName;
		mType = type;
	}

	public String getStateName() {
		return mStateName;
	}

	public StateType getType() {
		return mType;
	}

	@Override
	public String toString() {
		return getStateName();
	}
}
