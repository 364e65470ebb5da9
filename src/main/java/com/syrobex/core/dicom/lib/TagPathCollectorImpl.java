/*
 * Tracks the DICOM tag path of the current position as a stack of integers while a parser walks
 * nested sequences and attributes. Each tag pushes its group and element, and a private-data
 * element is split into two byte entries. Each sequence adds an item-index slot that newItem
 * advances. Calls must be nested and balanced, and every end call must get the same flags as its
 * start call so that it pops exactly what was pushed.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class TagPathCollectorImpl implements TagPathCollector {

	private final Stack<Integer> mPath = new Stack<>();

	@Inject
	TagPathCollectorImpl() {

	}

	@Override
	public List<Integer> startSequence(final int tag, final boolean isPrivateData) {
		pushTag(tag, isPrivateData);
		final List<Integer> sequence = Lists.newArrayList(mPath);
		// The slot starts at -1 so the first newItem turns it into item index 0.
		mPath.push(-1);
		return sequence;
	}

	@Override
	public void endSequence(final boolean isPrivateData) {
		mPath.pop();
		popTag(isPrivateData);
	}

	@Override
	public List<Integer> newItem() {
		// Only valid inside a sequence: the top of the stack must be the item slot.
		mPath.push(mPath.pop() + 1);
		return currentPath();
	}

	@Override
	public List<Integer> startAttribute(final int tag, final boolean isPrivateData, final boolean isPrivateCreator) {
		pushTag(tag, isPrivateData && !isPrivateCreator);
		return currentPath();
	}

	@Override
	public void endAttribute(final boolean isPrivateData, final boolean isPrivateCreator) {
		popTag(isPrivateData && !isPrivateCreator);
	}

	private List<Integer> currentPath() {
		// This is a read-only view of the live stack, so it changes with later calls unless the
		// caller copies it.
		return Collections.unmodifiableList(mPath);
	}

	private void pushTag(final int tag, final boolean isPrivate) {
		mPath.push(group(tag));
		final int element = element(tag);
		if (isPrivate) {
			// Element 0x1012 pushes 0x10 and then 0x12.
			mPath.push((element >>> 8) & 0xFF);
			mPath.push(element & 0xFF);
		} else {
			mPath.push(element);
		}
	}

	private void popTag(final boolean isPrivate) {
		mPath.pop();
		mPath.pop();
		if (isPrivate) {
			mPath.pop();
		}
	}

	private Integer group(final int tag) {
		return (tag >>> 16) & 0xFFFF;
	}

	private int element(final int tag) {
		return tag & 0xFFFF;
	}
}
