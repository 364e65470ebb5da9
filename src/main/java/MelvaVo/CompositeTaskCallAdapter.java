/*
 * Feeds the outcome of a composite background call into a BasicCompositeTaskController, one
 * partial result at a time, then marks it finished. setTaskController must run first, or the
 * callbacks dereference null.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import java.util.List;

public class CompositeTaskCallAdapter extends CallAdapter {
    private BasicCompositeTaskController taskController;

    public void handleSuccess(Object results) {
        List<Object[]> partialResults = (List) results;
        for (Object[] result : partialResults) {
            // Each entry is a pair: slot 0 is the value or an Exception, and slot 1 is passed
            // through as the second argument.
            if (result[0] instanceof Exception) {
                taskController.addPartialException((Exception) result[0], result[1]);
            }
            else {
                taskController.addPartialSuccess(result[0], result[1]);
            }
        }
    }

    public void handleCancel() {
    }

    public void handleException(Exception ex) {
    }

    public void handleFinally() {
        taskController.finished();
    }

    public void setTaskController(BasicCompositeTaskController taskController) {
        this.taskController = taskController;
    }
}
