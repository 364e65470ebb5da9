/*
 * Converts table filter definitions into search Match expressions for two uses: a wire form sent
 * as a query, and a preference form that is stored and later read back into a definition. Every
 * converter lookup uses a filter's name or a preference key as the key into a map built from
 * column identifiers, so a filter gets its converter only when its name equals a column
 * identifier. For the wire form, each filter becomes one clause, either from its converter or from
 * its stored match, and the terms of those clauses are merged. The subclass's addWireConstraint is
 * then applied to the finished match.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchUtilities;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.table.filtering.ColumnFilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.FilterDefinition;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns filter definitions into search Match expressions, using converters keyed by column
 * identifier. Filters that have no converter must be MatchFilterDefinitions.
 */
public abstract class GenericFilterMatchExpressionBuilder {
    /**
     * Filled once by the constructor from the converter list and only read afterwards, through
     * lookupConverter.
     */
    private final Map mConverterByColumnName;
    /**
     * Read only by buildStatTerm, which builds this column's filter to produce the priority term.
     */
    private final GenericTableColumn mPriorityColumn;

    public GenericFilterMatchExpressionBuilder(List converters, GenericTableColumn priorityColumn) {
        mPriorityColumn = priorityColumn;
        // createConverterMap casts every element, so a list element that is not a
        // ColumnFilterMatchConverter makes construction fail with ClassCastException.
        mConverterByColumnName = createConverterMap(converters);
    }

    public void addStatPriorityTermToAllClauses(Match match, WorklistPropertyKey key,
            MatchConverterLookup lookup) {
        // One Term is built, and that same object is added to each clause of the match.
        MatchUtilities.addTermToAllClauses(match, buildStatTerm(key, lookup));
    }

    /**
     * The Set overload of buildWireMatch discards the value returned here and returns the match it
     * passed in, while the combined overload returns whatever this method returns.
     */
    public abstract Match addWireConstraint(Match match, MatchConverterLookup converterLookup);

    public Match buildPreferenceMatch(FilterDefinition filter) {
        ColumnFilterMatchConverter converter = lookupConverter(filter.getName());
        if (converter != null) {
            return converter.buildPreferenceMatch(filter);
        }
        // A filter without a converter must be a MatchFilterDefinition; any other kind makes
        // buildNonContextualMatch throw IllegalArgumentException.
        return buildNonContextualMatch(filter);
    }

    /**
     * If a converter fails with IllegalArgumentException, or no converter exists for the key, the
     * stored match is kept as a plain MatchFilterDefinition.
     */
    public FilterDefinition buildFilterDefinitionFromPreferences(
        String key, Match match, MatchConverterLookup lookup) {
        try {
            ColumnFilterMatchConverter converter = lookupConverter(key);
            if (converter != null) {
                // Only IllegalArgumentException is caught; any other exception from the converter
                // reaches the caller.
                return converter.buildFilterDefinitionFromPreferences(key, match, lookup);
            }
        }
        catch (IllegalArgumentException e) {
            DebugManager.getDefault().printTrace(
                "Could not recreate column filter definition for " + key +
                ".  Using instead a match filter definition.");
        }
        return new MatchFilterDefinition(key, match);
    }

    /**
     * All or nothing: if any definition lacks a converter, the result is empty, not partial.
     */
    public Set getColumnFilterDefinitions(TableFilterDefinition tableFilterDefinition) {
        Set result = new HashSet();
        for (Iterator it = tableFilterDefinition.getFilterDefinitions().iterator(); it.hasNext();) {
            FilterDefinition filterDefinition = (FilterDefinition)it.next();
            // The converter check comes before the cast, so a definition that has a converter but
            // is not a ColumnFilterDefinition fails with ClassCastException. For example, with
            // three definitions where only the second lacks a converter, the first is already in
            // the set but the method still returns empty.
            if (lookupConverter(filterDefinition.getName()) == null) {
                // This shared empty set is immutable, unlike the HashSet returned in the other
                // case, so callers cannot add to it.
                return Collections.EMPTY_SET;
            }
            result.add((ColumnFilterDefinition)filterDefinition);
        }
        return result;
    }

    public static ColumnFilterMatchConverter equalsConverter(GenericTableColumn column,
                                                             ModelProperty property) {
        // Of the four factories, this single EQUALS converter is the only one that passes false as
        // the last argument.
        return new DefaultColumnFilterMatchConverter(column, property.getName(), Operator.EQUALS, false);
    }

    public static ColumnFilterMatchConverter containsAnyConverter(GenericTableColumn column,
                                                                  ModelProperty property) {
        return new DefaultColumnFilterMatchConverter(column, property.getName(),
                                                     Operator.CONTAINSANY, true);
    }

    public static ColumnFilterMatchConverter exactlyInConverter(GenericTableColumn column,
                                                                ModelProperty property) {
        return new DefaultColumnFilterMatchConverter(column, property.getName(), Operator.EXACTLYIN, true);
    }

    public static ColumnFilterMatchConverter exactlyInCollectionConverter(GenericTableColumn column, ModelProperty property) {
        return new DefaultColumnFilterMatchConverter(column, property.getName(), Operator.EXACTLY_IN_COLLECTION, true);
    }

