package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * The searches and tests that the loaders build: matches on patient, study and order keys, and
 * the test of a viewer against a workflow item.
 */
public class MatchFactory {
    private MatchFactory() {
    }

    public static Match forPatientId(String patientId) {
        return new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId)));
    }

    /**
     * Studies of any of the patients.
     */
    public static Match forPatientIds(Collection patientIds) {
        return new Match(new Clause(new Term(DicomAttribute.PatientID.getName(), Operator.EXACTLYIN,
                Operator.joinOperand(new ArrayList(patientIds)))));
    }

    public static Match forStudyUid(String studyUid) {
        return new Match(new Clause(new Term(DicomAttribute.StudyInstanceUID.getName(), Operator.EQUALS, studyUid)));
    }

    /**
     * The studies of one order: its accession number for its patient.
     */
    public static Match createMatch(String accessionNumber, String patientId) {
        Clause clause = new Clause(new Term(DicomAttribute.AccessionNumber.getName(), Operator.EQUALS, accessionNumber));
        clause.addTerm(new Term(DicomAttribute.PatientID.getName(), Operator.EQUALS, patientId));
        return new Match(clause);
    }

    public static String describeClause(Clause clause) {
        return StringUtils.join(clause.getTermList(), " and ");
    }

    /**
     * True for a viewer that shows the workflow item.
     */
    public static Predicate forWorkflowItem(final UniversalWorkflowItemId item) {
        return new Predicate() {
            @Override
            public boolean apply(Object viewer) {
                return item.equals(((Viewer) viewer).getLoadManager().getWorkflowItemId());
            }
        };
    }

    public static boolean matches(Collection viewers, Predicate filter) {
        return Iterables.any(viewers, filter);
    }
}
