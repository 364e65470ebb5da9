/*
 * Creates a CancellableCallable from a given DataModel input.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

public interface TaskFactory
{
    CancellableCallable createTask(DataModel input);
}