    /**
     * The terms of all the filters are flattened into one clause, so they are combined within a
     * single clause. Filters that produce no match are skipped.
     */
    private Clause buildWireClause(Set filters, MatchConverterLookup converterLookup) {
        List terms = new ArrayList();
        for (Iterator it = filters.iterator(); it.hasNext();) {
            FilterDefinition filter = (FilterDefinition)it.next();
            Clause clause = buildWireClause(filter, converterLookup);
            if (clause == null) {
                continue;
            }
            // For example, filter A giving terms [t1, t2], filter B giving null and filter C
            // giving [t3] yield one clause [t1, t2, t3]. An empty set yields a clause with no
            // terms.
            terms.addAll(clause.getTermList());
        }
        return new Clause(terms);
    }

    public Match buildWireMatch(Set filters, MatchConverterLookup converterLookup) {
        Clause clause = buildWireClause(filters, converterLookup);
        Match match = new Match(clause);
        // The constraint is expected to change the match in place, because its return value is
        // ignored here.
        addWireConstraint(match, converterLookup);
        return match;
    }

    public boolean hasConverter(String filterName) {
        return (lookupConverter(filterName) != null);
    }

    public boolean isContextual(ColumnFilterDefinition filter) {
        ColumnFilterMatchConverter converter = lookupConverter(filter.getName());
        if (converter == null) {
            // Unlike hasConverter, a missing converter throws here instead of returning false.
            throw new IllegalArgumentException("No converter found for filter " + filter.getName());
        }
        return converter.isContextual();
    }

    private Clause buildWireClause(FilterDefinition filter, MatchConverterLookup converterLookup) {
        Match match = null;
        ColumnFilterMatchConverter converter = lookupConverter(filter.getName());
        if (converter != null) {
            // The converter may return null, which makes the Set overload skip this filter.
            match = converter.buildWireMatch(filter, converterLookup);
        }
        else {
            match = buildNonContextualMatch(filter);
        }
        if (match == null) {
            return null;
        }
        // Only a single-clause match can be merged into another clause. Anything else throws.
        if (match.getClauseList().size() != 1) {
            // A match with zero clauses also fails this check and throws.
            throw new IllegalStateException("Cannot handle multiple clauses in column filter match expressions");
        }
        return match.getClause(0);
    }

    public Match buildWireMatch(TableFilterDefinition filters, MatchConverterLookup converterLookup) {
        return buildWireMatch(filters.getFilterDefinitions(), converterLookup);
    }

    /**
     * Each table filter becomes its own clause in the returned match.
     */
    public Match buildWireMatch(CombinedTableFilterDefinition combinedTableFilterDefinition,
                                MatchConverterLookup converterLookup) {
        // Starts with no clauses, so with no table filters only the wire constraint can add
        // anything.
        Match match = new Match();
        for (Iterator it = combinedTableFilterDefinition.getTableFilters().iterator(); it.hasNext();) {
            TableFilterDefinition tableFilterDef = (TableFilterDefinition)it.next();
            // The terms within one table filter are merged into a single clause, while different
            // table filters stay in separate clauses of the match.
            match.addClause(buildWireClause(tableFilterDef.getFilterDefinitions(), converterLookup));
        }
        return addWireConstraint(match, converterLookup);
    }

    /**
     * When two converters share a column identifier, the later one replaces the earlier one.
     */
    public static Map createConverterMap(List converters) {
        Map map = new HashMap();
        for (Iterator it = converters.iterator(); it.hasNext();) {
            ColumnFilterMatchConverter converter = (ColumnFilterMatchConverter)it.next();
            // For example, if two converters both report the identifier "status", the map keeps
            // only the one later in the list.
            map.put(converter.getColumn().getIdentifier(), converter);
        }
        return map;
    }

    /**
     * Despite its name, this returns true as soon as any one clause has an EQUALS term on the
     * attribute, and false for a match with no clauses.
     */
    public static boolean allClausesContainAttributeEquals(Match match, String attribute) {
        for (Iterator it = match.getClauseList().iterator(); it.hasNext();) {
            Clause clause = (Clause)it.next();
            if (containsAttributeEquals(clause.getTermList(), attribute)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAttributeEquals(List terms, String attribute) {
        for (Iterator it = terms.iterator(); it.hasNext();) {
            Term term = (Term)it.next();
            // A term counts only when both its operator is EQUALS and its attribute matches, so a
            // term on the attribute with any other operator is skipped.
            if (!term.getOperator().equals(Operator.EQUALS)) {
                continue;
            }
            if (!term.getAttribute().equals(attribute)) {
                continue;
            }
            return true;
        }
        return false;
    }

    private Match buildNonContextualMatch(FilterDefinition filter) {
        if (filter instanceof MatchFilterDefinition) {
            return ((MatchFilterDefinition)filter).getMatch();
        }
        else {
            // Reached for any filter whose name has no converter and which is not a
            // MatchFilterDefinition.
            throw new IllegalArgumentException("Does not know how to convert filter " + filter.getName());
        }
    }

    private ColumnFilterMatchConverter lookupConverter(String columnName) {
        return (ColumnFilterMatchConverter)mConverterByColumnName.get(columnName);
    }

    /**
     * Builds the priority column's filter for the key's code and takes its first term. This relies
     * on that converter returning a non-null match with at least one term.
     */
    private Term buildStatTerm(WorklistPropertyKey key, MatchConverterLookup lookup) {
        // A one-element set holding the priority column and the key's code is passed through the
        // Set overload, so the converter's terms come back merged into one clause, and the first
        // of them is taken.
        return buildWireClause(CollectionUtilities.finalSet(new ColumnFilterDefinition(
            mPriorityColumn, key.getCode())), lookup).getTerm(0);
    }
}
