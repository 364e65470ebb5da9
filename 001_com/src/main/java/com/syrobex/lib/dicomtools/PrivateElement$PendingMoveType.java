package com.syrobex.lib.dicomtools;

import java.util.Arrays;

public enum PrivateElement$PendingMoveType {
	PUSH("push"), PULL("pull"), NONE("none");

	private final String mValue;

	private PrivateElement$PendingMoveType(final String value) {
		mValue = value;
	}

	@Override
	public String toString() {
		return mValue;
	}

	/**
	 * Matches the lowercase strings push, pull and none exactly; any other value, including
	 * different case, throws. A null argument throws NullPointerException.
	 */
	public static PrivateElement$PendingMoveType stringToMoveType(final String moveString) {
		for (final PrivateElement$PendingMoveType moveType : PrivateElement$PendingMoveType.values()) {
			if (moveString.equals(moveType.toString())) {
				return moveType;
			}
		}
		throw new IllegalArgumentException("Unknown Move Type: '" + moveString
				+ "'. Can't convert to one of the possible Pending"
				+ " move types: " + Arrays.toString(PrivateElement$PendingMoveType.values())
				+ ". Check dicom image element " + PrivateElement.IMS_PENDING_MOVE_REQUEST);
	}
}
