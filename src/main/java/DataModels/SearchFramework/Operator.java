package DataModels.SearchFramework;

import StringUtilities.SplitQuoted;
import StringUtilities.StringEscape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Enumeration of operations that can be used in comparisons
 * in the search framework.
 * <p>
 * The definitions of the operators are stored locally and statically.
 *
 */
public abstract class Operator
{
    /**
     * Map of Operators by name.
     * All registered search operators are put in this map at construction.
     */
    private static Map mNameMap = new HashMap();

    /**
     * Operators that always evaluate its criteria as true
     */
    public static final Operator TRUE = createConstantOperator(true);

    /**
     * Operators that always evaluate its criteria as false
     */
    public static final Operator FALSE = createConstantOperator(false);

    /**
     * Creates an operator that always evaluates the search term truth to
     * the passed in constant.
     * @param constantResult -The constant result for all the boolean operations
     * @return An operator that always evaluates to true or false dependent
     * upon the input parameter
     */
    private static Operator createConstantOperator(final boolean
            constantResult)
    {
        // The constant operators are registered by name in mNameMap like any other, so
        // fromString("True") returns TRUE.
        String name = constantResult ? "True" : "False";
        // mNameMap is declared above TRUE and FALSE, so it already exists when they register. Any
        // new static operator must also come after it in the source, or construction will hit a
        // null map.
        return new Operator(name, CASE_INSENSITIVE)
        {
            public boolean isTrue(String actual, String expected)
            {
                return constantResult;
            }
        };
    }

    /**
     * Value of true for case sensitivity passed into the operator constructor.
     */
    private static boolean CASE_SENSITIVE = true;
    /**
     * Value of false for case sensitivity passed into the operator
     * constructor.
     */
    private static boolean CASE_INSENSITIVE = false;

