/*
 * Implements ProtocolSelector without matching anything: every procedure lookup returns the shared
 * immutable empty list whatever the flags, and building an item just passes the study to
 * PriorResult.singleton.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EmptyWorklistProvider implements ProtocolSelector
{
    public List matchProcedures(SessionStudy patientInfo, WorklistRequestedProcedure params, boolean requireExactMatch,
            boolean includeRequestSpecificOverrides)
    {
        return Collections.EMPTY_LIST;
    }

    public StudyMatchResult buildItem(ProtocolSearchRequest parent, SessionStudy studyInfo,
            List requestedProcedureProtocols, Map results)
    {
        return PriorResult.singleton(studyInfo);
    }
}
