package com.syrobex.lib.guiutilities.text;

import com.google.common.base.Preconditions;

import java.util.regex.Pattern;

/**
 * An Acceptor implementation that matches all strings <em>except</em> those that match a given {@link Pattern}.
 */
public class ExcluderAcceptor implements Acceptor {
	private final Pattern mDisallowedPattern; //The pattern that dictates all of the text to avoid.

	public ExcluderAcceptor(String disallowedPattern) {
		// A null pattern is refused here, so the "none" branch in toString is never reached
		// through this constructor.
		Preconditions.checkNotNull(disallowedPattern,
				"Regex should not be null. Use Acceptor.ACCEPT_ALL instead.");

		mDisallowedPattern = Pattern.compile(disallowedPattern);
	}

	@Override
	public boolean accept(String candidate) {
		// Uses find(), so a match anywhere in the candidate rejects it. For example, "[0-9]"
		// rejects "ab1". A null candidate (a pure deletion) is always accepted.
		return candidate == null || !mDisallowedPattern.matcher(candidate).find();
	}

	@Override
	public String toString() {
		return "Pattern: " + (mDisallowedPattern == null ? "none" : "["+mDisallowedPattern.pattern()+"]");
	}
}
