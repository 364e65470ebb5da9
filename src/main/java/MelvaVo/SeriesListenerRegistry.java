/*
 * Keeps retrieval callbacks keyed by the series instance UID of the models they were registered
 * for. On each notification, every matching callback is called once with its registered models.
 * Registrations stay in place after notification until they are removed by series or cleared.
 */
package MelvaVo;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SeriesListenerRegistry {
    private final Multimap listenersBySeries = HashMultimap.create();

    public void addListener(List models, RetrievalCallback callback) {
        for (Iterator modelIterator = models.iterator(); modelIterator.hasNext();) {
            DataModel model = (DataModel) modelIterator.next();
            // Each call makes a new Registration, and Registration does not override equals, so
            // registering the same callback and model again adds another entry.
            listenersBySeries.put(getSeriesUid(model), new Registration(callback, model));
        }
    }

    public void notifyListeners(List models) {
        SetMultimap listenersByModels = groupListeners(models);
        // Example: callback A is registered for m1 in series S1 and m2 in S2. Notifying with any
        // model of S1 calls A once with [m1], and callbacks with no match are not called.
        for (RetrievalCallback callback : (Set<RetrievalCallback>) listenersByModels.keySet()) {
            callback.onRetrieved(ImmutableList.copyOf(listenersByModels.get(callback)));
        }
    }

    private SetMultimap groupListeners(List models) {
        SetMultimap listenersByModels = HashMultimap.create();
        for (Iterator modelIterator = models.iterator(); modelIterator.hasNext();) {
            DataModel model = (DataModel) modelIterator.next();
            String seriesUid = getSeriesUid(model);
            Iterator registrations = listenersBySeries.get(seriesUid).iterator();
            while (registrations.hasNext()) {
                Registration registration = (Registration) registrations.next();
                // The registered model is passed on, not the one given to notifyListeners. The set
                // multimap merges duplicate models for the same callback.
                listenersByModels.put(registration.getCallback(), registration.getModel());
            }
        }
        return listenersByModels;
    }

    private String getSeriesUid(DataModel model) {
        return (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
    }

    public void removeListeners(List models) {
        for (Iterator modelIterator = models.iterator(); modelIterator.hasNext();) {
            DataModel model = (DataModel) modelIterator.next();
            // Removes every registration for that series, whichever callback made it.
            listenersBySeries.removeAll(getSeriesUid(model));
        }
    }

    public void clearListeners() {
        listenersBySeries.clear();
    }

    private static class Registration
    {
        private final RetrievalCallback callback;
        private final DataModel model;

        public Registration(RetrievalCallback callback, DataModel model)
        {
            this.callback = callback;
            this.model = model;
        }

        public RetrievalCallback getCallback()
        {
            return callback;
        }

        public DataModel getModel()
        {
            return model;
        }
    }
}
