package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableExecutor;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

    /**
     * Series with any of the series instance UIDs.
     */
    public static Match forUids(Collection seriesUids) {
        return new Match(new Clause(new Term(DicomAttribute.SeriesInstanceUID.getName(), Operator.EXACTLYIN,
                Operator.joinOperand(new ArrayList(seriesUids)))));
    }

    /**
     * Runs the match on each data source at once; the listener gets the models that all of them
     * found, in source order. A source that fails is logged and adds nothing.
     */
    public static TaskController startSearch(final Match match, List sources, final SearchScope scope,
            final CallListener listener, final boolean allPatients) {
        List bundles = new ArrayList();
        for (Iterator it = sources.iterator(); it.hasNext();) {
            final SeriesLocator source = (SeriesLocator) it.next();
            bundles.add(new AsynchronousCallableBundle(new AsynchronousCallable() {
                public TaskController call(CallListener partListener) {
                    return source.getModel().startSearch(match, SearchTaskFactory.NO_TASK, allPatients, scope, partListener);
                }
            }, source));
        }
        CallListener combining = new CallListenerWrapper(listener) {
            public void handleSuccess(Object results) {
                AccumulatingCallListener.logErrors("Error searching ", (Map) results);
                ImmutableList.Builder models = ImmutableList.builder();
                for (Iterator it = AccumulatingCallListener.extractResults((Map) results).iterator(); it.hasNext();) {
                    models.addAll((Collection) it.next());
                }
                super.handleSuccess(models.build());
            }
        };
        return AsynchronousCallableExecutor.doAllFunctions(bundles, new AccumulatingCallListener(combining),
                Invoker.EVENT_THREAD_INVOKER, -1);
    }

    /**
     * The messages of the failures, one a line.
     */
    public static String describeFailures(List exceptions) {
        List messages = new ArrayList();
        for (Iterator it = exceptions.iterator(); it.hasNext();) {
            messages.add(String.valueOf(((Exception) it.next()).getMessage()));
        }
        return StringUtils.join(messages, "\n");
    }
}
