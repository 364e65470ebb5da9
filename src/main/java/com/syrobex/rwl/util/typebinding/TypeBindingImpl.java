/*
 * Binds one enum constant to an identity mapping, so getValue returns its argument unchanged.
 */
package com.syrobex.rwl.util.typebinding;

public class TypeBindingImpl implements TypeBinding
{
	private final Enum mEnum;

	public TypeBindingImpl(Enum value)
	{
		mEnum = value;
	}

	@Override
	public Enum getEnum()
	{
		return mEnum;
	}

	@Override
	public Object getValue(Object value)
	{
		return value;
	}
}
