/*
 * Feeds LoadTaskUtilities.runCompositeLoad series models that each carry a data source and a study
 * UID, and records the order of the partial-success and finally callbacks. Each data source is a
 * ViewerNode whose data object is a TaskSubmitter. One kind of source completes each submitted
 * load inside submit; the other keeps the listener, so the test decides when that load finishes.
 * After each load, an empty event-thread task flushes callbacks posted there before the recorded
 * order is compared.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.BasicTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A composite load of the series of one data source, one load call per study.
 */
class LoadTaskUtilitiesTest {

    /** A data source whose load of a study's series completes at once, in the submit call. */
    private static SeriesLocator dataSource() {
        final TaskSubmitter submitter = new TaskSubmitter() {
            @Override
            public TaskController submit(List tasks, CallListener listener) {
                // Success is reported with the submitted task list itself, followed by finally,
                // all before submit returns.
                listener.handleSuccess(tasks);
                listener.handleFinally();
                return new BasicTaskController(Cancellable.NULL_INSTANCE, CallListener.NULL_LISTENER, Invoker.SYNCHRONOUS_INVOKER);
            }
        };
        return node("archive", submitter);
    }

    /** A data source whose loads complete only when the test completes the listeners kept here. */
    private static SeriesLocator heldDataSource(final List listeners) {
        final TaskSubmitter submitter = new TaskSubmitter() {
            @Override
            public TaskController submit(List tasks, CallListener listener) {
                // Nothing is reported here; the listener is kept so the test can complete the load
                // later.
                listeners.add(listener);
                return new BasicTaskController(Cancellable.NULL_INSTANCE, CallListener.NULL_LISTENER, Invoker.SYNCHRONOUS_INVOKER);
            }
        };
        return node("cache", submitter);
    }

    /** A data source named name that submits its loads to submitter. */
    private static SeriesLocator node(String name, final TaskSubmitter submitter) {
        return new ViewerNode(null, name, name, null) {
            @Override
            public TaskSubmitter getDataObject() {
                return submitter;
            }

            @Override
            public boolean equals(Object obj) {
                // Identity equality and an identity hash make each node a distinct data source,
                // whatever its name and other ViewerNode fields.
                return obj == this;
            }

            @Override
            public int hashCode() {
                return System.identityHashCode(this);
            }
        };
    }

    private static MapDataModel series(SeriesLocator dataSource, String studyUid) {
        final MapDataModel model = new MapDataModel() {
            @Override
            public Collection getProperties() {
                // Only these two properties are listed: the data source and the study UID.
                return Arrays.asList(SeriesLocator.DATA_SOURCE, DicomAttribute.StudyInstanceUID);
            }
        };
        model.setProperty(SeriesLocator.DATA_SOURCE, dataSource);
        model.setProperty(DicomAttribute.StudyInstanceUID, studyUid);
        return model;
    }

    @Test
    void everyStudyIsReportedBeforeTheLoadFinishes() throws Exception {
        final SeriesLocator dataSource = dataSource();
        final List events = new ArrayList();
        // Two studies on one data source: each is expected to report a partial success before
        // finally.
        LoadTaskUtilities.runCompositeLoad(Arrays.asList(series(dataSource, "1.2.1"), series(dataSource, "1.2.2")),
                new CompositeCallAdapter() {
                    @Override
                    public void handlePartialSuccess(Object result, Object context) {
                        events.add("study");
                    }

                    @Override
                    public void handleFinally() {
                        events.add("finally");
                    }
                });
        // This empty task runs after everything already queued on the event thread, so callbacks
        // posted there are recorded before the check.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        assertEquals(Arrays.asList("study", "study", "finally"), events);
    }

    @Test
    void theLoadFinishesAfterTheLastDataSource() throws Exception {
        final List held = new ArrayList();
        final List events = new ArrayList();
        // The same study UID on two different data sources: the first completes at once, while the
        // second is held.
        LoadTaskUtilities.runCompositeLoad(Arrays.asList(series(dataSource(), "1.2.1"), series(heldDataSource(held), "1.2.1")),
                new CompositeCallAdapter() {
                    @Override
                    public void handlePartialSuccess(Object result, Object context) {
                        events.add("study");
                    }

                    @Override
                    public void handleFinally() {
                        events.add("finally");
                    }
                });
        // The held source's only listener; completing it is what lets the composite load finish.
        final CallListener second = (CallListener) held.get(0);
        second.handleSuccess(null);
        second.handleFinally();
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
            }
        });

        // finally comes once and last, after the held load's study, so the composite load waits
        // for every data source.
        assertEquals(Arrays.asList("study", "study", "finally"), events);
    }
}
