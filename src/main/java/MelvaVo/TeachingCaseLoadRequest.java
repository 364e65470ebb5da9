/*
 * Load request for a teaching case, where the includeCase flag chooses the series filter that
 * createLoader returns.
 */
package MelvaVo;

import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.awt.Window;
import java.util.List;

public class TeachingCaseLoadRequest extends LoadRequestEvent {
    private final TeachingCase teachingCase;
    private final List caseImages;
    private final boolean includeCase;
    
    public TeachingCaseLoadRequest(
                          Window ownerWindow,
                          TeachingCase theCase,
                          List caseImages,
                          LoadRequestType requestType,
                          boolean includeCase
                          )
    {
        super(ownerWindow, requestType);
        teachingCase = theCase;
        this.caseImages = caseImages;
        this.includeCase = includeCase;
    }
    
    public TeachingCase getTeachingCase() {
        return teachingCase;
    }
    
    public boolean isIncludeCase() {
        return includeCase;
    }
    
    @Override
    public PredicateSource createLoader() {
        // When the case is excluded the filter passes everything and caseImages is not used.
        // Otherwise TeachingCaseSeriesFilter restricts loading using the case and its image list.
        if (!includeCase) {
            return PredicateSource.PASS_ALL;
        }
        return new TeachingCaseSeriesFilter(teachingCase, caseImages);
    }
    
}
