/*
 * Describes one log message: its level, its narrative text and its argument names in order, which
 * Logger.log pairs with caller values by position.
 */
package com.syrobex.volumerendering.lib.logging;

public class Message {

	/**
	 * Enum catalogues implement this to supply one prebuilt Message per constant.
	 */
	public interface MessageEnum {

		public Message getMessage();

	}

	public enum Type {

		/** Messages always output to the log */
		ALWAYS,

		/** Debug messages */
		DEBUG, 

		/** Informational messages */
		INFO,

		/** Warning messages */
		WARN,

		/** Error messages */
		ERROR

	}

	private final Type mType;
	private final String mNarrative;
	private final String[] mArgNames;

	public Message(Type type, String narrative, String[] argNames) {
		mType = type;
		mNarrative = narrative;
		mArgNames = argNames;
	}

	public Type getType() {
		return mType;
	}

	public String getNarrative() {
		return mNarrative;
	}

	public String getArgName(int argIndex) {
		// Any index without a name, including a null name list, yields an empty string instead of
		// throwing.
		if (mArgNames == null || argIndex < 0 || argIndex >= mArgNames.length) {
			return "";
		}
		return mArgNames[argIndex];
	}
	
}
