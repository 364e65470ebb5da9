package com.syrobex.lib.guiutilities.text;

import org.apache.commons.lang.StringUtils;

/**
 * Decides whether a string should be accepted.
 * <p>
 * This interface essentially allows custom implementations of input data validation.
 */
public interface Acceptor {
	/**
	 * The acceptor accepts every string.
	 */
	Acceptor ACCEPT_ALL = new Acceptor() {
		@Override
		public boolean accept(String str) {
			return true;
		}
	};

	/**
	 * The acceptor rejects all input.
	 */
	Acceptor ACCEPT_NOTHING = new Acceptor() {
		@Override
		public boolean accept(String str) {
			return false;
		}
	};

	/**
	 * The acceptor will only allow alphanumeric characters.
	 */
	Acceptor ALPHA_NUMERIC = new Acceptor() {
		@Override
		public boolean accept(String str) {
			// StringUtils.isAlphanumeric returns false for null and true for an empty string, so
			// clearing the field is accepted but a null candidate is rejected.
			return StringUtils.isAlphanumeric(str);
		}
	};

	/**
	 * The acceptor will only allow alphanumeric characters and spaces.
	 */
	Acceptor ALPHA_NUMERIC_SPACE = new Acceptor() {
		@Override
		public boolean accept(String str) {
			// Only the space character counts here; tabs and newlines are rejected. Null is
			// rejected and the empty string is accepted, as with ALPHA_NUMERIC.
			return StringUtils.isAlphanumericSpace(str);
		}
	};

	/**
	 * @param str A string to validate for acceptance.
	 * @return true if the string should be accepted; false otherwise.
	 */
	boolean accept(String str);
}
