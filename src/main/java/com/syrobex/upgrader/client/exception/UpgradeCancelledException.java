/*
 * Marks a user cancellation, kept apart from UpgradeAbortedException and always carrying the same
 * fixed message.
 */
package com.syrobex.upgrader.client.exception;

public class UpgradeCancelledException extends UpgraderException {

	public UpgradeCancelledException() {
		super("The user cancelled the upgrade.");
	}
	
}
