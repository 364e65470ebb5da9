package com.syrobex.lib.guiutilities.table.filtering;

import DataModels.SearchFramework.Match;

public interface FilterDefinitionMatchConverter {

    /**
     * Builds up a DataModels.SearchFramework Match instance for the given FilterDefinition.
     */
    Match buildWireMatch(FilterDefinition aFilterDefinition, final MatchConverterLookup aLookup);


    /**
     * Builds up a DataModels.SearchFramework Match instance for the given FilterDefinition, which
     * will not be usable for querying worklists but can still be saved as a user preference. That
     * is, we will not do any translations from pseudo-values to real values based on current
     * state, if the actual value translation would change depending on current state. That is for
     * example, $USER, $STUDY_DATE_FROM, $STUDY_DATE_TO or $NEW.
     */
    Match buildPreferenceMatch(FilterDefinition aFilterDefinition);


    /**
     * Builds up a FilterDefinition from a predefined name and a DataModels.SearchFramework Match
     * instance, typically from a user preference. Any pseudo-values in the form of $USER or
     * $STUDY_DATE_FROM and $STUDY_DATE_TO will be translated using current GUI and clock state.
     */
    FilterDefinition buildFilterDefinitionFromPreferences(final String aName,
                                                          final Match aPreferenceMatch,
                                                          final MatchConverterLookup aLookup);


}
