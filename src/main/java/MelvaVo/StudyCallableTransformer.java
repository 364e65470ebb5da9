/*
 * Transformer that wraps each DataModel in an AsynchronousCallableBundle holding a deferred load.
 * Nothing loads until call runs; then the SeriesLocator stored on the model under DATA_SOURCE
 * starts the load and returns its TaskController, so that property must be set by then.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.AsynchronousCallableBundle;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import org.apache.commons.collections.Transformer;

public final class StudyCallableTransformer
    implements Transformer
{

    @Override
    public Object transform(Object input)
    {
        final DataModel model = (DataModel)input;
        AsynchronousCallable callable = new AsynchronousCallable()
        {

            @Override
            public TaskController call(CallListener listener)
            {
                SeriesLocator locator = (SeriesLocator)model.getProperty(SeriesLocator.DATA_SOURCE);
                return locator.getModel().startLoad(model, listener);
            }
        };
        return new AsynchronousCallableBundle(callable, model);
    }

}
