/*
 * Holds at most one value per Class key, so putting a second value for a type replaces the first.
 * Each access first calls ensureEventDispatcherThread. getValue returns null for a type never put,
 * because Class.cast(null) returns null.
 */
package com.syrobex.rwl.feature;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.Maps;

import java.util.Map;

public class PatientRecordPanelSharedState {

    private final Map<Class, Object> mValues = Maps.newHashMap();

    public <T> void putValue(Class<T> clazz, T value) {
        EventQueueUtilities.ensureEventDispatcherThread();
        mValues.put(clazz, value);
    }

    public <T> T getValue(Class<T> clazz) {
        EventQueueUtilities.ensureEventDispatcherThread();
        return clazz.cast(mValues.get(clazz));
    }
}
