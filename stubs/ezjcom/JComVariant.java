/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): a COM VARIANT held
 * in Java, its type code following the COM VARTYPE numbers (arrays carry the VT_ARRAY flag).
 */
package ezjcom;

import java.math.BigDecimal;
import java.util.Date;

public class JComVariant
{
	public static final int VT_EMPTY = 0;
	public static final int VT_NULL = 1;
	public static final int VT_I2 = 2;
	public static final int VT_I4 = 3;
	public static final int VT_R4 = 4;
	public static final int VT_R8 = 5;
	public static final int VT_CY = 6;
	public static final int VT_DATE = 7;
	public static final int VT_BSTR = 8;
	public static final int VT_DISPATCH = 9;
	public static final int VT_BOOL = 11;
	public static final int VT_VARIANT = 12;
	public static final int VT_DECIMAL = 14;
	public static final int VT_UI1 = 17;
	public static final int VT_ARRAY = 0x2000;

	private final int mType;
	private final Object mValue;

	public JComVariant()
	{
		this(VT_EMPTY, null);
	}

	public JComVariant(int type, Object value)
	{
		mType = type;
		mValue = value;
	}

	public JComVariant(short value) { this(VT_I2, value); }
	public JComVariant(int value) { this(VT_I4, value); }
	public JComVariant(float value) { this(VT_R4, value); }
	public JComVariant(double value) { this(VT_R8, value); }
	public JComVariant(boolean value) { this(VT_BOOL, value); }
	public JComVariant(byte value) { this(VT_UI1, value); }
	public JComVariant(String value) { this(value == null ? VT_NULL : VT_BSTR, value); }
	public JComVariant(Date value) { this(VT_DATE, value); }
	public JComVariant(BigDecimal value) { this(VT_DECIMAL, value); }
	public JComVariant(JComObject value) { this(VT_DISPATCH, value); }
	public JComVariant(byte[] value) { this(VT_ARRAY | VT_UI1, value); }
	public JComVariant(short[] value) { this(VT_ARRAY | VT_I2, value); }
	public JComVariant(int[] value) { this(VT_ARRAY | VT_I4, value); }
	public JComVariant(float[] value) { this(VT_ARRAY | VT_R4, value); }
	public JComVariant(double[] value) { this(VT_ARRAY | VT_R8, value); }
	public JComVariant(boolean[] value) { this(VT_ARRAY | VT_BOOL, value); }
	public JComVariant(String[] value) { this(VT_ARRAY | VT_BSTR, value); }
	public JComVariant(JComVariant[] value) { this(VT_ARRAY | VT_VARIANT, value); }

	public int getType() { return mType; }
	public int getArrayType() { return isArray() ? mType & ~VT_ARRAY : VT_EMPTY; }
	public boolean isArray() { return (mType & VT_ARRAY) != 0; }

	public boolean isShort() { return mType == VT_I2; }
	public boolean isInt() { return mType == VT_I4; }
	public boolean isFloat() { return mType == VT_R4; }
	public boolean isDouble() { return mType == VT_R8; }
	public boolean isCurrency() { return mType == VT_CY; }
	public boolean isDate() { return mType == VT_DATE; }
	public boolean isString() { return mType == VT_BSTR; }
	public boolean isObject() { return mType == VT_DISPATCH; }
	public boolean isBoolean() { return mType == VT_BOOL; }
	public boolean isDecimal() { return mType == VT_DECIMAL; }
	public boolean isByte() { return mType == VT_UI1; }
	public boolean isShortArray() { return mType == (VT_ARRAY | VT_I2); }
	public boolean isIntArray() { return mType == (VT_ARRAY | VT_I4); }
	public boolean isFloatArray() { return mType == (VT_ARRAY | VT_R4); }
	public boolean isDoubleArray() { return mType == (VT_ARRAY | VT_R8); }
	public boolean isCurrencyArray() { return mType == (VT_ARRAY | VT_CY); }
	public boolean isDateArray() { return mType == (VT_ARRAY | VT_DATE); }
	public boolean isStringArray() { return mType == (VT_ARRAY | VT_BSTR); }
	public boolean isBooleanArray() { return mType == (VT_ARRAY | VT_BOOL); }
	public boolean isVariantArray() { return mType == (VT_ARRAY | VT_VARIANT); }
	public boolean isByteArray() { return mType == (VT_ARRAY | VT_UI1); }

	public short getShort() { return ((Number) mValue).shortValue(); }
	public int getInt() { return ((Number) mValue).intValue(); }
	public float getFloat() { return ((Number) mValue).floatValue(); }
	public double getDouble() { return ((Number) mValue).doubleValue(); }
	public long getCurrency() { return ((Number) mValue).longValue(); }
	public Date getDate() { return (Date) mValue; }
	public String getString() { return mValue == null ? null : mValue.toString(); }
	public Object getObject() { return mValue; }
	public boolean getBoolean() { return ((Boolean) mValue).booleanValue(); }
	public BigDecimal getDecimal() { return (BigDecimal) mValue; }
	public byte getByte() { return ((Number) mValue).byteValue(); }
	public short[] getShortArray() { return (short[]) mValue; }
	public int[] getIntArray() { return (int[]) mValue; }
	public float[] getFloatArray() { return (float[]) mValue; }
	public double[] getDoubleArray() { return (double[]) mValue; }
	public long[] getCurrencyArray() { return (long[]) mValue; }
	public Date[] getDateArray() { return (Date[]) mValue; }
	public String[] getStringArray() { return (String[]) mValue; }
	public boolean[] getBooleanArray() { return (boolean[]) mValue; }
	public JComVariant[] getVariantArray() { return (JComVariant[]) mValue; }
	public byte[] getByteArray() { return (byte[]) mValue; }

	public String toString()
	{
		return String.valueOf(mValue);
	}
}
