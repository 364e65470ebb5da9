/*
 * Adapts a fixed session and image set to the TaskSubmitter interface by turning each submitted
 * list and listener into a SeriesLoadTask bound to those two values.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.util.List;

/**
 * Each submission starts a new load task immediately and returns its controller.
 */
public class TaskStarter implements TaskSubmitter {
    private final ProtocolRepository session;
    private final SeriesLocator property;

    public TaskStarter(ProtocolRepository protocolRepository, SeriesLocator imageSet) {
        this.session = protocolRepository;
        this.property = imageSet;
    }

    @Override
    public TaskController submit(List list, CallListener callListener) {
        // Each call builds a separate task, so submissions share only the session and image set.
        SeriesLoadTask seriesLoadTask = new SeriesLoadTask(this.session, list, this.property, callListener);
        seriesLoadTask.start();
        return seriesLoadTask.getTaskController();
    }
}
