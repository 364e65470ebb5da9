/*
 * Holds one study's entry in the thumbnail navigator: the study, whether it is relevant, whether
 * it is expanded and its pin state, all stored as MapDataModel properties in the constructor; this
 * class declares no setters, and its getters cast the stored values back.
 */
package com.syrobex.viewer.thumbnails.navigator;

import MelvaVo.SessionStudy;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Collection;
import java.util.List;

public class ThumbnailNavigatorStudyModel extends MapDataModel {

	public static final ModelProperty Study = new ModelProperty(SessionStudy.class, "Study");
	public static final ModelProperty Relevant = new ModelProperty(Boolean.class, "Relevant");
	public static final ModelProperty Expanded = new ModelProperty(Boolean.class, "Expanded");
	public static final ModelProperty Pinned = new ModelProperty(PinnedStates.class, "Pinned");

	private static final List PROPERTIES = ImmutableList.of(Study, Relevant, Expanded, Pinned);

	@Override
	public Collection getProperties() {
		return PROPERTIES;
	}

	public ThumbnailNavigatorStudyModel(SessionStudy study, boolean isRelevant, boolean isExpanded, PinnedStates pinnedState) {
		setProperty(Study, study);
		setProperty(Relevant, Boolean.valueOf(isRelevant));
		setProperty(Expanded, isExpanded);
		setProperty(Pinned, pinnedState);
	}

	public SessionStudy getStudy() {
		return (SessionStudy) getProperty(Study);
	}

	/**
	 * Unboxes the stored Boolean, which the constructor always sets from a primitive.
	 */
	public boolean isExpanded() {
		return (Boolean) getProperty(Expanded);
	}

	public boolean isRelevant() {
		return (Boolean) getProperty(Relevant);
	}

	public PinnedStates getPinnedState() {
		return (PinnedStates) getProperty(Pinned);
	}

	/**
	 * Also used as the value type of the pinned-studies map in ThumbnailNavigatorModel.
	 */
	public enum PinnedStates {
		NOT_PINNED, SOFT_PINNED, HARD_PINNED
	}
}
