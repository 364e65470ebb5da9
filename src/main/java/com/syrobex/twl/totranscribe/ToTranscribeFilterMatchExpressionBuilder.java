/*
 * Sets up the generic filter match builder for the to-transcribe table. It maps each filterable
 * column to a worklist field with a matching rule, and it limits every query to items still open
 * for transcription. Exactly-in converters test membership in a value set, contains-any converters
 * test substrings of a text field, and equals converters test a single value. PRIORITY is also
 * passed to the base constructor. addWireConstraint changes the given match in place, adding a
 * TranscriptionState term to every clause before the match is returned.
 */
package com.syrobex.twl.totranscribe;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchUtilities;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.twl.table.ToTranscribeColumn;

import java.util.List;

public class ToTranscribeFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder {

    public ToTranscribeFilterMatchExpressionBuilder() {
        // Delegates with TimeProvider.DEFAULT; the other constructor takes a TimeProvider
        // argument.
        this(TimeProvider.DEFAULT);
    }

    public ToTranscribeFilterMatchExpressionBuilder(TimeProvider timeProvider) {
        super(createConverters(timeProvider), ToTranscribeColumn.PRIORITY);
    }

    @Override
    public Match addWireConstraint(Match match, MatchConverterLookup converterLookup) {
        // The same Match instance is changed and returned, so callers holding the argument see the
        // added term too.
        addToTranscribeConstraint(match, converterLookup);
        return match;
    }

    /**
     * Public and static so other code can apply the same state limit. Because the term goes into
     * each clause, no single clause can match items outside the three states.
     */
    public static void addToTranscribeConstraint(Match match, MatchConverterLookup converterLookup) {
        MatchUtilities.addTermToAllClauses(match, buildTranscribableTerm());
    }

    private static Term buildTranscribableTerm() {
        // The three state names are joined into one operand for EXACTLYIN. An item passes only if
        // its TranscriptionState equals TRANSCRIBABLE, RESERVED or TRANSCRIBING by name.
        String operand = Operator.joinOperand(CollectionUtilities.finalList(
                        TranscriptionState.TRANSCRIBABLE.getName(),
                        TranscriptionState.RESERVED.getName(),
                        TranscriptionState.TRANSCRIBING.getName()));
        return new Term(TranscriptionistWorklistItem.TranscriptionState.getName(), Operator.EXACTLYIN, operand);
    }

    private static List createConverters(TimeProvider timeProvider) {
        // ORGANIZATION has two converters on OrganizationCode, a contains-any one and an
        // exactly-in one. LOCK_STATE uses equals on the same TranscriptionState field that the
        // wire constraint limits, so a lock-state filter can only narrow within those three
        // states.
        return CollectionUtilities.finalList(
                        exactlyInConverter(ToTranscribeColumn.PRIORITY, TranscriptionistWorklistProcedureStep.Priority),
                        containsAnyConverter(ToTranscribeColumn.STUDY_DESCRIPTION, TranscriptionistWorklistProcedure.StudyDescription),
                        containsAnyConverter(ToTranscribeColumn.ORGANIZATION, TranscriptionistOrderMetadata.OrganizationCode),
                        exactlyInConverter(ToTranscribeColumn.MODALITY, TranscriptionistWorklistProcedureStep.Modality),
                        containsAnyConverter(ToTranscribeColumn.REPORTING_DOCTOR, TranscriptionistWorklistItem.DictationAuthorPersonName),
                        containsAnyConverter(ToTranscribeColumn.PATIENT_NAME, TranscriptionistOrderMetadata.PatientName),
                        containsAnyConverter(ToTranscribeColumn.PATIENT_ID, TranscriptionistOrderMetadata.PatientId),
                        containsAnyConverter(ToTranscribeColumn.REFERRING_DOCTOR, TranscriptionistOrderMetadata.ReferringDoctor),
                        containsAnyConverter(ToTranscribeColumn.ENTERING_ORGANIZATION, TranscriptionistOrderMetadata.EnteringOrganization),
                        exactlyInConverter(ToTranscribeColumn.SITE_CODE, TranscriptionistOrderMetadata.SiteCode),
                        exactlyInConverter(ToTranscribeColumn.ORGANIZATION, TranscriptionistOrderMetadata.OrganizationCode),
                        equalsConverter(ToTranscribeColumn.ACCESSION_NUMBER, TranscriptionistOrderMetadata.AccessionNumber),
                        equalsConverter(ToTranscribeColumn.LOCK_OWNER, TranscriptionistWorklistItem.TranscriptionOwnerPersonName),
                        equalsConverter(ToTranscribeColumn.LOCK_STATE, TranscriptionistWorklistItem.TranscriptionState));
    }

}
