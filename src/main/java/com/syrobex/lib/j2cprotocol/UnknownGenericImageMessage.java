/*
 * Stores a message code given at construction and an ordered list of strings, serving them through
 * the GenericImageMessage accessors. Strings come back in the order they were added, and an index
 * outside the list throws IndexOutOfBoundsException.
 */
package com.syrobex.lib.j2cprotocol;

import com.google.common.collect.Lists;

import java.util.List;

public class UnknownGenericImageMessage extends GenericImageMessage {

	private final int mMessageCode;
	private final List mList = Lists.newArrayList();

	public UnknownGenericImageMessage(final int messageCode) {
		mMessageCode = messageCode;
	}

	@Override
	public final void addString(final String str) {
		mList.add(str);
	}

	@Override
	public final String getString(final int index) {
		return (String) mList.get(index);
	}

	@Override
	public final int getNumberOfStrings() {
		return mList.size();
	}

	@Override
	public int getCode() {
		return mMessageCode;
	}
}