    /**
     * The expression: actual equals expected, ignoring case and surrounding
     * whitespace.
     */
    public static final Operator EQUALS
            = new Operator("Equals", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            // Both sides are trimmed, so " abc " equals "ABC".
            return actual.trim().equalsIgnoreCase(expected.trim());
        }
    };

    /**
     * The negation of the EQUALS operator.
     */
    public static final Operator NOT_EQUALS
            = new Operator("NotEquals", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return !EQUALS.isTrue(actual, expected);
        }
    };

    /**
     * The expression: actual contains every item of expected (case
     * insensitive supported)
     */
    public static final Operator CONTAINSALL
            = new Operator("Contains", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {

            // The check is a substring test on the lowercased actual, not a whole-word test: "cat"
            // is found in "concatenate".
            String acLo = actual.toLowerCase();

            // evaluate that each element of expected exists in actual
            Iterator it = splitOperand(expected.toLowerCase()).iterator();
            while (it.hasNext())
            {
                // If the split gives no items, the loop never runs and CONTAINSALL returns true.
                if (!containsWord(acLo, (String) it.next()))
                    return false;
            }
            return true;
        }
    };

    /**
     * The expression: actual contains any item of expected (case insensitive
     * supported)
     */
    public static final Operator CONTAINSANY
            = new Operator("ContainsAny", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            String acLo = actual.toLowerCase();

            // evaluate whether any element of expected exists in actual
            Iterator it = splitOperand(expected.toLowerCase()).iterator();
            while (it.hasNext())
            {
                // If the split gives no items, the loop never runs and CONTAINSANY returns false,
                // so CONTAINSNONE returns true.
                if (containsWord(acLo, (String) it.next()))
                    return true;
            }
            return false;
        }
    };

    /**
     * The expression: actual does not contain any item of expected (case
     * insensitive supported)
     */
    public static final Operator CONTAINSNONE
            = new Operator("ContainsNone", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return !(CONTAINSANY.isTrue(actual, expected));
        }
    };

    /**
     * The expression: actual begins with expected (case insensitive supported)
     * Implements java String startsWith method
     */
    public static final Operator BEGINS
            = new Operator("Begins", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return actual.trim().toLowerCase().startsWith(
                    expected.trim().toLowerCase());
        }
    };

    /**
     * The expression: actual <= expected (case sensitive).
     * Does a java String compareTo on the actual and expected value and
     * checks if the result is <= 0
     */
    public static final Operator LESSEQUAL
            = new Operator("LessEqual", CASE_SENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            // compareTo orders by UTF-16 code unit, so "Z" < "a" and "10" < "9". Numbers and dates
            // only order correctly when written in a fixed-width form, such as
            // Term.getValueFromLong or getValueFromDate.
            return actual.compareTo(expected) <= 0;
        }
    };

    /**
     * The expression: actual < expected (case sensitive).
     * Does a java String compareTo on the actual and expected value and
     * checks if the result is < 0
     */
    public static final Operator LESS
            = new Operator("Less", CASE_SENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return actual.compareTo(expected) < 0;
        }
    };

    /**
     * The expression: actual >= expected (case sensitive).
     * Does a java String compareTo on the actual and expected value and
     * checks if the result is >= 0
     */
    public static final Operator GREATEREQUAL
            = new Operator("GreaterEqual", CASE_SENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return actual.compareTo(expected) >= 0;
        }
    };

    /**
     * The expression: actual > expected (case sensitive).
     * Does a java String compareTo on the actual and expected value and
     * checks if the result is > 0
     */
    public static final Operator GREATER
            = new Operator("Greater", CASE_SENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            return actual.compareTo(expected) > 0;
        }
    };

    /**
     * The expression: actual ~= expected (case insensitive).
     * WARNING: this is not supported as an actual Operator!!!
     */
    public static final Operator SIMPLE_MATCH
            = new Operator("SimpleMatch", CASE_INSENSITIVE)
    {
        public boolean isSupported()
        {
            return false;
        }

        public boolean isTrue(String actual, String expected)
        {
            return false;
        }
    };

    /**
     * The expression: actual is exactly one of the items of expected (case
     * insensitive supported)
     */
    public static final Operator EXACTLYIN
            = new Operator("ExactlyIn", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            String acLo = actual.toLowerCase();

            // evaluate whether actual equals any element of expected
            Iterator it = splitOperand(expected.toLowerCase()).iterator();
            while (it.hasNext())
            {
                // Only actual is trimmed; each expected item is compared as the split returns it.
                if (acLo.trim().equalsIgnoreCase((String) it.next()))
                    return true;
            }
            return false;
        }
    };

    /**
     * The expression: the items of actual equal the items of expected.
     * Implements is equalCollection in Apache commons CollectionUtils
     * @see CollectionUtils
     */
    public static final Operator COLLECTION_EQUAL
            = new Operator("CollectionEqual", CASE_INSENSITIVE)
    {
        public boolean isTrue(String actual, String expected)
        {
            // The split returns sets, so duplicates and order are ignored: "a a b" and "b a"
            // compare equal.
            return CollectionUtils.isEqualCollection(
                    splitOperand(actual.toLowerCase()),
                    splitOperand(expected.toLowerCase())
            );
        }
    };

    /**
     * The expression: any item of actual is exactly one of expected (case
     * insensitive supported)
     * Creates CollectionContainsOperator with Operator.EXACTLYIN method
     */
    public static final Operator EXACTLY_IN_COLLECTION =
        createCollectionContainsOperator("ExactlyInCollection", Operator.EXACTLYIN);

    /**
     * The expression: any item of actual equals expected
     * Uses the EQUALS operator
     */
    public static final Operator COLLECTION_CONTAINS_EXACTLY =
        createCollectionContainsOperator("CollectionContainsExactly", Operator.EQUALS);

    /**
     * The expression: any item of actual is greater than or equal expected
     * Implements java String >= method
     */
    public static final Operator COLLECTION_CONTAINS_GREATER_OR_EQUAL =
        createCollectionContainsOperator(
            "CollectionContainsGreaterOrEquals", Operator.GREATEREQUAL);

    /**
     * The expression: any item of actual is less than or equal expected
     * Implements java String <= method
     */
    public static final Operator COLLECTION_CONTAINS_LESS_OR_EQUAL =
        createCollectionContainsOperator(
            "CollectionContainsLessOrEquals", Operator.LESSEQUAL);

    /**
     * @param itemComparator -Operator applied to each item of the actual value
     * @param name -Name of the comparator operator
     * @return -New operator
     */
    private static Operator createCollectionContainsOperator(
            String name,
            final Operator itemComparator
    )
    {
        // The new operator takes the item comparator's case sensitivity. This affects Term.equals
        // and hashCode, even though both strings are lowercased before comparing.
        return new Operator(name, itemComparator.isCaseSensitive())
        {
            public boolean isTrue(String actual, String expected)
            {
                // Both sides are lowercased, so the comparison ignores case even when
                // itemComparator is case sensitive. For example, LESSEQUAL then orders "B" like
                // "b".
                String acLo = actual.toLowerCase();

                Set items = Operator.splitOperand(acLo);

                String expLo = expected.toLowerCase();

                // if any of the items is true then the collection condition is
                // true
                for (Iterator iterator = items.iterator();
                     iterator.hasNext();)
                {
                    if (itemComparator.isTrue((String) iterator.next(), expLo))
                    {
                        return true;
                    }
                }
                return false;
            }
        };
    }


    /**
     * @return Collection of all default operators
     */
    public static Collection getKnownOperators()
    {
        // This is a live read-only view, so operators registered later appear in it.
        return Collections.unmodifiableCollection(mNameMap.values());
    }

    /**
     * @return The known operator with the given name, or else an unsupported
     * placeholder operator that always evaluates to true
     */
    public static Operator createNoLogicOperator(String name)
    {
        Operator op = (Operator) mNameMap.get(name);
        if (op != null)
        {
            return op;
        }
        // The placeholder is not registered (registerName false), so each unknown name gives a new
        // instance. Two such terms are then never equal, because Term.equals compares operators by
        // identity.
        return new Operator(name, false, CASE_SENSITIVE)
        {
            public boolean isSupported()
            {
                return false;
            }

            public boolean isTrue(String actual, String expected)
            {
                return true;
            }
        };
    }

    private String mName;
    private final boolean mCaseSensitive;

    /**
     * Private constructor for Operator.
     * @param label The name of this operator.
     */
    private Operator(String label, boolean registerName, boolean caseSens)
    {
        mName = label;
        mCaseSensitive = caseSens;
        if (registerName)
        {
            // A later operator with the same label replaces the earlier one in mNameMap, for both
            // fromString and getKnownOperators.
            mNameMap.put(label, this);
        }
    }

    /**
     * Private constructor for Operator with registry.
     * Calls private constructor with "true" to registerName so it will
     * be part of the static "enum"
     * @param label The name of this operator.
     */
    private Operator(String label, boolean caseSens)
    {
        this(label, true, caseSens);
    }

    public String getName()
    {
        return mName;
    }

    /**
     * Gets the string value of the Operator.
     * @return The String interpretation of the Operator.
     */
    public String toString()
    {
        return mName;
    }

    /**
     * Gets instance of Operator by name.
     * @param label
     *  Name of the Operator to get.
     * @return Operator with the name in label.
     */
    public static Operator fromString(String label)
    {
        // Returns null for an unknown label; createNoLogicOperator returns a placeholder instead.
        return (Operator) mNameMap.get(label);
    }

    /**
     * @return -If the operator is supported locally or should just be ignored
     */
    public boolean isSupported()
    {
        return true;
    }

    /**
     * @return true if sensitive to case for text comparison
     */
    public boolean isCaseSensitive()
    {
        return mCaseSensitive;
    }

    /**
     * Checks if the boolean operator evaluates to true.
     * For example, EQUALS expression returns whether the actual String value
     * equals the expected String value.
     * @param actual -Actual String value of the attribute in the
     * search method.
     * @param expected -Expected String value given in the
     * search term
     */
    public abstract boolean isTrue(String actual, String expected);

    /**
     * Splits a String operand into a List of strings.
     * Quotation characters are treated as string delimiters.
     * All operands for multiple comparisons (eg. CONTAINSALL) should be
     * constructed using this method.
     * @param operand
     *  String operand to split.
     * @return A list of strings in the operand.
     */
    public static List splitOperandOrdered(String operand)
    {
        return new SplitQuoted('"').split(operand);
    }

    /**
     * Splits a String operand into a Set of strings.
     * Quotation characters are treated as string delimiters.
     * All operands for multiple comparisons (eg. CONTAINSALL) should be
     * constructed using this method.
     * @param operand
     *  String operand to split.
     * @return A set of strings in the operand.
     */
    public static Set splitOperand(String operand)
    {
        // The HashSet removes duplicates and loses the item order; use splitOperandOrdered when
        // order matters.
        return new HashSet(new SplitQuoted('"').split(operand));
    }

    /**
     * Joins the strings in a Collection into a Operator operand.
     * Quotation characters are treated as string delimiters.
     * All operands for multiple comparisons (e.g. CONTAINSALL) should be
     * constructed using this method.
     * Pattern: "aa" SPACE "bb" SPACE "cc"
     * @param operands
     *  List of String operands to join.
     * @return The String equivalent of the collection of operands.
     */
    public static String joinOperand(Collection operands)
    {
        StringBuffer operand = new StringBuffer();
        Iterator it = operands.iterator();
        while (it.hasNext())
        {
            // Embedded quote characters are not escaped, so an item containing '"' does not split
            // back into the same items.
            operand.append(
                    "\"" + (String) it.next() + "\"");
            if (it.hasNext())
                operand.append(" ");
        }

        return new String(operand);
    }

    /**
     * Determine if a string is contained within another string.
     *
     * @param str
     *  String to search within.  Can be null.
     * @param word
     *  String to search for.  Should never be null.
     * @return true if found at any position, false otherwise.
     */
    private static boolean containsWord(String str, String word)
    {
        return str != null && str.indexOf(word) >= 0;
    }

    /*
     * SimpleMatch Search Technique
     * ***************************
     * Below are methods used to evaluate simple match searching by
     * splitting a string in tokens
     */

    /**
     * Splits a simple match string into tokens. The wildcards * and ? are
     * tokens of their own; a backslash keeps the following character in the
     * current token.
     */
    public static List tokenizeSimpleMatch(final String inputString)
    {
        return new Object()
        {
            private final String mInputString = inputString;

            private int mPosition = 0;
            private List mTokens = new ArrayList(100);
            private StringBuffer mCurrentToken;

            /**
             * @return Simple matched terms
             */
            public List getTokens()
            {
                // Empty input gives an empty list rather than a single empty token.
                if (mInputString.length() == 0)
                {
                    return mTokens;
                }

                for (; ; )
                {
                    if (mPosition >= mInputString.length())
                    {
                        endPreviousToken();
                        return mTokens;
                    }

                    final char currentChar = getCurrentChar();
                    switch (currentChar)
                    {
                        case '*':
                        case '?':
                            endPreviousToken();
                            // Each wildcard becomes a token of its own: "ab*c" gives "ab", "*",
                            // "c".
                            addToCurrentToken(getCurrentChar());
                            mPosition++;
                            endPreviousToken();
                            break;
                        case '\\':
                            addToCurrentToken(getCurrentChar());
                            mPosition++;
                            // A trailing backslash has no following character, so getCurrentChar
                            // throws IllegalStateException here.
                            addToCurrentToken(getCurrentChar());
                            mPosition++;
                            break;
                        default:
                            addToCurrentToken(getCurrentChar());
                            mPosition++;
                            break;
                    }
                }
            }

            /**
             * @return Current character indicated by mPosition
             */
            public char getCurrentChar()
            {
                if (mPosition >= mInputString.length())
                {
                    throw new IllegalStateException("Bad String");
                }

                return mInputString.charAt(mPosition);
            }

            /**
             * Adds character to StringBuffer mCurrentToken
             */
            public void addToCurrentToken(char character)
            {
                if (mCurrentToken == null)
                {
                    mCurrentToken = new StringBuffer();
                }

                mCurrentToken.append(character);
            }

            /**
             * Ends a previous token and start of a new one
             */
            public void endPreviousToken()
            {
                if (mCurrentToken != null)
                {
                    // Tokens are trimmed, so spaces around a wildcard are dropped and a token of
                    // only spaces becomes "".
                    mTokens.add(new String(mCurrentToken).trim());
                }
                mCurrentToken = null;
            }

        }.getTokens();
    }

    /**
     * Escapes the special characters back slash (\), asterisk (*) and
     * question mark (?) with the addition of another back slash.
     *
     * @param notEscaped The string to make escaped.
     * @return The input string escaped.
     */
    public static String escapeForSimpleMatch(String notEscaped)
    {
        return StringEscape.escapeCharacters(
                notEscaped,
                "\\*?",
                '\\');
    }

    /**
     * Unescapes the special characters back slash (\), asterisk (*) and
     * question mark (?) that were escaped with a back slash.
     *
     * @param escaped The escaped string to unescape.
     * @return The input string unescaped.
     */
    public static String unescapeForSimpleMatch(String escaped)
    {
        return StringEscape.unescapeCharacters(
                escaped,
                "\\*?",
                '\\');
    }

}
