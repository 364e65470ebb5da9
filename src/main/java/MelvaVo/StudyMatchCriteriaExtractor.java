package MelvaVo;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

/**
 * Gives the view definition's match criteria of a labeled item as its comparable value.
 * extractValue casts its argument, so any object that is not a LabeledItem fails with a class
 * cast.
 */
public class StudyMatchCriteriaExtractor implements ComparableValueExtractor {
    @Override
    public StudyMatchCriteria extractComparable(LabeledItem item) {
        StudyViewDefinition view = item.getViewDefinition();
        return view.getMatchCriteria();
    }

    @Override
    public Comparable extractValue(Object obj) {
        return extractComparable((LabeledItem) obj);
    }

}
