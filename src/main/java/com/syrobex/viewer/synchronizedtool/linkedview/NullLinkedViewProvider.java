/*
 * Singleton LinkedViewFinder that reports no linked views for any film box, returning an empty
 * list.
 */
package com.syrobex.viewer.synchronizedtool.linkedview;

import MelvaVo.FilmBox;
import MelvaVo.LinkedViewFinder;

import java.util.Collections;
import java.util.List;

public enum NullLinkedViewProvider implements LinkedViewFinder {
	INSTANCE;

	@Override
	public List findLinkedViews(FilmBox filmBox) {
		return Collections.emptyList();
	}
}
