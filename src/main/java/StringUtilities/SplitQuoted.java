/*
 * Splits a string into tokens at unquoted white space in one pass, flipping a quoted flag at each
 * quote character and dropping the quote. With the quote " the input a "b c" gives [a, b c]; null
 * gives an empty list.
 */
package StringUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a string at white space, keeping what stands between two quote characters together.
 * The quote characters themselves are dropped.
 */
public class SplitQuoted {

    private final char mQuote;

    public SplitQuoted(char quote) {
        mQuote = quote;
    }

    public List<String> split(String s) {
        List<String> result = new ArrayList<String>();
        if (s == null) {
            return result;
        }
        StringBuilder buf = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == mQuote) {
                quoted = !quoted;
                // A quote starts a token even with nothing between the quotes, so "" yields an
                // empty string token.
                inToken = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inToken) {
                    result.add(buf.toString());
                    buf.setLength(0);
                    inToken = false;
                }
            } else {
                buf.append(c);
                inToken = true;
            }
        }
        // An unclosed quote keeps the rest of the string in this last token.
        if (inToken) {
            result.add(buf.toString());
        }
        return result;
    }
}
