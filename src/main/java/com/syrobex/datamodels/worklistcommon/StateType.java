package com.syrobex.datamodels.worklistcommon;

/**
 * This enum represents the two types of work the user can do:
 * dictation and transcription.
 */
public enum StateType {
	DICTATION, TRANSCRIPTION
}
