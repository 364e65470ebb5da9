/*
 * Lists the view and modifier codes a mammography image can carry, with UNKNOWN as the catch-all.
 */
package com.syrobex.datamodels.dicom.mammography;

public enum MammographyViewCode {
	BLANK, ML, MLO, LM, LMO, CC, FB, SIO, XCC, XCCL, XCCM, CV, AT, RL, RM, RI, RS, ID, M, S, TAN, BTO, NP, IMF, AX, UNKNOWN;

	/**
	 * Matches the exact, case-sensitive constant name, so "cc" gives UNKNOWN; a null code still
	 * throws from valueOf.
	 */
	public static MammographyViewCode lookup(String code) {
		try {
			return valueOf(code);
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}
}
