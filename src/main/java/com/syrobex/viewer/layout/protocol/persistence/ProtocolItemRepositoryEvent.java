/*
 * Events for protocol items, covering activation changes, the creation, change and deletion of
 * private and public items, and promotion of a private item.
 */
package com.syrobex.viewer.layout.protocol.persistence;

public enum ProtocolItemRepositoryEvent {
	ITEM_IS_ACTIVE,
	ITEM_IS_INACTIVE,
	NEW_PRIVATE_ITEM,
	PRIVATE_ITEM_CHANGED,
	PRIVATE_ITEM_DELETED,
	PRIVATE_ITEM_PROMOTED,
	NEW_PUBLIC_ITEM,
	PUBLIC_ITEM_CHANGED,
	PUBLIC_ITEM_DELETED
}
