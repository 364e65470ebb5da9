/*
 * Flattens a step protocol template into plain fields and rebuilds it in readResolve. Step options
 * are stored by name and looked up again on read. The keyed item map is copied into fresh lists,
 * one per key.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.StudyContext;
import MelvaVo.ProtocolTemplate;

import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BasicStepProtocolTransferObject1 {

	private String mUniqueId;
	private boolean mReadOnly;
	private List mMonitorLayouts = new ArrayList();
	private List mStepOptions = new ArrayList();
	private Map mBackupViews = new HashMap();
	private int mLogicalStepIndex;

	public BasicStepProtocolTransferObject1() {
	}

	public BasicStepProtocolTransferObject1(ProtocolTemplate stepProtocol) {
		mUniqueId = stepProtocol.getUuid().toString();
		mReadOnly = stepProtocol.isTemplate();
		mMonitorLayouts.addAll(stepProtocol.getSteps());
		mStepOptions.addAll(StepOption.getNames(stepProtocol.getSupportedOptions()));

		// Each value list is copied into a new ArrayList per key, while the key objects themselves
		// are stored as they are.
		Map backupViews = stepProtocol.getItemsByKey();
		for (StudyContext studyContext : (Set<StudyContext>) backupViews.keySet()) {
			mBackupViews.put(studyContext, new ArrayList((Collection) backupViews.get(studyContext)));
		}

		mLogicalStepIndex = stepProtocol.getX();
	}

	public ProtocolTemplate readResolve() {
		// The options go into a HashSet, so duplicate names read back as a single option.
		Collection stepOptions = getOptions(mStepOptions);
		return new ProtocolTemplate(UUID.fromString(mUniqueId), mReadOnly, mMonitorLayouts, new HashSet(stepOptions),
				mBackupViews, mLogicalStepIndex);
	}

	/**
	 * Looks up each stored name in order and adds whatever StepOption.lookup returns, without
	 * filtering the results.
	 */
	private static Collection getOptions(Collection stepOptions) {
		List options = new ArrayList();
		for (Iterator it = stepOptions.iterator(); it.hasNext();) {
			options.add(StepOption.lookup((String) it.next()));
		}
		return options;
	}
}
