package com.syrobex.core.eventrecording.lib;

import com.syrobex.core.eventrecording.lib.UnitValue;

/**
 * Stub supplying simple implementation of the unit value object
 *
 */
public class UnitValueImpl<U extends Enum<U>> implements UnitValue<U> {

	private final long mValue;
	private final U mUnit;

	/**
	 * Package-private; instances are created within this package.
	 */
	UnitValueImpl(long value, U unit) {
		mValue = value;
		mUnit = unit;
	}

	@Override
	public long getValue() {
		return mValue;
	}

	@Override
	public U getUnit() {
		return mUnit;
	}
}
