/*
 * Protocol search request that also exposes its protocol definition, study match criteria and
 * study and series lists.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.util.List;

public interface LayoutProtocol2
extends ProtocolSearchRequest {
    public StudyViewDefinition getProtocol();

    public StudyMatchCriteria getMatchCriteria();

    public List getStudyList();

    public List getSeriesList();
}
