package MelvaVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A StringPredicate that applies a regular expression pattern to a string.
 */
public class RegexFilter implements StringPredicate {
    /** The string representation of the Pattern. */
    private final String pattern;
    
    /** The precompiled Pattern. */
    private final Pattern compiledPattern;
    
    /**
     * Create a new RegexFilter from a particular pattern.
     */
    public RegexFilter(String pattern) {
        this.pattern = pattern;
        // The pattern is compiled once here. An invalid expression throws PatternSyntaxException
        // from the constructor.
        this.compiledPattern = Pattern.compile(pattern);
    }
    
    public String getPattern() {
        return pattern;
    }
    
    @Override
    public boolean test(String object) {
        // A null input throws NullPointerException.
        Matcher matcher = compiledPattern.matcher(object);
        // matches() requires the whole string to match, so "ab" does not match "abc".
        return matcher.matches();
    }
    
}
