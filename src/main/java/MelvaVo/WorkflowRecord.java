package MelvaVo;

/**
 * The viewing frames of a session's workflow: the frame in use now and the primary frame.
 */
public interface WorkflowRecord {

    /**
     * The frame in use now, which need not be the primary frame.
     */
    Viewer getCurrentFrame();

    Viewer getPrimaryFrame();
}
