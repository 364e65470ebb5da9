/*
 * Static predicates on a series header: a teaching case has the description "TeachingCase Images"
 * in any letter case, a presentation state has the PR modality string, and
 * isTeachingCasePresentation requires both.
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.imaging.series.SeriesHeader;

public class SeriesHeaderChecks {

    public static boolean isTeachingCase(SeriesHeader item) {
        return "TeachingCase Images".equalsIgnoreCase(item.getSeriesDescription());
    }

    public static boolean isPresentationState(SeriesHeader item) {
        return Modality.PR.getModalityString().equals(item.getSeriesModality());
    }

    public static boolean isTeachingCasePresentation(SeriesHeader item) {
        return isPresentationState(item) && isTeachingCase(item);
    }
}
