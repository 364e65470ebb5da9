package MelvaVo;

import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;

/**
 * Makes sure every partial result has a data source before it is forwarded.
 */
public class PartialSuccessListener extends CompositeCallListenerWrapper {
    public final QueryCallback outer;

    public PartialSuccessListener(QueryCallback queryCallback, CompositeCallListener compositeCallListener) {
        super(compositeCallListener);
        this.outer = queryCallback;
    }

    @Override
    public void handlePartialSuccess(Object result, Object context) {
        SeriesLocation seriesLocation = (SeriesLocation) result;
        // An existing data source is kept. Only a missing one is taken from the outer callback.
        if (seriesLocation.getDataSource() == null) {
            seriesLocation.setDataSource(QueryCallback.createHeader(this.outer));
        }
        this.mWrappedCallListener.handlePartialSuccess(seriesLocation, context);
    }
}
