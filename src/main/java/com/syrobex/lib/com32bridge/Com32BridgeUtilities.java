package com.syrobex.lib.com32bridge;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;

import ezjcom.JComVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class Com32BridgeUtilities
{
	private static final String ERROR_STRING = "[error]";

	/**
	 * Convert the variant to an int array.
	 * <p>
	 * If this method is given a variant representing:
	 * <li>A single value, it will be converted to an int and placed into an array of one int.
	 * <li>An array of ints, an equivalent int array will be returned.
	 * <li>An array of shorts, floats, doubles, Strings or variants, each element will be
	 * converted to an int and an equivalent int array will be returned.
	 * <p>
	 * Do not rely on the exactness of an int when using a cast From float/String
	 *
	 * @throws ComVariantParseException If a specification for a convertion of the variant to int not satisfied.
	 *
	 * @param comVariant	The variant to parse as an int array
	 */
	public static int[] extractIntArray(JComVariant comVariant) throws ComVariantParseException
	{
        DebugManager.getDefault().printDebug("Extracting int array from variant: " + comVariant
                + " of type " + comVariant.getType()
                + " of array type " + comVariant.getArrayType());

		// Let's try the easy methods first
		if (isNullType(comVariant) || isEmptyType(comVariant))
			return new int[] {};

		else if (comVariant.isIntArray())
			return comVariant.getIntArray();

		// Not an array type
		else if (!comVariant.isArray())
		{
		    DebugManager.getDefault().printDebug("comVariant is not an array! extracting 1 int");
			// A scalar becomes a one-element array. For example, a double 3.9 gives {3}.
			int variantInt = extractInt(comVariant);
			return new int[]{variantInt};
		}

		// Elements are shorts
		else if (comVariant.isShortArray())
		{
		    short[] shorts = comVariant.getShortArray();
			int[] answer = new int[shorts.length];
			for (int i = 0; i < shorts.length; i++)
				answer[i] = shorts[i];
			return answer;
		}

		// Elements are floats
		else if (comVariant.isFloatArray())
		{
			float[] floats = comVariant.getFloatArray();
			int[] answer = new int[floats.length];
			for (int i = 0; i < floats.length; i++)
				answer[i] = (int) floats[i];
			return answer;
		}

		// Elements are doubles
		else if (comVariant.isDoubleArray())
		{
			double[] doubles = comVariant.getDoubleArray();
			int[] answer = new int[doubles.length];
			for (int i = 0; i < doubles.length; i++)
				answer[i] = (int) doubles[i];
			return answer;
		}

		// Elements are Strings
		else if (comVariant.isStringArray())
		{
			String[] strings = comVariant.getStringArray();
			int[] answer = new int[strings.length];
			for (int i = 0; i < strings.length; i++)
				answer[i] = Integer.parseInt(strings[i]);
			return answer;
		}

		// Elements are variants
		else if (comVariant.isVariantArray())
		{
			JComVariant[] variantArray = comVariant.getVariantArray();
			int[] answer = new int[variantArray.length];
			for (int i = 0; i < variantArray.length; i++)
				answer[i] = extractInt(variantArray[i]);
			return answer;
		}

		else
			throw new ComVariantParseException("Cannot extract int array from variant"
			        + " of array type: " + comVariant.getArrayType(), comVariant);
	}

	/**
	 * Converts the variant to an int.
	 *
	 * @throws ComVariantParseException If a specific convertion is not met.
	 *
	 * @param comVariant	The variant to parse as an int.
	 */
	public static int extractInt(JComVariant comVariant)
		throws ComVariantParseException
	{
        DebugManager.getDefault().printDebug("Extracting int from variant: " + comVariant
                + " of type " + comVariant.getType());

		// This start value is never returned, because every branch either assigns or throws.
		int value = -1;

        if (comVariant.isBoolean())
        {
            JComVariant booleanVariant = comVariant;
            // Booleans map to 1 for true and 0 for false.
            value = (booleanVariant.getBoolean()
                     ? 1
                     : 0);
        }

		else if (comVariant.isByte())
		{
			JComVariant byteVariant = comVariant;
			value = byteVariant.getByte();
		}

		else if (comVariant.isDouble())
		{
			JComVariant doubleVariant = comVariant;
			// Casts truncate toward zero, so 7.99 becomes 7.
			value = (int) doubleVariant.getDouble();
		}

		else if (comVariant.isFloat())
		{
			JComVariant floatVariant = comVariant;
			value = (int) floatVariant.getFloat();
		}

		else if (comVariant.isInt())
		{
			JComVariant intVariant = comVariant;
			value = intVariant.getInt();
		}

		else if (comVariant.isShort())
		{
			JComVariant shortVariant = comVariant;
			value = shortVariant.getShort();

		}

		else if (comVariant.isString())
		{
			JComVariant stringVariant = comVariant;
			// A string like "12" gives 12. " 12" or "1.5" throws NumberFormatException.
			value = Integer.parseInt(stringVariant.getString());
		}


		else
			throw new ComVariantParseException(
				"Cannot extract int from variant", comVariant);

		return value;
	}

	/**
	 * Extract a string for debugging purposes from a variant.
	 *
	 * @throws ComVariantParseException
	 *
	 * @param comVariant			The variant to convert.
	 * @param resolveArraysAsString	If true, unsupported variants give an error marker instead of an exception.
	 */
	public static String extractDebugString(JComVariant comVariant, boolean resolveArraysAsString)
		throws ComVariantParseException
	{
		// A COM null gives a Java null, while an empty variant gives "".
		if (isNullType(comVariant))
			return null;

		else if (isEmptyType(comVariant))
			return "";

        else if (comVariant.isBoolean())
        {
            JComVariant booleanVariant = comVariant;
            return booleanVariant.getBoolean() + "";
        }

        else if (comVariant.isBooleanArray())
        {
            JComVariant booleanArrayVariant = comVariant;
            return ArrayUtils.toString(booleanArrayVariant.getBooleanArray()) + "";
        }

        else if (comVariant.isInt())
		{
			JComVariant intVariant = comVariant;
			return intVariant.getInt() + "";
		}
		else if (comVariant.isIntArray())
		{
			JComVariant intArrayVariant = comVariant;
			return ArrayUtils.toString(intArrayVariant.getIntArray()) + "";
		}


		else if (comVariant.isByte())
		{
			JComVariant byteVariant = comVariant;
			return byteVariant.getByte() + "";
		}
		else if (comVariant.isByteArray())
		{
			JComVariant byteArrayVariant = comVariant;
			return ArrayUtils.toString(byteArrayVariant.getByteArray()) + "";
		}


		else if (comVariant.isFloat())
		{
			JComVariant floatVariant = comVariant;
			return floatVariant.getFloat() + "";
		}
		else if (comVariant.isFloatArray())
		{
			JComVariant floatArrayVariant = comVariant;
			return ArrayUtils.toString(floatArrayVariant.getFloatArray()) + "";
		}


		else if (comVariant.isDouble())
		{
			JComVariant doubleVariant = comVariant;
			return doubleVariant.getDouble() + "";
		}

		else if (comVariant.isDoubleArray())
		{
			JComVariant doubleArrayVariant = comVariant;
			return ArrayUtils.toString(doubleArrayVariant.getDoubleArray()) + "";
		}


		else if (comVariant.isShort())
		{
			JComVariant shortVariant = comVariant;
			return shortVariant.getShort() + "";
		}

		else if (comVariant.isShortArray())
		{
			JComVariant shortArrayVariant = comVariant;
			return ArrayUtils.toString(shortArrayVariant.getShortArray()) + "";
		}


		else if (comVariant.isVariantArray())
		{
			JComVariant variantArrayVariant = comVariant;
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            boolean isFirst = true;
			// Elements are handled recursively, so a nested variant array prints as nested
			// brackets. For example: [1, [a, b]].
			for (JComVariant variant : variantArrayVariant.getVariantArray())
            {
                if (isFirst)
                    isFirst = false;
                else
                    sb.append(", ");
				sb.append(extractDebugString(variant, resolveArraysAsString));
            }
            sb.append("]");
			return sb.toString();
		}


		else if (comVariant.isCurrency())
		{
			JComVariant currencyVariant = comVariant;
			return currencyVariant.getCurrency() + "";
		}

		else if (comVariant.isCurrencyArray())
		{
			JComVariant currencyArrayVariant = comVariant;
			return ArrayUtils.toString(currencyArrayVariant.getCurrencyArray()) + "";
		}


		else if (comVariant.isDate())
		{
			JComVariant dateVariant = comVariant;
			return dateVariant.getDate() + "";
		}
		else if (comVariant.isDateArray())
		{
			JComVariant dateArrayVariant = comVariant;
			return ArrayUtils.toString(dateArrayVariant.getDateArray()) + "";
		}


		else if (comVariant.isDecimal())
		{
			JComVariant decimalVariant = comVariant;
			return decimalVariant.getDecimal() + "";
		}


		else if (comVariant.isString())
		{
			JComVariant stringVariant = comVariant;
			return stringVariant.getString() + "";
		}
		else if (comVariant.isStringArray())
		{
			JComVariant stringArrayVariant = comVariant;
			return ArrayUtils.toString(stringArrayVariant.getStringArray()) + "";
		}

		else if (resolveArraysAsString)
			return ERROR_STRING;

		else
			throw new ComVariantParseException(
				"Cannot extract String from variant", comVariant);
	}

	/**
	 * Returns a list of Strings from a variant.  Will parse nested variant structures if necessary.
	 * @param comVariant	The variant to parse as a list of Strings.
	 *
	 * @throws ComVariantParseException If a specific convertion is not met.
	 *
	 */
	public static List extractStringVariant(JComVariant comVariant)
			throws ComVariantParseException
	{
		// A null or empty variant gives an immutable empty list.
		if (isNullType(comVariant) || isEmptyType(comVariant))
			return Collections.emptyList();

		else if (comVariant.isString())
		{
			JComVariant stringVariant = comVariant;
			return CollectionUtilities.finalList(new String[] {stringVariant.getString()});
		}

		else if (comVariant.isStringArray())
		{
			JComVariant stringVariant = comVariant;
			return CollectionUtilities.finalList(
					stringVariant.getStringArray());
		}

		else if (comVariant.isVariantArray())
		{
			List results = new ArrayList();
			JComVariant arrayVariant = comVariant;

			JComVariant[] variantArray = arrayVariant.getVariantArray();

			if (variantArray == null)
				return Collections.EMPTY_LIST;
			else
			{
				// Nested variant arrays are flattened depth first into one list. For example,
				// ["a", ["b", "c"]] gives a, b, c.
				for (JComVariant subVariant : variantArray)
					results.addAll(extractStringVariant(subVariant));
			}

			return results;
		}

		else
			throw new ComVariantParseException(
				"Cannot parse collection of strings from variant", comVariant);
	}

	/**
	 * The check compares the raw variant type code.
	 */
	private static boolean isNullType(JComVariant comVariant)
	{
        // 1 is the COM null variant type
        return comVariant.getType() == 1;
	}

	private static boolean isEmptyType(JComVariant comVariant)
	{
        // 0 is the COM empty variant type
        return comVariant.getType() == 0;
	}

}
