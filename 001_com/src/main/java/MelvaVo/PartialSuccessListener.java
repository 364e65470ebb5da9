package MelvaVo;

import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;

/**
 * Makes sure every partial result has a header before it is forwarded.
 */
public class PartialSuccessListener extends CompositeCallListenerWrapper {
    public final QueryCallback outer;

    public PartialSuccessListener(QueryCallback queryCallback, CompositeCallListener compositeCallListener) {
        super(compositeCallListener);
        this.outer = queryCallback;
    }

    @Override
    public void handlePartialSuccess(Object object, Object object2) {
        SeriesLocation seriesLocation = (SeriesLocation) object;
        // An existing header is kept. Only a missing one is built from the outer callback.
        if (seriesLocation.getHeader() == null) {
            seriesLocation.setHeader(QueryCallback.createHeader(this.outer));
        }
        this.mWrappedCallListener.handlePartialSuccess(seriesLocation, object2);
    }
}
