/*
 * Maps each user-facing view direction to the set of DICOM ViewPosition values it covers, with a
 * long UI label and a short label. Lookups run both ways: getShortLabel turns a UI label into its
 * short form, and lookup finds the direction whose position set equals a given set exactly.
 */
package com.syrobex.viewer.layout.protocol.manager.vieweditor.xray;

import DataStructures.CollectionUtilities;
import DataStructures.LabeledEnum;

import com.syrobex.datamodels.dicom.ViewPosition;

import java.util.Set;

public enum ViewDirection implements LabeledEnum {
	PA_AP("PA or AP", ViewPosition.PA, ViewPosition.AP),
	PA("PA", ViewPosition.PA),
	AP("AP", ViewPosition.AP),
	LAT("Lateral", "Lat", ViewPosition.RL, ViewPosition.LL, ViewPosition.LATERAL),
	RLAT("Right Lateral", "Right Lat", ViewPosition.RL),
	LLAT("Left Lateral", "Left Lat", ViewPosition.LL),
	LDECUBITUS("Decubitus", "Decub", ViewPosition.LLD, ViewPosition.RLD, ViewPosition.DECUBITUS),
	LOBLIQUE("Oblique", "Obl", ViewPosition.LLO, ViewPosition.RLO, ViewPosition.OBLIQUE);

	private final String uiLabel;
	private final Set viewPositions;
	private final String shortLabel;

	/**
	 * The one-label form reuses the UI label as the short label, so PA, AP and "PA or AP" show the
	 * same text in both places.
	 */
	private ViewDirection(String uiLabel, ViewPosition... viewPositions) {
		this(uiLabel, uiLabel, viewPositions);
	}

	private ViewDirection(String uiLabel, String shortLabel, ViewPosition... viewPositions) {
		this.uiLabel = uiLabel;
		this.shortLabel = shortLabel;
		this.viewPositions = CollectionUtilities.finalSet(viewPositions);
	}

	@Override
	public String getUiLabel() {
		return uiLabel;
	}

	@Override
	public String getShortLabel() {
		return shortLabel;
	}

	/**
	 * Matching against the UI labels is exact and case-sensitive. Text that matches no UI label is
	 * returned unchanged, so callers can pass any label through.
	 */
	public static String getShortLabel(String uiLabel) {
		for (ViewDirection viewPosition : values()) {
			if (viewPosition.getUiLabel().equals(uiLabel)) {
				return viewPosition.getShortLabel();
			}
		}
		return uiLabel;
	}

	public Set getViewPositions() {
		return viewPositions;
	}

	/**
	 * This uses set equality, not overlap. {RL} alone yields RLAT and {RL, LL, LATERAL} yields
	 * LAT, but a subset such as {RL, LL} matches nothing and returns null.
	 */
	public static ViewDirection lookup(Set viewPositions) {
		if (viewPositions == null) {
			return null;
		}
		for (ViewDirection viewPosition : values()) {
			if (viewPosition.getViewPositions().equals(viewPositions)) {
				return viewPosition;
			}
		}
		return null;
	}
}
