/*
 * Singleton serialization protocol that pairs TemplateAssociation and the search types Term,
 * Clause and Match with their version-1 transfer classes. The preference utilities hand this
 * instance to every serializer they build, so both stores read and write the same format.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class TemplateAssociationProtocol1 extends AbstractApplicationProtocol {

    private static final String MINOR_VERSION = "1";
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this one object.
     */
    private static final TemplateAssociationProtocol1 mInstance = new TemplateAssociationProtocol1();

    private TemplateAssociationProtocol1() {
        // Each domain class is registered with the transfer class that stands in for it when
        // written; Match is needed because the association transfer object carries a Match field.
        addTransferClass(TemplateAssociation.class, TemplateAssociationTransferObject1.class);
        addTransferClass(Term.class, TermTransferObject1.class);
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        addTransferClass(Match.class, MatchTransferObject1.class);
    }

    @Override
    public Class getServiceApi() {
        return null;
    }

    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    public static TemplateAssociationProtocol1 getInstance() {
        return mInstance;
    }
}
