/*
 * Defines a dictation system that is also an audio panel provider. It adds lifecycle operations,
 * open and pending dictation counts, and creation of an order linker.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.worklist.workflow.WorkflowDictationSystem;

import java.awt.Component;
import java.util.Map;

public interface DictationSystem extends WorkflowDictationSystem, AudioPanelProvider {
    void initialize();
    int getNumberOfOpenDictations();
    Map getPendingItems();
    void threadSafeCloseDictationSystem();
    void closeDictationSystem();
    OrderLinker createOrderLinker(PreferenceNodeInterface referenceNode, Component mainWindow);
    void flagOrderLinkingEnabled();
}
