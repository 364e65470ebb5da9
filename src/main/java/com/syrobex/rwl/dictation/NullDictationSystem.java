/*
 * A DictationSystem that does nothing. Flag, setup and close calls are ignored, and queries report
 * no open dictations and no pending items. Factories return the shared empty panel producer, a
 * default lock status and the identity order linker. Callers can therefore use the interface
 * without a real dictation system behind it.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.orderlinking.OrderLinker;
import com.syrobex.rwl.workflow.patientrecord.AudioPanelProducer;
import com.syrobex.worklist.workflow.DictationLockStatus;
import com.syrobex.worklist.workflow.OrderEvent;
import com.syrobex.worklist.workflow.WorkflowDictationControl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NullDictationSystem implements DictationSystem {

	@Override
	public void initialize() {
	}

	@Override
	public void flagOrderAsClosed(OrderEvent event) {
	}

	/**
	 * A new empty list is created on each call, so no caller shares the list it gets with another
	 * caller.
	 */
	@Override
	public List confirmClosing(UniversalWorkflowItemId orderId) {
		return new ArrayList();
	}

	@Override
	public void setDictationControl(WorkflowDictationControl control) {
	}

	@Override
	public int getNumberOfOpenDictations() {
		return 0;
	}

	@Override
	public Map getPendingItems() {
		return new HashMap();
	}

	@Override
	public void flagOrderAsParked(OrderEvent event) {
	}

	@Override
	public void flagOrderAsCurrent(OrderEvent event) {
	}

	@Override
	public void threadSafeCloseDictationSystem() {

	}

	@Override
	public void closeDictationSystem() {
	}

	@Override
	public AudioPanelProducer getAudioPanelProducer() {
		return AudioPanelProducer.EMPTY_PANEL_PRODUCER;
	}

	/**
	 * Returns a default-constructed lock status; what it reports as success is determined by
	 * DictationLockStatus itself.
	 */
	@Override
	public DictationLockStatus acquireDictationLock(UniversalWorkflowItemId patientExamId) {
		return new DictationLockStatus();
	}
	
	@Override
	public void flagOrderLinkingEnabled() {

	}
	
	/**
	 * The shared identity linker is returned regardless of the preferences or component passed in.
	 */
	@Override
	public OrderLinker createOrderLinker(PreferenceNodeInterface prefNodeInterface, Component currentComponent){
		return OrderLinker.IDENTITY;
	}
}
