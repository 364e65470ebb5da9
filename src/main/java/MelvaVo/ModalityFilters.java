/*
 * Predicates for hiding series by modality when series headers are filtered. modalityFilter reads
 * each header's modality and rejects those in the exclusion set. The factory pairs that series
 * predicate with a group predicate that accepts everything.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.PredicateUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class ModalityFilters {
    /**
     * Exactly one modality is excluded, and matching is exact and case-sensitive. A null modality
     * is not in the set, so it passes the filter.
     */
    private static final Set EXCLUDED_MODALITIES = Collections.unmodifiableSet(new HashSet(Arrays.asList("KO")));

    public static boolean isNotExcludedModality(final String modality) {
        return !EXCLUDED_MODALITIES.contains(modality);
    }

    public static Predicate modalityFilter() {
        return new Predicate() {
            public boolean evaluate(Object o) {
                // Assumes every element being filtered is a SeriesHeader; any other type causes a
                // ClassCastException.
                SeriesHeader series = (SeriesHeader)o;
                return isNotExcludedModality(series.getSeriesModality());
            }
        };
    }


    public static PredicateSource createFilterFactory() {
        return new PredicateSource() {
            public Predicate getPredicateFor(String group) {
                // Group filtering is a no-op; every group is accepted.
                return PredicateUtils.TRUE;
            }

            public Predicate getPredicate() {
                return modalityFilter();
            }
        };
    }
}
