package com.syrobex.lib.dicomtools;

public enum PrivateElement$DictionaryStrategy {
	/**
	 * Two choices, whether a private entry is added to the dictionary or not.
	 */
	ADD_TO_DICTIONARY, DO_NOT_ADD_TO_DICTIONARY;
}
