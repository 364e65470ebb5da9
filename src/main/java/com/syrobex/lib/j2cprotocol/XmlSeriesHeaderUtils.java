package com.syrobex.lib.j2cprotocol;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class XmlSeriesHeaderUtils {

    public XmlSeriesHeaderUtils() {
        // empty constructor
    }

    /**
     * Converts a java.util.List of Strings into a double[] of values.
     *
     * @param list
     *            java.util.List of Strings to be converted
     *
     * @return double[] of values represented by Strings in the List
     *
     **/
    public static double[] getDoubleArray(List list) throws SeriesHeaderMissingValueException {
        // An empty list is rejected just like null, so a returned array always has at least one
        // element.
        if (list == null || list.isEmpty()) {
            throw new SeriesHeaderMissingValueException("Cannot parse null or empty list<string>");
        }
        double[] result = new double[list.size()];
        for (int i = 0; i < result.length; i++) {
            try {
                // Every element must be a String, or the cast throws ClassCastException, which is
                // not wrapped. Surrounding whitespace and "NaN" parse without error.
                result[i] = Double.parseDouble((String) list.get(i));
            } catch (NumberFormatException e) {
                // Parse failures are reported as a missing value, so callers handle bad text and
                // absent text in the same way.
                throw new SeriesHeaderMissingValueException(e.toString());
            }
        }
        return result;
    }

    /**
     * Converts Collection of strings of integers into a vector of Integers.
     *
     * @param collection
     *            List/Collection of strings of integers values
     *
     * @returns java.util.Vector of Integer values
     */
    public static Vector getIntVector(Collection collection) throws SeriesHeaderMissingValueException {
        // A null collection gives null, but an empty collection gives an empty Vector. Any
        // unparsable element aborts the whole conversion.
        if (collection == null) {
            return null;
        }
        Vector sequence = new Vector();
        for (Iterator it = collection.iterator(); it.hasNext();) {
            String content = (String) it.next();
            sequence.add(new Integer(getInt(content)));
        }
        return sequence;
    }

    /**
     * Converts a string to a double.
     *
     * @param element
     *            String to be converted
     *
     * @return the double value represented by the String
     *
     */
    public static double getDouble(String element) throws SeriesHeaderMissingValueException {
        // A null string is treated as a missing value and is not passed on to the parser.
        if (element == null) {
            throw new SeriesHeaderMissingValueException("Cannot parse a null string");
        }
        try {
            return Double.parseDouble(element);
        } catch (NumberFormatException e) {
            throw new SeriesHeaderMissingValueException(e.toString());
        }
    }

    public static Float[] convertDoublesToFloats(double[] dpa) {

        // An empty array maps to null, the same as a null array, so callers cannot tell the two
        // apart.
        if (dpa == null || dpa.length == 0) {
            return null;
        }

        Float[] fpa = new Float[dpa.length];

        for (int i = 0; i < dpa.length; i++) {
            // Narrowing to float can lose precision. For example, 0.1 becomes 0.1f, and values
            // beyond the float range become infinity.
            fpa[i] = new Float(dpa[i]);
        }

        return fpa;
    }

    public static Double convertStringToDouble(String s) throws SeriesHeaderMissingValueException {
        return new Double(getDouble(s));
    }

    public static Float convertStringToFloat(String s) throws SeriesHeaderMissingValueException {
        // Parsed as a double and then narrowed, so it has the same precision loss as
        // convertDoublesToFloats.
        return new Float(getDouble(s));
    }

    public static Integer[] integerVectorToArray(Vector vec, int num) {
        // Returns null unless the size is exactly num. Elements must be Integer, or the cast
        // throws.
        if (vec == null || vec.size() != num)
            return null;
        Integer[] array = new Integer[num];
        for (int i = 0; i < num; i++)
            array[i] = (Integer) vec.get(i);
        return array;
    }

    public static Object[] doubleVectorToArray(Vector vec, int num) {
        return SeriesHeader.doubleVectorToArray(vec, num);
    }

    public static Integer convertStringToInteger(String s) {
        try {
            // Both null and malformed input end in NumberFormatException and give null. Unlike
            // getInt, this never throws.
            return new Integer(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Vector getVector(String[] x) {
        // Only the first three entries are read, and the array must have at least three. A null
        // entry or unparsable text gives null instead of a partial vector.
        if ((x != null) && (x[0] != null) && (x[1] != null) && (x[2] != null)) {
            try {
                Vector v = new Vector();
                v.add(new Double(x[0]));
                v.add(new Double(x[1]));
                v.add(new Double(x[2]));
                return v;
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts a string to a int.
     *
     * @param element
     *            String to be converted
     *
     * @return the int value represented by the String
     *
     */
    public static int getInt(String element) throws SeriesHeaderMissingValueException {
        if (element == null) {
            throw new SeriesHeaderMissingValueException("Cannot parse a null string");
        }
        try {
            // Whole numbers only: "1.0" or " 1" are rejected. Values outside the int range also
            // fail and are reported as missing.
            return Integer.parseInt(element);
        } catch (NumberFormatException e) {
            throw new SeriesHeaderMissingValueException(e.toString());
        }

    }

}
