package com.syrobex.lib.guiutilities.text;

import GuiUtilities.Util.Alerter;
import GuiUtilities.Util.DefaultAlerter;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text document filter that restricts length and the allowed characters. Rejected input is reported through an
 * {@link Alerter} to attract some attention from the user. This filter also limits the input to only the characters
 * that are acceptable. A maximum length of zero or less means no length limit.
 */
public class GenericDocumentFilter extends DocumentFilter {
	private final int mMaximumLength;
	private final Acceptor mAcceptor;
	private final Alerter mAlerter;

	public GenericDocumentFilter(int maximumLength, Alerter alerter) {
		this(maximumLength, Acceptor.ACCEPT_ALL, alerter);
	}

	public GenericDocumentFilter(int maximumLength, Acceptor acceptor) {
		this(maximumLength, acceptor, new DefaultAlerter());
	}

	public GenericDocumentFilter(int maximumLength) {
		this(maximumLength, new DefaultAlerter());
	}

	public GenericDocumentFilter(Acceptor acceptor) {
		// Zero turns off the length check, so only the acceptor restricts input.
		this(0, acceptor);
	}

	public GenericDocumentFilter(int maximumLength, Acceptor acceptor, Alerter alerter) {
		mMaximumLength = maximumLength;
		mAcceptor = acceptor;
		mAlerter = alerter;
	}

	@Override
	public void insertString(DocumentFilter.FilterBypass bypass, int offset, String string, AttributeSet attributes)
			throws BadLocationException {
		// An insert is a replace of zero characters, so both paths share the same length and
		// acceptor checks.
		replace(bypass, offset, 0, string, attributes);
	}

	@Override
	public void replace(DocumentFilter.FilterBypass bypass, int offset, int length, String candidate,
						AttributeSet attributes)
			throws BadLocationException {
		// Length after the edit: the new text, plus the current document, minus the removed span.
		// For example, a 10-character document replacing 3 characters with 5 gives 12. A null
		// candidate counts as 0.
		int totalLength = (candidate == null ? 0 : candidate.length()) + bypass.getDocument().getLength() - length;
		boolean checkLength = mMaximumLength > 0;
		boolean bigger = totalLength > mMaximumLength;
		// The acceptor sees only the incoming fragment, never the resulting document text.
		// Rejection is all-or-nothing, so an oversized paste is dropped whole rather than
		// truncated.
		if (mAcceptor.accept(candidate) && (!checkLength || !bigger)) {
			super.replace(bypass, offset, length, candidate, attributes);
		} else {
			// The document is left unchanged; the alert is the user's only feedback.
			mAlerter.alert();
		}
	}
}
