/*
 * Constants that each carry a fixed display label, returned through the Labeled interface so a
 * list can show text such as "With Priors" instead of the constant name.
 */
package com.syrobex.viewer.layout.protocol.manager.protocollibrary;

import MelvaVo.Labeled;

public enum NonMammographyStepCatalogCategory implements Labeled {
	NO_PRIOR("No Priors"), PRIORS("With Priors"), GENERIC_STEPS("Generic"), CUSTOM_STEPS("Custom"), STEPS("Steps"),
	PUBLIC_STEPS("Shared"), PRIVATE_STEPS("Private");

	private final String label;

	NonMammographyStepCatalogCategory(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
