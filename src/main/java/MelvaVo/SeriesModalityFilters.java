/*
 * Excludes series whose modality is KO, RTSTRUCT or RTPLAN. Every other value passes, including a
 * null modality and lower-case 'ko', because the lookup is an exact, case-sensitive set membership
 * test. The predicate casts its argument to SeriesHeader, so other objects throw
 * ClassCastException. The default PredicateSource uses this modality predicate overall and returns
 * PredicateUtils.TRUE for every name.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.PredicateUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class SeriesModalityFilters {
    private static final Set excludedModalities = Collections.unmodifiableSet(new HashSet(Arrays.asList("KO", "RTSTRUCT", "RTPLAN")));

    private static final Predicate modalityPredicate = new Predicate() {
        @Override
        public boolean evaluate(Object object) {
            return isModalityAllowed(((SeriesHeader) object).getSeriesModality());
        }
    };

    private static final PredicateSource defaultFilter = new PredicateSource() {
        @Override
        public Predicate getPredicateFor(String name) {
            return PredicateUtils.TRUE;
        }

        @Override
        public Predicate getPredicate() {
            return getModalityPredicate();
        }
    };

    public static boolean isModalityAllowed(String seriesModality) {
        return !excludedModalities.contains(seriesModality);
    }

    public static Predicate getModalityPredicate() {
        return modalityPredicate;
    }

    public static PredicateSource getDefaultFilter() {
        return defaultFilter;
    }

}
