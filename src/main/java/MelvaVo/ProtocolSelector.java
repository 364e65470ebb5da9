/*
 * Matches a session study to a worklist procedure, and builds a StudyMatchResult from a search
 * request, series list and tag sets.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.List;
import java.util.Map;

public interface ProtocolSelector {
   List matchProcedures(SessionStudy study, WorklistRequestedProcedure procedure, boolean includeByTags, boolean includeCommonData);

   StudyMatchResult buildItem(ProtocolSearchRequest request, SessionStudy study, List series, Map tagSets);
}
