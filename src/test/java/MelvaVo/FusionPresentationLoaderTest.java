/*
 * Feeds a fusion presentation loader two stub series of study 1.2: a PR series typed as a fusion
 * presentation state, and a CT series. Both point at one stub data source, whose search factory
 * records each key it is asked to locate and answers it at once with a location of that series.
 * Because the states may only be stored after load returns, the test polls the loader for the
 * study, then expects exactly one key asked and one state, for series 1.2.3.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DataModels.PatientModels.Series;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The fusion presentation states of a load are located through their data source and kept by study.
 */
class FusionPresentationLoaderTest {

    @Test
    void locatesOnlyTheFusionStatesAndKeepsThemByStudy() throws Exception {
        List asked = new ArrayList();
        SeriesLocator source = source(asked);
        DataModel fusion = model("1.2", "1.2.3", "CIS_FUSION_PRESENTATION_STATE", "PR", source);
        DataModel ct = model("1.2", "1.2.4", null, "CT", source);
        FusionPresentationLoader loader = new FusionPresentationLoader();

        SwingUtilities.invokeAndWait(() -> loader.load(null, LoadRequestType.LOAD_IN_CURRENT, Arrays.asList(fusion, ct),
                Collections.emptyList()));
        Collection[] states = new Collection[1];
        // This polls up to 50 times at 100 ms, about five seconds, and stops once the study has
        // any state.
        for (int i = 0; i < 50 && (states[0] == null || states[0].isEmpty()); i++) {
            Thread.sleep(100);
            // Reading on the event thread into a one-element array lets the lambda assign a result
            // that the loop condition can see.
            SwingUtilities.invokeAndWait(() -> states[0] = new ArrayList(loader.getPresentationStates("1.2")));
        }

        // A single key asked shows the CT series was never looked up.
        assertEquals(1, asked.size());
        assertEquals(1, states[0].size());
        assertEquals("1.2.3", ((SeriesLocation) states[0].iterator().next()).getSeriesUid());
    }

    /** A data source whose location search answers each series key with a location of that series. */
    private static SeriesLocator source(List asked) {
        // Every method but startComposite returns null, so only the composite search does
        // anything.
        SearchTaskFactory search = (SearchTaskFactory) Proxy.newProxyInstance(SearchTaskFactory.class.getClassLoader(),
                new Class[] {SearchTaskFactory.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("startComposite")) {
                        return null;
                    }
                    // args[0] is the list of keys and args[1] the listener: each key gets a
                    // partial success whose location carries its series UID, then handleFinally
                    // ends the search.
                    CompositeCallListener listener = (CompositeCallListener) args[1];
                    for (Iterator i = ((List) args[0]).iterator(); i.hasNext();) {
                        StudySeriesKey key = (StudySeriesKey) i.next();
                        asked.add(key);
                        listener.handlePartialSuccess(new SeriesLocation(key.getSeriesInstanceUid()), key);
                    }
                    listener.handleFinally();
                    // The returned controller answers false to any boolean query and null to all
                    // else.
                    return Proxy.newProxyInstance(TaskController.class.getClassLoader(), new Class[] {TaskController.class},
                            (p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : null);
                });
        // hashCode and equals return primitives, so a null answer would throw; here they follow
        // identity, and getModel hands back the search factory.
        return (SeriesLocator) Proxy.newProxyInstance(SeriesLocator.class.getClassLoader(), new Class[] {SeriesLocator.class},
                (proxy, method, args) -> method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("getModel") ? search : null);
    }

    /**
     * Builds a model whose getProperty reads the fixed map below, while every other method returns
     * null.
     */
    private static DataModel model(String studyUid, String seriesUid, String seriesType, String modality, SeriesLocator source) {
        Map properties = new HashMap();
        properties.put(DicomAttribute.StudyInstanceUID, studyUid);
        properties.put(DicomAttribute.SeriesInstanceUID, seriesUid);
        properties.put(DicomAttribute.Modality, modality);
        properties.put(Series.Property.SeriesType, seriesType);
        properties.put(SeriesLocator.DATA_SOURCE, source);
        return (DataModel) Proxy.newProxyInstance(DataModel.class.getClassLoader(), new Class[] {DataModel.class},
                (proxy, method, args) -> method.getName().equals("getProperty") ? properties.get((ModelProperty) args[0]) : null);
    }
}
