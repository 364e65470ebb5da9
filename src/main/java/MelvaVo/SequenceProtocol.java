/*
 * A layout protocol that wraps a StudyViewDefinition with a list of study names and a list of
 * series filters. Title, match criteria and kind all come from the definition. It always reports
 * itself active, and it counts as supported only when the filter list is non-empty.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.util.List;

public class SequenceProtocol implements LayoutProtocol2 {
    private final StudyViewDefinition definition;
    private final List protocolNames;
    private final List protocolFilters;

    public SequenceProtocol(final StudyViewDefinition definition, final List protocolNames, final List protocolFilters) {

        // Only the title is checked; a null definition fails with NullPointerException at this
        // call, and a null title fails with the explicit message.
        if (definition.getTitle() == null) {
            throw new NullPointerException("SequenceProtocolDefinition name must not be null");
        }

        this.protocolNames = CollectionUtilities.finalList(protocolNames);
        this.protocolFilters = CollectionUtilities.finalList(protocolFilters);
        this.definition = definition;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public List getStudyList() {
        return protocolNames;
    }

    @Override
    public List getSeriesList() {
        return protocolFilters;
    }

    @Override
    public NameFormatter getKind() {
        // Goes through getProtocol, so the kind is the definition's view.
        return getProtocol().getView();
    }

    @Override
    public boolean isSupported() {
        // Support depends on the series filters alone; the study-name list is not checked.
        return !getSeriesList().isEmpty();
    }

    @Override
    public String toString() {
        return getClass().getName() + "[" + getTitle() + "]";
    }

    @Override
    public StudyViewDefinition getProtocol() {
        return definition;
    }

    @Override
    public String getTitle() {
        return definition.getTitle();
    }

    @Override
    public StudyMatchCriteria getMatchCriteria() {
        return definition.getMatchCriteria();
    }

}
