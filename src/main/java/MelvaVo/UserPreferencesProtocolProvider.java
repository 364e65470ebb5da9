/*
 * Protocol selector that ignores the worklist procedure and round flags and always proposes
 * exactly one protocol: the display-settings default for the study's modality. Building a prior
 * match casts the request to LayoutProtocol and delegates to CustomLayoutProtocolSelector.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserPreferencesProtocolProvider implements ProtocolSelector {
    private final ProtocolRepository protocolSource;

    public UserPreferencesProtocolProvider(ProtocolRepository protocolSource) {
        this.protocolSource = protocolSource;
    }

    @Override
    public List<LayoutProtocol> matchProcedures(SessionStudy study,
                                                WorklistRequestedProcedure currentProcedure,
                                                boolean isFirstRound, boolean isRemote) {
        // The modality is derived from the study's series, and the result is a singleton list, so
        // callers can safely take element 0.
        return Collections.singletonList(resolveProtocol(protocolSource, SessionSeries.findModality(study.getSeries())));
    }

    @Override
    public StudyMatchResult buildItem(ProtocolSearchRequest request,
                                      SessionStudy relevantPrior,
                                      List otherStudies,
                                      Map validationResults) {
        LayoutProtocol protocol = (LayoutProtocol) request;
        // Checked only when assertions are enabled; the protocol must not report isCreated.
        assert !protocol.isCreated();
        return CustomLayoutProtocolSelector.findPriorMatch(relevantPrior, protocol, otherStudies);
    }

    private static LayoutProtocol resolveProtocol(ProtocolRepository protocolSource, NameFormatter kind) {
        ViewerSettings collection = protocolSource.getDisplaySettings().getModalitySettings(kind);
        return collection.getDefaultProtocol();
    }
}
