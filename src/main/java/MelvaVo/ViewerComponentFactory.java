package MelvaVo;

import java.util.Map;

import javax.swing.JComponent;

/**
 * Builds what a step library shows for its steps: the list model of the steps, a step's status
 * (name and painter), and its detail panel, for the steps it can handle.
 */
public interface ViewerComponentFactory {
    /**
     * The flag is passed on with the steps; each step's entry in the model is built from the map.
     */
    public FilterableList createModel(Map steps, boolean enabled);

    public ServerStatusInfo createOverlay(KeyedSet step);

    /**
     * Whether this factory handles the step; the status and panel are meant only for such steps.
     */
    public boolean canHandle(KeyedSet step);

    public JComponent createPanel(KeyedSet step);
}
