/*
 * Checks that today's filter view follows the filter manager's additions, renames and removals
 * while keeping its own order of visible filters. It also checks that the counts returned for its
 * wire matches become each filter's order count and stat flag. Two wire matches are built per
 * visible filter, in the view's order, and updateItemCount hands the counts back by those matches.
 */
package com.syrobex.lib.desktoputilities.filtering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchResult;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Today's filter view: it follows the filter manager and shows each filter's item and stat counts. */
class TodaysFilterModelTest {

    private static final GenericTableColumn PRIORITY = GenericTableColumn.create(TodaysFilterModelTest.class, "PRIORITY");

    @Test
    void followsTheFilterManagerAndCountsItems() {
        WorklistFilterManager filterManager = new WorklistFilterManager();
        GenericFilterMatchExpressionBuilder builder = new GenericFilterMatchExpressionBuilder(
            Arrays.asList(GenericFilterMatchExpressionBuilder.equalsConverter(PRIORITY, new ModelProperty(String.class, "Priority"))),
            PRIORITY) {
            // Adds no wire constraint, so the matches under test are only what the builder and
            // model make of each filter.
            @Override
            public Match addWireConstraint(Match match, MatchConverterLookup converterLookup) {
                return match;
            }
        };
        TodaysFilterModel model = new TodaysFilterModel(filterManager, builder, MatchConverterLookup.NULL_INSTANCE,
            new WorklistPropertyKey("S", "STAT", Integer.valueOf(1)), "doctor");
        TableFilterDefinition ct = filter("CT");
        TableFilterDefinition mr = filter("MR");

        filterManager.addFilter(ct);
        filterManager.addFilter(mr);
        assertEquals(Arrays.asList(ct, mr), model.getFilters());

        // Hiding CT and adding it back puts it after MR, so the view's order no longer follows the
        // manager's.
        model.setVisibleFilters(Arrays.asList(mr));
        assertFalse(model.filterExists(ct));
        model.addFilter(ct);
        assertEquals(Arrays.asList(mr, ct), model.getFilters());

        TodaysFilterModel.SerializableMatches matches = model.buildSerializableMatches();
        List wireMatches = matches.getAllSerializableMatches();
        // There are four matches for two filters: indices 0 and 1 belong to MR, 2 and 3 to CT. The
        // second of each pair carries one term more than the filter's single Modality term.
        assertEquals(4, wireMatches.size());
        assertEquals(2, ((Match) wireMatches.get(1)).getClause(0).getTermList().size());
        // MR gets 7 orders with 2 in its second match, and CT gets 3 with 0, so only MR is flagged
        // stat.
        TodaysFilterModel.updateItemCount(Arrays.asList(count(wireMatches, 0, 7), count(wireMatches, 1, 2),
            count(wireMatches, 2, 3), count(wireMatches, 3, 0)), matches);
        TodaysFilterModel.FilterModel mrModel = (TodaysFilterModel.FilterModel) model.getFilterModels().get(0);
        TodaysFilterModel.FilterModel ctModel = (TodaysFilterModel.FilterModel) model.getFilterModels().get(1);
        assertEquals("7", mrModel.getOrderCount());
        assertTrue(mrModel.isStat());
        assertEquals("3", ctModel.getOrderCount());
        assertFalse(ctModel.isStat());

        // Renaming gives a new definition that takes the old one's place and keeps its count of 7.
        TableFilterDefinition renamed = filterManager.renameFilter(mr, "MR today");
        assertEquals(Arrays.asList(renamed, ct), model.getFilters());
        assertEquals("7", ((TodaysFilterModel.FilterModel) model.getFilterModels().get(0)).getOrderCount());
        filterManager.removeFilter(ct);
        assertEquals(Arrays.asList(renamed), model.getFilters());
    }

    /**
     * Wraps one Modality-equals term for the given modality in a filter named after it.
     */
    private static TableFilterDefinition filter(String modality) {
        return new TableFilterDefinition(modality, Collections.singleton(new MatchFilterDefinition("Modality",
            new Match(new Clause(new Term("Modality", Operator.EQUALS, modality))))));
    }

    private static MatchResult count(List matches, int index, int count) {
        return MatchResult.create((Match) matches.get(index), Integer.valueOf(count));
    }
}
