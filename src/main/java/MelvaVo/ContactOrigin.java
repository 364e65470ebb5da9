package MelvaVo;

/**
 * Where a contact comes from; ChatUiUtilities.getPresenceType yields one for a roster entry.
 */
public enum ContactOrigin {
	/** The origin of the contact is unknown */
	UNKNOWN,
	SYROBEX,
	FRIEND;
}
