package com.syrobex.rwl.util.typebinding;

/**
 * Type binding associating an enum with a mapping of values.
 */
public interface TypeBinding
{
	/**
	 * The enum constant this binding is tied to.
	 */
	Enum getEnum();

	Object getValue(Object value);
}
