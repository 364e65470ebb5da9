package DataModels.SearchFramework;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

/**
 * A search term consisting of an attribute, operand and value which
 * can evaluate against a match.
 *
 */
public class Term
{
    /**
     * String representation for the date, formatted such that string ordering
     * is equal to date ordering. For example, 20021221T235900.000+0000
     */
    private static final DateFormat DATE_FORMATTER
            = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSSZ");

    static
    {
        // Formatting in GMT makes the string independent of the JVM's default zone, so values
        // compare in time order as plain strings.
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * true statement - always returns true
     */
    public static final Term TRUE
            = new Term("", Operator.TRUE, "");

    /**
     * false statement - always returns false
     */
    public static final Term FALSE
            = new Term("", Operator.FALSE, "");

    private final String mAttribute;
    private final Operator mOperator;
    private final String mValue;

    /**
     * Constructor for Term
     *
     * @param attribute - Search term attribute
     * @param operator - Logical operator
     * @param value - Search term value
     */
    public Term(String attribute, Operator operator, String value)
    {
        if (operator == null)
        {
            throw new NullPointerException("Null term operator");
        }
        if (attribute ==null)
        {
            throw new NullPointerException("Null term attribute");
        }
        if (value == null)
        {
            throw new NullPointerException("Null term value");
        }
        mAttribute = attribute;
        mOperator = operator;
        mValue = value;
    }

    /**
     * Constructor for Term converts the Date into a String representation.
     *
     * @param attribute - Search term attribute
     * @param operator - Logical operator
     * @param date - Search term date attribute
     */
    public Term(String attribute, Operator operator, Date date)
    {
        this(attribute, operator, getValueFromDate(date));
    }

    /**
     * Clone of a search term
     * @param term Term to clone
     */
    public Term(Term term)
    {
        this(term.getAttribute(), term.getOperator(), term.getValue());
    }

    /**
     * @return The search attribute of this term.
     */
    public String getAttribute()
    {
        return (mAttribute);
    }

    /**
     * @return The search operator of this term.
     */
    public Operator getOperator()
    {
        return (mOperator);
    }

    /**
     *
     * @return The search value of this term.
     */
    public String getValue()
    {
        return (mValue);
    }

    /**
     * @return Date representation of the term's value
     */
    public Date getValueAsDate()
    {
        return getValueAsDate(mValue);
    }

    /**
     * @param longValue Long value to convert
     * @return The long value as a zero-padded string
     */
    public static String getValueFromLong(Long longValue)
    {
        // Padding to 20 digits makes string order follow number order for non-negative values: 42
        // becomes "00000000000000000042". A negative sign is padded after the zeros, so negative
        // values do not order correctly.
        return padForLong("" + longValue);
    }

    /**
     * @param longStringValue Long value returned as a padded string
     * @return Long value as a string that contains at least 20 digits
     */
    private static String padForLong(String longStringValue)
    {
        return StringUtils.leftPad(longStringValue, 20, "0");
    }

    /**
     * @param value String value of the date to be compare
     * @return Date representation of the inputted String
     */
    public static Date getValueAsDate(String value)
    {
        // because we're using a shared DateFormat, we need to synchronize
        // access.
        synchronized (DATE_FORMATTER)
        {
            try
            {
                // A value that does not match the pattern becomes an unchecked RuntimeException
                // wrapping the ParseException.
                return (DATE_FORMATTER.parse(value));
            }
            catch (ParseException e)
            {
                throw (new RuntimeException(e));
            }
        }
    }

    /**
     * @param date Date to convert into a String equivalent
     * @return String representation of the inputted date
     */
    public static String getValueFromDate(Date date)
    {
        // because we're using a shared DateFormat, we need to synchronize
        // access.
        synchronized (DATE_FORMATTER)
        {
            return (DATE_FORMATTER.format(date));
        }
    }

    /**
     * First check if the source supports the given term attribute, value and operation
     * @param source Source to perform comparison to
     * @return If the search term is supported by the source
     */
    public boolean isSupported(OperandLookup source)
    {
        return (source.isSupportedAttribute(mAttribute) &&
                source.isSupportedValue(mAttribute, mValue) && 
                mOperator.isSupported());
    }

    /**
     * Determines if this term is satisfied in the context of the given
     * object.
     *
     * @param object The object being searched. Cannot be <tt>null</tt>.
     * @param source The source used to look up the attribute and value.
     * @return <tt>true</tt> if the term is satisfied, <tt>false</tt> if not.
     *         If the term is not supported by the source, the term is
     *         considered satisfied.
     */
    public boolean isSatisfied(Object object, OperandLookup source)
    {
        if (!isSupported(source))
        {
            // An unsupported attribute, value or operator counts as a match, so the term widens
            // the result instead of filtering it out.
            return true;
        }
        String actualString = source.lookupAttribute(mAttribute, object);

        String expectedString = source.lookupValue(mAttribute, mValue);
        // A null lookup on either side counts as no match; it does not fall back to the
        // unsupported case above.
        if (actualString == null || expectedString == null)
        {
            return false;
        }
        return (mOperator.isTrue(actualString, expectedString));
    }

    /**
     * Returns the String representation of the Term.
     * @param attribute The attribute as a renderable String.
     * @param value The value as a renderable String.
     * @return The String representation.
     */
    private String toString(String attribute, String value)
    {
        String termEquivalent = "Term <" + attribute + "> "
            + this.getOperator() + " <" + value + ">";
        return (termEquivalent);
    }

    /**
     * Returns the String representation of the Term.
     * @see #toString(String attribute, String value)
     */
    public String toString()
    {
        return (this.toString(this.getAttribute(), this.getValue()));
    }

    /**
     * Compares the attribute, operator and value to determine if this term
     * equals the specified object.
     *
     * In the value comparison, a case-sensitive comparison is applied
     * if operator == case sensitive, otherwise the comparison is case
     * insensitive.
     *
     * See {@link Operator#isCaseSensitive()}.
     *
     * @param o The object to compare.
     * @return <tt>true</tt> if the objects are equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof Term))
        {
            return false;
        }
        Term term = (Term) o;

        boolean attributeEqual = mAttribute == null ?
                                 term.mAttribute == null : mAttribute.equals(term.mAttribute);

        // Operators compare by identity, which works because registered operators are single
        // shared instances.
        boolean operatorEqual = mOperator == term.mOperator;

        boolean valueEqual = mValue == null ?
                             term.mValue == null : compareValue(
                mValue, term.mValue, mOperator.isCaseSensitive());

        return attributeEqual && operatorEqual && valueEqual;
    }

    /**
     * Compares 2 string values based on case sensitivity.
     *
     * @param first the first value
     * @param second the second value
     * @param isCaseSensitive if case-sensitive, case for both strings must
     *                        match, otherwise ignore case
     * @return <tt>true</tt> if the strings are equal
     */
    private boolean compareValue(String first,
                                 String second,
                                 boolean isCaseSensitive)
    {
        if (isCaseSensitive)
        {
            return first.equals(second);
        }
        else
        {
            return first.equalsIgnoreCase(second);
        }
    }


    /**
     * Each hash field is multiplied/added by these constants.
     */
    private static final int HASH_MULTIPLIER = 37;
    private static final int HASH_CODE_BASE = 17;

    /**
     * Returns the hash code for this object.
     *
     * The hash code is generated using 3 fields: attribute, operator and value.
     * The value hash code is generated from the operator's case sensitivity.
     * See {@link Operator#isCaseSensitive()}.
     * @return int - hash code of this object
     */
    public int hashCode()
    {
        int hash = HASH_CODE_BASE;
        if (mAttribute != null)
        {
            hash = HASH_MULTIPLIER * hash + mAttribute.hashCode();
        }
        if (mOperator != null)
        {
            hash = HASH_MULTIPLIER * hash + mOperator.hashCode();
        }

        if (mValue != null)
        {
            // Lowercasing the value for case-insensitive operators keeps the hash consistent with
            // the equalsIgnoreCase check in equals.
            hash = HASH_MULTIPLIER * hash
                    + (mOperator.isCaseSensitive() ?
                       mValue : mValue.toLowerCase()).hashCode();
        }

        return hash;
    }
}
