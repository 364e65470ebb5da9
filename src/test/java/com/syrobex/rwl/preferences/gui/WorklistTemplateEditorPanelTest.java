/*
 * Builds the template editor panel on the event thread over an empty in-memory preference node,
 * selects the same item in each combo box, and saves. It then reads the current dictation system
 * back from that node.
 */
package com.syrobex.rwl.preferences.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.Container;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WorklistTemplateEditorPanelTest {

    @Test
    void savingStoresTheChosenDictationSystem() throws Exception {
        final PreferenceNodeInterface node = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
        SwingUtilities.invokeAndWait(() -> {
            WorklistTemplateEditorPanel pane = new WorklistTemplateEditorPanel(node);
            Container panel = (Container) pane.getComponent();
            // Only the panel's direct children are scanned, so a combo box nested inside a
            // sub-panel would not be set.
            for (int i = 0; i < panel.getComponentCount(); i++) {
                if (panel.getComponent(i) instanceof JComboBox) {
                    ((JComboBox) panel.getComponent(i)).setSelectedItem("PowerScribe");
                }
            }
            pane.save();
        });
        // Read after invokeAndWait has returned, so save has already finished on the event thread.
        assertEquals("PowerScribe", DictationSystemPreferences.getCurrentDictationSystem(node));
    }
}
