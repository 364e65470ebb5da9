/*
 * Contract for starting search, load and composite tasks, each returning a TaskController and
 * taking a listener for what follows the work; createCallable wraps a list of model elements into
 * a cancellable callable.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.datamodels.DataModel;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.List;

public interface SearchTaskFactory
{
    /**
     * Sentinel value -1 meaning no task; none of this interface's methods use it.
     */
    public static final int NO_TASK = -1;

    TaskController startSearch(Match match, int successorState, boolean allPatients,
                               SearchScope baseScope, CallListener successorActions);

    TaskController startLoad(DataModel model, CallListener successorActions);

    TaskController startComposite(List callables,
                                  CompositeCallListener successorTask);

    CancellableCallable createCallable(final List modelElements);
}
