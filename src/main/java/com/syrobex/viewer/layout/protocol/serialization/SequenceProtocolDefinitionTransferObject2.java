/*
 * Converts a study view definition into plain fields and back. Both step lists are copied into new
 * ArrayLists when written. readResolve passes those lists and the stored match criteria straight
 * to the StudyViewDefinition constructor.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.StudyViewDefinition;
import MelvaVo.ModalityRegistry;

import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Serialized form of a StudyViewDefinition. The id is stored as a string and the modality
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

	public SequenceProtocolDefinitionTransferObject2(StudyViewDefinition sequenceProtocolDefinition) {
		mUniqueId = sequenceProtocolDefinition.getUuid().toString();
		mReadOnly = sequenceProtocolDefinition.isActive();
		mModality = sequenceProtocolDefinition.getView().getName();
		mName = sequenceProtocolDefinition.getTitle();
		mDescription = sequenceProtocolDefinition.getDescription();
		mSteps = new ArrayList(sequenceProtocolDefinition.getSteps());
		mComparisonSteps = new ArrayList(sequenceProtocolDefinition.getExtraSteps());
		mStudyMatchCriteria = sequenceProtocolDefinition.getMatchCriteria();
	}

	public StudyViewDefinition readResolve() {
		// The modality name is resolved through the ModalityRegistry singleton while ignoring
		// case, so a name stored as "ct" can still find a registered "CT". What an unknown name
		// yields is decided by that registry.
		return new StudyViewDefinition(UUID.fromString(mUniqueId), mReadOnly,
				ModalityRegistry.getInstance().findIgnoringCase(mModality), mName, mDescription,
				mStudyMatchCriteria, mSteps, mComparisonSteps);
	}
}
