/*
 * Defines a single protocol instance that pairs each filtering domain class with its transfer
 * class: groups, named matches, terms, clauses and matches. The two filter transfer classes are
 * also tied to class-name strings in a different package, held in the two constants. The private
 * constructor does all registration, so every user of INSTANCE or getInstance sees the same
 * mappings.
 */
package com.syrobex.lib.desktoputilities.filtering.protocol;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.search.transferobject.ClauseTransferObject1;
import com.syrobex.datamodels.search.transferobject.MatchTransferObject1;
import com.syrobex.datamodels.search.transferobject.TermTransferObject1;
import com.syrobex.lib.desktoputilities.filtering.NamedMatch;
import com.syrobex.lib.desktoputilities.filtering.NamedMatchGroup;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class TodoTableFilterProtocol1 extends AbstractApplicationProtocol
{
    /**
     * The one instance, created when the class loads; getInstance returns this same object.
     */
    public static final TodoTableFilterProtocol1 INSTANCE = new TodoTableFilterProtocol1();
    private static final String OLD_TABLE_FILTER_DEFINITION_TRANSFEROBJECT =
        "com.syrobex.rwl.todo.filtering.protocol.TableFilterDefinitionTransferObject1";
    private static final String OLD_WORKLIST_DEFINITION_FILTER_TRANSFEROBJECT =
        "com.syrobex.rwl.todo.filtering.protocol.TodoFilterDefinitionTransferObject1";
    
    private TodoTableFilterProtocol1()
    {
        super();
        addTransferClass(NamedMatchGroup.class, TableFilterDefinitionTransferObject1.class);
        // Ties the transfer class to the class-name string in the constant, alongside its
        // addTransferClass registration.
        setNewClassName(TableFilterDefinitionTransferObject1.class, OLD_TABLE_FILTER_DEFINITION_TRANSFEROBJECT);
        addTransferClass(NamedMatch.class, WorklistFilterDefinitionTransferObject1.class);
        setNewClassName(WorklistFilterDefinitionTransferObject1.class, OLD_WORKLIST_DEFINITION_FILTER_TRANSFEROBJECT);
        addTransferClass(Term.class, TermTransferObject1.class);
        addTransferClass(Clause.class, ClauseTransferObject1.class);
        addTransferClass(Match.class, MatchTransferObject1.class);
    }

    public Class getServiceApi()
    {
        // This protocol names no service interface.
        return null;
    }

    public String getMinorVersion()
    {
        // A fixed minor version string for this protocol.
        return "2";
    }
    
    public static TodoTableFilterProtocol1 getInstance()
    {
        return INSTANCE;
    }

}
