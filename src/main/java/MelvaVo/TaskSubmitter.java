/*
 * Contract for starting a list of tasks with one CallListener and getting back a TaskController
 * for them.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

public interface TaskSubmitter {
    public TaskController submit(List tasks, CallListener listener);
}
