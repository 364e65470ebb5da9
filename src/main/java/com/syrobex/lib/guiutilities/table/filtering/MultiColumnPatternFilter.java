/*
 * A SwingX filter stage that keeps a row when its string values in a chosen set of model columns
 * match the given regular expressions, joined with AND or OR. Rows are mapped through the
 * inherited fromPrevious array and the mToPrevious list of kept input rows. init creates the list;
 * reset clears it and marks every input row unmapped with -1; filter then appends each passing
 * row. So init must run before reset, and reset before filter. The constructor starts with the
 * pattern ".*", which matches any value, including the empty string used for nulls.
 */
package com.syrobex.lib.guiutilities.table.filtering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdesktop.swingx.decorator.Filter;

public class MultiColumnPatternFilter extends Filter {

    public enum PatternCompounding {
        OR, AND
    };

    private final PatternCompounding mCompounding;
    private ArrayList mToPrevious;

    private List mPatterns = new ArrayList();
    private Set mColumnsModelIndexToUseForFiltering;

    public MultiColumnPatternFilter(final Set aColumnIndices) {
        this(aColumnIndices, PatternCompounding.AND);
    }

    public MultiColumnPatternFilter(final Set aColumnIndices, final PatternCompounding aCompounding) {
        super(0);
        mCompounding = aCompounding;
        List<Pattern> patterns = Arrays.asList(Pattern.compile(".*"));
        setPatterns(patterns);
        setColumnIndices(aColumnIndices);
    }

    public void setColumnIndices(final Set aColumnIndices) {
        mColumnsModelIndexToUseForFiltering = new HashSet(aColumnIndices);
        refresh();
    }

    public void setColumnIndex(final int aColumnIndex) {
        final Set columnIndices = new HashSet();
        columnIndices.add(aColumnIndex);

        setColumnIndices(columnIndices);
    }

    public Set getColumnIndices() {
        return Collections.unmodifiableSet(mColumnsModelIndexToUseForFiltering);
    }

    public int getColumnIndex() {
        // Always throws IllegalAccessError; callers must read the columns through
        // getColumnIndices.
        throw new IllegalAccessError(
                "getColumnIndex should not be used for MultiColumnPatternFilter: use getColumnIndices() instead");
    }

    public boolean hasPatterns() {
        return !mPatterns.isEmpty();
    }

    /**
     * Pattern changes, like column changes, call refresh after updating state so that the kept
     * rows are computed again.
     */
    public void setPatterns(final List aPatterns) {
        mPatterns.clear();
        mPatterns.addAll(aPatterns);
        refresh();
    }

    public List getPatterns() {
        return Collections.unmodifiableList(mPatterns);
    }

    /**
     * {@inheritDoc}
     */
    public void reset() {
        mToPrevious.clear();
        final int inputSize = getInputSize();
        fromPrevious = new int[inputSize];
        for (int i = 0; i < inputSize; i++) {
            fromPrevious[i] = -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void filter() {
        if (hasPatterns()) {
            final int inputSize = getInputSize();
            int matchedRows = 0;
            for (int i = 0; i < inputSize; i++) {
                if (test(i)) {
                    // Example: with input rows 0 to 3 where only rows 1 and 3 pass, mToPrevious
                    // becomes [1, 3] and fromPrevious becomes [-1, 0, -1, 1].
                    mToPrevious.add(new Integer(i));
                    fromPrevious[i] = matchedRows++;
                }
            }
        }
    }


    private boolean test(final int aRow) {
        if (!hasPatterns()) {
            return false;
        }
        final boolean isAnd = PatternCompounding.AND.equals(mCompounding);
        final boolean isOr = PatternCompounding.OR.equals(mCompounding);

        // AND stops at the first pattern no column matches, and OR stops at the first one some
        // column matches. Otherwise the result of the last pattern is returned: true for AND when
        // all matched, false for OR when none did.
        boolean rowMatch = true;
        for (final Object element: mPatterns) {
            final Pattern pattern = (Pattern)element;

            rowMatch = rowMatches(aRow, pattern);
            if (rowMatch && isOr) {
                return true;
            } else if (!rowMatch && isAnd) {
                return false;
            }
        }
        return rowMatch;
    }

    private boolean rowMatches(final int aRow, final Pattern aPattern) {
        for (final Object element: mColumnsModelIndexToUseForFiltering) {
            final int columnIndex = ((Integer)element).intValue();
            // Columns the adapter reports as not testable are skipped; if all of them are skipped,
            // the row fails this pattern.
            if (!adapter.isTestable(columnIndex)) {
                continue;
            }

            // match against the string form, since a column may return values of different types
            Object valueObj = getInputValue(aRow, columnIndex);
            if (valueObj == null) {
                valueObj = "";
            }
            final String value = valueObj.toString();
            final Matcher patternMatcher = aPattern.matcher(value);
            // find matches anywhere in the text, so the pattern "ab" accepts "cabin" unless the
            // pattern is anchored.
            if (patternMatcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public int getSize() {
        return mToPrevious.size();
    }

    /**
     * {@inheritDoc}
     */
    public int mapTowardModel(final int aIndex) {
        // Returns the input row of kept row aIndex; an index outside 0 to getSize()-1 throws
        // IndexOutOfBoundsException.
        return ((Integer)mToPrevious.get(aIndex)).intValue();
    }

    /**
     * {@inheritDoc}
     */
    public void init() {
        mToPrevious = new ArrayList();
    }

}
