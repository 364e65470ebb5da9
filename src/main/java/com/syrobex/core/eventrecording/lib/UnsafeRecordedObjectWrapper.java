package com.syrobex.core.eventrecording.lib;

import com.syrobex.common.eventrecording.lib.UnsafeRecordedObject;

/**
 * Wrapper for {@link UnsafeRecordedObject} that delegates to the wrapped object.
 *
 */
public class UnsafeRecordedObjectWrapper implements UnsafeRecordedObject {

	/**
	 * Reference to the actual object being recorded.
	 */
	private final UnsafeRecordedObject mObject;

	/**
	 * Constructor of the class.
	 *
	 * @param object
	 *            reference to the actual object being recorded.
	 */
	UnsafeRecordedObjectWrapper(UnsafeRecordedObject object) {
		// No null check; a null object fails on the first delegated call.
		mObject = object;
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public Object getObject() {
		return mObject.getObject();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public String render() {
		return mObject.render();
	}
}
