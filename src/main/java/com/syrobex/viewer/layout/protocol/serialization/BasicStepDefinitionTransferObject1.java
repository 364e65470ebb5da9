/*
 * Holds only a step definition's source object. readResolve wraps that object in a new
 * CriteriaGroupWrapper after casting it to ProtocolTemplate, so the stored source must be one.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.CriteriaGroupWrapper;
import MelvaVo.ProtocolTemplate;

public class BasicStepDefinitionTransferObject1 {

	private Object mStep;

	public BasicStepDefinitionTransferObject1() {
	}

	public BasicStepDefinitionTransferObject1(CriteriaGroupWrapper stepDefinition) {
		mStep = stepDefinition.getSource();
	}

	public CriteriaGroupWrapper readResolve() {
		return new CriteriaGroupWrapper((ProtocolTemplate) mStep);
	}
}
