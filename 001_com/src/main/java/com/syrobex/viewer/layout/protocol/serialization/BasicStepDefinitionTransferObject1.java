package com.syrobex.viewer.layout.protocol.serialization;

import MelvaVo.BasicStepDefinition;
import MelvaVo.BasicStepProtocol;

/**
 * Serialized form of a BasicStepDefinition. It holds only the step, which is written through its
 * own transfer mapping.
 */
public class BasicStepDefinitionTransferObject1 {

	private Object mStep;

	public BasicStepDefinitionTransferObject1() {
	}

	public BasicStepDefinitionTransferObject1(BasicStepDefinition stepDefinition) {
		mStep = stepDefinition.getStep();
	}

	/**
	 * Rebuilds the definition after reading. The cast throws ClassCastException if the stored step
	 * is not a BasicStepProtocol.
	 */
	public BasicStepDefinition readResolve() {
		return new BasicStepDefinition((BasicStepProtocol) mStep);
	}
}
