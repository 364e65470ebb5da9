package DataTransformation;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Transform is a utility class that transforms a data type into another.
 * Transform only exports static functions for transforming data types.
 *
 */
public class Transform
{
    public static int[] getArrayFromIntegerCollection(Collection collection)
    {
        // Sized from size(), so the collection must not change while it is copied.
        int[] arrayValues = new int[collection.size()]; // allocate fixed-size vector

        int index = 0; // iterate and load
        for (Iterator iter = ((Collection<Integer>)collection).iterator(); iter.hasNext(); )
        {
            // A non-Integer element throws ClassCastException; a null one fails unboxing with
            // NullPointerException.
            Integer number = ((Integer)iter.next());

            arrayValues[index++] = (int)number;
        }

        return (arrayValues);
    }



    public static double[] getArrayFromDoubleCollection(Collection collection)
    {
        double[] arrayValues = new double[collection.size()]; // allocate fixed-size vector

        int index = 0; // iterate and load
        for (Iterator iter = ((Collection<Number>)collection).iterator(); iter.hasNext(); )
        {
            Number number = ((Number)iter.next());

            // Any Number works, e.g. Integer 3 becomes 3.0; long values above 2^53 may lose
            // precision.
            arrayValues[index++] = number.doubleValue();
        }

        return (arrayValues);
    }



    public static String[] getArrayFromStringCollection(Collection collection)
    {
        String[] arrayValues = new String[collection.size()]; // allocate fixed-size vector

        int index = 0; // iterate and load
        for (Iterator iter = ((Collection<String>)collection).iterator(); iter.hasNext(); )
        {
            String string = ((String)iter.next());

            arrayValues[index++] = string;
        }

        return (arrayValues);
    }



    public static String[] getArrayFromHashKeys(Hashtable hashKeys)
    {
        // Every key must be a String; order follows the Hashtable's iteration.
        String[] strings = getArrayFromStringCollection(hashKeys.keySet());

        return (strings);
    }



    public static String[] getArrayFromVector(Vector vector)
    {
        String[] stringArray = getArrayFromStringCollection(vector);

        return (stringArray);
    }



    /**
     * Builds JavaScript assignments of the form key = "escaped value"; one per line.
     *
     * @param keyValuePairs map of variable names to string values
     * @return the JavaScript assignments
     */
    public static String getJavascriptParameterList(Map keyValuePairs)
    {
        // get an initial string buffer somewhat bigger than predicted,
        // so that it (hopefully) doesn't have to grow during copying.

        StringBuffer parameters = new StringBuffer(keyValuePairs.size()
                                                   * 20);

        // Lines come out in the map's key iteration order; keys are written unescaped.
        for (Iterator iter = ((Set<String>)keyValuePairs.keySet()).iterator();
             iter.hasNext();)
        {
            String key = (String)iter.next();

            parameters.append(key);
            parameters.append(" = ");
            parameters.append("\"");
            // Values must be Strings; escaping keeps embedded quotes from ending the literal, e.g.
            // You are "ugly" becomes You are \"ugly\".
            parameters.append(StringEscapeUtils.escapeJavaScript((String)keyValuePairs.get(key)));
            parameters.append("\"");
            parameters.append(";");
            parameters.append("\n");
        }

        return (parameters.toString());
    }



    /**
     * Prints the result only; nothing is checked.
     */
    private static void testGetJavascriptParameterList()
    {
        Hashtable pairs = new Hashtable();

        pairs.put("__USERNAME__", "testuser");
        pairs.put("__COLOR__", "green");
        pairs.put("__CAR__", "Honda");
        pairs.put("__LAST_NAME__", "O'Reilly");
        pairs.put("__QUOTE__", "You are \"ugly\"");

        System.out.println("----> " + getJavascriptParameterList(pairs));
    }



    public static void main(String[] arg)
    {
        testGetJavascriptParameterList();
    }
}
