/*
 * Exposes a step view's model, scroll pane, items and settable loaded state.
 */
package MelvaVo;

import java.util.List;

import javax.swing.JScrollPane;

public interface StepLibraryView {
    public StepModel getPanelModel();

    public JScrollPane getScrollPane();

    public List<?> getItems();

    public void setLoadedState(boolean loadedState);
}
