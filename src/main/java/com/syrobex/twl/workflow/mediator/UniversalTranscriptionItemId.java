/*
 * Item handle type that redeclares equals, hashCode and toString from Object.
 */
package com.syrobex.twl.workflow.mediator;

public interface UniversalTranscriptionItemId {
	@Override
	boolean equals(Object o);

	@Override
	int hashCode();

	@Override
	String toString();
}
