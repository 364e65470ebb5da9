/*
 * Builds a panel from a study context and an untyped list of items.
 */
package MelvaVo;

import java.util.List;

import javax.swing.JPanel;

public interface PanelFactory {
    JPanel createPanel(StudyContext criteria, List items);
}
