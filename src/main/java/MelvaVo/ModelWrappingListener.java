/*
 * Passes a successful list result through a SeriesModelTransformer built around this listener
 * before it reaches the wrapped listener. getModel exposes the model given at construction.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallListenerWrapper;

import java.util.List;

public class ModelWrappingListener extends CallListenerWrapper {
    public final QueryCallback outer;
    private final DataModel model;

    public ModelWrappingListener(QueryCallback queryCallback, DataModel model, CallListener callListener) {
        super(callListener);
        this.outer = queryCallback;
        this.model = model;
    }

    @Override
    public void handleSuccess(Object object) {
        SeriesModelTransformer seriesModelTransformer = new SeriesModelTransformer(this);
        // The result must be a List; each element is mapped in turn, and the collected list is
        // what the wrapped listener receives.
        this.mWrappedCallListener.handleSuccess(CollectionUtilities.collect((List) object, seriesModelTransformer));
    }

    public static DataModel getModel(ModelWrappingListener wrappingListener) {
        return wrappingListener.model;
    }
}
