package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.ModalityRegistry;
import MelvaVo.SequenceProtocolDefinition;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serialized form of a SequenceProtocolDefinition. The id is stored as a string and the modality
 * by its name.
 */
public class SequenceProtocolDefinitionTransferObject2 {

	private String mUniqueId;
	private boolean mReadOnly;
	private String mModality;
	private String mName;
	private String mDescription;
	private StudyMatchCriteria mStudyMatchCriteria;
	private List mSteps;
	private List mComparisonSteps;

	public SequenceProtocolDefinitionTransferObject2() {
	}

	/**
	 * Copies the step and comparison step lists, so later edits to the definition do not change
	 * what is written.
	 */
	public SequenceProtocolDefinitionTransferObject2(SequenceProtocolDefinition sequenceProtocolDefinition) {
		mUniqueId = sequenceProtocolDefinition.getUniqueId().toString();
		mReadOnly = sequenceProtocolDefinition.isReadOnly();
		mModality = sequenceProtocolDefinition.getModality().getName();
		mName = sequenceProtocolDefinition.getName();
		mDescription = sequenceProtocolDefinition.getDescription();
		mSteps = new ArrayList(sequenceProtocolDefinition.getSteps());
		mComparisonSteps = new ArrayList(sequenceProtocolDefinition.getComparisonSteps());
		mStudyMatchCriteria = sequenceProtocolDefinition.getStudyMatchCriteria();
	}

	/**
	 * The modality is resolved through the registry by its stored name, and the result is passed
	 * on as returned.
	 */
	public SequenceProtocolDefinition readResolve() {
		return new SequenceProtocolDefinition(UUID.fromString(mUniqueId), mReadOnly,
				ModalityRegistry.getInstance().lookup(mModality), mName, mDescription,
				mStudyMatchCriteria, mSteps, mComparisonSteps);
	}
}
