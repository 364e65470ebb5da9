/*
 * Holds a series' attributes in a shared table and supplies static helpers for them: checking an
 * attribute map against a key-to-class map, parsing and formatting slash-separated date-time text,
 * and turning escape sequences back into characters. Subclasses name their series type.
 */
package MelvaVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Abstract base class for series properties, held as a table of attributes. Subclasses implement
 * {@link AbstractSeriesProperties#getSeriesType}.
 */
public abstract class AbstractSeriesProperties {
  static private final SimpleDateFormat DATE_MINUTE_FORMAT =
	new SimpleDateFormat("yyyy/MM/dd HH:mm");
  static private final SimpleDateFormat DATE_SECOND_FORMAT =
	new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  public Hashtable attributes = new Hashtable();

  public Object getAttribute(String key) {
	return attributes.get(key);
  }

  public Hashtable getAttributes() {
	return this.attributes;
  }

  public abstract String getSeriesType();

  /**
   * Uses the map passed in, not the field. It passes only if every key is a key of types and its
   * value is an instance of that class. An empty map passes, a null value always fails isInstance,
   * and the first bad entry throws.
   */
  public void validateAttributes(Map attributes, Map types) {
	for(Iterator i = attributes.keySet().iterator(); i.hasNext(); ) {
	  Object key = i.next();
	  Object value = attributes.get(key);

	  if (!(types.containsKey(key))) {
        throw new IllegalArgumentException("invalid series key: " + key);
	  }
      else {
	    Class c = (Class)types.get(key);
        if (!c.isInstance(value)) {
          throw new IllegalArgumentException("invalid value for key " + key +
	        ": " + value + ": " + "must be instance of " + c);
        }
	  }
	}
  }

  /**
   * Tries the seconds pattern first and falls back to the minutes pattern, so text without a
   * seconds field still parses. Both methods are synchronized because the two static
   * SimpleDateFormat instances are shared and not thread-safe.
   */
  synchronized public static Date parseDate(String s) throws ParseException {
	try {
      return DATE_SECOND_FORMAT.parse(s);
	} catch (ParseException e) {
      return DATE_MINUTE_FORMAT.parse(s);
	}
  }

  synchronized public static String formatDate(Date d) {
	return DATE_SECOND_FORMAT.format(d);
  }

  /**
   * Replaces each escape with its character, in table order; for example a\F\b becomes a|b.
   * quoteReplacement keeps the backslashes literal in both the pattern and the replacement.
   */
  public static String unescape(String s) {
	for(int i = 0; i < ESCAPE_SEQUENCES.length; i++) {
      s = s.replaceAll(Matcher.quoteReplacement(ESCAPE_SEQUENCES[i][1]),
	      Matcher.quoteReplacement(ESCAPE_SEQUENCES[i][0]));
	}

	return s;
  }

  // this list is ordered such that backslash gets processed
  // before any of the escapes that use it
  private static final String[][] ESCAPE_SEQUENCES = {
	{"\\", "\\E\\"},
	{"|", "\\F\\"},
	{"^", "\\S\\"},
	{"&", "\\T\\"},
	{"~", "\\R\\"}
  };
}
